package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import jimm.Jimm;

/**
 * The contact list. Choosing a contact opens its chat; each incoming message goes to its
 * contact's chat.
 */
public final class Roster implements CommandListener {

    private final List list = new List("Contacts", List.IMPLICIT);
    private final Vector contacts = new Vector();
    /** The open chats in the order they were opened. */
    private final Vector chats = new Vector();

    public Roster() {
        list.setCommandListener(this);
    }

    public void show() {
        Jimm.show(list);
    }

    /** Rows of {uin, flags, nick}. */
    void setContacts(String[][] rows) {
        contacts.removeAllElements();
        list.deleteAll();
        for (int i = 0; i < rows.length; i++) {
            getContact(Integer.parseInt(rows[i][0]), rows[i][2]).setFlag(Integer.parseInt(rows[i][1]), true);
        }
    }

    /** The contact with the uin, added when not in the list. */
    Contact getContact(int uin, String name) {
        for (int i = 0; i < contacts.size(); i++) {
            if (((Contact) contacts.elementAt(i)).uin == uin) {
                return (Contact) contacts.elementAt(i);
            }
        }
        Contact c = new Contact(uin, name, 0);
        contacts.addElement(c);
        list.append(c.getLabel(0), null);
        return c;
    }

    void update(Contact c) {
        int i = contacts.indexOf(c);
        if (i >= 0) {
            list.set(i, c.getLabel(0), null);
        }
    }

    void select(String uin) {
        for (int i = 0; i < contacts.size(); i++) {
            if (Integer.toString(((Contact) contacts.elementAt(i)).uin).equals(uin)) {
                list.setSelectedIndex(i, true);
            }
        }
    }

    public void commandAction(Command cmd, Displayable d) {
        if (cmd == List.SELECT_COMMAND && list.getSelectedIndex() >= 0) {
            Contact c = (Contact) contacts.elementAt(list.getSelectedIndex());
            ChatScreen chat = getChat(c);
            chat.setContact(c);
            chat.activate(false, c);
        }
    }

    void addChat(ChatScreen chat) {
        chats.addElement(chat);
    }

    /** The contact's chat, created when not open. */
    ChatScreen getChat(Contact c) {
        for (int i = 0; i < chats.size(); i++) {
            if (((ChatScreen) chats.elementAt(i)).getContact() == c) {
                return (ChatScreen) chats.elementAt(i);
            }
        }
        ChatScreen chat = new ChatScreen(c.name, c);
        chat.setContact(c);
        return chat;
    }

    /** The uin of the open chat after (or before) the active one. */
    public String getChatLog(boolean forward) {
        int i = chats.indexOf(Notifier.current) + (forward ? 1 : -1);
        ChatScreen chat = (ChatScreen) chats.elementAt((i + chats.size()) % chats.size());
        return Integer.toString(chat.getContact().uin);
    }

    /** The number of contacts with something unread. */
    public int getCount() {
        int count = 0;
        for (int i = 0; i < contacts.size(); i++) {
            count += ((Contact) contacts.elementAt(i)).getValue(70) != 0 ? 1 : 0;
        }
        return count;
    }

    void onMessage(int from, Message m) {
        Contact c = getContact(from, Integer.toString(from));
        c.setActive(true);
        getChat(c).onMessage(m);
    }

    void onTyping(int from, boolean typing) {
        Contact c = getContact(from, Integer.toString(from));
        getChat(c).setTickerVisible(typing);
    }
}
