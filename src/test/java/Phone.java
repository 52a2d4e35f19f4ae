import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Test helper: runs the suite in MicroEmulator without a window, presses keys, reads the screen. */
final class Phone {
    static ArcticBlueGamesMidlet midlet;

    /** Starts the MIDlet once per test JVM; each test class runs in a JVM of its own. */
    static synchronized ArcticBlueGamesMidlet start() {
        if (midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "ArcticBlueGamesMidlet"});
            midlet = (ArcticBlueGamesMidlet) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /** Starts the MIDlet if needed and waits, skipping the second splash, until the menu shows. */
    static HighScoreTable2 menu() {
        start();
        long end = System.currentTimeMillis() + 15000;
        while (!(current() instanceof HighScoreTable2) && System.currentTimeMillis() < end) {
            if (current() instanceof SplashScreen && ((SplashScreen) current()).skippable == false) {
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

    /** Presses and releases a key the way the phone's keypad does, then lets the screen react. */
    static void press(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        sleep(150);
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

    /** Paints the current screen into a 176x220 picture, as the phone's display shows it. */
    static int[] screen() {
        Image image = Image.createImage(176, 220);
        display().paint(image.getGraphics());
        int[] rgb = new int[176 * 220];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        if (System.getProperty("phone.shots") != null) {
            BufferedImage shot = new BufferedImage(176, 220, BufferedImage.TYPE_INT_RGB);
            shot.setRGB(0, 0, 176, 220, rgb, 0, 176);
            try {
                ImageIO.write(shot, "png", new File(System.getProperty("phone.shots"), System.nanoTime() + ".png"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return rgb;
    }

    static int pixel(int[] screen, int x, int y) {
        return screen[y * 176 + x] & 0xFFFFFF;
    }

    /** The colour in the middle of a resource picture. */
    static int centreColour(int resource) throws Exception {
        Image image = ImageLoader.loadImage(resource);
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
