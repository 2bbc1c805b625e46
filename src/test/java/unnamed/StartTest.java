package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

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
        assertEquals(1, Emu.call(chat, "getViewIndex"));
        Vector menu = (Vector) Emu.get(chat, "menu");
        assertTrue(menu.contains(Emu.get("unnamed.ChatScreen", "infoCommand")));
    }
}
