package unnamed;

/**
 * A system message. Received types: 1 added you, 2 auth reply, 3 auth request, 6 notice. Sent as
 * 3 to request authorisation and 4 to reply (online = granted).
 */
public final class StatusMessage extends Message {

    public final int type;
    public final String uin;
    public final boolean online;
    public final String reason;

    public StatusMessage(int type, String uin, boolean online, String reason) {
        this.type = type;
        this.uin = uin;
        this.online = online;
        this.reason = reason;
    }
}
