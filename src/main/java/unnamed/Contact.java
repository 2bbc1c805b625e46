package unnamed;

import java.util.Hashtable;

import jimm.Jimm;

/**
 * One contact of the roster.
 */
public final class Contact {

    public String name;
    public int uin;
    /** Set while the contact has news the chat has not acted on. */
    public boolean active;
    /** Set while the own user types to this contact. */
    public boolean typing;
    private int flags;
    private String statusText;
    private final Hashtable values = new Hashtable();

    public Contact(int uin, String name, int flags) {
        this.uin = uin;
        this.name = name;
        this.flags = flags;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Sends a typing notice; one that cannot be sent is dropped. */
    public void setTyping(boolean typing) {
        this.typing = typing;
        try {
            Jimm.getSender().sendTyping(uin, typing);
        } catch (ProtocolException e) {
        }
    }

    /** 2 not authorised, 4 and 16 info offered. */
    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public void setFlag(int flag, boolean on) {
        flags = on ? flags | flag : flags & ~flag;
    }

    /** The pending event: 1 message, 2 URL, 3 system, 4 auth request. */
    public void setType(int type) {
        setValue(70, type);
    }

    public boolean hasState(int type) {
        return getValue(70) == type;
    }

    int getValue(int key) {
        Integer value = (Integer) values.get(new Integer(key));
        return value == null ? 0 : value.intValue();
    }

    public void setValue(int key, int value) {
        values.put(new Integer(key), new Integer(value));
        Jimm.getRoster().update(this);
    }

    public void markAllRead() {
        setValue(70, 0);
    }

    /** 1 gives the name; any other value the roster's line: a pending mark, name and status text. */
    public String getLabel(int kind) {
        if (kind == 1) {
            return name;
        }
        StringBuffer label = new StringBuffer();
        if (getValue(70) != 0) {
            label.append("* ");
        }
        label.append(name);
        if (statusText != null) {
            label.append(" (").append(statusText).append(")");
        }
        return label.toString();
    }

    public void setText(String text, boolean unused) {
        statusText = text;
        Jimm.getRoster().update(this);
    }
}
