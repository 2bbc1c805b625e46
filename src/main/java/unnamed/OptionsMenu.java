/*
 * Lists the chat's commands, without the menu command, in an implicit list and forwards the chosen
 * one to the chat. Any command on the list first puts back the editor's displayable or the chat. A
 * selection then runs the matching command through the chat's own commandAction.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import jimm.Jimm;

/**
 * The chat's commands as a list; the chosen one runs on the chat.
 */
public final class OptionsMenu implements CommandListener {

    private final Object editor;
    private final ChatScreen chat;
    private final Vector commands;
    private final List list;

    private OptionsMenu(Object editor, ChatScreen chat) {
        this.editor = editor;
        this.chat = chat;
        commands = chat.getCommands();
        // Dropping the menu command keeps the list from offering the command that opened it.
        commands.removeElement(Storage.menu);
        list = new List(Storage.menu.getLabel(), List.IMPLICIT);
        for (int i = 0; i < commands.size(); i++) {
            list.append(((Command) commands.elementAt(i)).getLabel(), null);
        }
        list.addCommand(Storage.back);
        list.setCommandListener(this);
    }

    /** Shows the menu over the editor (a TextEditor or an EditView). */
    public static void show(Object editor, ChatScreen chat) {
        Jimm.show(new OptionsMenu(editor, chat).list);
    }

    public void commandAction(Command c, Displayable d) {
        // The previous screen is shown before the chosen command runs, so a screen that command
        // shows stays on top.
        Jimm.show(editor instanceof EditView ? (Object) ((EditView) editor).displayable : chat);
        if (c == List.SELECT_COMMAND) {
            // List rows were appended in vector order, so row i maps to commands element i.
            chat.commandAction((Command) commands.elementAt(list.getSelectedIndex()), d);
        }
    }
}
