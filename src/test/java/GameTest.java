/*
 * Plays games in the running MIDlet: newGame picks the menu's first entry and keeps the GameCanvas
 * it finds. Tests read and overwrite the game's private fields to set up a position, then press
 * keys and watch fields or screen pixels. backToTheMenu runs after each test and leaves the game
 * so the next test starts from the menu with no game kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

/** Playing a game in the running MIDlet, from the menu's New game entry. */
public class GameTest {
    private GameCanvas game;

    private GameCanvas newGame() {
        HighScoreTable2 menu = Phone.menu();
        Phone.press(menu.getKeyCode(Canvas.FIRE));
        assertTrue(Phone.waitFor(GameCanvas.class, 3000) instanceof GameCanvas);
        return game = (GameCanvas) Phone.current();
    }

    @After
    public void backToTheMenu() {
        // While a game that has ended is still showing, this waits up to 20 seconds for its end
        // sequence to move on.
        Phone.until(20000, () -> !(Phone.current() instanceof GameCanvas) || !(Boolean) Phone.get(game, "gameOver"));
        if (Phone.current() instanceof GameCanvas) {
            // '*' pauses the game and shows the menu, as the pause test shows.
            Phone.press('*');
        }
        if (Phone.current() instanceof ScoreScreen) {
            // '#' saves the name on the score screen and returns to the menu.
            Phone.press('#');
        }
        // FIRE on the menu resumes a kept game (the pause test checks this). Clearing the field
        // makes the next newGame build a new one.
        Phone.menu().gameCanvas = null;
    }

    private Object field(String name) {
        return Phone.get(game, name);
    }

    private Piece piece() {
        return (Piece) field("currentPiece");
    }

    private Board board() {
        return (Board) field("board");
    }

    @Test
    public void aNewGameLowersThePieceOneRowEveryFourthFrame() throws Exception {
        newGame();
        final Piece piece = piece();
        int frame = (Integer) field("frameCount");
        int row = piece.blockY(0);
        Phone.sleep(1500);
        int frames = (Integer) field("frameCount") - frame;
        int rows = piece.blockY(0) - row;
        // The piece should fall about one row per four frames, give or take one. For example, 24
        // frames should give 6 rows, so anything from 5 to 7 passes.
        assertTrue(frames + " frames, " + rows + " rows", rows > 0 && Math.abs(rows - frames / 4) <= 1);

        Image blocks = ImageLoader.loadImage(6);
        final int tile = blocks.getHeight();
        int[] colour = new int[1];
        // The loaded picture is a strip of square tiles, one per figure id from 1, and the centre
        // of the piece's tile is sampled. With figure 3 and 11-pixel tiles, the sample is at x
        // 2*11+5 = 27, y 5.
        blocks.getRGB(colour, 0, 1, (piece.getFigureId() - 1) * tile + tile / 2, tile / 2, 1, 1);
        // The screen is 176 pixels wide, so this is the centre of block 0's cell on a field drawn
        // from the top-left corner.
        assertTrue("the piece is painted in its cells", Phone.until(2000, () ->
            (Phone.screen()[(piece.blockY(0) * tile + tile / 2) * 176 + piece.blockX(0) * tile + tile / 2] & 0xFFFFFF) == (colour[0] & 0xFFFFFF)));
    }

    @Test
    public void arrowsAndKeypadMoveTurnLowerAndDropThePiece() {
        newGame();
        // The same five moves twice, in the order left, right, turn, down, drop: once with the
        // game-action key codes and once with the keypad digits.
        int[][] keySets = {
            {game.getKeyCode(Canvas.LEFT), game.getKeyCode(Canvas.RIGHT), game.getKeyCode(Canvas.UP),
             game.getKeyCode(Canvas.DOWN), game.getKeyCode(Canvas.FIRE)},
            {'4', '6', '2', '8', '5'}};
        for (int[] keys : keySets) {
            // A new figure-7 piece gives both key sets the same start: block 1 at column 5, so one
            // step left is 4 and back is 5.
            final Piece piece = new Piece(7, board());
            Phone.set(game, "currentPiece", piece);
            Phone.press(keys[0]);
            assertTrue("left", Phone.until(1000, () -> piece.blockX(1) == 4));
            Phone.press(keys[1]);
            assertTrue("right", Phone.until(1000, () -> piece.blockX(1) == 5));
            Phone.press(keys[2]);
            assertTrue("turn", Phone.until(1000, () -> (Integer) Phone.get(piece, "rotation") == 1));
            int row = piece.blockY(1);
            // gravity lowers the piece at most two rows while four presses each lower it one
            Phone.press(keys[3], 4);
            assertTrue("down", Phone.until(400, () -> piece.blockY(1) >= row + 4));
            Phone.press(keys[4]);
            // FIRE or '5' drops the piece at once, within one second.
            assertTrue("drop", Phone.until(1000, () -> piece.isLanded()));
        }
    }

    @Test
    public void fullRowsClearScoreAndRaiseTheSpeedLevel() throws Exception {
        newGame();
        final Board board = board();
        int bottom = GameUi.boardRows - 1;
        // The two bottom rows are filled except columns 4 and 5, which the figure-1 piece is
        // expected to fill when dropped. The block at column 0 two rows up marks where the rows
        // above end up.
        for (int col = 0; col < GameUi.boardColumns; col++) {
            if (col != 4 && col != 5) {
                board.setCell(col, bottom, 1);
                board.setCell(col, bottom - 1, 2);
            }
        }
        board.setCell(0, bottom - 2, 3);
        // With 18 rows already counted, the two cleared rows are expected to raise the speed level
        // from 0 to 1.
        Phone.set(game, "levelRows", 18);
        Phone.set(game, "currentPiece", new Piece(1, board));
        Phone.press(game.getKeyCode(Canvas.FIRE));
        // Clearing should begin only once no falling blocks remain after the drop.
        assertTrue(Phone.until(4000, () -> ((java.util.Vector) field("fallingBlocks")).size() == 0 && (Boolean) field("clearing")));
        assertEquals("level-cleared message", Phone.centreColour(20), Phone.pixel(60, 102, Phone.centreColour(20)));
        // Two rows cleared at once score 400 here.
        assertEquals(400, ((Score) field("score")).getValue());
        assertEquals(1, field("speedLevel"));
        // The marker block sank two rows, onto the bottom row.
        assertEquals("the rows above moved down", 3, board.getCell(0, bottom));
        assertEquals(0, board.getCell(1, bottom) + board.getCell(0, bottom - 1) + board.getCell(0, bottom - 2));

        // one row more at the highest speed level: 100 points, and the level stays
        assertTrue(Phone.until(3000, () -> !(Boolean) field("clearing")));
        Phone.set(game, "speedLevel", 8);
        Phone.set(game, "levelRows", 19);
        // Column 0 of the bottom row already holds the marker moved down earlier, so filling
        // starts at column 1.
        for (int col = 1; col < GameUi.boardColumns; col++) {
            if (col != 4 && col != 5) {
                board.setCell(col, bottom, 1);
            }
        }
        Phone.set(game, "currentPiece", new Piece(1, board));
        Phone.press(game.getKeyCode(Canvas.FIRE));
        assertTrue(Phone.until(4000, () -> (Boolean) field("clearing")));
        // 400 from before plus 100 for the single row.
        assertEquals(500, ((Score) field("score")).getValue());
        assertEquals(8, field("speedLevel"));
    }

    @Test
    public void pauseStopsTheGameAndItsTuneAndContinueResumesIt() {
        newGame();
        // The tune is the Player held inside the game's sound player.
        final Player tune = (Player) Phone.get(field("soundPlayer"), "player");
        assertTrue(Phone.until(1000, () -> tune.getState() == Player.STARTED));
        Phone.press('*');
        HighScoreTable2 menu = (HighScoreTable2) Phone.waitFor(HighScoreTable2.class, 1000);
        assertTrue(game.isPaused());
        // Pausing stops the tune but leaves it prefetched, not closed, so it can start again.
        assertEquals(Player.PREFETCHED, tune.getState());
        final Piece piece = piece();
        final int row = piece.blockY(0);
        Phone.sleep(1000);
        // Gravity is stopped while paused, so the piece stays on its row for a second.
        assertEquals(row, piece.blockY(0));

        Phone.press(menu.getKeyCode(Canvas.FIRE));
        // FIRE on the menu returns to the same paused game, not a new one.
        assertSame(game, Phone.waitFor(GameCanvas.class, 1000));
        assertFalse(game.isPaused());
        assertTrue(Phone.until(2000, () -> piece.blockY(0) > row && tune.getState() == Player.STARTED));
    }

    @Test
    public void aSoftKeyFoundByItsNameOnAnotherPhonePausesTheGame() {
        newGame();
        // a phone that names its soft keys SOFT1 and SOFT2 and has no name for most codes
        GameUi.mapKeys(new Canvas() {
            protected void paint(Graphics g) {
            }

            public String getKeyName(int keyCode) {
                if (keyCode == -101 || keyCode == -100) {
                    return "SOFT" + (-99 - keyCode);
                }
                throw new IllegalArgumentException();
            }
        });
        try {
            Phone.press(-100);
            assertTrue(Phone.waitFor(HighScoreTable2.class, 1000) instanceof HighScoreTable2);
            assertTrue(game.isPaused());
        } finally {
            // Restores the mapping from the real canvas so later presses use the emulator's codes.
            GameUi.mapKeys(game);
        }
    }

    /** Fills the field below the top two rows, leaving one column open so that no row is full. */
    private void fillToTheTop() {
        Board board = board();
        for (int row = 2; row < GameUi.boardRows; row++) {
            for (int col = 1; col < GameUi.boardColumns; col++) {
                board.setCell(col, row, 1);
            }
        }
        // A fresh piece is put in play above the filled rows. The test expects the game to end
        // within 3 seconds once no piece fits.
        Phone.set(game, "currentPiece", new Piece(1, board));
    }

    @Test
    public void whenANewPieceHasNoRoomTheGameEndsOnTheScoreScreenOrTheMenu() throws Exception {
        newGame();
        final Player tune = (Player) Phone.get(field("soundPlayer"), "player");
        fillToTheTop();
        assertTrue(Phone.until(3000, () -> (Boolean) field("gameOver")));
        assertEquals("game-over title", Phone.centreColour(17), Phone.pixel(60, 102, Phone.centreColour(17)));
        // This game's score is expected to qualify for the table, so the score screen follows
        // within 12 seconds and the tune is closed.
        assertTrue("a score that makes the table", Phone.waitFor(ScoreScreen.class, 12000) instanceof ScoreScreen);
        assertEquals(Player.CLOSED, tune.getState());
        // Called directly so the name is saved and the kept game is dropped before the second game
        // starts.
        backToTheMenu();

        // With every entry at 100, a game ending with no row cleared is expected to fall below the
        // table and return straight to the menu.
        Arrays.fill(HighScoreTable2.getHighScoreStore().getScores(), 100);
        newGame();
        // as when the tune could not be loaded: the game still ends on the menu
        Phone.set(game, "soundPlayer", null);
        fillToTheTop();
        assertTrue(Phone.until(3000, () -> (Boolean) field("gameOver")));
        assertTrue("a score below the table", Phone.waitFor(HighScoreTable2.class, 12000) instanceof HighScoreTable2);
    }

    @Test
    public void inDemoModeTheGameEndsAfter25ClearedRows() throws Exception {
        newGame();
        // Demo mode is a static flag, so it is reset in finally to keep other tests in normal
        // play.
        DisplayUtil.demoMode = true;
        try {
            // 25 cleared rows is the demo's limit, so the game should end without another move.
            Phone.set(game, "rowsCleared", 25);
            assertTrue(Phone.until(3000, () -> (Boolean) field("gameOver")));
            assertEquals("demo-end title", Phone.centreColour(12), Phone.pixel(60, 102, Phone.centreColour(12)));
        } finally {
            DisplayUtil.demoMode = false;
        }
    }
}
