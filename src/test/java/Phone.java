import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEMutableImage;

/** Test helper: runs the suite in MicroEmulator without a window, presses keys, reads the screen. */
final class Phone {
    static ArcticBlueGamesMidlet midlet;
    private static volatile int[] shown = new int[176 * 220];

    /** Starts the MIDlet once per test JVM; each test class runs in a JVM of its own. */
    static synchronized ArcticBlueGamesMidlet start() {
        if (midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "ArcticBlueGamesMidlet"});
            midlet = (ArcticBlueGamesMidlet) MIDletBridge.getCurrentMIDlet();
            try {
                Object display = DeviceFactory.getDevice().getDeviceDisplay();
                Field context = display.getClass().getDeclaredField("context");
                context.setAccessible(true);
                ((EmulatorContext) context.get(display)).getDisplayComponent().addDisplayRepaintListener(new DisplayRepaintListener() {
                    public void repaintInvoked(MutableImage image) {
                        shown = ((BufferedImage) ((J2SEMutableImage) image).getImage()).getRGB(0, 0, 176, 220, null, 0, 176);
                    }
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return midlet;
    }

    /** Starts the MIDlet if needed and waits, skipping the second splash, until the menu shows. */
    static HighScoreTable2 menu() {
        start();
        long end = System.currentTimeMillis() + 15000;
        while (!(current() instanceof HighScoreTable2) && System.currentTimeMillis() < end) {
            if (current() instanceof SplashScreen && ((SplashScreen) current()).ignoreKeys == false) {
                press(GameUi.key5);
            }
            sleep(100);
        }
        return (HighScoreTable2) current();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key the way the phone's keypad does, and waits until the screen took it. */
    static void press(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        final CountDownLatch handled = new CountDownLatch(1);
        midlet.getDisplay().callSerially(new Runnable() {
            public void run() {
                handled.countDown();
            }
        });
        try {
            handled.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        sleep(100);
    }

    static void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /** Waits up to the given time for the display to show an instance of the given class. */
    static Displayable waitFor(Class screen, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!screen.isInstance(current()) && System.currentTimeMillis() < end) {
            sleep(50);
        }
        return current();
    }

    /** The last picture that MicroEmulator finished painting, as the phone's display shows it. */
    static int[] screen() {
        return shown;
    }

    /** Waits up to two seconds for the screen to show the colour at x, y; returns what it shows. */
    static int pixel(int x, int y, int colour) {
        long end = System.currentTimeMillis() + 2000;
        int shown = screen()[y * 176 + x] & 0xFFFFFF;
        while (shown != colour && System.currentTimeMillis() < end) {
            sleep(50);
            shown = screen()[y * 176 + x] & 0xFFFFFF;
        }
        return shown;
    }

    /** The colour in the middle of a resource picture. */
    static int centreColour(int resource) throws Exception {
        Image image = ImageLoader.loadImage(resource);
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Waits up to the given time for the condition to hold; returns whether it held. */
    static boolean until(long millis, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                sleep(50);
            }
            return true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads a private field of the program's own code. */
    static Object get(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Sets a private field of the program's own code, to put a game in a given position. */
    static void set(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
