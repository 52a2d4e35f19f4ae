/*
 * Starts the application: the first startApp loads strings, builds the HighScoreTable2 menu and
 * shows two chained splash screens ending at that menu. Any later startApp, such as a resume after
 * pauseApp, goes straight back to the menu. Other screens reach the display and menu through the
 * getters and showMenu.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ArcticBlueGamesMidlet extends MIDlet {
        
    private Display display;
    /**
     * Stays true only until the first startApp has run the one-time setup.
     */
    private boolean started = true;
    private HighScoreTable2 menu;
    
    protected void startApp() {
	System.out.println("In startApp");
        
        if (started) {
            started = false;

            display = Display.getDisplay(this);
            
            StringTable.loadStrings();
            
            menu = new HighScoreTable2(this);
            GameUi.setScreenSize(menu);
            
            SplashScreen splash1;
            SplashScreen splash2;
            try {
                splash1 = new SplashScreen(this.display, menu, ImageLoader.loadImage(26), GameUi.frameDelay, GameUi.borderColor, false);
                // splash2 shows first and ignores keys, then hands over to splash1, which any key
                // skips, and splash1 hands over to the menu.
                splash2 = new SplashScreen(this.display, splash1, ImageLoader.loadImage(0), GameUi.scoreDelay, GameUi.highlightColor, true);
                this.display.setCurrent(splash2);
            }
            catch (Exception e) {
                GameUi.showError(display, "Failed to find the image files. ", e);
            }
            
            GameUi.loadFonts();
            GameUi.mapKeys(menu);
        }
        else {
            this.showMenu();
        }
    }

    public final Display getDisplay() {
        return display;
    }
    
    public final void showMenu() {
        menu.returnToMenu();
        display.setCurrent(menu);
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditional) {
	notifyDestroyed();
    }

    public final HighScoreTable2 getMenu() {
        return menu;
    }
}
