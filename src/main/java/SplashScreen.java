/*
 * Full-screen splash that shows a centred image on a background colour and, after delay
 * milliseconds or a key press, hands the display to the next screen. showNotify schedules a
 * one-shot SplashTimerTask on the splash's own Timer. dismiss cancels that Timer before switching,
 * so a pending timer task does not run after a key has dismissed the splash.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas {
    protected Display display;
    protected Displayable nextScreen;
    protected Timer timer = new Timer();
    protected Image image;
    protected int delay;
    protected int backColor;
    /**
     * Keys dismiss the splash only when this is false; when it is true, only the timer does.
     */
    protected boolean ignoreKeys;

    public SplashScreen(Display display, Displayable nextScreen,
                        Image image, int delay, int backColor,
                        boolean ignoreKeys) {
        this.display = display;
        this.nextScreen = nextScreen;
        this.image = image;
        this.delay = delay;
        DisplayUtil.setFullScreen(this, true);
        this.backColor = backColor;
        this.ignoreKeys = ignoreKeys;
    }

    public static void dismissSplash(SplashScreen splash) {
        splash.dismiss();
    }

    protected void dismiss() {
        this.timer.cancel();
        this.display.setCurrent(this.nextScreen);
    }

    protected void keyPressed(int keyCode) {
        if (!this.ignoreKeys) {
            this.dismiss();
        }
    }

    protected void paint(Graphics g) {
        GameUi.setScreenSize(this);

        g.setColor(0, 0, 0);
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        if (this.getWidth() > GameUi.screenWidth || this.getHeight() > GameUi.screenHeight) {
            // Translation is cumulative, so each offset is added only when the Graphics does not
            // already carry it.
            if (g.getTranslateX() != (this.getWidth() - GameUi.screenWidth) / 2) {
                g.translate((this.getWidth() - GameUi.screenWidth) / 2, 0);
            }
            if (g.getTranslateY() != (this.getHeight() - GameUi.screenHeight) / 2) {
                g.translate(0, (this.getHeight() - GameUi.screenHeight) / 2);
            }
            
            g.setColor(255, 255, 255);
            g.drawRect(-1, -1, GameUi.screenWidth + 1, GameUi.screenHeight + 1);
        }

        g.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
        g.setColor(this.backColor);
        g.fillRect(0, 0, GameUi.screenWidth, GameUi.screenHeight);
        g.drawImage(this.image, GameUi.screenWidth / 2, GameUi.screenHeight / 2, Graphics.VCENTER|Graphics.HCENTER);
    }

    /**
     * Timer.schedule throws IllegalStateException once the Timer has been cancelled, so showing a
     * dismissed splash again lands in the second handler; a negative delay lands in the first.
     */
    protected void showNotify() {
        try {
            this.timer.schedule(new SplashTimerTask(this), this.delay);
        }
        catch(IllegalArgumentException e) {
            GameUi.showError(this.display, "Splash screen timer must be positive. ", e);
        }
        catch(IllegalStateException e) {
            GameUi.showError(this.display, "The time has entered an illegal state. ", e);
        }
    }
}
