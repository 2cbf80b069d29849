/*
 * Starts headless MicroEmulator with GamesMidlet once per JVM and gives each test a fresh
 * screen-sized mutable image. It also builds zero-terminated key lists in the form that handleKeys
 * receives, and reads private fields by reflection so that tests can check state that only shows
 * on screen.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts MicroEmulator without a window and the game's MIDlet in it, once for all tests, and gives
 * a test a screen-sized image to paint into.
 */
final class Emulator {
    private static boolean started = false;

    static synchronized Image start() {
        if (!started) {
            // With the system class loader, the MIDlet shares classes and statics with the tests,
            // which lets GamesMidletTest cast the current MIDlet to GamesMidlet.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.GamesMidlet"});
            started = true;
        }
        // Called on every start; after the first it returns at once.
        Screen.init();
        return Image.createImage(Screen.getWidth(), Screen.getHeight());
    }

    /**
     * The key codes with the 0 that ends the list.
     */
    static int[] keys(int... codes) {
        // The extra slot stays 0 from array creation: keys(512, 32) gives {512, 32, 0} and keys()
        // gives {0}.
        int[] list = new int[codes.length + 1];
        System.arraycopy(codes, 0, list, 0, codes.length);
        return list;
    }

    /**
     * A private int, short or boolean field's value (a boolean as 0 or 1).
     */
    static int field(Object target, String name) {
        try {
            // Looks only at the object's own class, not its superclasses, so a renamed or
            // inherited field fails the test.
            java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(target);
            // A Boolean is turned into 0 or 1; a Number such as a Short or Integer is narrowed by
            // intValue.
            return value instanceof Boolean ? (((Boolean) value).booleanValue() ? 1 : 0) : ((Number) value).intValue();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
