/*
 * Runs a falling-block puzzle game on a full-screen canvas. A worker thread calls update, repaints
 * synchronously, then waits for a delay that shrinks as speedLevel rises. update reads the one key
 * stored by keyPressed or keyRepeated and moves the current piece. It also applies gravity every
 * fourth frame and locks a landed piece into the Board, scoring full rows and queuing a
 * FallingBlock animation for each. Painting also changes state: drawFallingBlocks advances those
 * animations, clears the rows and spawns the next piece, while drawClearedMessage and drawGameOver
 * count frames to end the level-up message and the game. pause and resume stop and restart the
 * loop by replacing gameThread, and the canvas hide and show callbacks call them.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The play area is GameUi.screenWidth by GameUi.screenHeight pixels. Cells are square with side
 * blockImage.getHeight(), and the floor line sits bottomImage.getHeight() above the bottom edge.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private ArcticBlueGamesMidlet midlet;
    /**
     * Gates update and painting in run; set by start and resume, cleared by pause and at the end
     * of the game-over sequence.
     */
    private boolean running;
    /**
     * Reported by isPaused; set when a menu key pauses the game and cleared by start and resume.
     */
    private boolean paused;
    /**
     * The run loop continues only while the executing thread is this one, so setting it to null or
     * to a new thread ends the current loop at its next check.
     */
    private Thread gameThread;
    private SoundPlayer soundPlayer;
    private Score score;
    private Image sidePanelImage;
    private Image bottomImage;
    private Image backgroundImage;
    private Image blockImage;
    private Image blockFallImage;
    private Image wallImage;
    private Image barImage;
    private Board board;
    private Piece currentPiece;
    private Piece nextPiece;
    private Random random;
    /**
     * True from a level-up until drawClearedMessage has shown its message for ten frames; update
     * does nothing while it is set.
     */
    private boolean clearing;
    /**
     * FallingBlock animations for rows being cleared; while non-empty, update is idle and the rows
     * in landedRows are left out by drawPlacedBlocks.
     */
    private Vector fallingBlocks;
    /**
     * Board rows being animated, in the order their FallingBlocks were added, with -1 marking an
     * unused slot; slot 0 places the points popup.
     */
    private int[] landedRows;
    /**
     * Holds the same FallingBlock objects as fallingBlocks and paints them; items are added and
     * removed in step with the vector.
     */
    private PreviewPiece preview;
    /**
     * Counts loop passes while running, including game-over frames; gravity uses it modulo 4.
     */
    private int frameCount;
    /**
     * Frames counted while the piece is landed; the piece locks when this reaches a multiple of 4.
     */
    private int dropCounter;
    /**
     * Ranges 0 to 8 and sets the frame delay to 150 - 10 * speedLevel ms: 150 ms at level 0, 70 ms
     * at the cap.
     */
    private int speedLevel;
    /**
     * Rows cleared toward the next level; reset to 0 when the cleared message ends.
     */
    private int levelRows;
    private int flashCounter;
    /**
     * Total rows cleared this game, never reset; in demo mode 25 ends the game.
     */
    private int rowsCleared;
    /**
     * Pixels the points popup has risen, growing by 2 per painted frame.
     */
    private int scrollOffset;
    /**
     * Last key code stored by the key handlers, consumed and zeroed by update; 0 means no key.
     */
    private int pendingKey;
    private boolean gameOver;

    /**
     * Game-over progress: 0 before the first game-over paint, afterwards the height in pixels of
     * each black bar closing from top and bottom.
     */
    private int endFrame;

    public GameCanvas(ArcticBlueGamesMidlet midlet) {
        endFrame = 0;
        this.midlet = midlet;
        running = true;
        score = new Score();
        clearing = false;
        fallingBlocks = new Vector();
        // The stored difficulty (0 to 2) is the starting speedLevel; the sidebar shows speedLevel +
        // 1.
        speedLevel = midlet.getMenu().getSettings().getDifficulty();
        try {
            // bottomImage is shared by both layouts; the other images come from one set for
            // screens narrower than 176 pixels and another set otherwise.
            bottomImage = ImageLoader.loadImage(8);
            if(GameUi.screenWidth < 176) {
                sidePanelImage = ImageLoader.loadImage(25);
                blockImage = ImageLoader.loadImage(7);
                blockFallImage = ImageLoader.loadImage(14);
                backgroundImage = ImageLoader.loadImage(2);
                wallImage = ImageLoader.loadImage(10);
                barImage = ImageLoader.loadImage(22);
            } else {
                sidePanelImage = ImageLoader.loadImage(24);
                blockImage = ImageLoader.loadImage(6);
                blockFallImage = ImageLoader.loadImage(13);
                backgroundImage = ImageLoader.loadImage(1);
                wallImage = ImageLoader.loadImage(9);
                barImage = ImageLoader.loadImage(21);
            }
        } catch(Exception ex) {
            GameUi.showError(midlet.getDisplay(), "Could not create images. ", ex);
        }

        // Rows needed to cover the height above the floor, rounded up, so row 0 may be partly off
        // screen: with 156 pixels above the floor and 11-pixel blocks, (156 + 10) / 11 = 15 rows.
        GameUi.boardRows = ((GameUi.screenHeight - bottomImage.getHeight()) + blockImage.getHeight() - 1) / blockImage.getHeight();

        try {
            System.out.println("creating player. 1 soundplayer = " + soundPlayer);
            soundPlayer = new SoundPlayer(ImageLoader.loadResource(5), "audio/midi");
        } catch(Exception ex) {
            GameUi.showError(midlet.getDisplay(), "Could not create sound player. ", ex);
        }
        DisplayUtil.setFullScreen(this, true);

        random = new Random(System.currentTimeMillis());
        // Four slots, each -1 until a full row is recorded in it.
        landedRows = new int[4];
        for(int i = 0; i < 4; i++)
            landedRows[i] = -1;

        preview = new PreviewPiece();
        board = new Board();
        // Java's % keeps the sign of nextInt, so adding 7 and taking % 7 again maps any value into
        // 0..6, and +1 gives a figure id 1..7; for example -10 gives -3, then 4, then id 5.
        currentPiece = new Piece((random.nextInt() % 7 + 7) % 7 + 1, board);
        nextPiece = new Piece((random.nextInt() % 7 + 7) % 7 + 1, board);
        rowsCleared = 0;
        scrollOffset = 0;
        gameOver = false;
    }

    /**
     * Begins a new loop thread and, when the sound setting is 1, starts the MIDI player; failures
     * are reported through GameUi.showError.
     */
    public final void start() {
        running = true;
        paused = false;
        gameThread = new Thread(this);
        gameThread.start();

        // Start the MIDI player
        if(midlet.getMenu().getSettings().getSound() == 1 && soundPlayer != null) {
            try {
                System.out.println("Starting player. 1");
                soundPlayer.play();
            } catch(Exception ex) {
                GameUi.showError(midlet.getDisplay(), "Could not start sound player. ", ex);
            }
        }
    }

    /**
     * Each pass does one frame when the canvas is shown and running: music, update, a blocking
     * repaint, then a wait that keeps the frame near the target delay.
     */
    public final void run() {
        Thread currentThread = Thread.currentThread();
        while(currentThread == gameThread) {
            long startTime = System.currentTimeMillis();
            if(isShown() && running) {
                // play is called on every frame while sound is on, which is also what restarts the
                // music after pause stops it.
                if(soundPlayer != null && midlet.getMenu().getSettings().getSound() == 1) {
                    try {
                        System.out.println("Starting player. 2");
                        soundPlayer.play();
                    } catch(Exception ex) {
                        GameUi.showError(midlet.getDisplay(), "Could not start the sound. ", ex);
                    }
                }

                frameCount++;
                if(!gameOver)
                    update();
                // serviceRepaints blocks until paint returns, so the state changes made while
                // painting are complete before the next update.
                repaint();
                serviceRepaints();

                if(!gameOver) {
                    long elapsed = System.currentTimeMillis() - startTime;
                    // At speedLevel 3 the target is 120 ms; a frame that took 40 ms waits 80 ms,
                    // and one that took 120 ms or more only yields.
                    int targetDelay = 150 - speedLevel * 10;
                    if(elapsed < targetDelay) {
                        // wait needs the canvas monitor, hence the synchronized block; an
                        // interrupt just ends the wait early.
                        synchronized(this) {
                            try {
                                wait(targetDelay - elapsed);
                            }
                            catch(InterruptedException ex) { }
                        }
                    } else {
                        Thread.yield();
                    }
                } else {
                    // After game over the loop only repaints, every 50 ms, to drive the closing
                    // animation in drawGameOver.
                    synchronized(this) {
                        try {
                            wait(50L);
                        }
                        catch(InterruptedException ex) { }
                    }
                }

                // Demo mode ends after 25 rows, but only once the row animations and the level-up
                // message are done, so the last clear is still shown.
                if(DisplayUtil.demoMode && rowsCleared >= 25 && fallingBlocks.size() == 0 && !clearing) {
                    gameOver = true;
                }
            }
        }
    }

    /**
     * Advances one frame of play; it is skipped entirely while a row-clear animation or the
     * level-up message is showing.
     */
    private void update() {
        if(fallingBlocks.size() != 0 || clearing) return;

        // Keyboard input
        int key = pendingKey;
        // Only one key is applied per frame: the last code stored since the previous update,
        // matched as either an arrow key or its number-pad twin.
        if(key == GameUi.keyLeft || key == GameUi.key4)
            currentPiece.moveLeft();
        if(key == GameUi.keyRight || key == GameUi.key6)
            currentPiece.moveRight();
        if(key == GameUi.keyUp || key == GameUi.key2)
            currentPiece.rotate();
        if(key == GameUi.keyDown || key == GameUi.key8)
            currentPiece.moveBy(1);
        if(key == GameUi.keyFire || key == GameUi.key5)
            currentPiece.dropToBottom();

        // Zeroing here makes a single press act once; a held key acts again only when keyRepeated
        // stores it anew.
        pendingKey = 0;

        // Standard piece movement: 1 grid unit every 4 frames
        if(frameCount % 4 == 0)
            currentPiece.moveBy(1);

        // Once the piece has landed, lock it into the board every 4th frame
        if(currentPiece.isLanded()) {
            // dropCounter is reset only when a piece locks, so the lock comes on the fourth landed
            // frame counted since the last lock.
            dropCounter++;
            if(dropCounter % 4 == 0) {
                dropCounter = 0;
                for(int i = 0; i < 4; i++) {
                    // Blocks still above row 0 are not written to the board.
                    if(currentPiece.blockY(i) >= 0)
                        board.setCell(currentPiece.blockX(i), currentPiece.blockY(i), currentPiece.getFigureId());
                }

                int matchCount = board.countFullRows();

                if(matchCount > 0) {
                    // Each full row gets a board-wide FallingBlock whose top edge is the row's
                    // top. With the floor at y 156, 11-pixel blocks and 15 rows, row 14 sits at
                    // 156 - 1 * 11 = 145.
                    for(int row = 0; row < GameUi.boardRows; row++) {
                        if(board.isRowFull(row)) {
                            FallingBlock block = new FallingBlock(blockFallImage, GameUi.boardColumns * blockImage.getHeight(), blockImage.getHeight());
                            block.setPosition(0, (GameUi.screenHeight - bottomImage.getHeight()) - (GameUi.boardRows - row) * blockImage.getHeight());
                            preview.add(block);
                            fallingBlocks.addElement(block);
                            levelRows++;
                            rowsCleared++;
                            // The row goes in the slot matching this block's index in
                            // fallingBlocks.
                            landedRows[fallingBlocks.size() - 1] = row;
                        }
                    }

                    // Points grow with the square of the rows cleared at once: 1 row gives 100, 2
                    // rows 400, 4 rows 1600.
                    score.setValue(score.getValue() + matchCount * matchCount * 100);

                    // Twenty cleared rows raise the speed one level and set clearing, which shows
                    // the cleared message; drawClearedMessage resets levelRows and clearing
                    // after ten frames.
                    if(levelRows >= 20) {
                        speedLevel++;
                        if(speedLevel > 8) speedLevel = 8;
                        clearing = true;
                    }
                } else if(fallingBlocks.size() == 0) {
                    currentPiece = nextPiece;
                    nextPiece = new Piece((random.nextInt() % 7 + 7) % 7 + 1, board);
                    if(!currentPiece.fits())
                        gameOver = true;
                }
            }
        }
    }

    protected final void paint(Graphics g) {
        if(!gameOver) {
            drawScene(g);
        } else {
            drawGameOver(g);
        }
    }

    /**
     * Draws one full frame in layer order; through drawFallingBlocks and drawClearedMessage it
     * also advances those animations.
     */
    private void drawScene(Graphics g) {
        g.setColor(0, 0, 0);
        g.setClip(0, 0, getWidth(), getHeight());
        g.fillRect(0, 0, getWidth(), getHeight());

        // On a canvas larger than the game screen, the play area is centered by translating the
        // origin, and a white frame is drawn just outside it.
        if(getWidth() > GameUi.screenWidth || getHeight() > GameUi.screenHeight) {
            if(g.getTranslateX() != (getWidth() - GameUi.screenWidth) / 2)
                g.translate((getWidth() - GameUi.screenWidth) / 2, 0);
            if(g.getTranslateY() != (getHeight() - GameUi.screenHeight) / 2)
                g.translate(0, (getHeight() - GameUi.screenHeight) / 2);
            g.setColor(0xffffff);
            g.drawRect(-1, -1, GameUi.screenWidth + 1, GameUi.screenHeight + 1);
        }

        // All later drawing is clipped to the game screen.
        g.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
        g.setColor(0x8f6e3e);
        g.fillRect(0, 0, GameUi.screenWidth, GameUi.screenHeight);

        drawBackground(g);
        drawPlacedBlocks(g);

        // Only one middle layer is drawn: the active piece during play, the level-up message once
        // the row animations are done, or the row animations themselves.
        if(fallingBlocks.size() == 0 && !clearing)
            drawCurrentPiece(g);
        else if(fallingBlocks.size() == 0 && clearing)
            drawClearedMessage(g);
        else
            drawFallingBlocks(g);

        drawBorders(g);
        drawSidebar(g);
        drawScoreText(g);
        drawNextPiece(g);
    }

    /**
     * Draws the background with its bottom edge on the floor line and puts back the caller's clip.
     */
    private void drawBackground(Graphics g) {
        int prevClipY = g.getClipY();
        int prevClipX = g.getClipX();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();

        g.drawImage(backgroundImage, 0, GameUi.screenHeight - bottomImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);

        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    /**
     * blockImage is a horizontal strip of tiles, one per figure id. A cell is drawn by clipping to
     * it and shifting the strip left by (id - 1) tiles: for value 3 in column 2 with 11-pixel
     * tiles, the strip goes at x = 22 - 22 = 0 and the clip at x 22 shows its third tile.
     */
    private void drawPlacedBlocks(Graphics g) {
        int prevClipY = g.getClipY();
        int prevClipX = g.getClipX();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();

        if(fallingBlocks.size() == 0) {
            for(int row = GameUi.boardRows - 1; row >= 0; row--) {
                for(int col = GameUi.boardColumns - 1; col >= 0; col--) {
                    int gemColor;
                    // Cell value 0 is empty; the BOTTOM anchor puts row boardRows - 1 directly on
                    // the floor line.
                    if((gemColor = board.getCell(col, row) - 1) >= 0) {
                        g.setClip(col * blockImage.getHeight(),
                            (GameUi.screenHeight - bottomImage.getHeight()) - (GameUi.boardRows - 1 - row) * blockImage.getHeight() - (blockImage.getHeight()),
                            blockImage.getHeight(), blockImage.getHeight());
                        g.drawImage(blockImage, col * blockImage.getHeight() - gemColor * blockImage.getHeight(),
                            (GameUi.screenHeight - bottomImage.getHeight()) - (GameUi.boardRows - 1 - row) * blockImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
            }
        } else {
            for(int row = GameUi.boardRows - 1; row >= 0; row--) {
                // While rows are animating they are skipped here, so only their FallingBlock is
                // seen in their place.
                if(landedRows[0] == row || landedRows[1] == row || landedRows[2] == row || landedRows[3] == row) continue;
                for(int col = GameUi.boardColumns - 1; col >= 0; col--) {
                    int gemColor;
                    if((gemColor = board.getCell(col, row) - 1) >= 0) {
                        g.setClip(col * blockImage.getHeight(),
                            (GameUi.screenHeight - bottomImage.getHeight()) - (GameUi.boardRows - 1 - row) * blockImage.getHeight() - (blockImage.getHeight()),
                            blockImage.getHeight(), blockImage.getHeight());
                        g.drawImage(blockImage, col * blockImage.getHeight() - gemColor * blockImage.getHeight(),
                            (GameUi.screenHeight - bottomImage.getHeight()) - (GameUi.boardRows - 1 - row) * blockImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
            }
        }
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    /**
     * Steps each row animation by one frame and drops any on its last frame. It also draws a
     * points popup rising 2 pixels per frame, and removes the full rows from the board once the
     * first animation finishes.
     */
    private void drawFallingBlocks(Graphics g) {
        if(fallingBlocks.size() > 0) {
            for(int i = 0; i < fallingBlocks.size(); i++) {
                if(((FallingBlock)fallingBlocks.elementAt(i)).getFrame() != ((FallingBlock)fallingBlocks.elementAt(i)).getFrameCount() - 1) {
                    ((FallingBlock)fallingBlocks.elementAt(i)).nextFrame();
                } else {
                    preview.remove((FallingBlock)fallingBlocks.elementAt(i));
                    fallingBlocks.removeElementAt(i);
                }
                preview.paint(g, 0, 0);
            }

            // The popup text is the animation count squared times 100, the same formula update
            // used for the score, centered with 5 pixels of padding on each side.
            int center = (GameUi.screenWidth - GameUi.textWidth(String.valueOf(fallingBlocks.size() * fallingBlocks.size() * 100), 2)) / 2;
            // The text line is one row above the first cleared row, minus the rise so far; the box
            // starts 5 pixels higher.
            int popupY = (GameUi.screenHeight - bottomImage.getHeight()) - (GameUi.boardRows - landedRows[0] + 1) * blockImage.getHeight() - 5 - scrollOffset;

            // Draw popup background
            g.setColor(0x000000);
            g.fillRoundRect(center - 5, popupY, GameUi.textWidth(String.valueOf(fallingBlocks.size() * fallingBlocks.size() * 100), 2) + 10, 18, 5, 5);

            // Draw popup border
            g.setColor(0xffffff);
            g.drawRoundRect(center - 5, popupY, GameUi.textWidth(String.valueOf(fallingBlocks.size() * fallingBlocks.size() * 100), 2) + 10, 18, 5, 5);

            // Draw popup text
            GameUi.drawTextLine(g, String.valueOf(fallingBlocks.size() * fallingBlocks.size() * 100), 0, (GameUi.screenHeight - bottomImage.getHeight()) - (GameUi.boardRows - landedRows[0] + 1) * blockImage.getHeight() - scrollOffset, GameUi.screenWidth, 2, true);

            scrollOffset += 2;

            // Rows leave the board and the landedRows slots are freed when element 0 reaches its
            // final frame, so drawPlacedBlocks shows the shifted board from then on.
            if(fallingBlocks.size() > 0 && ((FallingBlock)fallingBlocks.elementAt(0)).getFrame() == ((FallingBlock)fallingBlocks.elementAt(0)).getFrameCount() - 1) {
                board.clearFullRows();
                for(int i = 0; i < 4; i++)
                    landedRows[i] = -1;
                scrollOffset = 0;
            }
            // Once every animation is gone the queued piece becomes current, as update does for a
            // lock with no full rows.
            if(fallingBlocks.size() == 0) {
                currentPiece = nextPiece;
                nextPiece = new Piece((random.nextInt() % 7 + 7) % 7 + 1, board);
                if(!currentPiece.fits())
                    gameOver = true;
            }
        }
    }

    /**
     * Draws the active piece with the same strip-and-clip method as drawPlacedBlocks, using a TOP
     * anchor at the cell's top edge, floor - (boardRows - y) * tile.
     */
    private void drawCurrentPiece(Graphics g) {
        int prevClipY = g.getClipY();
        int prevClipX = g.getClipX();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();

        for(int i = 0; i < 4; i++) {
            if(currentPiece.blockY(i) >= 0) {
                // Row 0's top edge can lie above the screen because boardRows rounds up, so its
                // clip starts at y = 0.
                if(currentPiece.blockY(i) == 0)
                    g.setClip(currentPiece.blockX(i) * blockImage.getHeight(), 0, blockImage.getHeight(), blockImage.getHeight());
                else
                    g.setClip(currentPiece.blockX(i) * blockImage.getHeight(), (GameUi.screenHeight - bottomImage.getHeight()) - (GameUi.boardRows - currentPiece.blockY(i)) * blockImage.getHeight(), blockImage.getHeight(), blockImage.getHeight());
                g.drawImage(blockImage, currentPiece.blockX(i) * blockImage.getHeight() - (currentPiece.getFigureId() - 1) * blockImage.getHeight(),
                    (GameUi.screenHeight - bottomImage.getHeight()) - (GameUi.boardRows - currentPiece.blockY(i)) * blockImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    /**
     * Shows image 20 centered over the board, loading it on every call.
     */
    private void drawClearedMessage(Graphics g) {
        try {
            g.drawImage(ImageLoader.loadImage(20), (GameUi.boardColumns * blockImage.getHeight()) / 2, ((GameUi.screenHeight - bottomImage.getHeight())) / 2, Graphics.VCENTER | Graphics.HCENTER);
        } catch(Exception ex) {
            GameUi.showError(midlet.getDisplay(), "Could not create image. ", ex);
        }
        // Counts painted frames; on the tenth it ends the message and resets levelRows so the
        // sidebar fill restarts, and update resumes.
        flashCounter++;
        if(flashCounter >= 10) {
            levelRows = 0;
            clearing = false;
            flashCounter = 0;
        }
    }

    /**
     * Draws the level column right of the side panel: a dark bar from y 35 to the floor, white
     * caps above and below with black one-pixel shading, a red mark, the progress fill and the
     * level number.
     */
    private void drawSidebar(Graphics g) {
        g.setColor(0x2b2b2b);
        g.fillRect(sidePanelImage.getWidth() + (GameUi.boardColumns * blockImage.getHeight()), 35, barImage.getWidth(), GameUi.screenHeight - bottomImage.getHeight() - 35);

        g.setColor(0xffffff);
        g.fillRect(sidePanelImage.getWidth() + (GameUi.boardColumns * blockImage.getHeight()) + 1, 14, barImage.getWidth() - 1, 1);
        g.fillRect(sidePanelImage.getWidth() + (GameUi.boardColumns * blockImage.getHeight()), 15, barImage.getWidth(), 20);
        g.fillRect(sidePanelImage.getWidth() + (GameUi.boardColumns * blockImage.getHeight()), GameUi.screenHeight - bottomImage.getHeight(), barImage.getWidth(), 13);
        g.fillRect(sidePanelImage.getWidth() + (GameUi.boardColumns * blockImage.getHeight()) + 1, GameUi.screenHeight - bottomImage.getHeight() + 13, barImage.getWidth() - 1, 1);

        g.setColor(0);
        g.fillRect(sidePanelImage.getWidth() + (GameUi.boardColumns * blockImage.getHeight()) + (barImage.getWidth()) - 1, 14, 1, 1);
        g.fillRect(sidePanelImage.getWidth() + (GameUi.boardColumns * blockImage.getHeight()) + (barImage.getWidth()) - 1, GameUi.screenHeight - bottomImage.getHeight() + 13, 1, 1);
        g.fillRect(sidePanelImage.getWidth() + (GameUi.boardColumns * blockImage.getHeight()) + (barImage.getWidth()), 15, 1, (GameUi.screenHeight - bottomImage.getHeight() + 13) - 14);

        g.setColor(0xff0000);
        g.fillRect(sidePanelImage.getWidth() + (GameUi.boardColumns * blockImage.getHeight()) + (barImage.getWidth()/2 - 2), 21, 2, 12);

        g.fillRect(sidePanelImage.getWidth() + (GameUi.boardColumns * blockImage.getHeight()) + (barImage.getWidth()/2 - 2), 21, 4, 4);

        // The progress bar fills in proportion to levelRows out of the 20 needed for the next
        // level; the loop bound keeps it inside the bar area.
        int indicatorY = (levelRows * (GameUi.screenHeight - bottomImage.getHeight() - 35)) / 20;
        // With 121 pixels between y 35 and the floor, 5 rows give 5 * 121 / 20 = 30 copies of
        // barImage, each one pixel higher, stacked up from the floor.
        for(int i = 0; i < indicatorY && i < (GameUi.screenHeight - bottomImage.getHeight() - 35); i++)
            g.drawImage(barImage, sidePanelImage.getWidth() + (GameUi.boardColumns * blockImage.getHeight()), GameUi.screenHeight - bottomImage.getHeight() - i, Graphics.BOTTOM | Graphics.LEFT);

        // The level shown is speedLevel + 1, so 1 to 9.
        GameUi.drawTextLine(g, Integer.toString(speedLevel + 1), sidePanelImage.getWidth() + (GameUi.boardColumns * blockImage.getHeight()) + (barImage.getWidth()/2 - 2), GameUi.screenHeight - bottomImage.getHeight() + 5, sidePanelImage.getWidth() + (GameUi.boardColumns * blockImage.getHeight()) + 10, 3, false);
    }

    /**
     * Draws the next piece as 3 by 3 squares on a 4-pixel grid near the bottom. The block spans
     * only choose the base: spans of 3 or 1 columns start at x 92, others at 90, and a piece one
     * row tall uses base y screenHeight - 9 instead of - 11.
     */
    private void drawNextPiece(Graphics g) {
        int minCol = 1000;
        int maxCol = -1000;
        int minRow = 1000;
        int maxRow = -1000;
        for(int i = 0; i < 4; i++) {
            if(nextPiece.blockX(i) < minCol)
                minCol = nextPiece.blockX(i);
            if(nextPiece.blockX(i) > maxCol)
                maxCol = nextPiece.blockX(i);
            if(nextPiece.blockY(i) < minRow)
                minRow = nextPiece.blockY(i);
            if(nextPiece.blockY(i) > maxRow)
                maxRow = nextPiece.blockY(i);
        }
        int offsetX = maxCol - minCol == 3 ? 92 : maxCol - minCol == 1 ? 92 : 90;
        int offsetY = maxRow - minRow == 0 ? GameUi.screenHeight - 9 : GameUi.screenHeight - 11;
        g.setColor(0xd52626);
        for(int i = 0; i < 4; i++) {
            g.fillRect(offsetX + (nextPiece.blockX(i) * 4), offsetY + (nextPiece.blockY(i) * 4), 3, 3);
        }
    }

    /**
     * Tiles the side panel image down the right edge of the board, once per board row, and the
     * wall image along the floor. It then draws two white boxes with black right-hand shading, one
     * from x 17 to 69 and one from x 98 to 125.
     */
    private void drawBorders(Graphics g) {
        for(int row = 0; row < GameUi.boardRows; row++)
            g.drawImage(sidePanelImage, GameUi.boardColumns * blockImage.getHeight(), (row * sidePanelImage.getHeight()), Graphics.TOP | Graphics.LEFT);
        for(int col = 0; col < GameUi.boardColumns; col++)
            g.drawImage(wallImage, col * wallImage.getWidth(), GameUi.screenHeight - bottomImage.getHeight(), Graphics.TOP | Graphics.LEFT);

        g.setColor(0xffffff);
        g.fillRect(18, GameUi.screenHeight - 13, 50, 11);

        g.fillRect(17, GameUi.screenHeight - 12, 1, 9);
        g.fillRect(68, GameUi.screenHeight - 12, 1, 9);

        g.setColor(0);
        g.fillRect(68, GameUi.screenHeight - 13, 1, 1);
        g.fillRect(69, GameUi.screenHeight - 12, 1, 9);
        g.fillRect(68, GameUi.screenHeight - 3, 1, 1);

        g.setColor(0xffffff);
        g.fillRect(99, GameUi.screenHeight - 13, 25, 11);

        g.fillRect(98, GameUi.screenHeight - 12, 1, 9);
        g.fillRect(124, GameUi.screenHeight - 12, 1, 9);

        g.setColor(0);
        g.fillRect(124, GameUi.screenHeight - 13, 1, 1);
        g.fillRect(125, GameUi.screenHeight - 12, 1, 9);
        g.fillRect(124, GameUi.screenHeight - 3, 1, 1);
    }

    /**
     * Draws image 17 centered over the board, or image 12 when a demo game ends after 25 rows, the
     * same condition run uses to end it.
     */
    private void drawTitle(Graphics g) {
        try {
            int title = 17;
            if(rowsCleared >= 25 && DisplayUtil.demoMode)
                title = 12;
            g.drawImage(ImageLoader.loadImage(title), (GameUi.boardColumns * blockImage.getHeight()) / 2, ((GameUi.screenHeight - bottomImage.getHeight())) / 2, Graphics.VCENTER | Graphics.HCENTER);
        } catch(Exception ex) {
            GameUi.showError(midlet.getDisplay(), "Could not create image. ", ex);
        }
    }

    /**
     * Runs across several paints, each redrawing the frozen scene. The first adds the title and
     * vibration, and the second pauses 3 seconds. Later ones close black bars from top and bottom
     * 2 pixels at a time, and the one after they pass the middle stops the game and leaves the
     * canvas.
     */
    private void drawGameOver(Graphics g) {
        drawScene(g);
        if(endFrame == 0) {
            drawTitle(g);

            // Played once, on the first game-over frame.
            if(midlet.getMenu().getSettings().getVibration() == 1 && soundPlayer != null) {
                soundPlayer.vibrate(midlet);
            }

            // The title is drawn only on this paint; setting 2 sends the next paint into the
            // 3-second pause.
            endFrame += 2;
            return;
        } else if(endFrame == 2) {
            // This wait runs inside paint, so run stays blocked in serviceRepaints for those 3
            // seconds.
            synchronized(this) {
                try {
                    wait(3000L);
                }
                catch(InterruptedException ex) { }
            }
        }

        // On a 208-pixel screen the bars grow from 4 up to 106, and the next paint takes the
        // ending branch.
        if(endFrame <= GameUi.screenHeight / 2) {
            endFrame += 2;
            g.setColor(0x000000);
            g.fillRect(0, 0, GameUi.screenWidth, endFrame);
            g.fillRect(0, GameUi.screenHeight - endFrame, GameUi.screenWidth, endFrame);
        } else {
            g.setColor(0x000000);
            g.fillRect(0, 0, GameUi.screenWidth, endFrame);
            g.fillRect(0, GameUi.screenHeight - endFrame, GameUi.screenWidth, endFrame);
            synchronized(this) {
                try {
                    wait(150L);
                }
                catch(InterruptedException ex) { }
            }

            // At this point, the game is actually over.
            // End the game, and then decide what should happen next.
            running = false;
            // With running false, run no longer updates or repaints; the player is then closed and
            // the next screen chosen by the high-score check.
            System.out.println("Closing player. 1");
            if(soundPlayer != null)
                soundPlayer.close();
            if(HighScoreTable2.getHighScoreStore().qualifies(score.getValue())) {
                // High score!
                // Display the ScoreScreen
                midlet.getDisplay().setCurrent(new ScoreScreen(midlet, midlet.getDisplay(), score));
            } else {
                // No high score
                midlet.showMenu();
            }
        }
    }

    public final boolean isPaused() {
        return paused;
    }

    /**
     * Menu keys (both soft keys, star and hash) pause and open the menu. Any other non-zero code
     * is stored for update's next frame, replacing a code not yet used, and a key the device maps
     * to FIRE is stored as keyFire. Keys are ignored once running is false or the game is over.
     */
    protected final void keyPressed(int keycode) {
        if (running && !gameOver) {
            if(keycode == GameUi.softLeftKey
                || keycode == GameUi.softRightKey
                || keycode == GameUi.keyStar
                || keycode == GameUi.keyHash) {
                paused = true;
                pause();
                midlet.showMenu();
            } else if(keycode != 0) {
                pendingKey = keycode;
                // Any key the device maps to fire drops the piece the same way as keyFire.
                if(getGameAction(keycode) == Canvas.FIRE)
                    pendingKey = GameUi.keyFire;
            }
        }
    }

    /**
     * Each repeat of a held key stores its code again, as keyPressed does, giving repeated moves;
     * menu keys get no special handling here.
     */
    protected final void keyRepeated(int keycode) {
        if(keycode != 0) {
            pendingKey = keycode;
            if(getGameAction(keycode) == Canvas.FIRE)
                pendingKey = GameUi.keyFire;
        }
    }

    /**
     * Nothing to do, since update clears pendingKey after each use.
     */
    protected final void keyReleased(int keycode) {
    }

    /**
     * Clearing gameThread ends run's loop at its next check. The music is stopped but not closed,
     * so run's per-frame play call can restart it after resume.
     */
    private void pause() {
        running = false;
        gameThread = null;
        if(soundPlayer != null) {
            try {
                System.out.println("Stopping player. 1");
                soundPlayer.stop();
            } catch(Exception ex) {
                GameUi.showError(midlet.getDisplay(), "Could not stop the music. ", ex);
            }
        }
    }

    /**
     * Starts a fresh loop thread. Unlike start it does not call play itself, leaving the music to
     * run's per-frame play call.
     */
    public final void resume() {
        System.out.println("In gameplay startApp");
        gameThread = new Thread(this);
        running = true;
        paused = false;
        gameThread.start();
    }

    /**
     * Called when the canvas leaves the screen, so the game pauses even without a menu key; paused
     * is not set on this path.
     */
    public final void hideNotify() {
        pause();
    }

    /**
     * Called when the canvas is shown again, restarting the loop through resume.
     */
    public final void showNotify() {
        resume();
    }

    /**
     * The score is drawn at x 25, inside the white box that drawBorders draws from x 17.
     */
    private void drawScoreText(Graphics g) {
        GameUi.drawTextLine(g, Score.formatScore(score.getValue()), 25, GameUi.screenHeight - 10, GameUi.screenWidth, 3, false);
    }
}
