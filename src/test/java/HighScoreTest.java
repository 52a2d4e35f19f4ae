/*
 * Drives name entry and the high-score table in the running MIDlet. The table lives in the
 * emulator's memory store for the whole JVM, so each test first adds five entries above everything
 * added before. scoreScreen then shows a ScoreScreen as a finished game would, and the tests
 * follow its key handling into the stored table.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Name entry after a game and the high-score table, in the running MIDlet. */
public class HighScoreTest {
    private HighScoreTable2 menu;
    private HighScoreTable table;
    /** Each test's table lies above all that the tests before it added. */
    private static int base;

    @Before
    public void tableOfFive() {
        menu = Phone.menu();
        table = HighScoreTable2.getHighScoreStore();
        // The first test's entries are 10500, 10400, 10300, 10200 and 10100, which push every
        // older entry out of the five places.
        base += 10000;
        String[] names = {"E", "D", "C", "B", "A"};
        for (int i = 0; i < 5; i++) {
            table.addScore(base + 500 - i * 100, names[i]);
        }
    }

    /** Shows the score screen as the game does at its end. */
    private ScoreScreen scoreScreen(int points) {
        Score score = new Score();
        score.setValue(points);
        ScoreScreen screen = new ScoreScreen(Phone.midlet, Phone.midlet.getDisplay(), score);
        Phone.midlet.getDisplay().setCurrent(screen);
        assertTrue(Phone.waitFor(ScoreScreen.class, 1000) instanceof ScoreScreen);
        return screen;
    }

    private String name(ScoreScreen screen) {
        return (String) Phone.get(screen, "name");
    }

    /** White text pixels on the line below the name, where the warning and the entry labels show. */
    private static int warningPixels() {
        int[] screen = Phone.screen();
        int count = 0;
        // Rows 103 to 110 of the 176-wide screen. Only pure white counts, so the background and
        // other colours give 0.
        for (int i = 103 * 176; i < 111 * 176; i++) {
            count += (screen[i] & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theCursorWrapsAndPicksDeletesAndCapsTheName() {
        ScoreScreen screen = scoreScreen(base + 350);
        int left = screen.getKeyCode(Canvas.LEFT);
        int right = screen.getKeyCode(Canvas.RIGHT);
        int fire = screen.getKeyCode(Canvas.FIRE);
        Phone.press(right);
        Phone.press(fire);
        assertEquals("b", name(screen));
        Phone.press('4', 4);
        Phone.press('5');
        assertEquals("left of < is 9", "b9", name(screen));
        Phone.press('6');
        Phone.press(fire);
        assertEquals("right of 9 is <, which deletes", "b", name(screen));
        Phone.press(fire, 2);
        assertEquals("", name(screen));
        Phone.press(right, 2);
        Phone.press('5', 7);
        // Two rights from '<' reach 'a', and seven presses fill the seven letters allowed.
        assertEquals("aaaaaaa", name(screen));
        assertEquals(0, warningPixels());
        Phone.press('5');
        assertEquals("aaaaaaa", name(screen));
        assertTrue("the eighth letter is refused with a warning", Phone.until(1000, () -> warningPixels() > 0));

        Phone.press(left);
        Phone.press(fire);
        assertTrue("^ saves", Phone.waitFor(HighScoreTable2.class, 2000) instanceof HighScoreTable2);
        // The name is stored in capitals. base+350 ranks third, and base+100 drops out.
        assertArrayEquals(new String[] {"E", "D", "AAAAAAA", "C", "B"}, table.getNames());
        assertArrayEquals(new int[] {base + 500, base + 400, base + 350, base + 300, base + 200}, table.getScores());
    }

    @Test
    public void aSoftKeyStarOrHashSavesTheTypedOrDefaultName() {
        // Each key is pressed without typing a name, so each one should save the default name.
        int[] keys = {GameUi.softLeftKey, GameUi.softRightKey, '*', '#'};
        for (int key : keys) {
            ScoreScreen screen = scoreScreen(base + 600);
            Phone.press(key);
            assertTrue(Phone.waitFor(HighScoreTable2.class, 2000) instanceof HighScoreTable2);
            assertEquals("PLAYER", table.getNames()[0]);
            assertEquals(base + 600, table.getScores()[0]);
        }
        // Four saves of base+600 fill places 0 to 3, leaving base+500 last.
        assertEquals("the last entry dropped off", base + 600, table.getScores()[3]);
        assertEquals(base + 500, table.getScores()[4]);
    }

    @Test
    public void highScoresListsTheTableUntilAKeyGoesBack() {
        int[] keys = {menu.getKeyCode(Canvas.FIRE), '5', GameUi.softLeftKey, GameUi.softRightKey, '*', '#'};
        // DOWN selects the second entry, the high-score table, which FIRE opens as state 5. '2'
        // does not leave it, and each key in the list returns to the menu (state 2).
        Phone.press(menu.getKeyCode(Canvas.DOWN));
        for (int key : keys) {
            Phone.press(menu.getKeyCode(Canvas.FIRE));
            assertEquals(5, Phone.get(menu, "state"));
            Phone.press('2');
            assertEquals(5, Phone.get(menu, "state"));
            Phone.press(key);
            assertEquals(2, Phone.get(menu, "state"));
        }
        // Puts the menu selection back on the first entry.
        Phone.press(menu.getKeyCode(Canvas.UP));
    }

    @Test
    public void addScorePlacesTiesAboveDropsTheLastAndWritesTheStore() {
        assertTrue(table.qualifies(base + 100));
        // A score equal to the last entry qualifies, but one point less does not, and adding that
        // lower score changes nothing.
        assertFalse(table.qualifies(base + 99));
        table.addScore(base + 99, "low");
        assertArrayEquals(new int[] {base + 500, base + 400, base + 300, base + 200, base + 100}, table.getScores());

        table.addScore(base + 300, "tie");
        // The new score ranks above the existing base+300 it ties with, and base+100 drops out.
        assertArrayEquals(new String[] {"E", "D", "TIE", "C", "B"}, table.getNames());
        assertArrayEquals(new int[] {base + 500, base + 400, base + 300, base + 300, base + 200}, table.getScores());

        // A new table read from the "highScore" store shows that addScore wrote its changes
        // through.
        HighScoreTable reread = new HighScoreTable("highScore");
        assertArrayEquals(table.getNames(), reread.getNames());
        assertArrayEquals(table.getScores(), reread.getScores());
    }
}
