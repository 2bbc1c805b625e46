package unnamed;

/**
 * One entry of a chat: whether it came in, its time, its header length and whether it has a URL.
 */
final class HistoryEntry {

    private static final int INCOMING = 0x1000000;
    private static final int URL = 0x2000000;

    /** The low 24 bits hold the header length. */
    final int flags;
    final long time;

    HistoryEntry(boolean history, long time, int headerLength, boolean hasUrl) {
        this.flags = (headerLength & 0xFFFFFF) | (history ? INCOMING : 0) | (hasUrl ? URL : 0);
        this.time = time;
    }

    boolean isIncoming() {
        return (flags & INCOMING) != 0;
    }

    boolean hasUrl() {
        return (flags & URL) != 0;
    }
}
