/**
 * Grid stored as cells[row][column], with GameUi.boardRows rows and GameUi.boardColumns columns; 0
 * marks an empty cell.
 */
public final class Board {
   /**
    * Indexed row first and column second, while every public method takes the column before the
    * row.
    */
   private int[][] cells = null;

   public Board() {
      this.cells = new int[GameUi.boardRows][GameUi.boardColumns];

      for(int row = 0; row < GameUi.boardRows; ++row) {
         for(int column = 0; column < GameUi.boardColumns; ++column) {
            this.cells[row][column] = 0;
         }
      }

   }

   /**
    * Any coordinate outside the grid returns false, so it counts as occupied rather than free.
    */
   public final boolean isFree(int column, int row) {
      if (column >= 0 && column < GameUi.boardColumns && row >= 0 && row < GameUi.boardRows) {
         return this.cells[row][column] == 0;
      } else {
         return false;
      }
   }

   /**
    * A row index outside the grid skips the loop and returns true.
    */
   public final boolean isRowFull(int row) {
      if (row >= 0 && row < GameUi.boardRows) {
         for(int column = 0; column < GameUi.boardColumns; ++column) {
            if (this.cells[row][column] == 0) {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Only counts; unlike clearFullRows, it leaves the board unchanged.
    */
   public final int countFullRows() {
      int fullRows = 0;

      for(int row = GameUi.boardRows - 1; row >= 0; --row) {
         if (this.isRowFull(row)) {
            ++fullRows;
         }
      }

      return fullRows;
   }

   public final int getCell(int column, int row) {
      // Reads outside the grid return 0, the same value as an empty cell.
      return column >= 0 && column < GameUi.boardColumns && row >= 0 && row < GameUi.boardRows ? this.cells[row][column] : 0;
   }

   public final void setCell(int column, int row, int value) {
      // Writes outside the grid are ignored without any error.
      if (column >= 0 && column < GameUi.boardColumns && row >= 0 && row < GameUi.boardRows) {
         this.cells[row][column] = value;
      }

   }

   public final boolean clearFullRows() {
      // Set once any row is removed, so the result is true if at least one full row was cleared
      // during the bottom-to-top scan.
      boolean cleared = false;

      for(int row = GameUi.boardRows - 1; row >= 0; --row) {
         if (this.isRowFull(row)) {
            this.removeRow(row);
            cleared = true;
            // check the same row again after the rows above moved down
            ++row;
         }
      }

      return cleared;
   }

   /**
    * Copies each row from the one above it, working upward from the removed row to row 1, and then
    * empties row 0; removing row 5 moves rows 0 to 4 down into rows 1 to 5.
    */
   private void removeRow(int row) {
      if (row >= 0 && row < GameUi.boardRows) {
         for(int target = row; target > 0; --target) {
            for(int column = 0; column < GameUi.boardColumns; ++column) {
               this.cells[target][column] = this.cells[target - 1][column];
            }
         }

         for(int column = 0; column < GameUi.boardColumns; ++column) {
            this.cells[0][column] = 0;
         }

      }
   }
}
