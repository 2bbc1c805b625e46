/*
 * Writes a keychars.txt into a directory placed ahead of target/classes on the class path, then
 * checks TextEditor's key table after start. Key 50 keeps both words; key 51 is absent; key 53
 * keeps only "one"; SPACE becomes a space character; and the C=0 line turns symbolsAllowed off.
 * Parsing stops at the "x=bad" line, so key 54 is never stored and the table holds exactly three
 * keys.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

import org.junit.Test;

public class KeyCharsTest {

    @Test
    public void theParserStoresWholeListsAndStopsAtASyntaxError() throws Exception {
        File dir = new File("target/keychars-test");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "keychars.txt"));
        out.write(("// a test table\n50=abc2 def2 \n51=ghi3 \n53=one two/x/\n52=SPACE0 SPACE0 \nC=0\n"
                + "x=bad\n54=never stored \n// end\n").getBytes("UTF-8"));
        out.close();
        Emu.appClassPath = dir.getPath() + File.pathSeparator + "target/classes";
        Emu.start();
        Hashtable keys = (Hashtable) Emu.get("unnamed.TextEditor", "keyMap");
        assertArrayEquals(new Object[] { "abc2", "def2" }, (Object[]) keys.get(50));
        assertNull(keys.get(51));
        assertArrayEquals(new Object[] { "one" }, (Object[]) keys.get(53));
        assertArrayEquals(new Object[] { " 0", " 0" }, (Object[]) keys.get(52));
        assertFalse((Boolean) Emu.get("unnamed.TextEditor", "symbolsAllowed"));
        assertNull(keys.get(54));
        assertEquals(3, keys.size());
    }
}
