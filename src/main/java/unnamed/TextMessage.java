package unnamed;

/**
 * A message that carries a URL.
 */
public final class TextMessage extends Message {

    public final String text;
    public final String url;

    public TextMessage(String text, String url, long time) {
        this.text = text;
        this.url = url;
        this.time = time;
    }
}
