/*
 * Starts the app on a simulated phone and checks its launch order: a first splash that ignores key
 * 5, then a second splash within six seconds, then HighScoreTable2 once a key is pressed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsBothSplashesThenTheMenu() throws Exception {
        Phone.start();
        Displayable first = Phone.waitFor(SplashScreen.class, 2000);
        assertTrue(first instanceof SplashScreen);
        assertEquals(Phone.centreColour(0), Phone.pixel(88, 110, Phone.centreColour(0)));
        Phone.press(GameUi.key5);
        assertSame("the first splash ignores keys", first, Phone.current());

        Displayable second;
        long end = System.currentTimeMillis() + 6000;
        // Polls every 50 ms until the shown screen changes or six seconds pass; on timeout second
        // is still the first splash.
        while ((second = Phone.current()) == first && System.currentTimeMillis() < end) {
            Phone.sleep(50);
        }
        assertTrue(second instanceof SplashScreen);
        assertEquals(Phone.centreColour(26), Phone.pixel(88, 110, Phone.centreColour(26)));
        Phone.press(GameUi.key5);
        assertTrue("any key skips the second splash", Phone.waitFor(HighScoreTable2.class, 1000) instanceof HighScoreTable2);
    }
}
