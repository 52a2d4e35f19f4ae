/*
 * Checks the Board's full-row counting and clearing and its handling of cells outside the grid.
 * Each test gets a fresh Board, built only after the row count has been set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The play field's rules, on a field of 10 columns and 17 rows as the 176x220 screen has. */
public class BoardTest {
    private Board board;

    @Before
    public void field() {
        // The row count is set before the Board is built, because the tests rely on rows 0 to 16.
        GameUi.boardRows = 17;
        board = new Board();
    }

    private void fillRow(int row, int value) {
        for (int col = 0; col < GameUi.boardColumns; col++) {
            board.setCell(col, row, value);
        }
    }

    @Test
    public void fullRowsAreCountedAndClearedWithTheRowsAboveMovingDown() {
        // Rows 16, 15 and 13 are full. Row 14 keeps one block at column 3 and row 12 one at column
        // 7, so clearing should drop row 14 by two rows to 16 and row 12 by three rows to 15.
        fillRow(16, 1);
        fillRow(15, 2);
        board.setCell(3, 14, 4);
        fillRow(13, 5);
        board.setCell(7, 12, 6);
        assertEquals(3, board.countFullRows());
        assertFalse(board.isRowFull(14));

        assertTrue(board.clearFullRows());
        assertEquals(4, board.getCell(3, 16));
        assertEquals(6, board.getCell(7, 15));
        assertEquals(0, board.countFullRows());
        for (int row = 0; row < 15; row++) {
            for (int col = 0; col < GameUi.boardColumns; col++) {
                assertEquals(0, board.getCell(col, row));
            }
        }
        // A second call finds no full row and reports false.
        assertFalse(board.clearFullRows());
    }

    @Test
    public void outsideTheGridReadsEmptyIsNotFreeAndIgnoresWrites() {
        // Each pair is one step past an edge. The test expects writes there to be dropped and the
        // cell to read 0 yet count as not free, so pieces cannot leave the field.
        int[][] outside = {{-1, 0}, {GameUi.boardColumns, 0}, {0, -1}, {0, GameUi.boardRows}};
        for (int[] cell : outside) {
            board.setCell(cell[0], cell[1], 3);
            assertEquals(0, board.getCell(cell[0], cell[1]));
            assertFalse(board.isFree(cell[0], cell[1]));
        }
        assertTrue(board.isFree(0, 0));
        board.setCell(0, 0, 3);
        assertFalse(board.isFree(0, 0));
    }
}
