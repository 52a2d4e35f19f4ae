/**
 * Models a falling piece as a pivot cell (x, y), a rotation step and four block offsets, and tests
 * every move against the Board before applying it. setFigure loads the offsets, rotation count and
 * display id for figure numbers 1 to 7. rotatedDx and rotatedDy turn an offset by quarter turns,
 * fits checks the four resulting cells, and each move method changes the position or rotation only
 * when fits accepts the new one. blockX and blockY give callers the board cell of each block at
 * the current rotation.
 */
public final class Piece {
   /**
    * Uses its own numbering, which differs from the figure argument; for example figure 2 gets id
    * 3.
    */
   private int figureId = 1;
   private int x;
   private int y;
   private int rotation;
   /**
    * Number of distinct rotation steps before rotate wraps back to 0.
    */
   private int rotationCount = 4;
   /**
    * Block offsets from the pivot at rotation 0; y grows downward, the same direction as
    * dropToBottom moves.
    */
   private int[] offsetX = new int[4];
   private int[] offsetY = new int[4];
   private Board board;

   public Piece(int figure, Board board) {
      this.board = board;
      this.setFigure(figure);
   }

   private void setFigure(int figure) {
      // Every new figure spawns at column 5, row 0, with rotation 0.
      this.x = 5;
      this.y = 0;
      this.rotation = 0;
      switch(figure) {
      case 1:
         // The offsets form a 2x2 block, and with a count of 1 rotate always computes rotation 0.
         this.rotationCount = 1;
         this.figureId = 1;
         this.offsetX[0] = -1;
         this.offsetY[0] = 0;
         this.offsetX[1] = 0;
         this.offsetY[1] = 0;
         this.offsetX[2] = -1;
         this.offsetY[2] = 1;
         this.offsetX[3] = 0;
         this.offsetY[3] = 1;
         break;
      case 2:
         // With a count of 2 the rotation alternates between steps 0 and 1 only.
         this.rotationCount = 2;
         this.figureId = 3;
         this.offsetX[0] = -2;
         this.offsetY[0] = 0;
         this.offsetX[1] = -1;
         this.offsetY[1] = 0;
         this.offsetX[2] = 0;
         this.offsetY[2] = 0;
         this.offsetX[3] = 1;
         this.offsetY[3] = 0;
         break;
      case 3:
         this.rotationCount = 2;
         this.figureId = 4;
         this.offsetX[0] = 0;
         this.offsetY[0] = 0;
         this.offsetX[1] = 1;
         this.offsetY[1] = 0;
         this.offsetX[2] = -1;
         this.offsetY[2] = 1;
         this.offsetX[3] = 0;
         this.offsetY[3] = 1;
         break;
      case 4:
         this.rotationCount = 2;
         this.figureId = 6;
         this.offsetX[0] = -1;
         this.offsetY[0] = 0;
         this.offsetX[1] = 0;
         this.offsetY[1] = 0;
         this.offsetX[2] = 0;
         this.offsetY[2] = 1;
         this.offsetX[3] = 1;
         this.offsetY[3] = 1;
         break;
      case 5:
         this.rotationCount = 4;
         this.figureId = 7;
         this.offsetX[0] = -1;
         this.offsetY[0] = 0;
         this.offsetX[1] = 0;
         this.offsetY[1] = 0;
         this.offsetX[2] = 1;
         this.offsetY[2] = 0;
         this.offsetX[3] = 1;
         this.offsetY[3] = 1;
         break;
      case 6:
         this.rotationCount = 4;
         this.figureId = 2;
         this.offsetX[0] = -1;
         this.offsetY[0] = 0;
         this.offsetX[1] = 0;
         this.offsetY[1] = 0;
         this.offsetX[2] = 1;
         this.offsetY[2] = 0;
         this.offsetX[3] = -1;
         this.offsetY[3] = 1;
         break;
      case 7:
         this.rotationCount = 4;
         this.figureId = 5;
         this.offsetX[0] = -1;
         this.offsetY[0] = 0;
         this.offsetX[1] = 0;
         this.offsetY[1] = 0;
         this.offsetX[2] = 1;
         this.offsetY[2] = 0;
         this.offsetX[3] = 0;
         this.offsetY[3] = 1;
         break;
      default:
         // Only figure numbers 1 to 7 are accepted.
         throw new IllegalArgumentException("No figure constant: " + figure);
      }

   }

   public final void moveLeft() {
      // A blocked move leaves the piece where it is.
      if (this.fits(this.x - 1, this.y, this.rotation)) {
         --this.x;
      }

   }

   public final void moveRight() {
      if (this.fits(this.x + 1, this.y, this.rotation)) {
         ++this.x;
      }

   }

   public final void moveBy(int rows) {
      // Only the target row is tested; the rows in between are not checked.
      if (this.fits(this.x, this.y + rows, this.rotation)) {
         this.y += rows;
      }

   }

   public final void dropToBottom() {
      int targetY = this.y;

      // Steps one row at a time, so the piece stops above the first blocked row.
      while(this.fits(this.x, targetY + 1, this.rotation)) {
         ++targetY;
      }

      if (targetY != this.y) {
         this.y = targetY;
      }
   }

   public final boolean isLanded() {
      // The exact opposite of canMoveDown.
      return !this.fits(this.x, this.y + 1, this.rotation);
   }

   public final void rotate() {
      // Wraps by rotationCount; a two-step piece at rotation 1 goes to (1 + 1) % 2 = 0, and the
      // turn is skipped if it would collide.
      int nextRotation = (this.rotation + 1) % this.rotationCount;
      if (this.fits(this.x, this.y, nextRotation)) {
         this.rotation = nextRotation;
      }

   }

   // blocks above the top edge (negative row) never collide
   private boolean fits(int pieceX, int pieceY, int pieceRotation) {
      for(int block = 0; block < 4; ++block) {
         int cellX = pieceX + this.rotatedDx(block, pieceRotation);
         int cellY = pieceY + this.rotatedDy(block, pieceRotation);
         // Board.isFree is false outside the grid, so side walls and the floor block a move, while
         // rows above the top are skipped.
         if (cellY >= 0 && !this.board.isFree(cellX, cellY)) {
            return false;
         }
      }

      return true;
   }

   public final boolean fits() {
      // Checks the current position without moving the piece.
      return this.fits(this.x, this.y, this.rotation);
   }

   public final boolean canMoveDown() {
      return this.fits(this.x, this.y + 1, this.rotation);
   }

   private int rotatedDx(int block, int pieceRotation) {
      // A quarter turn maps (dx, dy) to (-dy, dx); offset (1, 1) becomes (-1, 1) at step 1, (-1,
      // -1) at step 2 and (1, -1) at step 3.
      switch(pieceRotation % 4) {
      case 0:
         return this.offsetX[block];
      case 1:
         return -this.offsetY[block];
      case 2:
         return -this.offsetX[block];
      case 3:
         return this.offsetY[block];
      default:
         return 0;
      }
   }

   private int rotatedDy(int block, int pieceRotation) {
      switch(pieceRotation % 4) {
      case 0:
         return this.offsetY[block];
      case 1:
         return this.offsetX[block];
      case 2:
         return -this.offsetY[block];
      case 3:
         return -this.offsetX[block];
      default:
         return 0;
      }
   }

   public final int getFigureId() {
      return this.figureId;
   }

   /**
    * Board column and row of block 0 to 3 at the current rotation.
    */
   public final int blockX(int block) {
      return this.x + this.rotatedDx(block, this.rotation);
   }

   public final int blockY(int block) {
      return this.y + this.rotatedDy(block, this.rotation);
   }
}
