/*
 * Runs the program as the MIDlet: the first startApp builds the shared timer, the canvas, the
 * roster and the sender, then shows an input screen. Static getters hand these objects to other
 * classes. start shows the roster and logs in with mode; destroyApp logs out, cancels the timer
 * and ends the MIDlet.
 */
package jimm;

import java.util.Timer;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BaseScreen;
import unnamed.Connection;
import unnamed.Display;
import unnamed.InputScreen;
import unnamed.ProtocolException;
import unnamed.Roster;
import unnamed.Sender;

/**
 * The start: the MIDlet that the phone (here MicroEmulator) runs.
 */
public class Jimm extends MIDlet {

    public static Jimm midlet;

    /** The status to connect with. */
    public int mode;

    private static Roster roster;
    private static Sender sender;
    private static Timer timer;
    private boolean started;
    private boolean busy;

    public Jimm() {
        midlet = this;
    }

    public static Jimm instance() {
        return midlet;
    }

    protected void startApp() {
        // startApp runs again when the MIDlet resumes after a pause; the flag keeps the objects
        // below from being built twice.
        if (started) {
            return;
        }
        started = true;
        // The timer must exist before Display.getCurrent, whose first call builds the canvas and
        // schedules its tick task on this timer.
        timer = new Timer();
        Display.getCurrent();
        roster = new Roster();
        sender = new Sender();
        new InputScreen(null).show(unnamed.FeatureCheck.isEnabled(138));
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (Connection.isConnected()) {
            Connection.disconnect();
        }
        timer.cancel();
        notifyDestroyed();
    }

    /** Shows the roster, then connects in the status held by mode; an error shows over the roster. */
    public void start() {
        roster.show();
        // isBusy is true only while connect runs; finally clears it after success and after a
        // ProtocolException alike.
        busy = true;
        try {
            Connection.connect(mode);
        } catch (ProtocolException e) {
            ProtocolException.handle(e);
        } finally {
            busy = false;
        }
    }

    public boolean isBusy() {
        return busy;
    }

    public static javax.microedition.lcdui.Display getDisplay() {
        return javax.microedition.lcdui.Display.getDisplay(midlet);
    }

    /**
     * Screens of the program's own canvas go through Display; anything else must be an lcdui
     * Displayable, or the cast throws.
     */
    public static void show(Object screen) {
        if (screen instanceof BaseScreen) {
            Display.show((BaseScreen) screen);
        } else {
            getDisplay().setCurrent((Displayable) screen);
        }
    }

    public static Roster getRoster() {
        return roster;
    }

    public static Sender getSender() {
        return sender;
    }

    public static Timer getTimer() {
        return timer;
    }

    public static boolean isPhone() {
        String platform = System.getProperty("microedition.platform");
        return platform != null && !platform.startsWith("MicroEmulator");
    }
}
