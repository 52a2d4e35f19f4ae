/*
 * Keeps an ordered, growable array of Sprite objects and paints the visible ones through a
 * translated and clipped Graphics. add first removes every earlier copy of the sprite and then
 * appends it, so each sprite appears once and adding it again moves it to the end. The view is
 * fixed at origin (0, 0) with maximal size, so paint mainly shifts drawing to (x, y).
 */
import javax.microedition.lcdui.Graphics;

public final class PreviewPiece {
   private int count;
   /**
    * Starts with room for 4 and grows by 4 whenever it is full.
    */
   private Sprite[] sprites = new Sprite[4];
   private int viewX;
   private int viewY;
   private int viewWidth;
   private int viewHeight;

   public PreviewPiece() {
      this.setView(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
   }

   public final void add(Sprite sprite) {
      this.removeSprite(sprite);
      this.insert(sprite, this.count);
   }

   public final void remove(Sprite sprite) {
      this.removeSprite(sprite);
   }

   public final void paint(Graphics graphics, int x, int y) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      // Maps the view origin onto (x, y); the translation and the saved clip are both restored
      // after drawing.
      graphics.translate(x - this.viewX, y - this.viewY);
      graphics.clipRect(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
      int index = this.count;

      // Paints from the last sprite to the first, so the earliest added sprite ends up drawn on
      // top.
      while(--index >= 0) {
         Sprite sprite = this.sprites[index];
         if (sprite.visible) {
            sprite.paint(graphics);
         }
      }

      graphics.translate(-x + this.viewX, -y + this.viewY);
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   private void setView(int x, int y, int width, int height) {
      if (width < 0 || height < 0) {
         throw new IllegalArgumentException();
      }

      this.viewX = x;
      this.viewY = y;
      this.viewWidth = width;
      this.viewHeight = height;
   }

   private void insert(Sprite sprite, int index) {
      if (this.count == this.sprites.length) {
         Sprite[] grown = new Sprite[this.count + 4];
         System.arraycopy(this.sprites, 0, grown, 0, this.count);
         System.arraycopy(this.sprites, index, grown, index + 1, this.count - index);
         this.sprites = grown;
      } else {
         System.arraycopy(this.sprites, index, this.sprites, index + 1, this.count - index);
      }

      this.sprites[index] = sprite;
      ++this.count;
   }

   private void removeSprite(Sprite sprite) {
      // Scanning backwards removes every match while the lower indexes stay valid after each
      // shift.
      if (sprite == null) {
         throw new NullPointerException();
      } else {
         int index = this.count;

         while(--index >= 0) {
            if (this.sprites[index] == sprite) {
               this.removeAt(index);
            }
         }
      }
   }

   private void removeAt(int index) {
      // Shifts the tail left by one and clears the freed last slot.
      System.arraycopy(this.sprites, index + 1, this.sprites, index, this.count - index - 1);
      this.sprites[--this.count] = null;
   }
}
