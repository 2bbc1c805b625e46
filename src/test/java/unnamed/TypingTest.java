/*
 * Exercises the chat text editor through emulated key codes and chat commands: mode cycling,
 * multi-tap letters, editing keys, sending and the input commands. A single chat, opened on
 * contact 1, and its editor are kept in static fields and shared by all tests. openTheInput
 * restores input mode before each test, empties the text and resets inputMode to 2 unshifted, so
 * every test starts from the same mode.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TypingTest {

    static Object chat;
    static Object editor;

    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
        chat = Emu.openChat(1);
        Emu.key(-5);
        editor = Emu.get("unnamed.ChatScreen", "textEditor");
    }

    @Before
    public void openTheInput() throws Exception {
        Emu.call(chat, "show");
        // Typing happens while listMode is true; after a send it is false, and one -5 press brings
        // it back, as the send test also does.
        if (!(Boolean) Emu.get(chat, "listMode")) {
            Emu.key(-5);
        }
        set("");
        Emu.set(editor, "inputMode", (byte) 2);
        Emu.set(editor, "shifted", false);
    }

    static String typed() throws Exception {
        return (String) Emu.call(editor, "getText");
    }

    static void set(String text) throws Exception {
        Emu.call(editor, "setText", text);
    }

    static void command(String name) throws Exception {
        Emu.call(chat, "commandAction", Emu.get("unnamed.ChatCommands", name), null);
    }

    @Test
    public void typingHiAndASymbolThenFireSendsIt() throws Exception {
        // The codes are MIDP Canvas key codes: 35 is pound, 42 star, and 48 to 57 the digits.
        // Starting from mode 2, the third pound press reaches " Abc", the same label the other
        // test sees third.
        Emu.key(35, 35, 35);
        assertEquals(" Abc", Emu.call(editor, "getModeLabel"));
        // In " Abc" only the first letter is capital. Two presses on 4 give H, and the 800 ms
        // pause commits it so the next presses on 4 start a new letter. Three presses then give a
        // lowercase i, and the last two keys add the dot.
        Emu.key(52, 52);
        Thread.sleep(800);
        Emu.key(52, 52, 52, 42, -5);
        assertEquals("Hi.", typed());
        Emu.key(-5);
        Vector entries = (Vector) Emu.call(chat, "getEntries");
        // The text from entry 0 to the last entry must end with the sent line, so the message is
        // the newest entry.
        assertTrue(((String) Emu.call(chat, "getText", 0, false, entries.size() - 1)).endsWith("\nHi."));
        assertFalse((Boolean) Emu.get(chat, "listMode"));
        assertEquals("", typed());
        Emu.key(-5);
        set("kept");
        // Sending while disconnected must keep the typed text and add an error entry. The finally
        // block reconnects even if a step fails, because the chat is shared with the other tests.
        Emu.call("unnamed.Connection", "disconnect");
        try {
            Emu.key(-5);
            command("send");
        } finally {
            Emu.call("unnamed.Connection", "connect", 1);
        }
        assertEquals("kept", typed());
        entries = (Vector) Emu.call(chat, "getEntries");
        assertTrue(((String) Emu.call(chat, "getText", 0, false, entries.size() - 1)).endsWith("error not connected"));
    }

    @Test
    public void shiftCyclesTheModesAndEditingKeysWork() throws Exception {
        String[] labels = { " \u0410\u0411\u0412", " abc", " Abc", " ABC", "123", " \u0430\u0431\u0432" };
        for (int i = 0; i < labels.length; i++) {
            Emu.key(35);
            assertEquals(labels[i], Emu.call(editor, "getModeLabel"));
        }
        // After six pound presses the mode is the last label. These three keys leave one letter in
        // the text, and the 0's space only shows up at the next check.
        Emu.key(50, 50, 48);
        assertEquals("\u0431", typed());
        // Holding 3 past 600 ms with a repeat event enters the digit 3 itself instead of a letter.
        Emu.display().keyPressed(51);
        Thread.sleep(600);
        Emu.display().keyRepeated(51);
        Emu.display().keyReleased(51);
        Emu.sync();
        assertEquals("\u0431 3", typed());
        // These editing keys take out the first letter, leaving " 3".
        Emu.key(-3, -3, -8);
        assertEquals(" 3", typed());
        Emu.key(-1, 53, -2, 49);
        // the blink task commits the pending character after 700 ms
        for (int i = 0; i < 40 && typed().length() < 4; i++) {
            Thread.sleep(100);
        }
        assertEquals("\u041c 3.", typed());
    }

    @Test
    public void theInputsCommandsDoTheirJobs() throws Exception {
        set("Privet, shchuka");
        command("convert");
        assertEquals("\u041f\u0440\u0438\u0432\u0435\u0442, \u0449\u0443\u043a\u0430", typed());
        // convertBack must restore the exact original after convert.
        command("convertBack");
        assertEquals("Privet, shchuka", typed());
        command("clipboard");
        command("clear");
        assertEquals("", typed());
        command("paste");
        command("pasteQuote");
        // The clipboard keeps the text through clear. paste inserts it as is, and pasteQuote adds
        // it again after "> " with a newline, giving "Privet, shchuka> Privet, shchuka\n".
        assertEquals("Privet, shchuka> Privet, shchuka\n", typed());

        set("Hello");
        Emu.call(chat, "setCursor", 2);
        command("finder");
        // finder moves the cursor from 2 back to 0.
        assertEquals(0, Emu.call(chat, "getCursor"));

        command("openText");
        assertEquals("Hello", ((TextBox) Emu.current()).getString());
        Emu.command("Back");
        // copyCommand is held by ChatScreen rather than ChatCommands, so it is passed to
        // commandAction directly.
        Emu.call(chat, "commandAction", Emu.get("unnamed.ChatScreen", "copyCommand"), null);
        assertEquals("Hello", ((TextBox) Emu.current()).getString());
        Emu.command("Back");
        Emu.key(-10);
        // The options list opened by -10 starts with Send and must not contain Menu; Back then
        // returns to the same chat.
        List options = (List) Emu.current();
        assertEquals("Send", options.getString(0));
        for (int i = 0; i < options.size(); i++) {
            assertFalse("Menu".equals(options.getString(i)));
        }
        Emu.command("Back");
        assertEquals(chat, Emu.screen());
    }
}
