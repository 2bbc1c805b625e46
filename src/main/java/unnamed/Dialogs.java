/*
 * Fills a form with one item per non-null answer value, labelled in order uin, nick, first name,
 * last name, email, city, and shows it through Storage.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Shows the answer of an info request in a form.
 */
public final class Dialogs {

    private static final String[] LABELS = { "uin", "nick", "first name", "last name", "email", "city" };
    private static Form form;

    public static void show(String titleKey, Task task, boolean editable) {
        form = new Form(LanguageBundle.translate(titleKey));
        // Values past the sixth are ignored; with params {"5", null, "x"} the form holds uin and
        // first name.
        for (int i = 0; i < task.params.length && i < LABELS.length; i++) {
            if (task.params[i] != null) {
                form.append(editable ? (javax.microedition.lcdui.Item) new TextField(LABELS[i], task.params[i], 100, TextField.ANY)
                        : new StringItem(LABELS[i], task.params[i]));
            }
        }
        Storage.show(form);
    }

    public static boolean isOpen() {
        return form != null && form.isShown();
    }
}
