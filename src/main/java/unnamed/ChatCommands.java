/*
 * Holds the shared lcdui commands of the chat input, one lazily built alert and a helper that
 * shows text in a text box.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

/**
 * The commands of the chat's input line, the shared alert and read-only text boxes.
 */
public final class ChatCommands {

    /**
     * Send is the only OK command and has the highest priority, 1; the rest are ITEM commands of
     * priority 3.
     */
    public static final Command send = new Command("Send", Command.OK, 1);
    public static final Command clear = new Command("Clear", Command.ITEM, 3);
    public static final Command convert = new Command("To Cyrillic", Command.ITEM, 3);
    public static final Command convertBack = new Command("To Latin", Command.ITEM, 3);
    public static final Command openText = new Command("Open text", Command.ITEM, 3);
    public static final Command paste = new Command("Paste", Command.ITEM, 3);
    public static final Command pasteQuote = new Command("Paste quote", Command.ITEM, 3);
    public static final Command finder = new Command("Find", Command.ITEM, 3);
    public static final Command clipboard = new Command("To clipboard", Command.ITEM, 3);

    private static Alert alert;

    /** A text box with the text, which goes back to the screen Storage.openScreen set. */
    public static void open(byte constraints, String title, String text) {
        // The box's maximum size is at least 1000 and never below the text length, as a TextBox
        // rejects text longer than its maximum.
        Storage.show(new TextBox(title, text, Math.max(1000, text.length()), constraints));
    }

    public static Alert getAlert() {
        if (alert == null) {
            alert = new Alert("");
        }
        return alert;
    }

    /**
     * False until getAlert has built the alert.
     */
    public static boolean isActive() {
        return alert != null && alert.isShown();
    }
}
