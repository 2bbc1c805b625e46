/*
 * Shows a chat with one contact as a scrolling list of entries, and lets the user write in one of
 * two input views shared by every chat screen. The input view is chosen by setting 118: 1 uses a
 * separate EditView display, 2 uses a TextEditor drawn inside this canvas. Incoming messages go
 * from onMessage through addEntry and showText to the renderer. Each entry also gets a
 * HistoryEntry, whose index matches the cursor. commandAction and onMenuEvent turn user choices
 * into history, paste, status and send actions, and activate must run before the chosen input view
 * is shown.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Ticker;

import jimm.Jimm;

/**
 * Registers itself both as screen listener (setListener in the constructor) and as command
 * listener, so the same instance receives menu events and command actions.
 */
public final class ChatScreen extends MessageCanvas implements ScreenListener, CommandListener {

    /**
     * Static, so one EditView serves all chat screens; its owner field records which screen it
     * currently works for, and isChatActive checks that owner.
     */
    private static EditView editView;
    /**
     * Static and shared like editView; initListMode drops editView when it creates this, and
     * initTextMode drops this when it creates an EditView.
     */
    public static TextEditor textEditor;

    /**
     * Set true only at the points where the TextEditor is shown (paste, quote paste, onHide);
     * while true with a TextEditor, commandAction and handleKey send input to the editor first.
     */
    public boolean listMode;

    /**
     * Shared by all chats; setTickerVisible assigns it to currentTicker when the ticker is turned
     * on.
     */
    private static final Ticker defaultTicker = new Ticker(LanguageBundle.translate("D7"));
    /**
     * Ticker applied to the EditView display by activate and setTickerVisible; null means no
     * ticker.
     */
    private Ticker currentTicker;
    /**
     * Held until the next activate, which copies it into whichever input view is in use.
     */
    private String pendingText = new String();

    private static final Command cancelCommand = new Command(LanguageBundle.translate("O1"), Command.ITEM, 1);
    private static final Command openCommand = new Command(LanguageBundle.translate("O2"), Command.ITEM, 1);
    private static final Command reconnectCommand = new Command(LanguageBundle.translate("n0"), Command.OK, 2);
    private static final Command copyCommand = new Command(LanguageBundle.translate("Y0"), Command.ITEM, 1);
    /**
     * Created once by the first constructor and then reused by every later chat screen.
     */
    static Command defaultCommand;

    private static final Command deleteCommand = new Command(LanguageBundle.translate("I2"), Command.CANCEL, 3);
    private static final Command inviteCommand = new Command(LanguageBundle.translate("Y5"), Command.ITEM, 3);
    private static final Command deleteHistoryCommand = new Command(LanguageBundle.translate("K3"), Command.ITEM, 3);

    /**
     * Reuses the Storage command objects so that the identity checks in commandAction match them.
     */
    private static final Command historyUpCommand = Storage.historyUp;
    private static final Command historyDownCommand = Storage.historyDown;
    private static Command infoCommand = new Command(LanguageBundle.translate("O0"), Command.ITEM, 5);

    public static final Command markReadCommand = new Command(LanguageBundle.translate("P0"), Command.ITEM, 5);
    private static Command markUnreadCommand = new Command(LanguageBundle.translate("Q0"), Command.ITEM, 5);

    private static final Command copyTextCommand = new Command(LanguageBundle.translate("a"), Command.ITEM, 6);
    private static final Command quoteCommand = new Command(LanguageBundle.translate("F2"), Command.ITEM, 9);

    private String title;
    private Contact contact;

    /**
     * Holds one HistoryEntry per added entry, in the order they were added. entryCount changes
     * only in addEntry, together with this vector, so it stays equal to entries.size(). It is the
     * index passed to addIcon, addText and showText for the next entry.
     */
    private Vector entries = new Vector();
    private int entryCount = 0;

    /**
     * Set to 1 just before the quote dialog opens (quote command or menu key -8). commandAction
     * handles Storage.mode only while it is 1, and activate resets it to 0.
     */
    private int pendingAction;

    public ChatScreen(String t, Contact c) {
        // Only the first screen creates defaultCommand. For example, a width of 128 or less reuses
        // Storage.back, and a width of 176 creates a new command with priority 2. That command is
        // typed CANCEL on phones and BACK otherwise.
        super(t, '\0');

        if (defaultCommand == null) {
            if (Display.getCurrent().getWidth() <= 128) {
                defaultCommand = Storage.back;
            } else {
                defaultCommand = new Command(LanguageBundle.translate("o0"), Jimm.isPhone() ? Command.CANCEL : Command.BACK, 2);
            }
        }

        this.title = t;

        // A value of 1 prepares the EditView and 2 the inline TextEditor; any other value prepares
        // neither here, and activate later clears both.
        if (FeatureCheck.getInt(118) == 1) {
            initTextMode();
        } else if (FeatureCheck.getInt(118) == 2) {
            initListMode();
        }

        setScrollOffset(0);

        // Maps setting 121 to an anchor: 0 gives 8, 1 gives 0, 2 gives 16. Any other value keeps
        // the anchor from the superclass.
        switch (FeatureCheck.getInt(121)) {
            case 0:
                setAnchor(8);
                break;
            case 1:
                setAnchor(0);
                break;
            case 2:
                setAnchor(16);
                break;
            default:
                break;
        }

        contact = c;
        Storage.openScreen(this);
        setListener(this);
    }

    /**
     * Keeps an existing EditView and only resizes the canvas to its minimum content size. Creating
     * a new one also drops the TextEditor and leaves list mode, and it gets the menu and default
     * commands once.
     */
    private void initTextMode() {
        if(editView == null) {
            textEditor = null;
            listMode = false;
            editView = new EditView(title);
            editView.addCommand(Storage.menu);
            editView.addCommand(defaultCommand);
        }
        setSize(editView.getMinContentWidth(), editView.getMinContentHeight());
    }

    /**
     * Reuses an existing TextEditor. Creating one drops the EditView. The height leaves room for
     * the title and one editor row; for example, a Shading height of 320 with a title of 20 and a
     * row of 24 gives 276.
     */
    private void initListMode() {
        if (textEditor == null) {
            editView = null;
            textEditor = new TextEditor(this);
        }
        setSize(-1, Shading.getHeight() - getTitleHeight() - TextEditor.getRowHeight());
    }
    
    /**
     * Only stores the text; it reaches an input view at the next activate.
     */
    public final void setPendingText(String text) {
        pendingText = text;
    }
    
    /**
     * Clears both shared views, so the next initTextMode or initListMode builds a fresh one.
     */
    static void resetViews() {
        editView = null;
        textEditor = null;
    }

    public final Contact getContact() {
        return contact;
    }

    /**
     * Rebuilds the whole command set for the contact. updateMenu runs right after clearCommands,
     * so the copy and delete commands it adds stay in place. Secondary commands go into slot 3, or
     * slot 4 when setting 118 is 1 and feature 183 moves menu and default into slots 2 and 1.
     */
    public final void setContact(Contact c) {
        contact = c;
        clearCommands();
        updateMenu();

        int index = 3;

        if (FeatureCheck.getInt(118) == 1 && FeatureCheck.isEnabled(183)) {
            addCommand(Storage.menu, 2);
            addCommand(defaultCommand, 1);
            index = 4;
        } else {
            addCommand(Storage.menu, 1);
            addCommand(defaultCommand, 2);
        }

        addCommand(openCommand, index);
        addCommand(quoteCommand, index);
        addCommand(historyUpCommand, index);
        addCommand(historyDownCommand, index);
        
        // Paste and read-state commands are offered only when Storage is writable.
        if (!Storage.isReadOnly()) {
            addCommand(markReadCommand, index);
            addCommand(markUnreadCommand, index);
            addCommand(ChatCommands.paste, index);
            addCommand(ChatCommands.pasteQuote, index);
        }

        // Info needs flag 4 or 16 without flag 2, and invite needs flag 2, so the two are never
        // offered together.
        if ((contact.hasFlag(4)
                || contact.hasFlag(16))
                && !contact.hasFlag(2)) {
            addCommand(infoCommand, index);
        }

        if (contact.hasFlag(2)) {
            addCommand(inviteCommand, index);
        }

        if (!FeatureCheck.isEnabled(137)) {
            addCommand(copyTextCommand, index);
        }
        
        setCommandListener(this);
    }
    
    /**
     * In edit mode only back and find are offered, with their slots swapped by feature 183.
     * Otherwise, without 183, a selection puts send in slot 1 and menu in slot 2, and the rest
     * goes to slot 4. With no selection, menu is in 1, cancel in 2, and send and the rest go to
     * slot 3. With 183, a selection gives menu 1, send 2 and the rest in 3. No selection gives
     * cancel 1, menu 2, and send and the rest in 4.
     */
    public final void updateCommands(boolean editMode, boolean selection) {
        clearCommands();

        if (editMode) {
            if (FeatureCheck.isEnabled(183)) {
                addCommand(Storage.back, 1);
                addCommand(Storage.find, 2);
            } else {
                addCommand(Storage.back, 2);
                addCommand(Storage.find, 1);
            }
        } else {
            int index = 3;
            if (selection) {
                index = 4;
            }

            if (FeatureCheck.isEnabled(183)) {
                if (selection) {
                    addCommand(Storage.menu, 1);
                    addCommand(ChatCommands.send, 2);
                    index = 3;
                } else {
                    index = 4;
                    addCommand(Storage.menu, 2);
                    addCommand(cancelCommand, 1);
                    addCommand(ChatCommands.send, 4);
                }
            } else {
                if (selection) {
                    addCommand(ChatCommands.send, 1);
                    addCommand(Storage.menu, 2);
                } else {
                    addCommand(Storage.menu, 1);
                    addCommand(cancelCommand, 2);
                    addCommand(ChatCommands.send, index);
                }
            }

            addCommand(copyCommand, index);
            addCommand(Storage.close, index);

            addCommand(ChatCommands.clear, index);
            addCommand(ChatCommands.convert, index);
            addCommand(ChatCommands.convertBack, index);
            addCommand(ChatCommands.openText, index);
            if (!Storage.isReadOnly()) {
                addCommand(ChatCommands.paste, index);
                addCommand(ChatCommands.pasteQuote, index);
            }
            addCommand(ChatCommands.finder, index);
            addCommand(ChatCommands.clipboard, index);
        }

        setCommandListener(this);
    }

    /**
     * The EditView is shared, so in text mode this chat counts as active only while that view is
     * on screen and owned by this screen. Without an EditView the superclass decides.
     */
    public final boolean isChatActive() {
        if (editView != null) {
            if (editView.displayable.isShown() && editView.owner == this) {
                return true;
            }
            return false;
        }
        return super.isChatActive();
    }

    /**
     * Returns the display the user is actually typing in: the EditView display when present,
     * otherwise this canvas.
     */
    private Object getKeyTarget() {
        return editView != null ? editView.displayable : this;
    }
    
    public final void handleBack() {
        // Ignored while the screen is suspended, as it is in the middle of addEntry.
        if (isSuspended()) {
            return;
        }
        if (editView != null) {
            editView.update(this);
        } else {
            super.handleBack();
        }
    }

    /**
     * Fills the full Shading area with color 2 first. In view 0 the message list is drawn before
     * the inline editor, so the editor lies on top. In other views the order is reversed and the
     * list covers the editor.
     */
    public final void paint(Graphics g) {
        g.setColor(Storage.getColor(2));
        g.fillRect(0, 0, Shading.getWidth(), Shading.getHeight());
        
        if (getViewIndex() != 0) {
            if (textEditor != null) {
                textEditor.paint(g);
            }
            super.paint(g);
            return;
        }
        
        super.paint(g);
        if (textEditor != null) {
            textEditor.paint(g);
        }
    }

    /**
     * With an inline editor, lines always start at x 0 instead of the given offset.
     */
    protected final void paintLine(Graphics g, int ch, int fh, int x) {
        super.paintLine(g, ch, fh, textEditor == null ? x : 0);
    }

    protected final boolean paintRow(Graphics gr, int w, int h, int x, int y, int row) {
        // With an inline editor, rows may use the full Shading height instead of the height passed
        // in.
        return super.paintRow(gr, w, textEditor == null ? h : Shading.getHeight(), x, y, row);
    }

    public final boolean paintRowWithList(Graphics g, int w, int h, int x, int y, int row) {
        // In list mode the row gets a header labelled with the editor's current mode.
        if(listMode) {
            return super.paintRowWithListHeader(g, w, Shading.getHeight(), x, y, row, textEditor.getModeLabel());
        }
        return super.paintRowWithList(g, w, textEditor == null ? h : Shading.getHeight(), x, y, row);
    }

    protected final void layoutItems(Vector items) {
        // Usable height is the content height, or the full Shading height with an inline editor,
        // minus the title and 5 pixels. For example, 320 minus a title of 20 leaves 295.
        int availableHeight = textEditor == null ? getContentHeight() : Shading.getHeight();
        availableHeight -= getTitleHeight() + 5;
        layoutEntries(items, availableHeight);
    }

    /**
     * Turns the left and right soft commands into synthetic key presses with count 1: code 1048576
     * for left and 1048577 for right. It returns false for any other command so that the caller
     * can handle it.
     */
    final boolean handleMenuCommand(Command cmd) {
        if(leftCommand == cmd) {
            super.handleKey(0, 1, 1048576);
            return true;
        }
        if(rightCommand == cmd) {
            super.handleKey(0, 1, 1048577);
            return true;
        }
        return false;
    }

    public final void invokeMenu(int key) {
        super.handleKey(0, 1, key);
    }

    /**
     * In list mode the cancel command is handled for every type except 3; every other case is
     * decided by the superclass.
     */
    protected final boolean shouldHandleCommand(Command cmd, int type) {
        if (listMode && cmd == cancelCommand) {
            return type != 3;
        }
        return super.shouldHandleCommand(cmd, type);
    }

    /**
     * Re-lays out the entries and corrects the scroll after each resize, so that wrapping and
     * position fit the new size.
     */
    public final void setSize(int w, int h) {
        super.setSize(w, h);
        updateLayout();
        updateScroll();
    }

    public final void commandAction(Command cmd, Displayable d) {
        // Clears the contact's active mark before any command is handled.
        if (contact.active) {
            contact.setActive(false);
        }

        // While typing in the inline editor, this block consumes every command and returns, even
        // ones it does not match, so none of the handlers below run.
        if (listMode && textEditor != null) {
            if (cmd == ChatCommands.send) {
                // Outside view 0, send only closes the current view and sends nothing.
                if (getViewIndex() != 0) {
                    dismiss();
                    return;
                }
                // A failed send shows its error and keeps the input open with its text.
                try {
                    Storage.send(textEditor.getText(), contact);
                } catch (ProtocolException ex) {
                    ProtocolException.handle(ex);
                    return;
                }
                
                // Runs only after a successful send: it clears the input and hides the editor.
                textEditor.setText(new String());
                textEditor.hide();
                return;
            }

            if (cmd == Storage.close || cmd == Storage.back) {
                textEditor.hide();
                return;
            }
            
            if (cmd == Storage.find) {
                // Find is passed to the editor as key code 8 with count 1.
                textEditor.handleKey(0, 1, 8);
                return;
            }
            
            if (cmd == ChatCommands.convert) {
                textEditor.setText(new CharUtils().convert(textEditor.getText()));
                return;
            }
            
            if (cmd == ChatCommands.convertBack) {
                textEditor.setText(new CharUtils().convertBack(textEditor.getText()));
                return;
            }
            
            if (cmd == ChatCommands.finder) {
                Finder.open(textEditor, this);
                return;
            }
            
            if (cmd == ChatCommands.clipboard) {
                Clipboard.open(textEditor, this);
                return;
            }
            
            if (cmd == ChatCommands.clear) {
                textEditor.setText(new String());
                return;
            }
            
            // Passing true to Storage.getText picks the plain paste text and false picks the quote
            // text; nothing is inserted when Storage is read-only.
            if (cmd == ChatCommands.paste || cmd == ChatCommands.pasteQuote) {
                if (Storage.isReadOnly()) {
                    return;
                }
                textEditor.insertText(Storage.getText(cmd == ChatCommands.paste));
                return;
            }
            
            if (cmd == ChatCommands.openText) {
                Storage.openScreen(textEditor.getText());
                return;
            }
            
            if (cmd == cancelCommand) {
                // Cancel reaches the editor as key -8 with count 1.
                textEditor.handleKey(-8, 1, 0);
                return;
            }
            
            if (cmd == copyCommand) {
                Storage.openScreen((Object) this);
                ChatCommands.open((byte) 4, contact.name, textEditor.getText());
                return;
            }
            return;
        }
        
        // Handles the reply to the quote dialog. Mode index 0, 1 and 2 become modes 1, 2 and 3,
        // and anything else becomes -1; for example, index 1 sets mode 2. The roster is then
        // shown.
        if (pendingAction == 1 && cmd == Storage.mode) {
            int mode = -1;
            switch (Storage.getModeIndex()) {
                case 0:
                    mode = 1;
                    break;
                case 1:
                    mode = 2;
                    break;
                case 2:
                    mode = 3;
                    break;
                default:
                    break;
            }
            Notifier.setMode(Integer.toString(contact.uin), mode);
            Jimm.getRoster().show();
            return;
        }

        if (cmd == reconnectCommand) {
            Storage.openContact(contact, null);
            Storage.openScreen((Object) this);
            return;
        }

        // Marks everything read, then closes a secondary view, or returns to the roster from view
        // 0.
        if (cmd == defaultCommand) {
            contact.markAllRead();
            if (getViewIndex() != 0) {
                dismiss();
            } else {
                Jimm.getRoster().show();
            }
            return;
        }
        
        if (cmd == quoteCommand) {
            pendingAction = 1;
            Storage.showDialog("F2", Storage.keyboard, this, 1, true);
            return;
        }

        // The direction flag is true only for history down. After scrolling, paste and read-state
        // commands are put in slot 3 unless Storage is read-only.
        if (cmd == historyUpCommand || cmd == historyDownCommand) {
            Notifier.scrollHistory(cmd == historyDownCommand, Integer.toString(contact.uin), contact.name);
            if (Storage.isReadOnly()) {
                return;
            }
            addCommand(ChatCommands.paste, 3);
            addCommand(ChatCommands.pasteQuote, 3);
            addCommand(markReadCommand, 3);
            addCommand(markUnreadCommand, 3);
            return;
        }

        if (cmd == markReadCommand) {
            Notifier.markRead(Integer.toString(contact.uin), contact.name, false);
            return;
        }
        
        if (cmd == markUnreadCommand) {
            Notifier.markRead(Integer.toString(contact.uin), contact.name, true);
            return;
        }
        
        // Pastes into whichever input view exists: the TextEditor is shown in list mode, and the
        // EditView inserts at its caret. With neither view, the contact is reopened with the
        // pasted text.
        if (cmd == ChatCommands.paste || cmd == ChatCommands.pasteQuote) {
            if (textEditor != null) {
                textEditor.insertText(Storage.getText(cmd == ChatCommands.paste));
                listMode = true;
                textEditor.show();
                return;
            }
            if (editView != null) {
                editView.insert(Storage.getText(ChatCommands.paste == cmd), editView.textArea.getCaretPosition());
                editView.hide();
                return;
            }
            Storage.openContact(contact, Storage.getText(cmd == ChatCommands.paste));
            return;
        }
        
        if (cmd == Storage.copy) {
            Storage.showForm(getEntryText(0, false), getKeyTarget());
            return;
        }
        

        // Only slot 0 of the ten parameters is filled, with the contact number. A failed send is
        // reported, but dialog A8 is still shown with the task.
        if (cmd == infoCommand) {
            HistoryRequest req = new HistoryRequest(true);
            String[] params = new String[10];
            params[0] = Integer.toString(contact.uin);
            Task t = new Task(req, params);
            
            try {
                Jimm.getSender().send(t);
            } catch (ProtocolException e) {
                ProtocolException.handle(e);
            }
            
            Dialogs.show("A8", t, false);
            return;
        }
        
        if (cmd == copyTextCommand) {
            // A cursor of -1 means no entry is selected, so there is nothing to copy.
            int cursor = getCursor();
            if (cursor == -1) {
                return;
            }
            HistoryEntry entry = (HistoryEntry) entries.elementAt(cursor);
            String text;
            // The low 24 bits of the entry's flags select the text; a null text stops the command.
            if ((text = getEntryText(entry.flags & 0xFFFFFF, false)) == null) {
                return;
            }
            // An entry with time 0 is logged with the <distxtr> prefix. Incoming entries are
            // logged with direction 0 and the contact name. Others use direction 1 and string
            // setting 28.
            HistoryLog.add(Integer.toString(contact.uin),
                    entry.time == 0L ? new StringBuffer().append("<distxtr>").append(text).toString() : text,
                    entry.isIncoming() ? (byte) 0 : (byte) 1,
                    entry.isIncoming() ? contact.name : FeatureCheck.getString(28),
                    entry.time);
            return;
        }
        
        if (cmd == deleteHistoryCommand) {
            contact.setValue(70, 0);
            StatusMessage form = new StatusMessage(4, Integer.toString(contact.uin), true, "");
            Update u = new Update(form);
            
            // Only a fatal send error skips updateStatus; after a non-fatal one the title icon is
            // still refreshed.
            try {
                Jimm.getSender().send(u);
            } catch (ProtocolException e) {
                ProtocolException.handle(e);
                if (e.fatal) {
                    return;
                }
            }
            updateStatus();
        }
        
        // Resets contact value 70 before opening form 10001, as delete history does.
        if (cmd == deleteCommand) {
            contact.setValue(70, 0);
            Storage.showForm(10001, contact, "J5", null);
            updateStatus();
            return;
        }

        if (cmd == inviteCommand) {
            Storage.showForm(10002, contact, "Y5", "v5");
            return;
        }
        
        // Makes the current input display, or this canvas, the open screen before the contact is
        // opened.
        if (cmd == openCommand) {
            Storage.openScreen(getKeyTarget());
            Storage.openContact(contact);
        }
    }

    /**
     * Picks one of four colors. active picks colors 10 and 17, otherwise 8 and 9, and the first
     * flag picks the first of each pair. For example, textColor(true, false) gives color 8.
     */
    static int textColor(boolean outgoing, boolean active) {
        int color;
        if (!active) {
            color = outgoing ? Storage.getColor(8) : Storage.getColor(9);
        } else {
            color = outgoing ? Storage.getColor(10) : Storage.getColor(17);
        }
        return color;
    }

    public final Vector getEntries() {
        return entries;
    }
    
    /**
     * In list mode on view 0, a size change goes to the inline editor as a key event, with the
     * width scaled by BaseScreen.
     */
    public final void onSizeChanged(int w, int h) {
        if (listMode && getViewIndex() == 0 && textEditor != null) {
            textEditor.handleKey(w, h, BaseScreen.scaleUp(w));
            return;
        }
        super.onSizeChanged(w, h);
    }

    protected final boolean handleKey(int key, int count, int keyCode) {
        // In list mode pressed keys and held keys other than the soft keys go to the input line.
        if (listMode && textEditor != null && getViewIndex() == 0 && (count == 1 || count == 2 && keyCode < 1048576)) {
            return textEditor.handleKey(key, count, keyCode);
        }
        if(key == '*' || key == '#') {
            return true;
        }
        return super.handleKey(key, count, keyCode);
    }

    public final void onShow(Shading screen) {
        updateMenu();
    }
    
    /**
     * Skipped in list mode. Otherwise it refreshes the commands that depend on the selected entry.
     * Copy is offered only when that entry has a URL, and contact state 4 adds both delete
     * commands.
     */
    private void updateMenu() {
        if (listMode) {
            return;
        }

        removeCommand(Storage.copy);
        int cursor;
        if ((cursor = getCursor()) != -1) {
            HistoryEntry entry = (HistoryEntry) entries.elementAt(cursor);
            if (entry.hasUrl()) {
                addCommand(Storage.copy, 3);
            }
        }

        if (contact.hasState(4)) {
            addCommand(deleteHistoryCommand, 3);
            addCommand(deleteCommand, 3);
        }

        if ((cursor = getCursor()) == -1) {
            return;
        }

        HistoryEntry entry = (HistoryEntry) entries.elementAt(cursor);
        // copyTextCommand is removed before it is added, so an entry with no URL and time 0 gets
        // it once. For other entries it is removed only when feature 137 is enabled.
        if (!entry.hasUrl() && entry.time == 0L) {
            removeCommand(copyTextCommand);
            addCommand(copyTextCommand, 3);
        } else {
            if (FeatureCheck.isEnabled(137)) {
                removeCommand(copyTextCommand);
            }
        }
    }

    public final void addLine(Icon icon) {
        addIcon(icon);
    }

    public final void removeLine(Icon line) {
        removeIcon(line);
    }
    
    /**
     * When the screen is hidden, an EditView is hidden as well. An inline editor not yet in list
     * mode is shown in list mode. If the editor is already in list mode, nothing happens. With
     * neither view, the contact is reopened with no text.
     */
    public final void onHide(Shading s) {
        if (editView != null) {
            editView.hide();
            return;
        }
        if (textEditor != null) {
            if (!listMode) {
                listMode = true;
                textEditor.show();
                return;
            }
        } else { // editView == null && textEditor == null
            Storage.openContact(contact, null);
        }
        return;
    }

    /**
     * Keys 35, 42 and -8 in submenu 1 act here and return. Key 35 pastes the quote text
     * (getText(false)). Key 42 scrolls history up and adds the paste commands without checking
     * read-only. Key -8 opens the quote dialog, like quoteCommand. Other submenu 1 events fall
     * through to the method switch.
     */
    public final void onMenuEvent(Shading s, int key, int submenu, int method) {
        if (submenu == 1) {
            switch (key) {
                case 35:
                    if (Storage.isReadOnly()) {
                        return;
                    }
                    if (textEditor != null) {
                        textEditor.insertText(Storage.getText(false));
                        listMode = true;
                        textEditor.show();
                        return;
                    }
                    if (editView != null) {
                        editView.insert(Storage.getText(false), editView.textArea.getCaretPosition());
                        editView.hide();
                        return;
                    }
                    Storage.openContact(contact, Storage.getText(false));
                    return;
                case 42:
                    Notifier.scrollHistory(false, Integer.toString(contact.uin), contact.name);
                    addCommand(ChatCommands.paste, 3);
                    addCommand(ChatCommands.pasteQuote, 3);
                    return;
                case -8:
                    pendingAction = 1;
                    Storage.showDialog("F2", Storage.keyboard, this, 1, true);
                    return;
                default:
                    break;
            }
        }

        // Method 2 selects the chat log of getChatLog(false) and method 5 that of
        // getChatLog(true); any exception from these calls is swallowed.
        try {
            if (submenu != 1) {
                return;
            }
            switch(method) {
                case 2:
                    Notifier.select(Jimm.getRoster().getChatLog(false));
                    return;
                case 5:
                    Notifier.select(Jimm.getRoster().getChatLog(true));
                    return;
                default:
                    return;
            }
        } catch (Exception e) {}
    }

    /**
     * In text mode, the chosen ticker is stored for the next activate and applied now only if this
     * chat is showing and setting 118 is 1. Without an EditView, the superclass ticker is used.
     */
    public final void setTickerVisible(boolean active) {
        if (editView != null) {
            currentTicker = active ? defaultTicker : null;
            if (isChatActive() && FeatureCheck.getInt(118) == 1) {
                editView.displayable.setTicker(currentTicker);
            }
        } else {
            showTicker();
        }
    }

    public final synchronized void addMessage(String pre, String text, Icon icon) {
        String header = LanguageBundle.translate(pre);
        // Joins the translated prefix and the text with one space before adding them as a system
        // message.
        addSystemMessage(new StringBuffer().append(header).append(" ").append(text).toString(), icon);
    }

    public final synchronized void addSystemMessage(String text, Icon icon) {
        // A system message reaching a chat that is not showing marks the contact with type 3.
        if (!isChatActive()) {
            contact.setType(3);
        }

        long time = Clock.now(false);
        String data = LanguageBundle.translate(text);
        String sender = LanguageBundle.translate("71");
        
        // System messages go to HistoryLog only when feature 137 is enabled; they are always added
        // to the screen with the history flag set.
        if (FeatureCheck.isEnabled(137)) {
            HistoryLog.add(Integer.toString(contact.uin), data, (byte) 0, sender, time);
        }
        addEntry(sender, data, "", time, true, false, icon, 0L);
    }
    
    /**
     * suspend and resume bracket the update, so handleBack does nothing while it runs. A time of 0
     * marks a current-time entry. Its header is just the sender and a space, in the active color,
     * and its headerLength stays 0. A timed entry gets an arrow header (feature 178), a
     * sender-and-time header followed by a newline (feature 174), or a time-only header.
     */
    public final synchronized void addEntry(String sender, String text, String url, long time, boolean history, boolean offline, Icon icon, long id) {
        suspend();
        boolean isCurrentTime = time == 0L;
        boolean clientNick = FeatureCheck.isEnabled(174);

        size();
        StringBuffer header = new StringBuffer();
        if (icon != null) {
            addIcon(icon, entryCount, id);
        }

        if (!isCurrentTime) {
            if (FeatureCheck.isEnabled(178)) {
                header.append(history ? "-> " : "<- ");
            } else if (clientNick) {
                header.append(sender)
                        .append(" (")
                        .append(Clock.format(!offline, FeatureCheck.isEnabled(165), time))
                        .append("): ");
            } else {
                header.append("(")
                        .append(Clock.format(!offline, FeatureCheck.isEnabled(165), time))
                        .append("): ");
            }
        } else {
            header.append(sender).append(" ");
        }

        int headerLength = 0;
        if (header.length() != 0) {
            if (!isCurrentTime && !FeatureCheck.isEnabled(178) && clientNick) {
                header.append('\n');
            }
            showText(header.toString(), textColor(history, true), entryCount, 1, isCurrentTime);
            // For a timed entry, headerLength is measured from the header text as the renderer
            // stored it.
            if (!isCurrentTime) {
                headerLength = getText(0, false, entryCount).length();
            }
        }

        if (url != null && url.length() > 0) {
            final String urlHeader = new StringBuffer()
                    .append(LanguageBundle.translate("url"))
                    .append(": ")
                    .append(url).toString();
            // A URL, if any, gets its own line in 0x00FF00 before the body.
            addText(urlHeader, 0x00FF00, 0, entryCount);
        }

        int color = isCurrentTime ? textColor(history, true) : textColor(history, false);
        // Setting 127 chooses body type 1 or 2; any other value keeps 0.
        int type = 0;
        switch (FeatureCheck.getInt(127)) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            default:
                break;
        }
        
        showText(text, color, entryCount, type, true);
        boolean hasSingleUrl = false;
        // The URL flag is set whenever the body contains a URL, but the copy command is added here
        // only when headerLength is exactly 1.
        if (TextCodec.findUrl(text) != null) {
            hasSingleUrl = true;
            if (headerLength == 1) {
                addCommand(Storage.copy, 3);
            }
        }

        entries.addElement(new HistoryEntry(history, time, headerLength, hasSingleUrl));
        entryCount++;
        int value = getCursor();
        // Scrolls to the end for a non-history entry, or when the cursor is within the last two
        // entries. For example, with 10 entries a cursor of 8 scrolls and a cursor of 5 does not.
        if (!history || value >= entries.size() - 2) {
            scrollTo(size() - 1);
        }
        resume();
        // A shared EditView is refreshed so that text mode shows the new entry.
        if (editView != null) {
            editView.update(this);
        }
    }

    /**
     * Renders the text through Finder for the given entry index; when moveCursor is set, the
     * cursor is then placed on that entry.
     */
    private void showText(String text, int color, int entry, int emot, boolean moveCursor) {
        Finder.addText(this, text, emot, color, entry);
        if (moveCursor) {
            setCursor(entry);
        }
    }

    /**
     * Handles three message kinds. IncomingMessage marks the contact type 1 and is logged when
     * feature 137 is on. TextMessage marks type 2 and carries a URL. StatusMessage marks type 3,
     * or 4 for status type 3. Type changes are made only when this chat is not showing, except
     * status type 3, which always sets 4.
     */
    public final void onMessage(Message incomingMessage) {
        String uin = Integer.toString(contact.uin);
        boolean offline = incomingMessage.isOffline();
        boolean clientIcons = FeatureCheck.isEnabled(164);
        boolean chatActive = isChatActive();
        // When another chat is showing, its title gets icon 14 to signal a message for this one.
        if (!chatActive && Notifier.current != null && Notifier.current.isChatActive()) {
            Notifier.current.setTitleIcon(Resources.icons.getIcon(14));
        }

        if (incomingMessage instanceof IncomingMessage) {
            Icon icon = null;
            IncomingMessage incomingText = (IncomingMessage) incomingMessage;
            if (clientIcons) {
                icon = Resources.icons.getIcon(14);
            }
            if (!chatActive) {
                contact.setType(1);
            }
            
            addEntry(contact.name, incomingText.text, "", incomingText.time, true, offline, icon, 0L);
            if (FeatureCheck.isEnabled(137)) {
                HistoryLog.add(uin, incomingText.text, (byte) 0, contact.name, incomingText.time);
            }

            if (!offline) {
                String from = contact.getLabel(1);
                String text = incomingText.text;

                if (!Dialogs.isOpen()) {
                    boolean show = false;

                    boolean currentMute = Notifier.isMuted(uin);
                    // currentChat is true only when the contact number equals this user's own id;
                    // in that case the contact's text is set from the message.
                    boolean currentChat = uin.equals(Storage.getMyId());
                    if (currentChat) {
                        contact.setText(text, false);
                    }

                    // Setting 84 decides whether to notify. 0 refreshes the menu, selects the chat
                    // and returns at once. 1 notifies only for an unmuted own-id chat. 2 notifies
                    // unless the contact is muted and the chat is the own-id one. Other values
                    // never notify.
                    switch (FeatureCheck.getInt(84)) {
                        case 0:
                            updateMenu();
                            Notifier.select(uin);
                            return;
                        case 1:
                            show = !currentMute && currentChat;
                            break;
                        case 2:
                            show = !currentMute || currentMute && !currentChat;
                            break;
                        default:
                            break;
                    }

                    if (show) {
                        String tickerOld;
                        String ticker = new StringBuffer().append("[").append(from).append("]\n").append(text).toString();
                        Displayable d = Jimm.getDisplay().getCurrent();

                        // If an Alert is already showing, the text is appended to it and its image
                        // is removed.
                        if (d instanceof Alert) {
                            Alert alert = (Alert) d;
                            if (alert.getImage() != null) {
                                alert.setImage(null);
                            }

                            alert.setString(new StringBuffer().append(alert.getString()).append("\n").append(ticker).toString());

                        } else if (d instanceof Display) {
                            BaseScreen screen = Display.getCurrentScreen();
                            int tickerIndent = 10;
                            int tickerWidth = Shading.getWidth();

                            if (screen instanceof Shading) {
                                Shading s = (Shading)screen;
                                tickerIndent = s.getBorder();
                                tickerWidth = s.getPadding();
                            } else if (screen instanceof Popup) {
                                Popup dialog = (Popup)screen;
                                tickerIndent = dialog.border - 2;
                                tickerWidth = dialog.width;
                            }

                            Jimm.show(new Popup(screen, ticker, tickerWidth, 4, tickerIndent));
                        } else {
                            // Otherwise a modal Alert is shown over the current display. The text
                            // of ChatCommands' active alert is saved first and put back if that
                            // alert's text is blank after the switch.
                            tickerOld = null;

                            if (ChatCommands.getAlert() != null) {
                                tickerOld = ChatCommands.isActive() ? ChatCommands.getAlert().getString() : null;
                            }
                            Alert alert = new Alert(LanguageBundle.translate("F4"), ticker, null, null);
                            alert.setTimeout(Alert.FOREVER);
                            Jimm.getDisplay().setCurrent(alert, d);
                            if (tickerOld != null && CharUtils.trim(ChatCommands.getAlert().getString()).length() == 0) {
                                ChatCommands.getAlert().setString(tickerOld);
                            }
                        }

                    }
                }
            }
        } else if (incomingMessage instanceof TextMessage) {
            Icon icon = null;
            TextMessage textMessage = (TextMessage) incomingMessage;
            if (clientIcons) {
                icon = Resources.icons.getIcon(14);
            }
            if (!chatActive) {
                contact.setType(2);
            }
            
            addEntry(contact.name, textMessage.text, textMessage.url, textMessage.time, false, offline, icon, 0L);
        } else if (incomingMessage instanceof StatusMessage) {
            Icon icon = null;
            StatusMessage statusMessage = (StatusMessage) incomingMessage;
            
            if (!chatActive) {
                contact.setType(3);
            }
            
            if (clientIcons) {
                icon = Resources.icons.getIcon(17);
            }
            
            // Status type 3 sets contact type 4. Status type 2 online clears flags 2 and 4. Icon
            // 16 replaces 17 for status type 3 and for offline status type 2, with or without a
            // reason, when client icons are on.
            if (statusMessage.type == 3) {
                contact.setType(4);
                
                if (clientIcons) {
                    icon = Resources.icons.getIcon(16);
                }
            } else if (statusMessage.type == 2) {
                if (statusMessage.online) {
                    contact.setFlag(2, false);
                    contact.setFlag(4, false);
                } else if (statusMessage.reason != null) {
                    if (clientIcons) {
                        icon = Resources.icons.getIcon(16);
                    }
                } else if (clientIcons) {
                    icon = Resources.icons.getIcon(16);
                }
            }
            
            String sender = LanguageBundle.translate("p7");
            String text;

            // Builds the text from translated parts and the status fields; types other than 1, 2,
            // 3 and 6 give an empty entry.
            switch (statusMessage.type) {
                case 1:
                    text = new StringBuffer().append(LanguageBundle.translate("M8")).append(statusMessage.uin).toString();
                    break;
                case 2:
                    if (statusMessage.online) {
                        text = new StringBuffer().append(LanguageBundle.translate("L3")).append(statusMessage.uin).append(".").toString();
                    } else if (statusMessage.reason != null) {
                        text = new StringBuffer().append(LanguageBundle.translate("J2")).append(statusMessage.uin).append(". ").append(LanguageBundle.translate("J5")).append(": ").append(statusMessage.reason).toString();
                    } else {
                        text = new StringBuffer().append(LanguageBundle.translate("J2")).append(statusMessage.uin).append(". ").append(LanguageBundle.translate("25")).toString();
                    }
                    break;
                case 3:
                    text = new StringBuffer().append(statusMessage.uin).append(LanguageBundle.translate("F8")).append(statusMessage.reason).toString();
                    break;
                case 6:
                    text = new StringBuffer().append(LanguageBundle.translate("K7")).append(statusMessage.reason).append(LanguageBundle.translate("S5")).toString();
                    break;
                default:
                    text = new String();
                    break;
            }
            addEntry(sender, text, "", statusMessage.time, false, offline, icon, 0L);
        }
        
        // Every path except the case 0 return above ends by refreshing the menu and selecting this
        // chat.
        updateMenu();
        Notifier.select(uin);
    }

    /**
     * Adds a non-history entry sent under string setting 28, and passes the message id on to
     * addIcon.
     */
    public final void addHistoryEntry(String text, long date, long msgid) {
        Icon icon = null;
        if (FeatureCheck.isEnabled(164)) {
            icon = Resources.icons.getIcon(14);
        }
        addEntry(FeatureCheck.getString(28), text, "", date, false, false, icon, msgid);
    }

    /**
     * The title shows icon 14 while the roster has any entries, and no icon when it is empty.
     */
    private void updateStatus() {
        if (Jimm.getRoster().getCount() == 0) {
            setTitleIcon(null);
        } else {
            setTitleIcon(Resources.icons.getIcon(14));
        }
    }

    /**
     * Prepares the input view chosen by setting 118 and brings this chat forward. Text mode takes
     * over the shared EditView, loads title, ticker and pending text, and stops repainting this
     * canvas. Only this branch selects the chat by the contact parameter's number rather than the
     * field's. isQuote hides the EditView after it is shown.
     */
    public final void activate(boolean isQuote, Contact contact) {
        pendingAction = 0;
        
        if (FeatureCheck.getInt(118) == 1) {
            if (editView == null) {
                initTextMode();
            }

            editView.owner = this;
            Notifier.select(Integer.toString(contact.uin));
            editView.displayable.setTitle(title);
            editView.displayable.setTicker(currentTicker);
            editView.setText(pendingText);
            setRepaint(false);
            editView.refresh();
            editView.update(this);
            Storage.openScreen(editView.displayable);
            Jimm.show(editView.displayable);
            Notifier.current = this;
            
            if(isQuote) {
                editView.hide();
            }
            
        } else {
            // List mode attaches the shared TextEditor to this screen with the pending text. Any
            // other value drops both shared views and leaves list mode. It also returns the canvas
            // to size -1, -1.
            if (FeatureCheck.getInt(118) == 2) {
                setRepaint(true);
                initListMode();
                textEditor.setScreen(this);
                textEditor.setText(pendingText);
                attachToScreen();
            } else {
                editView = null;
                textEditor = null;
                listMode = false;
                setSize(-1, -1);
                setRepaint(true);
                attachToScreen();
            }
        }
        
        updateStatus();
        updateMenu();
    }
    
    /**
     * Selects this chat, takes commands, records this as the open screen and as Notifier.current,
     * and then shows the canvas.
     */
    private void attachToScreen() {
        Notifier.select(Integer.toString(contact.uin));
        setCommandListener(this);
        Storage.openScreen((Object) this);
        Notifier.current = this;
        show();
    }

    /**
     * The title is always stored for the next activate. It goes to the EditView display only while
     * this chat is showing there, and otherwise to the canvas.
     */
    public final void setChatTitle(String title) {
        this.title = title;
        if(editView != null && isChatActive()) {
            editView.displayable.setTitle(title);
        } else {
            setTitle(title);
        }
    }
}
