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
    private boolean firstStart = true;
    private HighScoreTable2 menu;
    
    protected void startApp() {
	System.out.println("In startApp");
        
        if (firstStart) {
            firstStart = false;

            display = Display.getDisplay(this);
            
            StringTable.loadStrings();
            
            menu = new HighScoreTable2(this);
            GameUi.setScreenSize(menu);
            
            SplashScreen secondSplash;
            SplashScreen firstSplash;
            try {
                secondSplash = new SplashScreen(this.display, menu, ImageLoader.loadImage(26), GameUi.secondSplashDelay, GameUi.secondSplashColor, false);
                // The first splash ignores keys, then hands over to the second, which any key
                // skips, and the second hands over to the menu.
                firstSplash = new SplashScreen(this.display, secondSplash, ImageLoader.loadImage(0), GameUi.firstSplashDelay, GameUi.firstSplashColor, true);
                this.display.setCurrent(firstSplash);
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
