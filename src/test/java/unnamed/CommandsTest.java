/*
 * Fires chat-screen commands and checks what each one shows or changes: info, copy and open
 * screens, authorisation entries, read marks, history copy and paging, quote modes, going back and
 * menu shortcut keys. All tests share one running program started once, so contact flags, settings
 * and history log lines written by one test remain for the others.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class CommandsTest {

    static Object roster;

    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
        roster = Emu.call("jimm.Jimm", "getRoster");
    }

    /**
     * A name such as "Storage.copy" reads the static field copy of unnamed.Storage, and any other
     * name reads a field of ChatScreen. If the chat does not offer the command, the assertion
     * fails with its name before anything is fired.
     */
    static void run(Object chat, String command) throws Exception {
        Object cmd = Emu.get(command.startsWith("Storage.") ? "unnamed.Storage" : "unnamed.ChatScreen",
                command.replace("Storage.", ""));
        assertTrue(command, ((Vector) Emu.call(chat, "getCommands")).contains(cmd));
        Emu.call(chat, "commandAction", cmd, null);
    }

    /**
     * Text of the newest entry, from getText(0, false, last index).
     */
    static String last(Object chat) throws Exception {
        Vector entries = (Vector) Emu.call(chat, "getEntries");
        return (String) Emu.call(chat, "getText", 0, false, entries.size() - 1);
    }

    @Test
    public void infoOpenAndCopyShowTheirScreens() throws Exception {
        Object chat = Emu.openChat(1);
        run(chat, "infoCommand");
        Form info = (Form) Emu.current();
        // For contact index 1, the info form is titled "A8" and item 5 reads "Berlin"; Back must
        // return to the same chat object.
        assertEquals("A8", info.getTitle());
        assertEquals("Berlin", ((StringItem) info.get(5)).getText());
        Emu.command("Back");
        assertSame(chat, Emu.screen());

        // onShow runs after the cursor moves to entry 1, before Storage.copy is looked up among
        // the chat's commands; the copy box must hold that entry's link.
        Emu.call(chat, "setCursor", 1);
        Emu.call(chat, "onShow", chat);
        run(chat, "Storage.copy");
        assertTrue(((TextBox) Emu.current()).getString().contains("http://example.org/news"));
        Emu.command("Back");

        run(chat, "openCommand");
        assertEquals("alice", ((TextBox) Emu.current()).getTitle());
        Emu.command("Back");
        assertSame(chat, Emu.screen());
    }

    @Test
    public void authorisationIsRequestedGrantedAndDenied() throws Exception {
        // Contact 1000 gets flag 2. The invite must add an entry ending "1000F8" and set state 4;
        // deleting the history must add "L31000." and clear flag 2.
        Object me = Emu.call(roster, "getContact", 1000, "");
        Emu.call(me, "setFlag", 2, true);
        Object chat = Emu.openChat(0);
        run(chat, "inviteCommand");
        Emu.command("OK");
        assertTrue(last(chat).endsWith("1000F8"));
        assertTrue((Boolean) Emu.call(me, "hasState", 4));
        Emu.call(chat, "onShow", chat);
        run(chat, "deleteHistoryCommand");
        assertTrue(last(chat).endsWith("L31000."));
        assertFalse((Boolean) Emu.call(me, "hasFlag", 2));

        // With type 4, a delete whose reason field says "no" must add an entry ending "J21000. J5:
        // no".
        Emu.call(me, "setType", 4);
        Emu.call(chat, "onShow", chat);
        run(chat, "deleteCommand");
        ((TextField) ((Form) Emu.current()).get(0)).setString("no");
        Emu.command("OK");
        assertTrue(last(chat).endsWith("J21000. J5: no"));
    }

    @Test
    public void readMarksHistoryAndCopyText() throws Exception {
        Object chat = Emu.openChat(2);
        // Roster row 2 reads "bob" after markRead and "* bob" after markUnread.
        List list = (List) Emu.get(roster, "list");
        run(chat, "markReadCommand");
        assertEquals("bob", list.getString(2));
        run(chat, "markUnreadCommand");
        assertEquals("* bob", list.getString(2));

        // Setting 137 is set to "0" and the contact is set again before the chat's text is copied
        // to uin 3000's history log.
        Emu.setting(137, "0");
        Emu.call(chat, "setContact", Emu.call(chat, "getContact"));
        run(chat, "copyTextCommand");
        Vector log = (Vector) Emu.call("unnamed.HistoryLog", "read", "3000");
        assertTrue(((String) log.lastElement()).endsWith("): 3000F8Please add me"));
        // With the cursor at -1, copying adds no log line.
        Emu.call(chat, "setCursor", -1);
        run(chat, "copyTextCommand");
        assertEquals(log.size(), ((Vector) Emu.call("unnamed.HistoryLog", "read", "3000")).size());
        // After five more lines, the first historyUp shows page 2/2 and the next one page 1/2 with
        // 5 items; historyDown then shows 1 item.
        for (int i = 0; i < 5; i++) {
            Emu.call("unnamed.HistoryLog", "add", "3000", "line " + i, (byte) 0, "bob", 0L);
        }
        run(chat, "historyUpCommand");
        assertEquals("bob 2/2", ((Form) Emu.current()).getTitle());
        run(chat, "historyUpCommand");
        assertEquals("bob 1/2", ((Form) Emu.current()).getTitle());
        assertEquals(5, ((Form) Emu.current()).size());
        run(chat, "historyDownCommand");
        assertEquals(1, ((Form) Emu.current()).size());
    }

    @Test
    public void quoteSetsTheModeAndBackGoesToTheRoster() throws Exception {
        Object chat = Emu.openChat(3);
        run(chat, "quoteCommand");
        List modes = (List) Emu.current();
        // Choosing mode 2 mutes uin 4000 and returns to the roster list.
        modes.setSelectedIndex(2, true);
        Emu.command("OK");
        assertTrue((Boolean) Emu.call("unnamed.Notifier", "isMuted", "4000"));
        assertSame(Emu.get(roster, "list"), Emu.current());

        chat = Emu.openChat(3);
        // Key -6 switches to view 1; defaultCommand goes back to view 0 and clears state 3, and a
        // second defaultCommand returns to the roster.
        Emu.key(-6);
        assertEquals(1, Emu.call(chat, "getViewIndex"));
        run(chat, "defaultCommand");
        assertEquals(0, Emu.call(chat, "getViewIndex"));
        assertFalse((Boolean) Emu.call(Emu.call(chat, "getContact"), "hasState", 3));
        run(chat, "defaultCommand");
        assertSame(Emu.get(roster, "list"), Emu.current());
    }

    @Test
    public void menuShortcutKeys() throws Exception {
        // With clipboard text preset, keys -6 then 35 turn on listMode and put "> quoted\n" into
        // the editor; close is then fired directly.
        Emu.set("unnamed.Clipboard", "text", "quoted");
        Object chat = Emu.openChat(1);
        Emu.key(-6, 35);
        assertTrue((Boolean) Emu.get(chat, "listMode"));
        assertEquals("> quoted\n", Emu.call(Emu.get("unnamed.ChatScreen", "textEditor"), "getText"));
        Emu.call(chat, "commandAction", Emu.get("unnamed.Storage", "close"), null);

        Emu.key(-6, -8);
        assertTrue(Emu.current() instanceof List);
        Emu.command("Cancel");
        Emu.key(-6, 42);
        assertTrue(((Form) Emu.current()).getTitle().startsWith("alice "));
        Emu.command("Back");

        List list = (List) Emu.get(roster, "list");
        // From the chat at index 1, -6 -4 selects row 2, and two -6 -3 pairs bring the selection
        // to row 0.
        Emu.key(-6, -4);
        assertEquals(2, list.getSelectedIndex());
        Emu.key(-6, -3, -6, -3);
        assertEquals(0, list.getSelectedIndex());
    }
}
