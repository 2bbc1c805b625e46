package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A scrolling list of messages. Each message is an entry made of TextItems (words and icons) laid
 * out in rows; the cursor marks one entry. Commands sit in slots: 1 and 2 on the soft keys, the
 * rest in a menu that Storage.menu opens (view 1).
 */
public abstract class MessageCanvas extends Shading {

    private final Vector items = new Vector();
    /** The entry index of each item. */
    private final Vector itemEntries = new Vector();
    /** Rows as {first item, end item, entry, height, width}. */
    private final Vector rows = new Vector();
    private int entryCount;
    private int cursor = -1;
    private int topRow;
    private int pageHeight;
    private int anchor;
    private int width = -1;
    private int height = -1;
    private boolean layoutDirty = true;

    private final Vector menu = new Vector();
    private int view;
    private int menuIndex;
    private int tickerUntil = -1;

    private ScreenListener listener;
    CommandListener commandListener;

    public MessageCanvas(String title, char unused) {
        super(title);
    }

    // ---- items ----------------------------------------------------------------------------------

    private void addItem(TextItem item, int entry) {
        items.addElement(item);
        itemEntries.addElement(new Integer(entry));
        entryCount = Math.max(entryCount, entry + 1);
        layoutDirty = true;
    }

    public void addText(String text, int color, int style, int entry) {
        TextItem item = new TextItem();
        item.text = text;
        item.styleColor = (style << 24) | (color & 0xFFFFFF);
        addItem(item, entry);
    }

    public void addIcon(Icon icon, int entry, long id) {
        TextItem item = new TextItem();
        item.icon = icon;
        addItem(item, entry);
    }

    /** Adds the icon to the last entry. */
    public void addIcon(Icon icon) {
        addIcon(icon, Math.max(entryCount - 1, 0), 0L);
    }

    public void removeIcon(Icon icon) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (((TextItem) items.elementAt(i)).icon == icon) {
                items.removeElementAt(i);
                itemEntries.removeElementAt(i);
            }
        }
        layoutDirty = true;
    }

    private int entryOf(int item) {
        return ((Integer) itemEntries.elementAt(item)).intValue();
    }

    /** The text of an entry from character from on, or null when the entry has no items. */
    public String getText(int from, boolean unused, int entry) {
        StringBuffer text = null;
        for (int i = 0; i < items.size(); i++) {
            if (entryOf(i) == entry) {
                text = text == null ? new StringBuffer() : text;
                TextItem item = (TextItem) items.elementAt(i);
                if (item.text != null) {
                    text.append(item.text);
                }
            }
        }
        return text == null ? null : text.toString().substring(Math.min(from, text.length()));
    }

    public String getEntryText(int from, boolean unused) {
        return cursor == -1 ? null : getText(from, unused, cursor);
    }

    // ---- layout and scrolling -------------------------------------------------------------------

    protected abstract void layoutItems(Vector items);

    /** Breaks the items into rows as wide as the canvas; a "\n" item ends its row. */
    protected void layoutEntries(Vector items, int height) {
        rows.removeAllElements();
        pageHeight = height;
        int w = canvasWidth() - 4;
        int i = 0;
        while (i < items.size()) {
            int start = i;
            int entry = entryOf(i);
            int x = 0;
            int h = getLineHeight();
            while (i < items.size() && entryOf(i) == entry) {
                TextItem item = (TextItem) items.elementAt(i);
                if ("\n".equals(item.text)) {
                    i++;
                    break;
                }
                int iw = item.getWidth(Font.SIZE_SMALL);
                if (x > 0 && x + iw > w) {
                    break;
                }
                x += iw;
                h = Math.max(h, item.getHeight(Font.SIZE_SMALL));
                i++;
            }
            rows.addElement(new int[] { start, i, entry, h, x });
        }
        layoutDirty = false;
    }

    public void updateLayout() {
        layoutItems(items);
    }

    private int[] row(int n) {
        if (layoutDirty) {
            updateLayout();
        }
        return (int[]) rows.elementAt(n);
    }

    /** The number of rows. */
    public int size() {
        if (layoutDirty) {
            updateLayout();
        }
        return rows.size();
    }

    /** Scrolls as little as needed to show the row above the bottom of the rows. */
    public void scrollTo(int row) {
        if (row < 0 || row >= size()) {
            return;
        }
        if (row < topRow) {
            topRow = row;
        }
        int page = Math.min(pageHeight, bottom() - getTitleHeight());
        int h = 0;
        for (int r = row; r >= topRow; r--) {
            h += row(r)[3];
            if (h > page && r < row) {
                topRow = r + 1;
                break;
            }
        }
        repaint();
    }

    /** Shows the cursor's rows (the first of them when they don't all fit), or keeps the top row in range. */
    public void updateScroll() {
        topRow = Math.max(0, Math.min(topRow, size() - 1));
        int first = -1;
        for (int r = 0; r < size() && cursor != -1; r++) {
            if (row(r)[2] == cursor) {
                first = first == -1 ? r : first;
                scrollTo(r);
            }
        }
        scrollTo(first);
    }

    public void setScrollOffset(int row) {
        topRow = row;
    }

    /** Graphics.RIGHT aligns the rows to the right; other anchors to the left. */
    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int entry) {
        cursor = entry;
        updateScroll();
    }

    public int getLineHeight() {
        return FONT.getHeight();
    }

    public int getContentHeight() {
        return height == -1 ? getHeight() : height;
    }

    /** The bottom of the message rows: the content height from the top, above the soft-key bar. */
    private int bottom() {
        return Math.min(getHeight() - getBottomBarHeight(), getContentHeight());
    }

    /** -1 for the full width or height. */
    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    private int canvasWidth() {
        return width == -1 ? getWidth() : width;
    }

    public void onSizeChanged(int w, int h) {
        updateLayout();
        updateScroll();
        super.onSizeChanged(w, h);
    }

    // ---- painting -------------------------------------------------------------------------------

    public void paint(Graphics g) {
        int bottom = bottom();
        int w = canvasWidth();
        int y = getTitleHeight();
        // the input line's mode shows while it is open, in an empty chat too
        titleLabel = this instanceof ChatScreen && ((ChatScreen) this).listMode ? ChatScreen.textEditor.getModeLabel() : null;
        for (int r = topRow; r < size(); r++) {
            if (!paintRowWithList(g, w, bottom, 0, y, r)) {
                break;
            }
            y += row(r)[3];
        }
        paintLine(g, bottom, getLineHeight(), 0);
        if (tickerUntil > getTicks()) {
            titleLabel = LanguageBundle.translate("D7") + (titleLabel == null ? "" : " " + titleLabel.trim());
        }
        super.paint(g);
        if (view == 1) {
            paintMenu(g);
        }
    }

    /** Paints a row of items at y if it fits above h; false when it does not. */
    protected boolean paintRow(Graphics g, int w, int h, int x, int y, int row) {
        int[] r = row(row);
        if (y + r[3] > h) {
            return false;
        }
        if (r[2] == cursor) {
            g.setColor(0xDDE8FF);
            g.fillRect(x, y, w, r[3]);
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            x = w - 2 - r[4];
        } else {
            x += 2;
        }
        for (int i = r[0]; i < r[1]; i++) {
            TextItem item = (TextItem) items.elementAt(i);
            if (item.icon != null) {
                item.icon.paint(g, x, y);
            } else if (item.text != null && !"\n".equals(item.text)) {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, item.styleColor >>> 24, Font.SIZE_SMALL));
                g.setColor(item.styleColor & 0xFFFFFF);
                g.drawString(item.text, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += item.getWidth(Font.SIZE_SMALL);
        }
        return true;
    }

    protected boolean paintRowWithList(Graphics g, int w, int h, int x, int y, int row) {
        return paintRow(g, w, h, x, y, row);
    }

    /** Paints the row and shows the label in the title bar. */
    protected boolean paintRowWithListHeader(Graphics g, int w, int h, int x, int y, int row, String label) {
        titleLabel = label;
        return paintRow(g, w, h, x, y, row);
    }

    /** The line under the messages, at height ch, from x to the right edge less x. */
    protected void paintLine(Graphics g, int ch, int fh, int x) {
        g.setColor(0x808080);
        g.drawLine(x, ch - 1, canvasWidth() - 1 - x, ch - 1);
    }

    private void paintMenu(Graphics g) {
        int lh = getLineHeight() + 2;
        int top = getHeight() - getBottomBarHeight() - menu.size() * lh - 4;
        g.setFont(FONT);
        g.setColor(0xF0F0F0);
        g.fillRect(getBorder(), top, getPadding(), menu.size() * lh + 4);
        g.setColor(0);
        g.drawRect(getBorder(), top, getPadding(), menu.size() * lh + 4);
        for (int i = 0; i < menu.size(); i++) {
            if (i == menuIndex) {
                g.setColor(0x204080);
                g.fillRect(getBorder() + 1, top + 2 + i * lh, getPadding() - 1, lh);
                g.setColor(0xFFFFFF);
            } else {
                g.setColor(0);
            }
            g.drawString(((Command) menu.elementAt(i)).getLabel(), getBorder() + 4, top + 3 + i * lh, Graphics.TOP | Graphics.LEFT);
        }
    }

    // ---- commands and keys ----------------------------------------------------------------------

    /** Slot 1 and 2 are the soft keys; 3 and more go into the menu. */
    public void addCommand(Command cmd, int slot) {
        if (slot == 1) {
            leftCommand = cmd;
        } else if (slot == 2) {
            rightCommand = cmd;
        } else if (!menu.contains(cmd)) {
            menu.addElement(cmd);
        }
        repaint();
    }

    public void removeCommand(Command cmd) {
        if (leftCommand == cmd) {
            leftCommand = null;
        }
        if (rightCommand == cmd) {
            rightCommand = null;
        }
        menu.removeElement(cmd);
    }

    public void clearCommands() {
        leftCommand = null;
        rightCommand = null;
        menu.removeAllElements();
    }

    public void setCommandListener(CommandListener listener) {
        commandListener = listener;
    }

    public void setListener(ScreenListener listener) {
        this.listener = listener;
    }

    /** The commands of slot 1, 2 and the menu, in that order. */
    Vector getCommands() {
        Vector all = new Vector();
        if (leftCommand != null) {
            all.addElement(leftCommand);
        }
        if (rightCommand != null) {
            all.addElement(rightCommand);
        }
        for (int i = 0; i < menu.size(); i++) {
            all.addElement(menu.elementAt(i));
        }
        return all;
    }

    Command getSoftCommand(boolean left) {
        if (view == 1) {
            return left ? (Command) menu.elementAt(menuIndex) : Storage.back;
        }
        return super.getSoftCommand(left);
    }

    /** 0 shows the messages, 1 the menu. */
    public int getViewIndex() {
        return view;
    }

    public void dismiss() {
        view = 0;
        repaint();
    }

    /** Runs an lcdui command given to the canvas; false when it is left to the command listener. */
    boolean handleMenuCommand(Command cmd) {
        return false;
    }

    protected boolean shouldHandleCommand(Command cmd, int type) {
        return type == 1;
    }

    private void run(Command cmd) {
        if (cmd == Storage.menu) {
            if (menu.size() > 0) {
                view = 1;
                menuIndex = 0;
            }
        } else if (commandListener != null) {
            commandListener.commandAction(cmd, Display.getCurrent());
        }
        repaint();
    }

    /**
     * Tells the listener of a key pressed while the menu is open. A key that does not move in the
     * menu closes it and is used up: true.
     */
    boolean menuKey(int key, int game) {
        if (listener != null) {
            listener.onMenuEvent(this, key, 1, game);
        }
        if (game == Canvas.UP || game == Canvas.DOWN || game == Canvas.FIRE || game >= 1048576) {
            return false;
        }
        dismiss();
        return true;
    }

    protected boolean handleKey(int key, int type, int game) {
        if (view == 1) {
            if (type == 3) {
                return true;
            }
            if (game == Canvas.UP || game == Canvas.DOWN) {
                menuIndex = (menuIndex + (game == Canvas.UP ? menu.size() - 1 : 1)) % menu.size();
            } else if (type == 1 && (game == Canvas.FIRE || game == 1048576)) {
                Command cmd = (Command) menu.elementAt(menuIndex);
                view = 0;
                run(cmd);
            } else if (type == 1 && game == 1048577) {
                view = 0;
            }
            repaint();
            return true;
        }
        if (game == 1048576 || game == 1048577) {
            Command cmd = game == 1048576 ? leftCommand : rightCommand;
            if (cmd != null && shouldHandleCommand(cmd, type)) {
                run(cmd);
                return true;
            }
            return false;
        }
        if (type == 3) {
            return false;
        }
        if ((game == Canvas.UP || game == Canvas.DOWN) && entryCount > 0) {
            setCursor(Math.max(0, Math.min(entryCount - 1, cursor + (game == Canvas.UP ? -1 : 1))));
            if (listener != null) {
                listener.onShow(this);
            }
            return true;
        }
        if (game == Canvas.FIRE && type == 1 && listener != null) {
            listener.onHide(this);
            return true;
        }
        return false;
    }

    // ---- state ----------------------------------------------------------------------------------

    public void onShow() {
        if (listener != null) {
            listener.onShow(this);
        }
    }

    public boolean isChatActive() {
        return Display.getCurrentScreen() == this && Display.getCurrent().isShown();
    }

    /** Resuming shows this screen again only while it is the one shown. */
    public void attach() {
        if (Display.getCurrentScreen() == this && Display.getCurrent().isShown()) {
            super.attach();
        }
    }

    public void handleBack() {
        repaint();
    }

    /** Shows the typing mark in the title bar for three seconds. */
    public void showTicker() {
        tickerUntil = getTicks() + 3 * Display.TICKS_PER_SECOND;
        repaint();
    }

    public void update() {
        if (getTicks() <= tickerUntil + 1) {
            repaint();
        }
    }

    public void onPointerReleased(int x, int y) {
    }
}
