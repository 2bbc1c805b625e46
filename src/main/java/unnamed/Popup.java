/*
 * Paints the screen underneath, then a pale framed box holding the text, one row per
 * newline-separated line. Timing starts at onShow, and update closes the popup once the seconds
 * have passed. A pointer release also closes it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A boxed text over another screen that closes after some seconds, by its command or by a key.
 */
public final class Popup extends BaseScreen {

    private final BaseScreen under;
    private final String text;
    private final int seconds;
    private int shownAt;
    public int border;
    public int width;

    public Popup(BaseScreen under, String text, int width, int seconds, int indent) {
        this.under = under;
        this.text = text;
        this.width = width;
        this.seconds = seconds;
        this.border = indent;
    }

    public void onShow() {
        shownAt = getTicks();
        setCommand(Storage.back);
    }

    public void update() {
        // The wait is counted in ticks: seconds 3 needs 3 * TICKS_PER_SECOND ticks after shownAt.
        if (getTicks() - shownAt >= seconds * Display.TICKS_PER_SECOND) {
            close();
        }
    }

    void close() {
        // Acts only while this popup is current, so a later timeout or tap does nothing once
        // another screen has replaced it.
        if (Display.getCurrentScreen() == this) {
            removeCurrentCommand(Storage.back);
            if (under != null) {
                Display.show(under);
            }
        }
    }

    public void paint(Graphics g) {
        if (under != null) {
            under.paint(g);
        }
        String[] lines = TextCodec.split(text, '\n');
        int lh = Shading.FONT.getHeight();
        // A 3-pixel margin above and below the rows: 2 lines of height 12 give 2*12+6 = 30.
        int h = lines.length * lh + 6;
        // The box is centred vertically on the full screen height. Border sets its left edge and
        // width its span.
        int y = (Shading.getHeight() - h) / 2;
        g.setColor(0xFFFFE0);
        g.fillRect(border, y, width, h);
        g.setColor(0);
        g.drawRect(border, y, width, h);
        g.setFont(Shading.FONT);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], border + 3, y + 3 + i * lh, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void onPointerReleased(int x, int y) {
        close();
    }
}
