package unnamed;

/**
 * What an info request asks for: the full directory entry, or the nick alone.
 */
public final class HistoryRequest {

    final boolean full;

    public HistoryRequest(boolean full) {
        this.full = full;
    }
}
