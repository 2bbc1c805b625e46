/*
 * Builds language files in a directory placed ahead of target/classes and checks LanguageBundle.
 * After start, keys resolve from aa.lng, and translate returns the key itself when it has no
 * entry. setLanguage("bb") switches tables, while the unlisted "cc" leaves bb in use.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class LanguageTest {

    /**
     * The header short counts names in langlist.lng and key/value pairs in other files, so the
     * four strings of aa.lng give 2. Each string follows as writeUTF data, which is a two-byte
     * length and then modified UTF-8.
     */
    static void write(File file, String... strings) throws Exception {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeShort(file.getName().equals("langlist.lng") ? strings.length : strings.length / 2);
        for (String s : strings) {
            out.writeUTF(s);
        }
        out.close();
    }

    @Test
    public void translateReadsTheTableAndSetLanguageSwitchesToListedOnes() throws Exception {
        File dir = new File("target/language-test");
        dir.mkdirs();
        write(new File(dir, "langlist.lng"), "aa", "bb");
        // k2's value is non-ASCII, so the test checks that multibyte text survives the round trip.
        write(new File(dir, "aa.lng"), "k1", "first one", "k2", "\u0432\u0442\u043e\u0440\u043e\u0439");
        write(new File(dir, "bb.lng"), "k1", "other");
        Emu.appClassPath = dir.getPath() + File.pathSeparator + "target/classes";
        Emu.start();
        assertEquals("first one", Emu.call("unnamed.LanguageBundle", "translate", "k1"));
        assertEquals("\u0432\u0442\u043e\u0440\u043e\u0439", Emu.call("unnamed.LanguageBundle", "translate", "k2"));
        assertEquals("k3", Emu.call("unnamed.LanguageBundle", "translate", "k3"));
        Emu.call("unnamed.LanguageBundle", "setLanguage", "bb");
        assertEquals("other", Emu.call("unnamed.LanguageBundle", "translate", "k1"));
        // bb.lng has no k2, so the key comes back unchanged.
        assertEquals("k2", Emu.call("unnamed.LanguageBundle", "translate", "k2"));
        Emu.call("unnamed.LanguageBundle", "setLanguage", "cc");
        assertEquals("other", Emu.call("unnamed.LanguageBundle", "translate", "k1"));
    }
}
