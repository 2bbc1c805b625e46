package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Test helper: runs the program in MicroEmulator (its own class loader) and drives it. */
final class Emu {

    static MIDlet midlet;
    static String appClassPath = "target/classes";

    /** Starts the program; settings given as id, value pairs replace those of /settings.txt. */
    static void start(Object... settings) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] { "--appclasspath", appClassPath, "jimm.Jimm" });
        midlet = MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < settings.length; i += 2) {
            setting((Integer) settings[i], (String) settings[i + 1]);
        }
        sync();
    }

    /** Replaces a setting of the running program. */
    static void setting(int id, String value) throws Exception {
        call("unnamed.FeatureCheck", "getString", 0);
        ((Hashtable) get("unnamed.FeatureCheck", "values")).put(new Integer(id), value);
    }

    static Class<?> cls(String name) throws Exception {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    /** A field of an object, or a static field when target is a class name. */
    static Object get(Object target, String field) throws Exception {
        Class<?> c = target instanceof String ? cls((String) target) : target.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(target instanceof String ? null : target);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    /** Sets a field of an object, or a static field when target is a class name. */
    static void set(Object target, String field, Object value) throws Exception {
        Field f = (target instanceof String ? cls((String) target) : target.getClass()).getDeclaredField(field);
        f.setAccessible(true);
        f.set(target instanceof String ? null : target, value);
    }

    /** Calls a method by name and argument count on an object, or a static one on a class name. */
    static Object call(final Object target, final String method, final Object... args) throws Exception {
        final Object[] result = new Object[1];
        onEventThread(new Callable() {
            public void run() throws Exception {
                Class<?> c = target instanceof String ? cls((String) target) : target.getClass();
                for (; c != null; c = c.getSuperclass()) {
                    for (Method m : c.getDeclaredMethods()) {
                        if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                            m.setAccessible(true);
                            result[0] = m.invoke(target instanceof String ? null : target, args);
                            return;
                        }
                    }
                }
                throw new NoSuchMethodException(method);
            }
        });
        sync();
        return result[0];
    }

    interface Callable {
        void run() throws Exception;
    }

    static void onEventThread(final Callable r) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final Exception[] error = new Exception[1];
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } catch (Exception e) {
                    error[0] = e;
                } finally {
                    done.countDown();
                }
            }
        });
        if (!done.await(5, TimeUnit.SECONDS)) {
            throw new IllegalStateException("event thread stuck");
        }
        if (error[0] != null) {
            throw error[0];
        }
    }

    static void sync() throws Exception {
        onEventThread(new Callable() {
            public void run() {
            }
        });
        display().serviceRepaints();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Presses and releases a key on the current screen. */
    static void key(int... codes) throws Exception {
        for (int code : codes) {
            display().keyPressed(code);
            display().keyReleased(code);
            sync();
        }
    }

    @SuppressWarnings("unchecked")
    static Vector<Command> commands(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector<Command>) m.invoke(d);
    }

    /** Fires the command with the label on the current lcdui screen. */
    static void command(String label) throws Exception {
        Displayable d = current();
        for (Command c : commands(d)) {
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                sync();
                return;
            }
        }
        throw new IllegalArgumentException("no command " + label + " on " + d);
    }

    /** Opens the chat of the roster's contact at index, as choosing it does. */
    static Object openChat(int index) throws Exception {
        Object roster = call("jimm.Jimm", "getRoster");
        call(roster, "show");
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) get(roster, "list");
        list.setSelectedIndex(index, true);
        display().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
        sync();
        return screen();
    }

    /** The program's current canvas screen. */
    static Object screen() throws Exception {
        return call("unnamed.Display", "getCurrentScreen");
    }
}
