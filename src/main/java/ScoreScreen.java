/*
 * Name-entry screen shown with a finished score. The player scrolls a wrapping strip of 38 entries
 * and picks them with fire or 5 to build a name; then the score and name go to the high-score
 * store and the menu returns. Entry 0, drawn "<", deletes the last letter; entry 1, drawn "^",
 * saves; entries 2-27 are a-z and 28-37 are 0-9. paint draws a five-entry window centred on
 * cursorIndex, and keyPressed moves the cursor, edits the name and triggers saveScore, which
 * switches to a message state before writing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class ScoreScreen extends BaseCanvas {
    private static final int STATE_SHOWING_MESSAGE = 0;
    private static final int STATE_ENTERING_NAME = 1;
    /**
     * Used as charWidths indexes for the highlight box when the cursor is on entry 0 or entry 1;
     * letters and digits use cursorIndex - 2 instead.
     */
    private static final int SPACE_CHAR = 38;
    private static final int BACKSPACE_CHAR = 39;
    
    private int charCount = 38;
    private Score scoreHolder;
    /**
     * Index of the leftmost visible entry, kept equal to cursorIndex - visibleCount / 2 so the
     * cursor sits in the middle of the window. Near the ends it can fall below 0 or past 37, and
     * paint wraps it.
     */
    private int cursorOffset;
    private int cursorIndex;
    private String name = "";
    private ArcticBlueGamesMidlet midlet;
    /**
     * Set when a letter is refused because the name is full; paint shows the warning once and
     * clears it.
     */
    private boolean nameTooLong;
    private int visibleCount = 5;
    private int state;

    public ScoreScreen(ArcticBlueGamesMidlet midlet, Display display, Score scoreHolder) {
        super(display);
        this.midlet = midlet;
        this.scoreHolder = scoreHolder;
        
        this.state = ScoreScreen.STATE_ENTERING_NAME;
        // Starts the cursor on entry 2, 'a', with cursorOffset 0.
        this.cursorIndex = this.visibleCount / 2;
    }

    protected final void paint(Graphics g) {
        int y = this.paintBackground(g);

        y = GameUi.drawTextLine(g, StringTable.getString(12),
                                0, y,
                                GameUi.screenWidth, 1,
                                true) + 4;

        y = GameUi.drawTextLine(g, Score.formatScore(this.scoreHolder.getValue()),
                                0, y,
                                GameUi.screenWidth, 1,
                                true) + 4;

        if (this.state == ScoreScreen.STATE_SHOWING_MESSAGE) {
            y = GameUi.drawTextLine(g, StringTable.getString(17),
                                    0, GameUi.screenHeight / 2 + 10,
                                    GameUi.screenWidth, 1,
                                    true);

            y = GameUi.drawTextLine(g, StringTable.getString(18),
                                    0, y,
                                    GameUi.screenWidth, 1,
                                    true);

            y = GameUi.drawTextLine(g, StringTable.getString(19),
                                    0, y,
                                    GameUi.screenWidth, 1,
                                    true);
        }
        else {
            // Centres a strip of visibleCount cells, each twice the width of charWidths[0].
            int startX = (GameUi.screenWidth -
                            this.visibleCount * GameUi.charWidths[0] * 2) / 2;

            // Example with cursorIndex 37 and cursorOffset 35: the slots show 35 '7', 36 '8' and
            // 37 '9', then 38 wraps to 0 '<' and 39 wraps to 1 '^'.
            for (int i = 0; i < this.visibleCount; i++) {
                int offset;
                
                // Wrap the visible window around the character list
                if (this.cursorOffset + i < this.charCount && this.cursorOffset + i >= 0){
                    offset = this.cursorOffset;
                }
                else if (this.cursorOffset + i >= this.charCount) {
                    offset = this.cursorOffset - this.charCount;
                }
                else {
                    offset = this.cursorOffset + this.charCount;
                }

                if (offset + i == 0) {
                    GameUi.drawTextLine(g, "<",
                                        startX + i * GameUi.charWidths[0] * 2, y + GameUi.charSpacing + 2,
                                        GameUi.screenWidth, 1, false);

                    if (this.cursorIndex == 0) {
                        GameUi.drawTextLine(g, StringTable.getString(13),
                                            0, y + GameUi.charSpacing * 3 + 11,
                                            GameUi.screenWidth, 1, true);
                    }
                }
                else if (offset + i == 1) {
                    GameUi.drawTextLine(g, "^",
                                        startX + i * GameUi.charWidths[0] * 2, y + GameUi.charSpacing + 2,
                                        GameUi.screenWidth, 1, false);

                    if (this.cursorIndex == 1) {
                        GameUi.drawTextLine(g, StringTable.getString(14),
                                            0, y + GameUi.charSpacing * 3 + 11, 
                                            GameUi.screenWidth, 1, true);
                    }
                }
                else if (offset + i < 28) {
                    // Entry 2 maps to 'a' (97), so entry n shows 'a' + n - 2; digits start at
                    // entry 28 with '0' (48).
                    GameUi.drawTextLine(g, String.valueOf((char)(97 + i + offset - 2)),
                                        startX + i * GameUi.charWidths[0] * 2, y + GameUi.charSpacing + 2,
                                        GameUi.screenWidth, 1, false);
                }
                else {
                    GameUi.drawTextLine(g, String.valueOf((char)(48 + i + offset - 28)),
                                        startX + i * GameUi.charWidths[0] * 2, y + GameUi.charSpacing + 2,
                                        GameUi.screenWidth, 1, false);
                }

                // Only the middle slot, which is always the cursor, gets the white box; for
                // letters and digits its width comes from charWidths[cursorIndex - 2].
                if (i == this.visibleCount / 2) {
                    int index;
                    
                    g.setColor(255, 255, 255);
                    
                    if (offset + i == 0) {
                        index = ScoreScreen.SPACE_CHAR;
                    }
                    else if (offset + i == 1) {
                        index = ScoreScreen.BACKSPACE_CHAR;
                    }
                    else {
                        index = offset;
                    }
                    g.drawRect(GameUi.screenWidth / 2 - GameUi.charWidths[0] - 3, y + GameUi.charSpacing + 2 - 3, GameUi.charWidths[index] + 4, GameUi.charSpacing + 5);
                }

                if (this.nameTooLong) {
                    this.nameTooLong = false;
                    GameUi.drawTextLine(g, StringTable.getString(15) + " " + GameUi.nameLength,
                                        0, y + GameUi.charSpacing * 3 + 11,
                                        GameUi.screenWidth, 1, true);
                }
            }

            GameUi.drawTextLine(g, this.name.toLowerCase(),
                                (GameUi.screenWidth - this.name.length() * GameUi.charWidths[0]) / 2,
                                y + GameUi.charSpacing * 2 + 8,
                                GameUi.screenWidth, 1, false);
        }

        GameUi.drawTextLine(g, StringTable.getString(16),
                            GameUi.screenWidth - 25,
                            GameUi.screenHeight - GameUi.charSpacing - 2,
                            GameUi.screenWidth, 1, false);
    }

    /**
     * Keys act only while a name is being entered; in the message state they just repaint.
     */
    protected final void keyPressed(int keyCode) {
        if (this.state == ScoreScreen.STATE_ENTERING_NAME) {
            // Soft keys, star and hash save at once with whatever name has been typed.
            if (keyCode == GameUi.softLeftKey ||
                keyCode == GameUi.softRightKey ||
                keyCode == GameUi.keyStar ||
                keyCode == GameUi.keyHash) {
                this.saveScore();
            }
            else if (this.getGameAction(keyCode) == Canvas.FIRE ||
                     keyCode == GameUi.key5) {
                // Deleting from an empty name does nothing.
                if (this.cursorIndex == 0) {
                    if (this.name.length() > 0) {
                        this.name = this.name.substring(0, this.name.length() - 1);
                    }
                }
                else if (this.cursorIndex == 1) {
                    this.saveScore();
                }
                else if (this.name.length() < GameUi.nameLength) {
                    // Entry 28 appends '0' and entry 2 appends 'a', matching how paint labels
                    // entries.
                    if (this.cursorIndex >= 28) {
                        this.name += (char)(48 + this.cursorIndex - 28);
                    }
                    else {
                        this.name += (char)(97 + this.cursorIndex - 2);
                    }
                }
                else {
                    this.nameTooLong = true;
                }
            }
            else if (keyCode == GameUi.key6 ||
                     keyCode == GameUi.keyRight) {
                // Moving right past entry 37 wraps to entry 0 and sets cursorOffset to -2 (with
                // visibleCount 5, -5 / 2 is -2 in Java), which keeps the cursor centred.
                if (this.cursorIndex < charCount - 1) {
                    this.cursorOffset++;
                    this.cursorIndex++;
                }
                else {
                    this.cursorIndex = 0;
                    this.cursorOffset = -this.visibleCount / 2;
                }
            }
            else if (keyCode == GameUi.key4 ||
                     keyCode == GameUi.keyLeft) {
                if (this.cursorIndex > 0) {
                    this.cursorOffset--;
                    this.cursorIndex--;
                }
                else {
                    // Moving left from entry 0 wraps to entry 37 with offset 35, keeping
                    // cursorOffset equal to cursorIndex - 2.
                    this.cursorIndex = charCount - 1;
                    this.cursorOffset = this.charCount - 1 - this.visibleCount / 2;
                }
            }
        }
        
        repaint();
    }

    /**
     * Switches to the message state and forces a paint before the store write, so the message is
     * on screen while addScore runs. A failed write is reported through GameUi.showError, and the
     * menu is shown either way.
     */
    private void saveScore() {
        this.state = ScoreScreen.STATE_SHOWING_MESSAGE;
        repaint();
        serviceRepaints();

        try {
            HighScoreTable2.getHighScoreStore().addScore(this.scoreHolder.getValue(), this.name);
        }
        catch (Exception e) {
            GameUi.showError(this.display, "Could not update high score. ", e);
        }
        
        this.midlet.showMenu();
    }
}
