/*
 * Loads id=value settings from a resource on the first getString, then answers string, int and
 * boolean lookups from that map; a missing id reads as empty, 0 and false.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * The program's settings, read once from the resource /settings.txt (id=value lines, # comments).
 */
public final class FeatureCheck {

    /** Id of the own uin, which Storage.getMyId reads. */
    static final int MY_ID = 190;

    private static Hashtable values;

    public static synchronized String getString(int id) {
        if (values == null) {
            values = new Hashtable();
            try {
                InputStream is = FeatureCheck.class.getResourceAsStream("/settings.txt");
                // available is taken as the whole size; the loop reads until that many bytes are
                // in.
                byte[] data = new byte[is.available()];
                int n = 0;
                while (n < data.length) {
                    n += is.read(data, n, data.length - n);
                }
                is.close();
                String[] lines = TextCodec.split(TextCodec.normalizeText(TextCodec.decode(data, "UTF-8")), '\n');
                for (int i = 0; i < lines.length; i++) {
                    int eq = lines[i].indexOf('=');
                    // A line needs a key before '='; "12 = on" stores "on" under 12, which getInt
                    // turns into 0.
                    if (eq > 0 && !lines[i].startsWith("#")) {
                        values.put(new Integer(Integer.parseInt(lines[i].substring(0, eq).trim())), lines[i].substring(eq + 1).trim());
                    }
                }
            } catch (Exception e) {
                // On a failure the values read so far stay, and as the map is no longer null the
                // file is not read again.
                System.out.println("settings.txt: " + e);
            }
        }
        String value = (String) values.get(new Integer(id));
        return value == null ? "" : value;
    }

    public static int getInt(int id) {
        try {
            return Integer.parseInt(getString(id));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isEnabled(int id) {
        return getInt(id) != 0;
    }
}
