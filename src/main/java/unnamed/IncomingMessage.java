/*
 * Holds the text of a received message, fixed at construction, with its time.
 */
package unnamed;

/**
 * A plain text message.
 */
public final class IncomingMessage extends Message {

    public final String text;

    public IncomingMessage(String text, long time) {
        this.text = text;
        this.time = time;
    }
}
