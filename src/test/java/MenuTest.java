/*
 * Drives the main menu of six entries (0 to 5) and its settings, help and about pages in the
 * running MIDlet. Private fields are read by reflection. Here state is 2 on the menu, 3 on about,
 * 4 on help and 6 on settings, and settingsRow and scrolledLines track the position within a page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** The main menu, its settings, help and about pages, in the running MIDlet. */
public class MenuTest {
    private HighScoreTable2 menu;

    @Before
    public void onTheMenu() {
        menu = Phone.menu();
    }

    private int field(String name) {
        return (Integer) Phone.get(menu, name);
    }

    private int code(int gameAction) {
        return menu.getKeyCode(gameAction);
    }

    @Test
    public void theSelectionWrapsAtBothEndsOnArrowsAndKeypad() {
        assertEquals(0, field("selectedItem"));
        // From entry 0, '2' wraps to 5 and '8' wraps back to 0. UP and DOWN do the same, and three
        // '8's then reach entry 3.
        Phone.press('2');
        assertEquals(5, field("selectedItem"));
        Phone.press('8');
        assertEquals(0, field("selectedItem"));
        Phone.press(code(Canvas.UP));
        assertEquals(5, field("selectedItem"));
        Phone.press(code(Canvas.DOWN));
        Phone.press('8', 3);
        assertEquals(3, field("selectedItem"));
        Phone.press('5');
        assertEquals("help opens", 4, field("state"));
        Phone.press('#');
        // The menu keeps entry 3 after help, so three '2's return to 0.
        Phone.press('2', 3);
        assertEquals(0, field("selectedItem"));
    }

    @Test
    public void settingsWrapPersistAndAct() {
        // Entry 2 opens settings, whose three rows also wrap.
        Phone.press('8', 2);
        Phone.press(code(Canvas.FIRE));
        assertEquals(6, field("state"));
        Phone.press('2');
        assertEquals(2, field("settingsRow"));
        Phone.press('8');
        assertEquals(0, field("settingsRow"));
        Phone.press(code(Canvas.UP));
        Phone.press(code(Canvas.DOWN));
        assertEquals(0, field("settingsRow"));

        SettingsStore settings = menu.getSettings();
        int[] keys = {'4', '6', code(Canvas.FIRE), code(Canvas.RIGHT), code(Canvas.LEFT), '5'};
        // Difficulty starts at 0. '4' wraps it to 2, '6' to 0, and FIRE, RIGHT, LEFT and '5' then
        // give 1, 2, 1, 2. FIRE and '5' step up like right.
        int[] difficulty = {2, 0, 1, 2, 1, 2};
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
            assertEquals(difficulty[i], settings.getDifficulty());
        }
        Phone.press('8');
        Phone.press('5');
        Phone.press('8');
        // Row 1 (sound) is toggled off by '5', and row 2 (vibration) by '4'.
        Phone.press('4');
        assertEquals(0, settings.getSound());
        assertEquals(0, settings.getVibration());
        Phone.press('*');
        assertEquals(2, field("state"));
        assertEquals("the page opens on its first row next time", 0, field("settingsRow"));

        // A separate store object reads the saved record, showing each change was written at once.
        SettingsStore stored = new SettingsStore("settings");
        stored.load();
        assertEquals(2, stored.getDifficulty());
        assertEquals(0, stored.getSound());
        assertEquals(0, stored.getVibration());

        // Two '2's go from entry 2 to entry 0, New game.
        Phone.press('2', 2);
        Phone.press('5');
        GameCanvas game = (GameCanvas) Phone.waitFor(GameCanvas.class, 3000);
        assertEquals("a new game starts at the chosen difficulty", 2, Phone.get(game, "speedLevel"));
        Phone.sleep(500);
        assertNotEquals("no tune with the sound off", Player.STARTED,
            ((Player) Phone.get(Phone.get(game, "soundPlayer"), "player")).getState());
        // Pauses the game to return to the menu.
        Phone.press('*');
    }

    @Test
    public void helpScrollsWithinItsTextAboutFitsAndBothReopenAtTheStart() {
        // Every key expected to return from help to the menu.
        int[] back = {code(Canvas.FIRE), '5', GameUi.softLeftKey, GameUi.softRightKey, '*', '#'};
        Phone.press('8', 3);
        for (int key : back) {
            Phone.press('5');
            assertEquals(4, field("state"));
            assertEquals(0, field("scrolledLines"));
            assertTrue((Boolean) Phone.get(menu, "textOverflow"));
            Phone.press('8');
            assertEquals("never above the start", 0, field("scrolledLines"));
            Phone.press(code(Canvas.DOWN));
            Phone.press('2');
            assertEquals(2, field("scrolledLines"));
            Phone.press(code(Canvas.UP));
            assertEquals(1, field("scrolledLines"));
            Phone.press(key);
            assertEquals(2, field("state"));
        }
        Phone.press('5');
        // Presses '2' until the last line is shown, with a cap of 40 presses.
        for (int i = 0; i < 40 && (Boolean) Phone.get(menu, "textOverflow"); i++) {
            Phone.press('2');
        }
        int end = field("scrolledLines");
        Phone.press('2');
        assertEquals("the last line stops the scrolling", end, field("scrolledLines"));
        Phone.press('#');

        // Entry 4 is about, which fits on the screen, so '2' does not scroll it.
        Phone.press('8');
        Phone.press('5');
        assertEquals("about", 3, field("state"));
        assertFalse((Boolean) Phone.get(menu, "textOverflow"));
        Phone.press('2');
        assertEquals(0, field("scrolledLines"));
        Phone.press('#');
        // Four '2's go from entry 4 back to entry 0.
        Phone.press('2', 4);
    }
}
