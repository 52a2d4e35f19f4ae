/*
 * Turns full-screen mode on or off for a canvas; SplashScreen uses it for every splash.
 */
import javax.microedition.lcdui.Canvas;

public final class DisplayUtil {
    public static boolean fullScreen = true;

    public static void setFullScreen(Canvas canvas, boolean fullScreen) {
        canvas.setFullScreenMode(fullScreen);
    }
}
