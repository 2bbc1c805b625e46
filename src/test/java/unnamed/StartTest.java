/*
 * Runs the program from start to a chat through the emulator. Login fills a four-row roster, and
 * selecting row 1 opens alice's chat canvas, whose menu key lists the other commands. A failed
 * login then puts an alert over the roster, and dismissing it must bring back the same List
 * object.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

    @Test
    public void startLogsInListsContactsAndOpensAChat() throws Exception {
        Emu.start();
        List roster = (List) Emu.current();
        assertEquals(4, roster.size());
        assertTrue(roster.getString(1).endsWith("alice"));

        // Row 1 is the alice row checked above, so selecting it and firing SELECT_COMMAND opens
        // her chat.
        roster.setSelectedIndex(1, true);
        Emu.display().commandAction(List.SELECT_COMMAND, roster);
        Emu.sync();
        assertTrue(Emu.current() instanceof Canvas);
        Object chat = Emu.screen();
        assertEquals("ChatScreen", chat.getClass().getSimpleName());
        assertEquals("alice", Emu.get(chat, "title"));
        assertEquals("Menu", ((Command) Emu.get(chat, "leftCommand")).getLabel());

        // the menu command opens the other commands; alice has flag 4, so info is among them
        Emu.key(-6);
        // View index 1 is what the menu key switches the chat to.
        assertEquals(1, Emu.call(chat, "getViewIndex"));
        Vector menu = (Vector) Emu.get(chat, "menu");
        assertTrue(menu.contains(Emu.get("unnamed.ChatScreen", "infoCommand")));

        // a login that fails shows its error over the roster
        Emu.call("unnamed.Connection", "disconnect");
        Emu.call(Emu.call("jimm.Jimm", "getRoster"), "show");
        Emu.setting(190, "9999");
        Emu.call(Emu.call("jimm.Jimm", "instance"), "start");
        Alert alert = (Alert) Emu.current();
        // The expected text is ChatServer.login's exception message for an account it does not
        // know, with "login failed: " in front.
        assertEquals("login failed: unknown account 9999", alert.getString());
        Emu.display().commandAction(Alert.DISMISS_COMMAND, alert);
        Emu.sync();
        // assertSame checks that the roster is the very List shown before, not a rebuilt one.
        assertSame(roster, Emu.current());
    }
}
