/*
 * Keeps one lazily built full-screen canvas, draws whichever BaseScreen is current and forwards
 * input to it. A timer task raises a tick counter four times a second and queues run on the event
 * thread, which calls the screen's update.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import jimm.Jimm;

/**
 * The one canvas that every BaseScreen draws on. It hands paint, pointer, size and key events and
 * lcdui commands to the current screen, and ticks the current screen's update.
 */
public final class Display extends Canvas implements CommandListener, Runnable {

    /** Ticks of the update timer per second. */
    static final int TICKS_PER_SECOND = 4;

    private static Display instance;
    private static BaseScreen currentScreen;
    public static Command currentCommand;
    /**
     * While false, paint draws nothing.
     */
    private static boolean repaint = true;
    private static int ticks;

    private Display() {
        setFullScreenMode(true);
        setCommandListener(this);
        // The task runs on the timer thread; it only counts ticks and hands run to the event
        // thread. With 4 ticks per second the period is 250 ms.
        Jimm.getTimer().schedule(new TimerTask() {
            public void run() {
                ticks++;
                Jimm.getDisplay().callSerially(Display.this);
            }
        }, 0L, 1000L / TICKS_PER_SECOND);
    }

    public static synchronized Display getCurrent() {
        if (instance == null) {
            instance = new Display();
        }
        return instance;
    }

    public static void show(BaseScreen screen) {
        Display canvas = getCurrent();
        currentScreen = screen;
        // onShow runs before the canvas becomes current and repaints, so the screen can set up its
        // state first.
        screen.onShow();
        Jimm.getDisplay().setCurrent(canvas);
        canvas.repaint();
    }

    public static BaseScreen getCurrentScreen() {
        return currentScreen;
    }

    public void setRepaint(boolean set) {
        repaint = set;
        if (set) {
            repaint();
        }
    }

    /** Scales x up (or down) by the factor of the screen size to a 176 pixel wide screen, at least 1. */
    public static int scale(int x, boolean up) {
        // Example: a 352 by 416 screen gives factor 352 / 176 = 2, so 10 scales up to 20 and down
        // to 5; below 176 pixels the division gives 0 and the factor stays 1.
        int factor = Math.max(1, Math.min(getCurrent().getWidth(), getCurrent().getHeight()) / 176);
        return up ? x * factor : x / factor;
    }

    /** Ticks the current screen on the event thread. */
    public void run() {
        if (currentScreen != null && isShown()) {
            currentScreen.update();
        }
    }

    public static int getTicks() {
        return ticks;
    }

    protected void paint(Graphics g) {
        if (repaint && currentScreen != null) {
            currentScreen.paint(g);
        }
    }

    protected void pointerPressed(int x, int y) {
        currentScreen.onPointerPressed(x, y);
        repaint();
    }

    protected void pointerDragged(int x, int y) {
        currentScreen.onPointerDragged(x, y);
        repaint();
    }

    protected void pointerReleased(int x, int y) {
        currentScreen.onPointerReleased(x, y);
        repaint();
    }

    protected void sizeChanged(int w, int h) {
        if (currentScreen instanceof Shading) {
            ((Shading) currentScreen).onSizeChanged(w, h);
        }
    }

    /**
     * Type 1 is press, 2 repeat, 3 release. Key codes -6 and -7 become 1048576 and 1048577, which
     * MessageCanvas takes as the left and right soft key; getGameAction throws
     * IllegalArgumentException for an invalid code, leaving 0.
     */
    private void key(int keyCode, int type) {
        int game = 0;
        if (keyCode == -6) {
            game = 1048576;
        } else if (keyCode == -7) {
            game = 1048577;
        } else {
            try {
                game = getGameAction(keyCode);
            } catch (IllegalArgumentException e) {
            }
        }
        if (currentScreen instanceof MessageCanvas) {
            MessageCanvas canvas = (MessageCanvas) currentScreen;
            // A press while the menu is open goes first to menuKey; only when that does not use
            // the key up does handleKey get it.
            if (type != 1 || canvas.getViewIndex() != 1 || !canvas.menuKey(keyCode, game)) {
                canvas.handleKey(keyCode, type, game);
            }
        } else if (currentScreen instanceof Popup && type == 1) {
            ((Popup) currentScreen).close();
        }
        repaint();
    }

    protected void keyPressed(int keyCode) {
        key(keyCode, 1);
    }

    protected void keyRepeated(int keyCode) {
        key(keyCode, 2);
    }

    protected void keyReleased(int keyCode) {
        key(keyCode, 3);
    }

    public void commandAction(Command cmd, Displayable d) {
        if (currentScreen instanceof Popup && cmd == currentCommand) {
            ((Popup) currentScreen).close();
        } else if (currentScreen instanceof MessageCanvas) {
            MessageCanvas canvas = (MessageCanvas) currentScreen;
            if (!canvas.handleMenuCommand(cmd) && canvas.commandListener != null) {
                canvas.commandListener.commandAction(cmd, d);
            }
        }
    }
}
