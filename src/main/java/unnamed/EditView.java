/*
 * Puts the owner chat's painting into a form as a custom item above a text field, so a native text
 * field does the typing. Form commands land here: send sends the field to the owner's contact, the
 * menu command opens the options menu, and all others go to the owner.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import jimm.Jimm;

/**
 * The chats' input of setting 118 = 1: a form with the owner chat painted above a text field.
 * Its commands reach the owner; send sends the field's text.
 */
public final class EditView extends CustomItem implements CommandListener {

    ChatScreen owner;
    final Form displayable;
    final TextField textArea;

    public EditView(String title) {
        super(null);
        displayable = new Form(title);
        textArea = new TextField(null, "", 1000, TextField.ANY);
        displayable.append(this);
        displayable.append(textArea);
        displayable.addCommand(ChatCommands.send);
        displayable.setCommandListener(this);
    }

    public void addCommand(Command cmd) {
        displayable.addCommand(cmd);
    }

    /**
     * The item takes the screen width less 4 and half the screen height; the preferred size is the
     * same.
     */
    public int getMinContentWidth() {
        return Shading.getWidth() - 4;
    }

    public int getMinContentHeight() {
        return Shading.getHeight() / 2;
    }

    protected int getPrefContentWidth(int height) {
        return getMinContentWidth();
    }

    protected int getPrefContentHeight(int width) {
        return getMinContentHeight();
    }

    protected void paint(Graphics g, int w, int h) {
        if (owner != null) {
            owner.paint(g);
        }
    }

    public void insert(String text, int position) {
        textArea.insert(text, position);
    }

    public void setText(String text) {
        textArea.setString(text);
    }

    public void update(ChatScreen chat) {
        // Repaints only for the chat this view belongs to.
        if (chat == owner) {
            repaint();
        }
    }

    public void refresh() {
        // invalidate makes the form ask the item for its sizes again.
        invalidate();
    }

    /** Focuses the text field. */
    public void hide() {
        // setCurrentItem makes the form current and moves focus to the field.
        Jimm.getDisplay().setCurrentItem(textArea);
    }

    public void commandAction(Command cmd, Displayable d) {
        if (cmd == ChatCommands.send) {
            try {
                Storage.send(textArea.getString(), owner.getContact());
                // The field is cleared only after send returns, so a ProtocolException keeps the
                // typed text.
                textArea.setString("");
            } catch (ProtocolException e) {
                ProtocolException.handle(e);
            }
        } else if (cmd == Storage.menu) {
            OptionsMenu.show(this, owner);
        } else {
            owner.commandAction(cmd, d);
        }
    }
}
