package unnamed;

/**
 * A status message to send.
 */
public final class Update {

    final StatusMessage message;

    public Update(StatusMessage message) {
        this.message = message;
    }
}
