package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The program's icons by number (14 message, 16 and 17 status). Placeholder: the art is missing,
 * so each icon is a blank image.
 */
public final class Resources {

    public static final Resources icons = new Resources();

    private final Hashtable cache = new Hashtable();

    public synchronized Icon getIcon(int n) {
        Icon icon = (Icon) cache.get(new Integer(n));
        if (icon == null) {
            icon = new Icon(Image.createImage(10, 10));
            cache.put(new Integer(n), icon);
        }
        return icon;
    }
}
