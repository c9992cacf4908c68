import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletSystemProperties;

/**
 * Starts MainMidlet in the emulator the way the README does (Headless, record stores in memory),
 * presses the phone's keys and reads the game's state. The MIDlet's classes belong to the
 * emulator's MIDlet class loader, so everything is reached by reflection.
 */
public final class Phone {
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    public static final int UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', FIRE = '5';

    public static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    public static Object midlet;
    public static Object canvas;

    public static void start() throws Exception {
        start("target/game.jad");
    }

    public static void start(String jad) throws Exception {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                console.write(b);
                synchronized (output) {
                    output.write(b);
                }
            }
        }, true));
        MIDletSystemProperties.setProperty("microedition.profiles", "MIDP-2.0");
        Headless.main(new String[] {"--appclasspath", "target/classes:target/test-classes", "MainMidlet", "--propertiesjad", jad});
        long end = System.currentTimeMillis() + 20000;
        while (canvas == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            Object current = MIDletBridge.getCurrentMIDlet();
            if (current != null && current.getClass().getName().equals("MainMidlet")) {
                midlet = current;
                canvas = get(midlet, "gameCanvas");
            }
        }
        waitScreen(11);
        // Display.setCurrent takes effect on the emulator's event thread, a moment after the screen is set.
        for (end = System.currentTimeMillis() + 5000; call(get(midlet, "display"), "getCurrent") != canvas
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
    }

    /** From the language screen with English to the main menu (14). */
    public static void toMenu() throws Exception {
        press(FIRE);
        waitScreen(12);
        press(FIRE);
        waitScreen(13);
        press(FIRE);
        waitScreen(14);
    }

    /** From the language screen to the About screen (42), two items up from the menu's first. */
    public static void toAbout() throws Exception {
        toMenu();
        press(UP);
        press(UP);
        press(FIRE);
        waitScreen(42);
    }

    /** From the language screen into the endless game (91). */
    public static void toGame() throws Exception {
        toMenu();
        playEndless();
    }

    /** From the main menu on its first item into the endless game, yes on story page 0. */
    public static void playEndless() throws Exception {
        press(FIRE);
        waitScreen(92);
        press(FIRE);
        waitScreen(91);
    }

    /** The pixels of a part of the game's back buffer, as painted last. */
    public static int[] pixels(int x, int y, int width, int height) throws Exception {
        return pixels(get("backImage"), x, y, width, height);
    }

    /** The pixels of a part of one of the game's pictures. */
    public static int[] pixels(Object image, int x, int y, int width, int height) throws Exception {
        int[] rgb = new int[width * height];
        call(image, "getRGB", rgb, 0, width, x, y, width, height);
        return rgb;
    }

    public static String printed() {
        synchronized (output) {
            return output.toString();
        }
    }

    /** Waits until keys are taken (needsRedraw), then holds the key for about two game ticks. */
    public static void press(int key) throws Exception {
        waitFor("needsRedraw", Boolean.TRUE, 20000);
        MIDletBridge.getMIDletAccess((javax.microedition.midlet.MIDlet) midlet).getDisplayAccess().keyPressed(key);
        Thread.sleep(170);
        MIDletBridge.getMIDletAccess((javax.microedition.midlet.MIDlet) midlet).getDisplayAccess().keyReleased(key);
    }

    public static void waitScreen(int id) throws Exception {
        waitFor("screenId", Integer.valueOf(id), 30000);
        waitFor("needsRedraw", Boolean.TRUE, 20000);
    }

    /** Counts its own polls, not the wall clock, so a pause of the whole machine does not use the wait up. */
    public static void waitFor(String name, Object value, long ms) throws Exception {
        for (long waited = 0; !value.equals(get(name)); waited += 20) {
            if (waited > ms) {
                throw new AssertionError(name + " is " + get(name) + ", expected " + value);
            }
            Thread.sleep(20);
        }
    }

    /** A field of the game canvas, static or not, or a field of one (as "hero.x"). */
    public static Object get(String name) throws Exception {
        int dot = name.indexOf('.');
        return dot < 0 ? get(canvas, name) : get(get(canvas, name.substring(0, dot)), name.substring(dot + 1));
    }

    public static void set(String name, Object value) throws Exception {
        set(canvas, name, value);
    }

    public static Object get(Object target, String name) throws Exception {
        Field f = field(target, name);
        return f.get(Modifier.isStatic(f.getModifiers()) ? null : target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        Field f = field(target, name);
        f.set(Modifier.isStatic(f.getModifiers()) ? null : target, value);
    }

    /** Calls a method, public or not, of an object or (given a class name) a static one. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        Class c = target instanceof String ? load((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target instanceof String ? null : target, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        throw (Exception) e.getCause();
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A new object of one of the MIDlet's classes. */
    public static Object make(String className, Object... args) throws Exception {
        for (java.lang.reflect.Constructor k : load(className).getDeclaredConstructors()) {
            if (k.getParameterCount() == args.length) {
                k.setAccessible(true);
                return k.newInstance(args);
            }
        }
        throw new NoSuchMethodException(className);
    }

    public static Class load(String className) throws Exception {
        return Class.forName(className, true, midlet.getClass().getClassLoader());
    }

    private static Field field(Object target, String name) throws Exception {
        Class c = target instanceof String ? load((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
