/*
 * Base for drawable items that have a position, a non-negative size and a visible flag;
 * PreviewPiece checks that flag before calling paint.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
   int x;
   int y;
   int width;
   int height;
   boolean visible = true;

   Sprite(int width, int height) {
      // Goes through the setters, so a negative size throws IllegalArgumentException during
      // construction.
      this.setWidth(width);
      this.setHeight(height);
   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public abstract void paint(Graphics graphics);

   final void setWidth(int width) {
      if (width < 0) {
         throw new IllegalArgumentException();
      } else {
         this.width = width;
      }
   }

   final void setHeight(int height) {
      if (height < 0) {
         throw new IllegalArgumentException();
      } else {
         this.height = height;
      }
   }
}
