/*
 * Final screen that shows an image at the top centre for a set time and then exits the application
 * instead of moving to another screen. It reuses SplashScreen's timer, key handling and background
 * with no next screen, and changes only where the image is drawn and what dismissal does.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends SplashScreen {
    private ArcticBlueGamesMidlet midlet;

    public GameScreen(Display display, ArcticBlueGamesMidlet midlet,
                      Image splashImage, int splashDisplaytime,
                      int backgroundColour, boolean ignoreKeys) {
        super(display, null, splashImage, splashDisplaytime,
              backgroundColour, ignoreKeys);
        this.midlet = midlet;
    }

    protected final void paint(Graphics g) {
        GameUi.setScreenSize(this);

        g.setColor(0, 0, 0);
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        // When the canvas is larger than the game area, shifts drawing so the area is centred and
        // frames it with a white one-pixel border just outside.
        if (this.getWidth() > GameUi.screenWidth || this.getHeight() > GameUi.screenHeight) {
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
        g.drawImage(this.image, GameUi.screenWidth / 2, 0, Graphics.TOP|Graphics.HCENTER);
    }

    /**
     * Cancels the pending timer and calls destroyApp, which ends the MIDlet through
     * notifyDestroyed.
     */
    protected final void dismiss() {
        this.timer.cancel();
        this.midlet.destroyApp(true);
    }
}
