package unnamed;

/**
 * The text that paste inserts.
 */
public final class Clipboard {

    static String text = "";

    /** Puts the typed text on the clipboard. */
    public static void open(TextEditor editor, ChatScreen chat) {
        text = editor.getText();
        chat.handleBack();
    }
}
