/*
 * Choosing the menu's last entry should show a picture, keep it up until the exit delay has
 * passed, and then end the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitShowsItsPictureThenEndsTheMidlet() throws Exception {
        Phone.menu();
        // From the first entry, '2' wraps to entry 5, the last, and '5' picks it.
        Phone.press('2');
        Phone.press('5');
        assertTrue(Phone.waitFor(GameScreen.class, 1000) instanceof GameScreen);
        assertEquals(Phone.centreColour(11), Phone.pixel(88, 10, Phone.centreColour(11)));
        // One second before the delay ends, the picture must still be up.
        Phone.sleep(GameUi.exitScreenDelay - 1000);
        assertTrue(Phone.current() instanceof GameScreen);
        assertTrue("the MIDlet ended", Phone.until(3000, () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet));
    }
}
