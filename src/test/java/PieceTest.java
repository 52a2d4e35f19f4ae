/*
 * Tests a Piece on a fresh 17-row Board: walls and the floor stop it, a turn into a filled cell is
 * refused, a drop lands on the highest block below, and a blocked spawn does not fit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** A piece's moves on the field: pieces spawn with their pivot at column 5, row 0. */
public class PieceTest {
    private Board board;

    @Before
    public void field() {
        // Set before each new Board so every test starts from the same row count, which the floor
        // assertion also reads.
        GameUi.boardRows = 17;
        board = new Board();
    }

    /**
     * Returns the largest blockY of the four blocks, the piece's bottom row; starting at -1 lets
     * any row from 0 win.
     */
    private static int lowest(Piece piece) {
        int row = -1;
        for (int i = 0; i < 4; i++) {
            row = Math.max(row, piece.blockY(i));
        }
        return row;
    }

    @Test
    public void wallsAndTheFloorStopThePiece() {
        Piece square = new Piece(1, board);
        for (int i = 0; i < 10; i++) {
            square.moveLeft();
        }
        assertEquals(0, square.blockX(0));
        for (int i = 0; i < 10; i++) {
            square.moveRight();
        }
        assertEquals(GameUi.boardColumns - 1, square.blockX(1));
        for (int i = 0; i < 20; i++) {
            square.moveBy(1);
        }
        assertEquals(GameUi.boardRows - 1, lowest(square));
        assertTrue(square.isLanded());
    }

    @Test
    public void aTurnIntoABlockIsRefused() {
        Piece t = new Piece(7, board);
        t.moveBy(2);
        // a quarter turn puts a block below the pivot, at column 5, row 3
        board.setCell(5, 3, 1);
        // The turn is refused, so block 0 keeps its place: column 4, row 2, two rows below where
        // it spawned.
        t.rotate();
        assertEquals(4, t.blockX(0));
        assertEquals(2, t.blockY(0));
        board.setCell(5, 3, 0);
        t.rotate();
        assertEquals(5, t.blockX(0));
        assertEquals(1, t.blockY(0));
    }

    @Test
    public void aDropStopsOnTheHighestBlockBelow() {
        board.setCell(5, 10, 1);
        Piece square = new Piece(1, board);
        square.dropToBottom();
        // The filled cell at row 10 stops the fall, so the square's bottom rests one row above, at
        // 9.
        assertEquals(9, lowest(square));
        assertTrue(square.isLanded());
    }

    @Test
    public void aNewPieceFitsOnlyWhereItSpawnsFree() {
        assertTrue(new Piece(1, board).fits());
        board.setCell(5, 0, 1);
        assertFalse(new Piece(1, board).fits());
    }
}
