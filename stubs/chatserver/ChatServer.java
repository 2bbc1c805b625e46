package chatserver;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the chat network's server, which can't be had here; its protocol is not rebuilt.
 * It runs in the program's own process and reads its accounts, contact lists, directory and
 * queued offline events from the resource /server.txt. It logs accounts in, routes messages,
 * typing notices and authorisation requests and replies to their recipients, answers info
 * requests from the directory and queues what an account that is not logged in is sent.
 */
public final class ChatServer {

    /** Something the server hands a logged-in account. */
    public static final class Event {
        public static final int MESSAGE = 0;
        public static final int URL = 1;
        public static final int TYPING = 2;
        public static final int STATUS = 3;

        public int kind;
        public int from;
        public String text;
        public String url;
        /** For STATUS: 1 added you, 2 auth reply, 3 auth request, 6 notice. */
        public int status;
        /** For STATUS 2: granted; for TYPING: typing. */
        public boolean on;
        public long time;
        public boolean offline;
    }

    /** A logged-in account's end of the connection. */
    public interface Client {
        void receive(Event event);
    }

    private static ChatServer instance;

    private final Hashtable accounts = new Hashtable();
    private final Hashtable lists = new Hashtable();
    private final Hashtable directory = new Hashtable();
    private final Hashtable queues = new Hashtable();
    private final Hashtable online = new Hashtable();
    private final Hashtable statuses = new Hashtable();

    public static synchronized ChatServer get() {
        if (instance == null) {
            instance = new ChatServer();
            instance.load();
        }
        return instance;
    }

    private void load() {
        try {
            InputStream is = ChatServer.class.getResourceAsStream("/server.txt");
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = is.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            is.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                end = end < 0 ? text.length() : end;
                String line = text.substring(start, end).trim();
                start = end + 1;
                if (line.length() > 0 && !line.startsWith("#")) {
                    record(line);
                }
            }
        } catch (Exception e) {
            System.out.println("server.txt: " + e);
        }
    }

    private void record(String line) {
        String[] f = fields(line, 7);
        if (f[0].equals("account")) {
            accounts.put(key(f[1]), fields(line, 3)[2]);
        } else if (f[0].equals("contact")) {
            String[] c = fields(line, 5);
            vector(lists, key(c[1])).addElement(new String[] { c[2], c[3], c[4] });
        } else if (f[0].equals("info")) {
            directory.put(key(f[1]), split(fields(line, 3)[2]));
        } else if (f[0].equals("queue")) {
            Event e = new Event();
            e.from = Integer.parseInt(f[2]);
            if (f[3].equals("message")) {
                e.kind = Event.MESSAGE;
                e.text = fields(line, 5)[4];
            } else if (f[3].equals("url")) {
                String[] u = fields(line, 6);
                e.kind = Event.URL;
                e.url = u[4];
                e.text = u[5];
            } else {
                String[] s = fields(line, 7);
                e.kind = Event.STATUS;
                e.status = Integer.parseInt(s[4]);
                e.on = s[5].equals("1");
                // only an auth reply (2) tells a missing reason by null
                e.text = s[6].length() > 0 || e.status != 2 ? s[6] : null;
            }
            e.time = System.currentTimeMillis();
            vector(queues, key(f[1])).addElement(e);
        }
    }

    /** Splits a line at spaces into at most n fields; the last holds the rest, missing ones are "". */
    private static String[] fields(String line, int n) {
        String[] f = new String[n];
        for (int i = 0; i < n; i++) {
            int space = i == n - 1 ? -1 : line.indexOf(' ');
            f[i] = space < 0 ? line : line.substring(0, space);
            line = space < 0 ? "" : line.substring(space + 1).trim();
        }
        return f;
    }

    private static String[] split(String s) {
        Vector parts = new Vector();
        int bar;
        while ((bar = s.indexOf('|')) >= 0) {
            parts.addElement(s.substring(0, bar));
            s = s.substring(bar + 1);
        }
        parts.addElement(s);
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    private static Integer key(String uin) {
        return new Integer(Integer.parseInt(uin));
    }

    /** The vector kept in the table under the uin, made when missing. */
    private static Vector vector(Hashtable table, Integer uin) {
        Vector v = (Vector) table.get(uin);
        if (v == null) {
            v = new Vector();
            table.put(uin, v);
        }
        return v;
    }

    /** Logs the account in with a status; gives its contacts as {uin, flags, nick} rows. */
    public synchronized String[][] login(int uin, int status, Client client) {
        Integer id = new Integer(uin);
        if (!accounts.containsKey(id)) {
            throw new IllegalArgumentException("unknown account " + uin);
        }
        online.put(id, client);
        statuses.put(id, new Integer(status));
        Vector list = vector(lists, id);
        String[][] rows = new String[list.size()][];
        list.copyInto(rows);
        return rows;
    }

    /** Hands the account the events queued for it while it was away, as offline ones. */
    public void deliverQueued(int uin) {
        Vector events;
        Client client;
        synchronized (this) {
            events = vector(queues, new Integer(uin));
            queues.remove(new Integer(uin));
            client = (Client) online.get(new Integer(uin));
        }
        for (int i = 0; i < events.size(); i++) {
            Event e = (Event) events.elementAt(i);
            e.offline = true;
            client.receive(e);
        }
    }

    public synchronized void logout(int uin) {
        online.remove(new Integer(uin));
        statuses.remove(new Integer(uin));
    }

    private void route(int to, Event e) {
        Client client;
        synchronized (this) {
            client = (Client) online.get(new Integer(to));
            if (client == null) {
                if (e.kind != Event.TYPING && accounts.containsKey(new Integer(to))) {
                    vector(queues, new Integer(to)).addElement(e);
                }
                return;
            }
        }
        client.receive(e);
    }

    private static Event event(int kind, int from) {
        Event e = new Event();
        e.kind = kind;
        e.from = from;
        e.time = System.currentTimeMillis();
        return e;
    }

    /** Routes a message; gives its id. */
    public long message(int from, int to, String text) {
        Event e = event(Event.MESSAGE, from);
        e.text = text;
        route(to, e);
        return e.time;
    }

    public void typing(int from, int to, boolean on) {
        Event e = event(Event.TYPING, from);
        e.on = on;
        route(to, e);
    }

    /** Type 3 asks the recipient for authorisation; type 4 answers the requester (type 2 there). */
    public void authorise(int from, int to, int type, boolean granted, String reason) {
        Event e = event(Event.STATUS, from);
        e.status = type == 3 ? 3 : 2;
        e.on = granted;
        e.text = type == 4 && (reason == null || reason.length() == 0) ? null : reason;
        route(to, e);
    }

    /** The directory's fields of an account, or null. */
    public synchronized String[] info(int uin) {
        return (String[]) directory.get(new Integer(uin));
    }
}
