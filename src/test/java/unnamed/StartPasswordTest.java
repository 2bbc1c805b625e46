/*
 * Drives the start password prompt under the emulator: the right password connects and brings up
 * the roster list, and a wrong one ends the MIDlet. The emulator starts once for the class with
 * "secret" as the password. prompt then puts up a fresh password screen, disconnected, with the
 * given text filled in.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order matters here: the b test ends the program, so the a test has to run before it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartPasswordTest {

    @BeforeClass
    public static void start() throws Exception {
        // "secret" is the password the a test types, and any other text counts as wrong.
        Emu.start(38, "secret");
    }

    /** Shows the password screen as the start does, disconnected. */
    static TextBox prompt(String password) throws Exception {
        // Disconnecting first means the isConnected check in the a test can only pass through the
        // login that OK starts.
        Emu.call("unnamed.Connection", "disconnect");
        Object screen = Emu.cls("unnamed.InputScreen").getConstructor(Displayable.class).newInstance((Object) null);
        Emu.call(screen, "show", true);
        TextBox box = (TextBox) Emu.current();
        box.setString(password);
        return box;
    }

    @Test
    public void aTheRightPasswordConnectsAndShowsTheRoster() throws Exception {
        prompt("secret");
        Emu.command("OK");
        assertTrue((Boolean) Emu.call("unnamed.Connection", "isConnected"));
        assertSame(Emu.get(Emu.call("jimm.Jimm", "getRoster"), "list"), Emu.current());
    }

    @Test
    public void bAWrongPasswordEndsTheProgram() throws Exception {
        TextBox box = prompt("guess");
        for (Command c : Emu.commands(box)) {
            if (c.getLabel().equals("OK")) {
                Emu.display().commandAction(c, box);
            }
        }
        // Polls at most 50 times at 100 ms, about 5 s, and stops early once the MIDlet context is
        // gone.
        for (int i = 0; i < 50 && MIDletBridge.getMIDletContext(Emu.midlet) != null; i++) {
            Thread.sleep(100);
        }
        assertNull(MIDletBridge.getMIDletContext(Emu.midlet));
    }
}
