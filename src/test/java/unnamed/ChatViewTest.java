/*
 * Checks two things in the chat view: the cursor's entry stays visible while messages arrive and
 * keys move it, and the title bar shows the text editor's mode label. Setting 84 is "0" for the
 * whole class, and the program is driven through Emu's reflection calls on the event thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChatViewTest {

    @BeforeClass
    public static void start() throws Exception {
        Emu.start(84, "0");
    }

    /** Every row of the cursor's entry lies between the title bar and the input row. */
    static void assertCursorEntryShown(Object chat) throws Exception {
        // y starts below the title bar and grows by each row's height (row[3]) from topRow down.
        // Every row whose row[2] equals the cursor must end above the input row. The last check
        // keeps the first visible row at or before the cursor.
        int cursor = (Integer) Emu.call(chat, "getCursor");
        Vector rows = (Vector) Emu.get(chat, "rows");
        int y = (Integer) Emu.call(chat, "getTitleHeight");
        for (int r = (Integer) Emu.get(chat, "topRow"); r < rows.size(); r++) {
            int[] row = (int[]) rows.elementAt(r);
            y += row[3];
            if (row[2] == cursor) {
                assertTrue(y <= (Integer) Emu.call("unnamed.Shading", "getHeight") - (Integer) Emu.call(chat, "getBottomBarHeight")
                        - (Integer) Emu.call("unnamed.TextEditor", "getRowHeight"));
            }
        }
        assertTrue(((int[]) rows.elementAt((Integer) Emu.get(chat, "topRow")))[2] <= cursor);
    }

    static String titleLabel(Object chat) throws Exception {
        // titleLabel is read only after a paint into an offscreen 176×220 image.
        Emu.call(chat, "paint", Image.createImage(176, 220).getGraphics());
        return (String) Emu.get(chat, "titleLabel");
    }

    @Test
    public void theNewestEntryTheInputModeAndTheTypingMarkShow() throws Exception {
        Object server = Emu.call("chatserver.ChatServer", "get");
        for (int i = 0; i < 10; i++) {
            // Ten messages from uin 2000 to 1000 fill the chat at roster index 1.
            Emu.call(server, "message", 2000, 1000, "short " + i);
        }
        Object chat = Emu.openChat(1);
        assertCursorEntryShown(chat);
        // Once the chat opens, the cursor is on the newest entry.
        assertEquals(((Vector) Emu.call(chat, "getEntries")).size() - 1, Emu.call(chat, "getCursor"));
        Emu.call(server, "message", 2000, 1000, "one more");
        assertCursorEntryShown(chat);
        // After each key sequence that moves the cursor, its entry must still be visible.
        Emu.key(-1, -1);
        assertCursorEntryShown(chat);
        Emu.key(-2, -2, -5);
        assertCursorEntryShown(chat);

        Object me = Emu.openChat(0);
        Emu.key(-5, 35);
        String mode = (String) Emu.call(Emu.get("unnamed.ChatScreen", "textEditor"), "getModeLabel");
        assertEquals(mode, titleLabel(me));
        Emu.call(Emu.call(me, "getContact"), "setTyping", true);
        // With typing set, the label becomes "D7 " followed by the trimmed mode label.
        assertEquals("D7 " + mode.trim(), titleLabel(me));
    }
}
