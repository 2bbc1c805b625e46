package unnamed;

import chatserver.ChatServer;

/**
 * Sends the own account's requests to the chat server.
 */
public final class Sender {

    /** An info request: fills the task's parameters after the uin with the directory's fields. */
    public void send(Task task) throws ProtocolException {
        Connection.get();
        String[] info = ChatServer.get().info(Integer.parseInt(task.params[0]));
        if (info == null) {
            throw new ProtocolException("no info for " + task.params[0], false);
        }
        int count = task.request.full ? info.length : 1;
        for (int i = 0; i < count && i + 1 < task.params.length; i++) {
            task.params[i + 1] = info[i];
        }
    }

    /** An authorisation request (type 3) or reply (type 4, online = granted). */
    public void send(Update update) throws ProtocolException {
        StatusMessage m = update.message;
        ChatServer.get().authorise(Connection.get().uin, Integer.parseInt(m.uin), m.type, m.online, m.reason);
    }

    /** Gives the message's id. */
    public long sendMessage(int uin, String text) throws ProtocolException {
        return ChatServer.get().message(Connection.get().uin, uin, text);
    }

    public void sendTyping(int uin, boolean typing) throws ProtocolException {
        ChatServer.get().typing(Connection.get().uin, uin, typing);
    }
}
