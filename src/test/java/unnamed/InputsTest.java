/*
 * Checks both ways of typing a message. Setting 118 = "1" opens a form that holds the edit view
 * and a text field, and "0" opens a TextBox from the chat. Each test sets 118 and calls resetViews
 * before opening a chat, and after Send the typed text must end the newest entry after a newline.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class InputsTest {

    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
    }

    static String lastEntry(Object chat) throws Exception {
        Vector entries = (Vector) Emu.call(chat, "getEntries");
        return (String) Emu.call(chat, "getText", 0, false, entries.size() - 1);
    }

    @Test
    public void theEditViewSendsAndShowsTheChat() throws Exception {
        Emu.setting(118, "1");
        Emu.call("unnamed.ChatScreen", "resetViews");
        Emu.openChat(0);
        Form form = (Form) Emu.current();
        // The current screen is a form, so the chat is taken from Notifier.current.
        Object chat = Emu.get("unnamed.Notifier", "current");
        assertSame(form.get(0), Emu.get("unnamed.ChatScreen", "editView"));
        assertTrue((Boolean) Emu.call(chat, "isChatActive"));
        TextField field = (TextField) form.get(1);
        field.setString("from the form");
        int n = ((Vector) Emu.call(chat, "getEntries")).size();
        Emu.command("Send");
        assertEquals("", field.getString());
        // One send adds two entries and empties the field.
        assertEquals(n + 2, ((Vector) Emu.call(chat, "getEntries")).size());
        assertTrue(lastEntry(chat).endsWith("\nfrom the form"));
    }

    @Test
    public void theMessageBoxSendsAndGoesBackToTheChat() throws Exception {
        Emu.setting(118, "0");
        Emu.call("unnamed.ChatScreen", "resetViews");
        Object chat = Emu.openChat(1);
        // The fire key opens the TextBox; after Send the same chat canvas is current and shown.
        Emu.key(-5);
        TextBox box = (TextBox) Emu.current();
        box.setString("hi alice");
        Emu.command("Send");
        assertSame(chat, Emu.screen());
        assertTrue(Emu.current().isShown());
        assertTrue(lastEntry(chat).endsWith("\nhi alice"));
    }
}
