/*
 * Converts between text and bytes. encode and decode(byte[], int, int) store each char as two
 * bytes, high byte first. detectEncoding picks "UTF-8" or "windows-1251" by checking the byte
 * sequences, and decode(byte[], String) turns bytes into text under the name it is given.
 * normalizeText turns line breaks into LF, split cuts a string at one char, and findUrl picks out
 * the first token that looks like a link. Every method is static and none keeps state, so calls
 * may come in any order.
 */
package unnamed;

/** Text encoding helpers: fixed-width char packing, UTF-8/windows-1251 decoding and splitting. */
public final class TextCodec {

    private TextCodec() {
    }

    /**
     * For example, "A" (0x0041) becomes {0x00, 0x41}; the array is always exactly twice the string
     * length.
     */
    public static byte[] encode(String s) {
        int length = s.length();
        byte[] b = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            b[i * 2] = (byte) (c >> 8);
            b[i * 2 + 1] = (byte) c;
        }
        return b;
    }

    /**
     * off and len count chars, not bytes: char i comes from bytes 2*(off+i) and 2*(off+i)+1, so b
     * must hold at least 2*(off+len) bytes.
     */
    public static String decode(byte[] b, int off, int len) {
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            int pos = (off + i) * 2;
            chars[i] = (char) (((b[pos] & 0xFF) << 8) | (b[pos + 1] & 0xFF));
        }
        return new String(chars);
    }

    /**
     * A BOM settles it at once. Otherwise only leads C2–DF (one continuation byte) and E0–EF (two)
     * are accepted; any other byte of 0x80 or more, or a continuation byte not of the form
     * 10xxxxxx, gives windows-1251.
     */
    public static String detectEncoding(byte[] b) {
        if (hasBom(b)) {
            return "UTF-8";
        }
        boolean multiByte = false;
        int i = 0;
        while (i < b.length) {
            int c = b[i] & 0xFF;
            int extra;
            if (c < 0x80) {
                i++;
                continue;
            } else if (c >= 0xC2 && c <= 0xDF) {
                extra = 1;
            } else if (c >= 0xE0 && c <= 0xEF) {
                extra = 2;
            } else {
                return "windows-1251";
            }
            // The last continuation byte would sit at i + extra, so a sequence cut off by the end
            // of the array counts as not UTF-8.
            if (i + extra >= b.length) {
                return "windows-1251";
            }
            for (int j = 1; j <= extra; j++) {
                if ((b[i + j] & 0xC0) != 0x80) {
                    return "windows-1251";
                }
            }
            multiByte = true;
            i += extra + 1;
        }
        // Pure ASCII has no multibyte sequence, so "abc" gives windows-1251, while C3 A9 gives
        // UTF-8.
        return multiByte ? "UTF-8" : "windows-1251";
    }

    /**
     * Any enc other than exactly "UTF-8", including null, takes the single-byte branch.
     */
    public static String decode(byte[] b, String enc) {
        StringBuffer out = new StringBuffer(b.length);
        if ("UTF-8".equals(enc)) {
            int i = hasBom(b) ? 3 : 0;
            while (i < b.length) {
                int c = b[i] & 0xFF;
                // Continuation bytes are not checked here; e.g. C3 A9 gives (0x03 << 6) | 0x29 =
                // 0xE9. A lead byte without enough bytes after it, a stray continuation byte or a
                // 4-byte lead is appended as the char with its own code.
                if (c >= 0xC0 && c <= 0xDF && i + 1 < b.length) {
                    out.append((char) (((c & 0x1F) << 6) | (b[i + 1] & 0x3F)));
                    i += 2;
                } else if (c >= 0xE0 && c <= 0xEF && i + 2 < b.length) {
                    // E2 82 AC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
                    out.append((char) (((c & 0x0F) << 12) | ((b[i + 1] & 0x3F) << 6) | (b[i + 2] & 0x3F)));
                    i += 3;
                } else {
                    out.append((char) c);
                    i++;
                }
            }
        } else {
            for (int i = 0; i < b.length; i++) {
                int c = b[i] & 0xFF;
                // C0–FF map in order onto U+0410–U+044F, so C0 gives U+0410 and FF gives U+044F;
                // every other byte except A8 and B8 keeps its own code.
                if (c >= 0xC0) {
                    out.append((char) (c - 0xC0 + 0x410));
                } else if (c == 0xA8) {
                    out.append('\u0401');
                } else if (c == 0xB8) {
                    out.append('\u0451');
                } else {
                    out.append((char) c);
                }
            }
        }
        return out.toString();
    }

    public static String normalizeText(String s) {
        // Returns the same string object when there is no CR.
        if (s.indexOf('\r') < 0) {
            return s;
        }
        int length = s.length();
        StringBuffer out = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            // A lone CR and a CR LF pair each become one LF, because i skips the LF of a pair:
            // "a\r\nb\rc" gives "a\nb\nc".
            if (c == '\r') {
                out.append('\n');
                if (i + 1 < length && s.charAt(i + 1) == '\n') {
                    i++;
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * The first pass counts separators so the array is exactly sized: n separators give n + 1
     * parts and empty parts are kept. split("a,,b", ',') gives {"a", "", "b"}; split("", ',')
     * gives {""}.
     */
    public static String[] split(String s, char sep) {
        int count = 1;
        for (int i = s.indexOf(sep); i >= 0; i = s.indexOf(sep, i + 1)) {
            count++;
        }
        String[] parts = new String[count];
        int start = 0;
        for (int n = 0; n < count - 1; n++) {
            int end = s.indexOf(sep, start);
            parts[n] = s.substring(start, end);
            start = end + 1;
        }
        parts[count - 1] = s.substring(start);
        return parts;
    }

    /**
     * Tokens are runs between space, LF and tab; several separators in a row give empty tokens
     * that just fail the prefix test. Punctuation joined to a link stays in the returned token.
     */
    public static String findUrl(String s) {
        if (s == null) {
            return null;
        }
        int length = s.length();
        int start = 0;
        while (start < length) {
            int end = start;
            while (end < length && !isSeparator(s.charAt(end))) {
                end++;
            }
            String token = s.substring(start, end);
            if (token.startsWith("http://") || token.startsWith("https://") || token.startsWith("www.")) {
                return token;
            }
            start = end + 1;
        }
        return null;
    }

    private static boolean isSeparator(char c) {
        return c == ' ' || c == '\n' || c == '\t';
    }

    /**
     * Checks for the UTF-8 byte order mark EF BB BF.
     */
    private static boolean hasBom(byte[] b) {
        return b.length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF;
    }
}
