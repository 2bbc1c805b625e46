package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen with a title bar and a soft-key bar that shows the labels of its slot-1 and slot-2
 * commands.
 */
public abstract class Shading extends BaseScreen {

    static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private String title;
    private Icon titleIcon;
    /** Shown at the right of the title bar while set. */
    String titleLabel;
    Command leftCommand;
    Command rightCommand;

    protected Shading(String title) {
        this.title = title;
    }

    public static int getWidth() {
        return Display.getCurrent().getWidth();
    }

    public static int getHeight() {
        return Display.getCurrent().getHeight();
    }

    public void setTitle(String title) {
        this.title = title;
        repaint();
    }

    public void setTitleIcon(Icon icon) {
        titleIcon = icon;
        repaint();
    }

    public int getTitleHeight() {
        return FONT.getHeight() + 4;
    }

    public int getBottomBarHeight() {
        return FONT.getHeight() + 4;
    }

    /** The x indent of a popup over this screen. */
    public int getBorder() {
        return getWidth() / 10;
    }

    /** The width of a popup over this screen. */
    public int getPadding() {
        return getWidth() - 2 * getBorder();
    }

    public void onSizeChanged(int w, int h) {
        repaint();
    }

    public void show() {
        Display.show(this);
    }

    void repaint() {
        if (Display.getCurrentScreen() == this) {
            Display.getCurrent().repaint();
        }
    }

    /** Paints the title and soft-key bars over what the subclass painted. */
    public void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        int th = getTitleHeight();
        int bh = getBottomBarHeight();
        g.setFont(FONT);
        fillGradient(g, 0x90A8D8, 0, 0, w, th);
        fillGradient(g, 0x90A8D8, 0, h - bh, w, h);
        g.setColor(0);
        int x = 2;
        if (titleIcon != null) {
            titleIcon.paint(g, x, 2);
            x += titleIcon.getWidth() + 2;
        }
        if (title != null) {
            g.drawString(title, x, 2, Graphics.TOP | Graphics.LEFT);
        }
        if (titleLabel != null) {
            g.drawString(titleLabel, w - 2, 2, Graphics.TOP | Graphics.RIGHT);
        }
        Command left = getSoftCommand(true);
        Command right = getSoftCommand(false);
        if (left != null) {
            g.drawString(left.getLabel(), 2, h - bh + 2, Graphics.TOP | Graphics.LEFT);
        }
        if (right != null) {
            g.drawString(right.getLabel(), w - 2, h - bh + 2, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /** The command the left or right soft key runs now. */
    Command getSoftCommand(boolean left) {
        return left ? leftCommand : rightCommand;
    }
}
