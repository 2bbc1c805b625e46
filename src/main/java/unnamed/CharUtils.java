/*
 * Transliterates between Latin spellings and Cyrillic letters by a pair table, and offers case
 * mapping that covers Cyrillic plus small null-tolerant string helpers. convert matches the
 * longest spelling at each position; convertBack writes the first spelling listed for each letter.
 */
package unnamed;

/** Character helpers: Latin/Cyrillic transliteration, case mapping and small string utilities. */
public final class CharUtils {

    /**
     * Latin spelling / Cyrillic letter pairs. The first pair for a Cyrillic letter is the spelling
     * convertBack uses; the later ones are alternatives accepted by convert.
     */
    private static final String[] TABLE = {
        "a", "\u0430", "b", "\u0431", "v", "\u0432", "g", "\u0433", "d", "\u0434",
        "e", "\u0435", "yo", "\u0451", "zh", "\u0436", "z", "\u0437", "i", "\u0438",
        "j", "\u0439", "k", "\u043A", "l", "\u043B", "m", "\u043C", "n", "\u043D",
        "o", "\u043E", "p", "\u043F", "r", "\u0440", "s", "\u0441", "t", "\u0442",
        "u", "\u0443", "f", "\u0444", "kh", "\u0445", "h", "\u0445", "c", "\u0446",
        "ts", "\u0446", "ch", "\u0447", "sh", "\u0448", "shch", "\u0449", "sch", "\u0449",
        "#", "\u044A", "''", "\u044A", "y", "\u044B", "'", "\u044C", "e'", "\u044D",
        "yu", "\u044E", "ya", "\u044F"
    };

    public CharUtils() {
    }

    /**
     * Greedy longest match: at each position every spelling is tried ignoring case and the longest
     * wins, so "shch" gives щ, not ш followed by ч; on a tie the earlier pair stays. The case of
     * the first matched character sets the letter's case: "Zh" gives Ж. Characters no spelling
     * matches are copied.
     */
    public String convert(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(s.length());
        int length = s.length();
        int pos = 0;
        while (pos < length) {
            int best = -1;
            int bestLength = 0;
            for (int i = 0; i < TABLE.length; i += 2) {
                int keyLength = TABLE[i].length();
                if (keyLength > bestLength && s.regionMatches(true, pos, TABLE[i], 0, keyLength)) {
                    best = i;
                    bestLength = keyLength;
                }
            }
            char c = s.charAt(pos);
            if (best < 0) {
                out.append(c);
                pos++;
            } else {
                char cyr = TABLE[best + 1].charAt(0);
                out.append(Character.isUpperCase(c) ? toUpperCase(cyr) : cyr);
                pos += bestLength;
            }
        }
        return out.toString();
    }

    /**
     * Each Cyrillic letter becomes the first spelling listed for it, so х gives "kh", never "h".
     * For a capital only the first letter of the spelling is raised: Щ gives "Shch". Other
     * characters are copied.
     */
    public String convertBack(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(s.length() * 2);
        int length = s.length();
        for (int pos = 0; pos < length; pos++) {
            char c = s.charAt(pos);
            char lower = toLowerCase(c);
            String latin = null;
            for (int i = 1; i < TABLE.length; i += 2) {
                if (TABLE[i].charAt(0) == lower) {
                    latin = TABLE[i - 1];
                    break;
                }
            }
            if (latin == null) {
                out.append(c);
            } else if (lower != c) {
                out.append(toUpperCase(latin.charAt(0))).append(latin.substring(1));
            } else {
                out.append(latin);
            }
        }
        return out.toString();
    }

    /**
     * ASCII and the Cyrillic range а to я shift by 0x20 (а 0x430 to А 0x410); ё lies outside that
     * range and is mapped on its own; anything else goes to Character.toUpperCase.
     */
    public static char toUpperCase(char c) {
        if (c >= 'a' && c <= 'z') {
            return (char) (c - 32);
        }
        if (c >= '\u0430' && c <= '\u044F') {
            return (char) (c - 0x20);
        }
        if (c == '\u0451') {
            return '\u0401';
        }
        return Character.toUpperCase(c);
    }

    public static char toLowerCase(char c) {
        if (c >= 'A' && c <= 'Z') {
            return (char) (c + 32);
        }
        if (c >= '\u0410' && c <= '\u042F') {
            return (char) (c + 0x20);
        }
        if (c == '\u0401') {
            return '\u0451';
        }
        return Character.toLowerCase(c);
    }

    public static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    public static String replaceAll(String s, String from, String to) {
        // An empty from returns s unchanged, since indexOf would match it at every position and
        // the loop would never advance.
        if (s == null || from == null || from.length() == 0) {
            return s;
        }
        int pos = s.indexOf(from);
        if (pos < 0) {
            return s;
        }
        StringBuffer out = new StringBuffer(s.length());
        int start = 0;
        // Matches are replaced left to right without overlap: "aaa" with "aa" to "b" gives "ba".
        while (pos >= 0) {
            out.append(s.substring(start, pos)).append(to);
            start = pos + from.length();
            pos = s.indexOf(from, start);
        }
        out.append(s.substring(start));
        return out.toString();
    }
}
