package unnamed;

/**
 * An info request; params[0] is the uin, the answer fills the rest.
 */
public final class Task {

    final HistoryRequest request;
    final String[] params;

    public Task(HistoryRequest request, String[] params) {
        this.request = request;
        this.params = params;
    }
}
