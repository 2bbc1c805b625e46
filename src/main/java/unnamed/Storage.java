package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import jimm.Jimm;

/**
 * The shared commands, colours and screens of the chats: sending, the message box, text boxes,
 * the authorisation forms and the mode dialog.
 */
public final class Storage implements CommandListener {

    public static final Command back = new Command("Back", Command.BACK, 1);
    public static final Command menu = new Command("Menu", Command.SCREEN, 1);
    public static final Command find = new Command("Select", Command.OK, 1);
    public static final Command close = new Command("Close", Command.ITEM, 2);
    public static final Command copy = new Command("Copy", Command.ITEM, 3);
    public static final Command mode = new Command("OK", Command.OK, 1);
    public static final Command keyboard = new Command("Cancel", Command.CANCEL, 2);
    public static final Command historyUp = new Command("History up", Command.ITEM, 4);
    public static final Command historyDown = new Command("History down", Command.ITEM, 4);
    public static final Command ok = new Command("OK", Command.OK, 1);

    private static final String[] MODES = { "Normal", "Silent", "Off" };
    /** 2 background; 8 and 10 incoming text, 9 and 17 other text. */
    private static final int[] COLORS = { 0x000000, 0x204080, 0xFFFFFF, 0x000000, 0x000000, 0x000000, 0x000000,
        0x000000, 0x800000, 0x000080, 0xC00000, 0x000000, 0x000000, 0x000000, 0x000000, 0x000000, 0x000000, 0x0000C0 };

    private static final Storage handler = new Storage();
    private static Object returnTo;
    private static Contact formContact;
    private static int formKind;
    private static TextField formField;
    private static List dialog;
    private static CommandListener dialogListener;

    public static int getColor(int i) {
        return COLORS[i];
    }

    /** True when the history store can't be written. */
    public static boolean isReadOnly() {
        try {
            RecordStore.openRecordStore(HistoryLog.STORE, true).closeRecordStore();
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    public static String getMyId() {
        return FeatureCheck.getString(FeatureCheck.MY_ID);
    }

    /** Sends the text to the contact, then its chat shows it. */
    public static void send(String text, Contact contact) throws ProtocolException {
        if (text.length() == 0) {
            return;
        }
        long id = Jimm.getSender().sendMessage(contact.uin, text);
        long time = Clock.now(false);
        Jimm.getRoster().getChat(contact).addHistoryEntry(text, time, id);
        if (FeatureCheck.isEnabled(137)) {
            HistoryLog.add(Integer.toString(contact.uin), text, (byte) 1, FeatureCheck.getString(28), time);
        }
    }

    /** The clipboard's text, plain or quoted. */
    public static String getText(boolean plain) {
        String text = Clipboard.text;
        if (plain || text.length() == 0) {
            return text;
        }
        return "> " + CharUtils.replaceAll(text, "\n", "\n> ") + "\n";
    }

    public static void openContact(Contact contact) {
        openContact(contact, null);
    }

    /** A message box for the contact, which sends and goes back. */
    public static void openContact(Contact contact, String text) {
        TextBox box = new TextBox(contact.name, text == null ? "" : text, 1000, TextField.ANY);
        box.addCommand(ChatCommands.send);
        formContact = contact;
        show(box);
    }

    /** Registers an open chat. */
    public static void openScreen(ChatScreen chat) {
        Jimm.getRoster().addChat(chat);
    }

    /** Sets the screen that the next forms go back to; a text is shown in a text box. */
    public static void openScreen(Object screen) {
        if (screen instanceof String) {
            ChatCommands.open((byte) TextField.ANY, "", (String) screen);
        } else {
            returnTo = screen;
        }
    }

    /** A text box to copy the text from, which goes back to back. */
    public static void showForm(String text, Object back) {
        returnTo = back;
        ChatCommands.open((byte) TextField.ANY, "", text == null ? "" : text);
    }

    /** 10001 denies the contact's authorisation with a reason; 10002 requests it. OK sends. */
    public static void showForm(int kind, Contact contact, String titleKey, String textKey) {
        Form form = new Form(LanguageBundle.translate(titleKey));
        formField = new TextField(textKey == null ? null : LanguageBundle.translate(textKey), "", 200, TextField.ANY);
        form.append(formField);
        form.addCommand(ok);
        formKind = kind;
        formContact = contact;
        show(form);
    }

    /** A choice of three modes; mode answers to the listener, cancel goes back. */
    public static void showDialog(String titleKey, Command cancel, CommandListener listener, int selected, boolean exclusive) {
        dialog = new List(LanguageBundle.translate(titleKey), exclusive ? Choice.EXCLUSIVE : Choice.IMPLICIT, MODES, null);
        dialog.setSelectedIndex(selected, true);
        dialog.addCommand(mode);
        dialog.addCommand(cancel);
        dialog.setCommandListener(handler);
        dialogListener = listener;
        Jimm.show(dialog);
    }

    public static int getModeIndex() {
        return dialog.getSelectedIndex();
    }

    /** Shows a screen whose back command returns to the screen openScreen set. */
    static void show(Displayable screen) {
        screen.addCommand(back);
        screen.setCommandListener(handler);
        Jimm.show(screen);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == mode && d == dialog) {
            dialogListener.commandAction(c, d);
            return;
        }
        try {
            if (c == ChatCommands.send) {
                send(((TextBox) d).getString(), formContact);
            } else if (c == ok) {
                Jimm.getSender().send(new Update(new StatusMessage(formKind == 10002 ? 3 : 4,
                        Integer.toString(formContact.uin), false, formField.getString())));
            }
        } catch (ProtocolException e) {
            ProtocolException.handle(e);
            return;
        }
        if (returnTo != null) {
            Jimm.show(returnTo);
        } else {
            Jimm.getRoster().show();
        }
    }
}
