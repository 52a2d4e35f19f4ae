import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameUi {
  /** Number of columns on the game board. */
  public static short boardColumns = 10;

  /** Number of rows on the game board; GameCanvas sets it from the screen height. */
  public static int boardRows = 0;

  /** Default color to use for backgrounds. */
  public static int backgroundColor = 0x004CAEDB;

  /** How long the exit screen shows, in milliseconds. */
  public static int exitScreenDelay = 5000;

  /** Background color of the exit screen. */
  public static int exitScreenColor = 0x004CAEDB;

  /** How long the second splash screen shows, in milliseconds. */
  public static int secondSplashDelay = 5000;

  /** Background color of the second splash screen. */
  public static int secondSplashColor = 0x004CAEDB;

  /** How long the first splash screen shows, in milliseconds. */
  public static int firstSplashDelay = 4500;

  /** Background color of the first splash screen. */
  public static int firstSplashColor = 0x00FFFFFF;

  /** Number of digits in a formatted score. */
  public static int scoreDigits = 7;

  /** How long the phone vibrates at game over, in milliseconds. */
  public static int vibrationTime = 1000;

  /** Maximum length of the names in the high score table. */
  public static int nameLength = 7;

  /** Number of scores to store in the high score table. */
  public static int scoreCount = 5;

  /** The width of each character in the regular font. */
  public static int[] charWidths = new int[] {
        6, 6, 5, 6, 5, 5, 5, 5, 4, 5,
        5, 4, 6, 5, 5, 5, 6, 6, 5, 4,
        5, 5, 6, 4, 5, 5, 5, 5, 5, 5,
        5, 5, 5, 5, 5, 5, 2, 2, 6, 6,
        0};


  /** The pixel spacing between two characters of the regular font. */
  public static int charSpacing = 6;

  /** The screen width. */
  public static int screenWidth = 0;

  /** The screen height. */
  public static int screenHeight = 0;

  /** Soft left key map. */
  public static int softLeftKey = 0;

  /** Soft right key map. */
  public static int softRightKey = 0;

  /** Key map. */
  public static int keyFire = 0;

  /** Key map. */
  public static int key0 = 0;

  /** Key map. */
  public static int key1 = 0;

  /** Key map. */
  public static int key2 = 0;

  /** Key map. */
  public static int key3 = 0;

  /** Key map. */
  public static int key4 = 0;

  /** Key map. */
  public static int key5 = 0;

  /** Key map. */
  public static int key6 = 0;

  /** Key map. */
  public static int key7 = 0;

  /** Key map. */
  public static int key8 = 0;

  /** Key map. */
  public static int key9 = 0;

  /** Key map. */
  public static int keyHash = 0;

  /** Key map. */
  public static int keyStar = 0;

  /** Key map. */
  public static int keyLeft = 0;

  /** Key map. */
  public static int keyRight = 0;

  /** Key map. */
  public static int keyUp = 0;

  /** Key map. */
  public static int keyDown = 0;

  /** Regular bitmap font. */
  private static BitmapFont regularFont;

  /** Small bitmap font. */
  private static BitmapFont smallFont;

  /** Large bitmap font. */
  private static BitmapFont largeFont;

  /**
   * Map key codes to the keys that are used by the application.
   * @param canvas the canvas that is displayed
   */
  public static void mapKeys(Canvas canvas) {
    // Key codes in -255..254 are probed; the first code found for each action wins, since a field
    // is only set while it is still 0. A code of 0 itself can therefore never be stored, and 0
    // means "not mapped".
    for (int i = -255; i < 255; i++) {
      // getGameAction throws for codes the device does not know, so each probe is wrapped and
      // failures are skipped.
      try {
        // Game actions are tested before digits, so a digit code that also maps to FIRE or a
        // direction is taken by the action and never lands in its key0..key9 field.
        if (canvas.getGameAction(i) == Canvas.FIRE
            && GameUi.keyFire == 0) {
          GameUi.keyFire = i;
        } else if (canvas.getGameAction(i) == Canvas.LEFT
            && GameUi.keyLeft == 0) {
          GameUi.keyLeft = i;
        } else if (canvas.getGameAction(i) == Canvas.RIGHT
            && GameUi.keyRight == 0) {
          GameUi.keyRight = i;
        } else if (canvas.getGameAction(i) == Canvas.UP
            && GameUi.keyUp == 0) {
          GameUi.keyUp = i;
        } else if (canvas.getGameAction(i) == Canvas.DOWN
            && GameUi.keyDown == 0) {
          GameUi.keyDown = i;
        } else if (i == Canvas.KEY_NUM0 && GameUi.key0 == 0) {
          GameUi.key0 = i;
        } else if (i == Canvas.KEY_NUM1 && GameUi.key1 == 0) {
          GameUi.key1 = i;
        } else if (i == Canvas.KEY_NUM2 && GameUi.key2 == 0) {
          GameUi.key2 = i;
        } else if (i == Canvas.KEY_NUM3 && GameUi.key3 == 0) {
          GameUi.key3 = i;
        } else if (i == Canvas.KEY_NUM4 && GameUi.key4 == 0) {
          GameUi.key4 = i;
        } else if (i == Canvas.KEY_NUM5 && GameUi.key5 == 0) {
          GameUi.key5 = i;
        } else if (i == Canvas.KEY_NUM6 && GameUi.key6 == 0) {
          GameUi.key6 = i;
        } else if (i == Canvas.KEY_NUM7 && GameUi.key7 == 0) {
          GameUi.key7 = i;
        } else if (i == Canvas.KEY_NUM8 && GameUi.key8 == 0) {
          GameUi.key8 = i;
        } else if (i == Canvas.KEY_NUM9 && GameUi.key9 == 0) {
          GameUi.key9 = i;
        } else if (i == Canvas.KEY_POUND && GameUi.keyHash == 0) {
          GameUi.keyHash = i;
        } else if (i == Canvas.KEY_STAR && GameUi.keyStar == 0) {
          GameUi.keyStar = i;
        }
      } catch (Exception e) {
      }
    }
    // Soft keys are resolved after the action keys and may overwrite nothing above, as they use
    // separate fields.
    detectSoftKeys(canvas);
  }


  /**
   * Detect the soft keys on mobile phones/manufacturers that need special
   * handling.
   * @param canvas the canvas
   */
  private static void detectSoftKeys(Canvas canvas) {
    // Checks run in order and the first vendor match returns early, so later checks never override
    // it.
    boolean specialDeviceDetected = false;
    /* 1) Look for the Siemens SDK */
    try {
      // Only the presence of the class matters; the loaded class is not used.
      Class.forName("com.siemens.mp.game.Light");
      GameUi.softLeftKey = -1;
      GameUi.softRightKey = -4;
      return;
    } catch (ClassNotFoundException e) {
      // Not a Siemens device
    }
    /* 2) Look for the Motorola SDK */
    try {
      Class.forName("com.motorola.phonebook.PhoneBookRecord");
      // On this vendor branch an exception other than ClassNotFoundException is not caught here
      // and propagates out of mapKeys.
      if (canvas.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
        GameUi.softLeftKey = -21;
        GameUi.softRightKey = -22;
      } else {
        GameUi.softLeftKey = 21;
        GameUi.softRightKey = 22;
      }
      return;
    } catch (ClassNotFoundException e) {
      // Not a Motorola device
    }
    try {
      // Both probes run; if both match, the -6/-7 pair wins because it is assigned last.
      if (canvas.getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
        GameUi.softLeftKey = 21;
        GameUi.softRightKey = 22;
        specialDeviceDetected = true;
      }
      if (canvas.getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) {
        GameUi.softLeftKey = -6;
        GameUi.softRightKey = -7;
        specialDeviceDetected = true;
      }
    } catch (Exception e) {
    }
    // Fallback scan: a key whose name contains "SOFT" and "1" becomes left, "2" becomes right.
    // Codes with no name throw and set both keys to -6/-7 until the first match; after it, they
    // no longer reset the keys found.
    if (specialDeviceDetected != true) {
      for (int i = -255; i < 255; i++) {
        try {
          if (canvas.getKeyName(i).toUpperCase().indexOf("SOFT") >= 0) {
            if (canvas.getKeyName(i).indexOf("1") >= 0) {
              GameUi.softLeftKey = i;
              specialDeviceDetected = true;
            } else if (canvas.getKeyName(i).indexOf("2") >= 0) {
              GameUi.softRightKey = i;
              specialDeviceDetected = true;
            }
          }
        } catch (Exception ex) {
          if (specialDeviceDetected != true) {
            GameUi.softLeftKey = -6;
            GameUi.softRightKey = -7;
          }
        }
      }
    }
  }


  /**
   * Load fonts for proportional text rendering.
   */
  public static void loadFonts() {
    // Large and regular fonts share image 15 and differ only in color. If any load fails, the
    // fonts after it stay null and later drawing calls will throw.
    try {
      GameUi.largeFont = new BitmapFont(
          ImageLoader.loadResource(15),
          1, 3, 0, 0x00D52626);
      GameUi.regularFont = new BitmapFont(
          ImageLoader.loadResource(15),
          1, 3, 0, 0x00FFFFFF);
      GameUi.smallFont = new BitmapFont(
          ImageLoader.loadResource(16),
          1, 3, 0, 0x00FFFFFF);
    } catch (Exception e) {
      System.out.println("could not create font " + e);
    }
  }


  /**
   * Draw a text item as a button/menu item on the screen.
   * @param g the graphics to use for rewndering
   * @param text the text to display
   * @param x the left border
   * @param y the top position of the text
   * @param parentCardWidth the with of the card to center horizontally
   * @param parentCardHeight the height of the card to center horizontally
   * @param fontSize 2 for small, 3 for large, anything else for regular
   * @param skipLines the number of leading lines to skip, for scrolling
   * @return the value returned by the font's text rendering
   */
  public static boolean drawButton(Graphics g,
      String text, int x, int y,
      int parentCardWidth, int parentCardHeight, int fontSize,
      int skipLines) {
    boolean result = false;
    // Text is upper-cased before drawing, so fonts only need upper-case glyphs.
    text = text.toUpperCase();
    // Now do the rendering
    if (fontSize == 2) {
      result = GameUi.smallFont.drawText(g, text, x, y,
          parentCardWidth, parentCardHeight, skipLines);
    } else if (fontSize == 3) {
      result = GameUi.largeFont.drawText(g, text, x, y,
          parentCardWidth, parentCardHeight, skipLines);
    } else {
      result = GameUi.regularFont.drawText(g, text, x, y,
          parentCardWidth, parentCardHeight, skipLines);
    }
    // A true result from drawText draws a 5-row downward arrow 6..10 pixels above the bottom edge,
    // centered on screenWidth; its meaning depends on what drawText reports.
    if (result == true) {
      // Draw a downward arrow at the bottom of the screen
      g.setColor(0x00FFFFFF);
      g.drawLine(GameUi.screenWidth / 2 - 5, GameUi.screenHeight - 10,
          GameUi.screenWidth / 2 + 5, GameUi.screenHeight - 10);
      g.drawLine(GameUi.screenWidth / 2 - 4, GameUi.screenHeight - 9,
          GameUi.screenWidth / 2 + 4, GameUi.screenHeight - 9);
      g.drawLine(GameUi.screenWidth / 2 - 3, GameUi.screenHeight - 8,
          GameUi.screenWidth / 2 + 3, GameUi.screenHeight - 8);
      g.drawLine(GameUi.screenWidth / 2 - 2, GameUi.screenHeight - 7,
          GameUi.screenWidth / 2 + 2, GameUi.screenHeight - 7);
      g.drawLine(GameUi.screenWidth / 2 - 1, GameUi.screenHeight - 6,
          GameUi.screenWidth / 2 + 1, GameUi.screenHeight - 6);
    }
    // Any skipped line also draws an upward-pointing arrow 5..9 pixels above y, centered on
    // the screen, not on the card.
    if (skipLines != 0) {
      // Draw an arrow
      g.setColor(0x00FFFFFF);
      g.drawLine(GameUi.screenWidth / 2 - 5, y - 5,
          GameUi.screenWidth / 2 + 5, y - 5);
      g.drawLine(GameUi.screenWidth / 2 - 4, y - 6,
          GameUi.screenWidth / 2 + 4, y - 6);
      g.drawLine(GameUi.screenWidth / 2 - 3, y - 7,
          GameUi.screenWidth / 2 + 3, y - 7);
      g.drawLine(GameUi.screenWidth / 2 - 2, y - 8,
          GameUi.screenWidth / 2 + 2, y - 8);
      g.drawLine(GameUi.screenWidth / 2 - 1, y - 9,
          GameUi.screenWidth / 2 + 1, y - 9);
    }
    return result;
  }

  /**
   * Draw a text item line by line with optional centering.
   * @param g the graphics to use for rewndering
   * @param text the text to display
   * @param x the left border
   * @param y the top position of the text
   * @param parentCardWidth the with of the card to center horizontally
   * @param fontSize 2 for small, 3 for large, anything else for regular
   * @param center whether or not to center the text
   * @return the new y position to draw the next line
   */
  public static int drawTextLine(Graphics g,
      String text, int x, int y,
      int parentCardWidth, int fontSize, boolean center) {
    // Every branch below returns the next baseline as y plus the font line height plus 2 pixels of
    // gap.
    text = text.toUpperCase();
    int startX = x;
    if (fontSize == 2) {
      if (center == true) {
        // Centering is within [x, parentCardWidth]: for x=10, width=176 and text 56 wide, startX =
        // 10 + (176-10-56)/2 = 65. Text wider than the space gives a negative offset and starts
        // left of x.
        startX += (parentCardWidth - x
            - GameUi.smallFont.getStringWidth(text)) / 2;
      }
      GameUi.smallFont.drawText(g, text, startX, y,
          parentCardWidth, GameUi.screenHeight,
          0);
      y += GameUi.smallFont.getHeight() + 2;
    } else if (fontSize == 3) {
      if (center == true) {
        startX += (parentCardWidth - x
            - GameUi.largeFont.getStringWidth(text)) / 2;
      }
      GameUi.largeFont.drawText(g, text, startX, y,
          parentCardWidth, GameUi.screenHeight,
          0);
      y += GameUi.largeFont.getHeight() + 2;
    } else {
      if (center == true) {
        startX += (parentCardWidth - x
            - GameUi.regularFont.getStringWidth(text)) / 2;
      }
      GameUi.regularFont.drawText(g, text, startX, y,
          parentCardWidth, GameUi.screenHeight,
          0);
      y += GameUi.regularFont.getHeight() + 2;
    }
    return y;
  }


  /** Measure the pixel dimensions of the given text.
   * @param text text to measure
   * @param fontSize 2 for small, 3 for large, anything else for regular
   * @return the number of pixels that this text needs
   */
  public static int textWidth(String text, int fontSize) {
    int result = 0;
    if (fontSize == 2) {
      result = GameUi.smallFont.getStringWidth(text);
    } else if (fontSize == 3) {
      result = GameUi.largeFont.getStringWidth(text);
    } else {
      result = GameUi.regularFont.getStringWidth(text);
    }
    return result;
  }


  /** Obtain the screen dimensions from the canvas and limit them to the
   * supported sizes.
   * @param canvas the canvas
   */
  public static void setScreenSize(Canvas canvas) {
    // Must run before paintBackground and the draw helpers, which all use these fields; until then
    // they are 0.
    GameUi.screenWidth = canvas.getWidth();
    GameUi.screenHeight = canvas.getHeight();
    /* Limit the width to a supported size */
    if (GameUi.screenWidth >= 176) {
      GameUi.screenWidth = 176;
    } else if (GameUi.screenWidth >= 128) {
      GameUi.screenWidth = 128;
    }
    /* maximum height */
    if (GameUi.screenHeight >= 220) {
      GameUi.screenHeight = 220;
    }
  }


  /**
   * Shows a message on the given screen.
   * @param display the screen to display on or null for logging only
   * @param msg a message to display
   * @param e an exception to display
   */
  public static void showError(Display display, String msg, Exception e) {
    // Prints even when e is null, giving "msg null".
    System.out.println(msg + " " + e);
    if (e != null) {
      e.printStackTrace();
    }
    if (display != null) {
      Alert alert = new Alert("Error");
      alert.setString(msg + " " + e);
      alert.setType(AlertType.ERROR);
      // FOREVER keeps the alert up until the user dismisses it.
      alert.setTimeout(Alert.FOREVER);
      display.setCurrent(alert);
    }
  }

}
