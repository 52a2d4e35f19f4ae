/*
 * Turns full-screen mode on or off for a canvas; SplashScreen uses it for every splash.
 */
import javax.microedition.lcdui.Canvas;

public final class DisplayUtil {
    public static boolean fullScreen = true;
    /** Build flag: true ends each game after 25 cleared rows with the demo-end title. */
    public static boolean demoMode = false;
    /** Exit shows image 11 through GameScreen before the MIDlet ends. */
    public static boolean showExitScreen = true;

    public static void setFullScreen(Canvas canvas, boolean fullScreen) {
        canvas.setFullScreenMode(fullScreen);
    }
}
