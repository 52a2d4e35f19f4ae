/*
 * Draws and drives a menu canvas whose int state picks the screen: 1 shows a centred wait message
 * while a new game is built, 2 and 7 show a six-entry main menu, 3 and 4 show scrollable text
 * pages, 5 lists high scores and 6 edits three settings. keyPressed changes selectedItem,
 * settingsRow, scrolledLines or state and then repaints at once, and paint reads those same fields
 * back to draw the current screen. Choosing an entry in activateItem switches state, opens or
 * resumes a GameCanvas, or leaves the application. The high score table and the settings store are
 * both loaded in the constructor and handed out through getters.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HighScoreTable2 extends BaseCanvas {
   /**
    * Supplies the display, is passed to each new GameCanvas and GameScreen, and is asked to
    * destroyApp when the menu exits without an exit screen.
    */
   private ArcticBlueGamesMidlet midlet;
   private Image selectIcon;
   private Image background;
   /**
    * Kept between menu visits, so a paused game can be resumed instead of a new one being created.
    */
   GameCanvas gameCanvas;
   /**
    * Indexed by the stored setting values; the array lengths 3, 2 and 2 match the moduli used in
    * changeSetting.
    */
   private String[] difficultyNames;
   private String[] soundNames;
   private String[] vibrationNames;
   private SettingsStore settings;
   /**
    * Row highlighted on the settings screen: 0 difficulty, 1 sound, 2 vibration.
    */
   private int settingsRow;
   /**
    * Main menu entry from 0 to 5; up and down keys wrap it around at both ends.
    */
   private int selectedItem;
   private Image titleImage;
   /**
    * Static, so other classes reach it through getHighScoreStore; each new instance of this canvas
    * replaces it.
    */
   private static HighScoreTable highScoreStore;
   private int state;
   /**
    * Number of lines the current text page is scrolled, passed to GameUi.drawButton on each paint.
    */
   private int scrolledLines;
   /**
    * Holds the result of the last drawButton call and is read by keyPressed to decide whether
    * scrolling down is allowed.
    */
   private boolean textOverflow;
   /**
    * Recomputed at the start of every paint from the current screen width.
    */
   private int columnX;

   public HighScoreTable2(ArcticBlueGamesMidlet midlet) {
      super(midlet.getDisplay());
      this.midlet = midlet;

      try {
         // All three images are read between ImageLoader.open and ImageLoader.close; a failure is
         // reported through GameUi.showError and construction continues.
         ImageLoader.open();
         this.selectIcon = ImageLoader.loadImage(19);
         this.titleImage = ImageLoader.loadImage(18);
         this.background = ImageLoader.loadImage(4);
         ImageLoader.close();
      } catch (Exception e) {
         GameUi.showError(super.display, "Could not load the selection icon. or main menu image. ", e);
      }

      try {
         // The table is assigned to the static field here, replacing any table loaded by an
         // earlier instance.
         highScoreStore = new HighScoreTable("highScore");
         this.settings = new SettingsStore("settings");
         this.settings.load();
      } catch (Exception e) {
         GameUi.showError(super.display, "Failed to load data from record store. ", e);
      }

      // Starts on the main menu.
      this.state = 2;
      this.difficultyNames = new String[3];
      this.difficultyNames[0] = StringTable.getString(24);
      this.difficultyNames[1] = StringTable.getString(25);
      this.difficultyNames[2] = StringTable.getString(26);
      this.soundNames = new String[2];
      this.soundNames[0] = StringTable.getString(27);
      this.soundNames[1] = StringTable.getString(28);
      this.vibrationNames = new String[2];
      this.vibrationNames[0] = StringTable.getString(29);
      this.vibrationNames[1] = StringTable.getString(30);
      this.scrolledLines = 0;
      this.textOverflow = false;
   }

   protected final void paint(Graphics graphics) {
      // Screens narrower than 176 pixels get a left text column at 35 instead of 60.
      if (GameUi.screenWidth < 176) {
         this.columnX = 35;
      } else {
         this.columnX = 60;
      }

      // The y value returned by paintBackground is where the first text line on every screen
      // begins.
      int top = super.paintBackground(graphics);
      int y;
      switch(this.state) {
      case 1:
         // The wait message is centred vertically, with the full screen width passed to
         // drawTextLine.
         GameUi.drawTextLine(graphics, StringTable.getString(31), 0, GameUi.screenHeight / 2, GameUi.screenWidth, 2, true);
         break;
      case 2:
      case 7:
         int left = this.columnX;
         graphics.drawImage(this.titleImage, 110, 160, Graphics.TOP | Graphics.LEFT);
         if (this.selectedItem == 0) {
            // The icon sits to the left of the text: its x is the column minus the icon width
            // minus 5, so with column 60 and a 16-pixel-wide icon it is drawn at x 39.
            graphics.drawImage(this.selectIcon, left - this.selectIcon.getWidth() - 5, top, Graphics.TOP | Graphics.LEFT);
         }

         int firstTextIndex;
         // the first entry reads differently while a game can be resumed
         if (this.gameCanvas != null && this.gameCanvas.isPaused() || this.state == 7) {
            firstTextIndex = 1;
         } else {
            firstTextIndex = 0;
         }

         // Each drawTextLine result plus 5 becomes the top of the next entry, and the icon for
         // that entry is drawn at the same y.
         int secondY = GameUi.drawTextLine(graphics, StringTable.getString(firstTextIndex), left, top, GameUi.screenWidth, 2, false) + 5;
         if (this.selectedItem == 1) {
            graphics.drawImage(this.selectIcon, left - this.selectIcon.getWidth() - 5, secondY, Graphics.TOP | Graphics.LEFT);
         }

         int thirdY = GameUi.drawTextLine(graphics, StringTable.getString(2), left, secondY, GameUi.screenWidth, 2, false) + 5;
         if (this.selectedItem == 2) {
            graphics.drawImage(this.selectIcon, left - this.selectIcon.getWidth() - 5, thirdY, Graphics.TOP | Graphics.LEFT);
         }

         int fourthY = GameUi.drawTextLine(graphics, StringTable.getString(3), left, thirdY, GameUi.screenWidth, 2, false) + 5;
         if (this.selectedItem == 3) {
            graphics.drawImage(this.selectIcon, left - this.selectIcon.getWidth() - 5, fourthY, Graphics.TOP | Graphics.LEFT);
         }

         int fifthY = GameUi.drawTextLine(graphics, StringTable.getString(4), left, fourthY, GameUi.screenWidth, 2, false) + 5;
         if (this.selectedItem == 4) {
            graphics.drawImage(this.selectIcon, left - this.selectIcon.getWidth() - 5, fifthY, Graphics.TOP | Graphics.LEFT);
         }

         int sixthY = GameUi.drawTextLine(graphics, StringTable.getString(5), left, fifthY, GameUi.screenWidth, 2, false) + 5;
         if (this.selectedItem == 5) {
            graphics.drawImage(this.selectIcon, left - this.selectIcon.getWidth() - 5, sixthY, Graphics.TOP | Graphics.LEFT);
         }

         GameUi.drawTextLine(graphics, StringTable.getString(6), left, sixthY, GameUi.screenWidth, 2, false);
         break;
      case 3:
         this.drawBackground(graphics);
         y = GameUi.drawTextLine(graphics, StringTable.getString(7), 9, top, GameUi.screenWidth, 2, false) + 4;
         // drawButton gets scrolledLines and returns a flag that is kept in textOverflow; it gates
         // the down key in keyPressed.
         this.textOverflow = GameUi.drawButton(graphics, StringTable.getString(8), 11, y, GameUi.screenWidth, GameUi.screenHeight - 10, 1, this.scrolledLines);
         break;
      case 4:
         this.drawBackground(graphics);
         y = GameUi.drawTextLine(graphics, StringTable.getString(9), 9, top, GameUi.screenWidth, 2, false) + 4;
         // Same as the previous page, except that the text width is reduced by 11.
         this.textOverflow = GameUi.drawButton(graphics, StringTable.getString(10), 11, y, GameUi.screenWidth - 11, GameUi.screenHeight - 10, 1, this.scrolledLines);
         break;
      case 5:
         this.drawBackground(graphics);
         y = GameUi.drawTextLine(graphics, StringTable.getString(11), 9, top, GameUi.screenWidth, 2, false) + 4;
         // Names and scores are read as parallel arrays, so entry i pairs names[i] with scores[i].
         String[] names = highScoreStore.getNames();
         int[] scores = highScoreStore.getScores();

         for(int i = 0; i < names.length; ++i) {
            String name = names[i];
            int score = scores[i];
            // Centres a row that is nameLength plus scoreDigits plus 1 characters wide, measured
            // with the width of "W".
            int nameX = (GameUi.screenWidth - (GameUi.nameLength + GameUi.scoreDigits + 1) * GameUi.textWidth("W", 1)) / 2;
            GameUi.drawTextLine(graphics, name, nameX, y, GameUi.screenWidth, 1, false);
            // The score column starts one character width past the widest possible name; with
            // nameLength 3 and an 8-pixel "W", it starts 32 pixels after nameX.
            int scoreX = nameX + (GameUi.nameLength + 1) * GameUi.textWidth("W", 1);
            String scoreText = Score.formatScore(score);
            // y advances only after the score is drawn, so the name and its score share one line.
            y = GameUi.drawTextLine(graphics, scoreText, scoreX, y, GameUi.screenWidth, 1, false);
         }
         break;
      case 6:
         this.drawBackground(graphics);
         y = GameUi.drawTextLine(graphics, StringTable.getString(20), 9, top, GameUi.screenWidth, 2, false) + 4;
         int settingsLeft = this.columnX;
         if (this.settingsRow == 0) {
            graphics.drawImage(this.selectIcon, settingsLeft - this.selectIcon.getWidth() - 5, y, Graphics.TOP | Graphics.LEFT);
         }

         // The current stored value indexes the name array; each drawn line plus 5 gives the y for
         // the next row and its icon.
         y = GameUi.drawTextLine(graphics, StringTable.getString(21) + " " + this.difficultyNames[this.settings.getDifficulty()], settingsLeft, y, GameUi.screenWidth, 1, false) + 5;
         if (this.settingsRow == 1) {
            graphics.drawImage(this.selectIcon, settingsLeft - this.selectIcon.getWidth() - 5, y, Graphics.TOP | Graphics.LEFT);
         }

         y = GameUi.drawTextLine(graphics, StringTable.getString(22) + " " + this.soundNames[this.settings.getSound()], settingsLeft, y, GameUi.screenWidth, 1, false) + 5;
         if (this.settingsRow == 2) {
            graphics.drawImage(this.selectIcon, settingsLeft - this.selectIcon.getWidth() - 5, y, Graphics.TOP | Graphics.LEFT);
         }

         GameUi.drawTextLine(graphics, StringTable.getString(23) + " " + this.vibrationNames[this.settings.getVibration()], settingsLeft, y, GameUi.screenWidth, 1, false);
         break;
      default:
         break;
      }

   }

   private void drawBackground(Graphics graphics) {
      graphics.drawImage(this.background, GameUi.screenWidth - 4, GameUi.screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
   }

   protected final void keyPressed(int keyCode) {
      switch(this.state) {
      case 2:
         // Each check takes a game action or a digit key code, so both the keypad and the
         // direction keys work.
         if (this.getGameAction(keyCode) == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
            // Moving up from entry 0 wraps to entry 5.
            if (this.selectedItem - 1 >= 0) {
               --this.selectedItem;
            } else {
               this.selectedItem = 5;
            }
         } else if (this.getGameAction(keyCode) == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
            // Moving down from entry 5 wraps back to entry 0.
            if (this.selectedItem + 1 < 6) {
               ++this.selectedItem;
            } else {
               this.selectedItem = 0;
            }
         } else if (this.getGameAction(keyCode) == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            this.activateItem();
         }
         break;
      case 3:
      case 4:
         // Scrolling further is allowed only while the last paint reported overflow; scrolledLines
         // never goes below 0.
         if (this.textOverflow && (keyCode == GameUi.keyDown || keyCode == GameUi.key2)) {
            ++this.scrolledLines;
         }

         if (this.scrolledLines > 0 && (keyCode == GameUi.keyUp || keyCode == GameUi.key8)) {
            --this.scrolledLines;
         }

         // Any of these keys goes back to the main menu without resetting scrolledLines;
         // activateItem resets it on the next entry.
         if (keyCode == GameUi.key5 || keyCode == GameUi.softLeftKey || keyCode == GameUi.softRightKey || keyCode == GameUi.keyStar || keyCode == GameUi.keyHash || this.getGameAction(keyCode) == Canvas.FIRE) {
            this.state = 2;
         }
         break;
      case 5:
         // The high score list has no scrolling; these keys only return to the main menu.
         if (keyCode == GameUi.key5 || keyCode == GameUi.softLeftKey || keyCode == GameUi.softRightKey || keyCode == GameUi.keyStar || keyCode == GameUi.keyHash || this.getGameAction(keyCode) == Canvas.FIRE) {
            this.state = 2;
         }
         break;
      case 6:
         if (keyCode == GameUi.keyUp || keyCode == GameUi.key2) {
            // Moving up from row 0 wraps to row 2, and moving down from row 2 wraps to row 0.
            if (this.settingsRow - 1 >= 0) {
               --this.settingsRow;
            } else {
               this.settingsRow = 2;
            }
         } else if (keyCode == GameUi.keyDown || keyCode == GameUi.key8) {
            if (this.settingsRow + 1 < 3) {
               ++this.settingsRow;
            } else {
               this.settingsRow = 0;
            }
         } else if (keyCode == GameUi.keyLeft || keyCode == GameUi.key4) {
            // Left or 4 steps the highlighted setting backwards.
            this.changeSetting(-1);
         } else if (keyCode == GameUi.softLeftKey || keyCode == GameUi.softRightKey || keyCode == GameUi.keyStar || keyCode == GameUi.keyHash) {
            // Resetting settingsRow makes the settings screen reopen on its first row.
            this.settingsRow = 0;
            this.state = 2;
         } else if (keyCode == GameUi.key5 || keyCode == GameUi.keyRight || keyCode == GameUi.key6 || this.getGameAction(keyCode) == Canvas.FIRE) {
            this.changeSetting(1);
         }
         break;
      default:
         break;
      }

      // Every key press repaints, even one that changed nothing, and serviceRepaints finishes the
      // paint before this method returns.
      this.repaint();
      this.serviceRepaints();
   }

   private void activateItem() {
      // Entry 0 opens the game, 1 shows high scores, 2 opens settings, 3 opens text page state 4,
      // 4 opens text page state 3, and 5 exits.
      switch(this.selectedItem) {
      case 0:
         this.openGame();
         break;
      case 1:
         this.state = 5;
         break;
      case 2:
         this.state = 6;
         break;
      case 3:
         // Scrolling is reset so the page always opens at its top.
         this.textOverflow = false;
         this.scrolledLines = 0;
         this.state = 4;
         break;
      case 4:
         this.textOverflow = false;
         this.scrolledLines = 0;
         this.state = 3;
         break;
      case 5:
         // When DisplayUtil.showExitScreen is set, a GameScreen built with image 11 and the GameUi
         // exit delay and colour is shown; otherwise the midlet is destroyed at once.
         if (DisplayUtil.showExitScreen) {
            try {
               GameScreen screen = new GameScreen(super.display, this.midlet, ImageLoader.loadImage(11), GameUi.exitScreenDelay, GameUi.exitScreenColor, true);
               super.display.setCurrent(screen);
            } catch (Exception e) {
               GameUi.showError(super.display, "Failed to find the image files. ", e);
            }
         } else {
            this.midlet.destroyApp(true);
         }
         break;
      default:
         break;
      }

   }

   private void changeSetting(int delta) {
      if (this.settingsRow == 0) {
         // Adding the modulus before taking the remainder keeps the result non-negative:
         // difficulty 0 with delta -1 gives (0 - 1 + 3) % 3 = 2, and sound 1 with delta 1 gives (1
         // + 1 + 2) % 2 = 0.
         this.settings.update((this.settings.getDifficulty() + delta + 3) % 3, this.settings.getSound(), this.settings.getVibration());
      } else if (this.settingsRow == 1) {
         this.settings.update(this.settings.getDifficulty(), (this.settings.getSound() + delta + 2) % 2, this.settings.getVibration());
      } else if (this.settingsRow == 2) {
         this.settings.update(this.settings.getDifficulty(), this.settings.getSound(), (this.settings.getVibration() + delta + 2) % 2);
      }

   }

   private void openGame() {
      // A paused game is resumed, and state 7 makes the menu draw its resume wording next time.
      if (this.gameCanvas != null && this.gameCanvas.isPaused()) {
         this.state = 7;
         this.gameCanvas.resume();
      } else {
         // The wait message is painted and flushed before the new GameCanvas is built and started.
         this.state = 1;
         this.repaint();
         this.serviceRepaints();
         this.gameCanvas = new GameCanvas(this.midlet);
         this.gameCanvas.start();
      }

      // Both branches end by making the game canvas the current displayable.
      this.midlet.getDisplay().setCurrent(this.gameCanvas);
   }

   /**
    * Returns whichever table the most recently constructed instance loaded.
    */
   public static HighScoreTable getHighScoreStore() {
      return highScoreStore;
   }

   public final SettingsStore getSettings() {
      return this.settings;
   }

   /**
    * Puts the menu back on its main screen without changing selectedItem.
    */
   public final void returnToMenu() {
      this.state = 2;
   }
}
