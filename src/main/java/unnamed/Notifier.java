package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import jimm.Jimm;

/**
 * Keeps the active chat, each contact's notification mode, history pages and unread marks.
 */
public final class Notifier {

    /** Records of the history shown a page. */
    static final int PAGE = 5;

    public static ChatScreen current;
    private static final Hashtable modes = new Hashtable();
    private static final Hashtable pages = new Hashtable();

    /** The roster selects the contact. */
    public static void select(String uin) {
        Jimm.getRoster().select(uin);
    }

    /** 1 normal; 2 and 3 mute the contact's notifications. */
    public static void setMode(String uin, int mode) {
        modes.put(uin, new Integer(mode));
    }

    public static boolean isMuted(String uin) {
        Integer mode = (Integer) modes.get(uin);
        return mode != null && mode.intValue() > 1;
    }

    /** Shows the previous (older) or next page of the contact's history. */
    public static void scrollHistory(boolean down, String uin, String name) {
        Vector lines = HistoryLog.read(uin);
        int last = Math.max(0, (lines.size() - 1) / PAGE);
        Integer shown = (Integer) pages.get(uin);
        int page = shown == null ? last : shown.intValue() + (down ? 1 : -1);
        page = Math.max(0, Math.min(last, page));
        pages.put(uin, new Integer(page));
        Form form = new Form(name + " " + (page + 1) + "/" + (last + 1));
        for (int i = page * PAGE; i < lines.size() && i < (page + 1) * PAGE; i++) {
            form.append(new StringItem(null, (String) lines.elementAt(i) + "\n"));
        }
        Storage.show(form);
    }

    /** Sets or clears the contact's unread mark in the roster. */
    public static void markRead(String uin, String name, boolean unread) {
        Jimm.getRoster().getContact(Integer.parseInt(uin), name).setType(unread ? 1 : 0);
    }
}
