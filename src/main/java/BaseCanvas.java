import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class for all canvas-derived classes. Base functionality is:
 * <ul>
 *  <li>Black background</li>
 *  <li>Frame around the canvas in case the actual display size is larger than
 *      the internal canvas size</li>
 *  <li>Holding a back image that will be used to draw the background with</li>
 *  <li>Holding a reference to the display to be able to go back to
 *      {@link Display#setCurrent(javax.microedition.lcdui.Displayable)}</li>
 * </ul>
 */
public abstract class BaseCanvas extends Canvas {
  /** Branding image for all screens. */
  protected static Image backgroundImage = null;

  /** A reference to the underlying display. */
  protected Display display;

  /**
   * The background image is static and loaded once for all canvases. On failure it stays null, and
   * paintBackground will throw when it reads its height.
   */
  public BaseCanvas(Display display) {
    /* Load background image */
    if (backgroundImage == null) {
      try {
        backgroundImage = ImageLoader.loadImage(3);
      } catch (Exception e) {
        GameUi.showError(display,
            "Failed to load the background image or back icon. ", e);
      }
    }
    this.display = display;
    // Switch to full screen mode
    DisplayUtil.setFullScreen(this, true);
  }

  /**
   * Paint background image and return the actual height of image and text.
   * If the actual canvas is larger than the internal max size, then
   * the screen is also rendered a frame that surrounds the canvas.
   * @param g the graphics
   * @return the height up to which the background is filled
   */
  protected final int paintBackground(Graphics g) {
    // The frame and centering apply only when the real canvas is larger than the limited game area
    // set by setScreenSize.
    int lastLine = 0;
    /* Reset the clip to this canvas size */
    g.setColor(0x00000000);
    // Fill the entire screen with black
    g.setClip(0, 0, this.getWidth(), this.getHeight());
    g.fillRect(0, 0, this.getWidth(), this.getHeight());
    // Draw a rectangle around the actual size of this game
    if (this.getWidth() > GameUi.screenWidth
        || this.getHeight() > GameUi.screenHeight) {
      // Recenter horizontal
      if (g.getTranslateX()
          != (this.getWidth() - GameUi.screenWidth) / 2) {
        // translate adds to the current offset, so it is applied only when the current offset
        // differs; an offset that is neither 0 nor the target would be added on top.
        g.translate((this.getWidth() - GameUi.screenWidth) / 2, 0);
      }
      // Recenter vertical
      if (g.getTranslateY()
          != (this.getHeight() - GameUi.screenHeight) / 2) {
        g.translate(0, (this.getHeight() - GameUi.screenHeight) / 2);
      }
      // Draw the rectangle showing the canvas
      g.setColor(0x00FFFFFF);
      // Drawn at -1 so the frame sits just outside the game area.
      g.drawRect(-1, -1, GameUi.screenWidth + 1,
          GameUi.screenHeight + 1);
    }
    // All later drawing is clipped to the game area in translated coordinates.
    g.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
    g.setColor(GameUi.backgroundColor);
    g.fillRect(0, 0, GameUi.screenWidth, GameUi.screenHeight);
    // Draw the clipped image centered
    g.drawImage(backgroundImage, GameUi.screenWidth / 2, 0,
        Graphics.TOP | Graphics.HCENTER);
    // Set the text position under the draw background image
    lastLine = 0;
    // The returned y is the image height plus 8 pixels of gap; e.g. a 40-pixel image gives 48.
    lastLine += backgroundImage.getHeight();
    lastLine += 8;
    return lastLine;
  }
}
