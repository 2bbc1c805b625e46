package unnamed;

/**
 * Puts text into a message canvas word by word, and finds the typed text among a chat's entries.
 */
public final class Finder {

    /** Adds the text as one item a word (with its trailing space); a line break is an item of its own. */
    public static void addText(MessageCanvas canvas, String text, int mode, int color, int entry) {
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ' || c == '\n') {
                if (c == ' ' || i > start) {
                    canvas.addText(text.substring(start, c == ' ' ? i + 1 : i), color, mode, entry);
                }
                if (c == '\n') {
                    canvas.addText("\n", color, mode, entry);
                }
                start = i + 1;
            }
        }
        if (start < text.length()) {
            canvas.addText(text.substring(start), color, mode, entry);
        }
    }

    /** Moves the chat's cursor to the next entry, after the cursor and round, that holds the typed text. */
    public static void open(TextEditor editor, ChatScreen chat) {
        String typed = editor.getText();
        int count = chat.getEntries().size();
        if (typed.length() == 0 || count == 0) {
            return;
        }
        for (int i = 1; i <= count; i++) {
            int entry = (chat.getCursor() + i) % count;
            String text = chat.getText(0, false, entry);
            if (text != null && text.indexOf(typed) >= 0) {
                chat.setCursor(entry);
                chat.handleBack();
                return;
            }
        }
    }
}
