/*
 * Logs the own uin in to the chat server, keeps the one live connection in a static field and
 * turns server events into roster calls. connect must succeed before get returns; receive does its
 * work on the lcdui event thread.
 */
package unnamed;

import chatserver.ChatServer;

import jimm.Jimm;

/**
 * The own account's connection to the chat server: logs in, fills the roster and hands what the
 * server delivers to the roster on the event thread.
 */
public final class Connection implements ChatServer.Client {

    /**
     * Non-null from a successful connect until disconnect.
     */
    private static Connection current;
    final int uin;

    private Connection(int uin) {
        this.uin = uin;
    }

    public static boolean isConnected() {
        return current != null;
    }

    static Connection get() throws ProtocolException {
        if (current == null) {
            throw new ProtocolException("not connected", false);
        }
        return current;
    }

    /** Logs the own uin in with the status. */
    public static void connect(int mode) throws ProtocolException {
        Connection c;
        String[][] contacts;
        try {
            c = new Connection(Integer.parseInt(Storage.getMyId()));
            contacts = ChatServer.get().login(c.uin, mode, c);
        } catch (RuntimeException e) {
            throw new ProtocolException("login failed: " + e.getMessage(), true);
        }
        current = c;
        // The contacts are set on the roster before the server is asked to deliver what waited for
        // this uin.
        Jimm.getRoster().setContacts(contacts);
        ChatServer.get().deliverQueued(c.uin);
    }

    public static void disconnect() {
        if (current != null) {
            ChatServer.get().logout(current.uin);
            current = null;
        }
    }

    public void receive(final ChatServer.Event e) {
        // callSerially moves the event onto the event thread, so roster changes happen on the same
        // thread as painting and key handling.
        Jimm.getDisplay().callSerially(new Runnable() {
            public void run() {
                Message m;
                if (e.kind == ChatServer.Event.TYPING) {
                    Jimm.getRoster().onTyping(e.from, e.on);
                    return;
                } else if (e.kind == ChatServer.Event.MESSAGE) {
                    m = new IncomingMessage(e.text, e.time);
                } else if (e.kind == ChatServer.Event.URL) {
                    m = new TextMessage(e.text, e.url, e.time);
                } else {
                    m = new StatusMessage(e.status, Integer.toString(e.from), e.on, e.text);
                    m.time = e.time;
                }
                m.offline = e.offline;
                Jimm.getRoster().onMessage(e.from, m);
            }
        });
    }
}
