package unnamed;

/**
 * Something the server delivers to a chat.
 */
public abstract class Message {

    public long time;
    /** Set when it waited on the server until login. */
    boolean offline;

    public boolean isOffline() {
        return offline;
    }
}
