/*
 * Animated sprite that cuts one image into equal frames and draws the current one. The constructor
 * slices the frames and applies orientation 0. nextFrame steps through the frame sequence, and
 * paint clips drawing to one frame-sized window. Position, size and visibility are Sprite fields,
 * and setOrientation changes width and height per transform while keeping a pivot point fixed on
 * screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FallingBlock extends Sprite {
    Image image;
    int frameCount;
    int[] frameXs;
    int[] frameYs;
    int frameWidth;
    int frameHeight;
    /**
     * Maps a sequence position to a frame index; initFrames fills it as 0, 1, 2 and so on, so the
     * sequence runs through the frames in image order.
     */
    int[] sequence;
    private int frame;
    private boolean sequenceReady;
    int pivotX;
    int pivotY;
    int baseX;
    int baseY;
    int boundW;
    int boundH;
    int orientation;

    public FallingBlock(Image image, int frameWidth, int frameHeight) {
        super(frameWidth, frameHeight);
        // The image must divide exactly into frames: a 64x32 image accepts 16x16 frames but not
        // 24x16. Zero or negative sizes are rejected before the modulo could divide by zero.
        if (frameWidth < 1 ||
            frameHeight < 1 ||
            image.getWidth() % frameWidth != 0 ||
            image.getHeight() % frameHeight != 0) {
            throw new IllegalArgumentException();
        }

        this.initFrames(image, frameWidth, frameHeight, false);
        this.resetBounds();
        this.setOrientation(0);
    }

    public final int getFrame() {
        return frame;
    }

    public final int getFrameCount() {
        return sequence.length;
    }

    /**
     * Wraps to the first position after the last, e.g. with 8 frames position 7 goes to 0.
     */
    public final void nextFrame() {
        frame = (frame + 1) % sequence.length;
    }

    public final void paint(Graphics g) {
        if (g == null)
            throw new NullPointerException();
        if (visible) {
            int clipY = g.getClipY();
            int clipX = g.getClipX();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            // Clips to one frame-sized window at the sprite's position and draws the whole image
            // shifted back by the frame's offset, so only that frame lands in the window; the
            // caller's clip is then restored.
            g.setClip(x, y, frameWidth, frameHeight);
            g.drawImage(image, x - frameXs[sequence[frame]], y - frameYs[sequence[frame]], Graphics.TOP|Graphics.LEFT);
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    /**
     * Frames are numbered row by row: a 64x32 image with 16x16 frames gives 4 columns and 2 rows,
     * 8 frames, and frame 5 sits at (16, 16). A false reuseSequence also rewinds the current frame
     * to 0.
     */
    private void initFrames(Image image, int frameWidth, int frameHeight, boolean reuseSequence) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int numColumns = imageWidth / frameWidth;
        int numRows = imageHeight / frameHeight;
        int frameIndex = 0;
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.frameCount = numColumns * numRows;
        this.frameXs = new int[this.frameCount];
        this.frameYs = new int[this.frameCount];

        if (!reuseSequence) {
            this.frame = 0;
        }
        if (!this.sequenceReady) {
            this.sequence = new int[this.frameCount];
        }
        for (int i = 0; i < imageHeight; i += frameHeight) {
            for (int j = 0; j < imageWidth; j += frameWidth) {
                this.frameXs[frameIndex] = j;
                this.frameYs[frameIndex] = i;

                if (!this.sequenceReady) {
                    this.sequence[frameIndex] = frameIndex;
                }
                ++frameIndex;
            }
        }
    }

    private void resetBounds() {
        this.baseX = 0;
        this.baseY = 0;
        this.boundW = this.width;
        this.boundH = this.height;
    }

    /**
     * Shifts x and y by the difference between the pivot's position under the old and new
     * transform, so the pivot stays on the same screen spot. With a 16-pixel-wide frame and pivot
     * (0, 0), going from 0 to 2 moves x by 0 - 15 = -15. An invalid transform throws from orientX
     * before x, y or orientation are changed.
     */
    private void setOrientation(int transform) {
        this.x += this.orientX(this.pivotX, this.pivotY, this.orientation) -
            this.orientX(this.pivotX, this.pivotY, transform);
        this.y += this.orientY(this.pivotX, this.pivotY, this.orientation) -
            this.orientY(this.pivotX, this.pivotY, transform);
        this.applyOrientation(transform);
        this.orientation = transform;
    }

    // Transforms 0-3 keep the frame's size, 4-7 swap width and height.
    private void applyOrientation(int transform) {
        switch (transform) {
        case 0: {
            this.width = this.frameWidth;
            this.height = this.frameHeight;
            return;
        }
        case 1: {
            this.width = this.frameWidth;
            this.height = this.frameHeight;
            return;
        }
        case 2: {
            this.width = this.frameWidth;
            this.height = this.frameHeight;
            return;
        }
        case 3: {
            this.width = this.frameWidth;
            this.height = this.frameHeight;
            return;
        }
        case 4: {
            this.width = this.frameHeight;
            this.height = this.frameWidth;
            return;
        }
        case 5: {
            this.width = this.frameHeight;
            this.height = this.frameWidth;
            return;
        }
        case 6: {
            this.width = this.frameHeight;
            this.height = this.frameWidth;
            return;
        }
        case 7: {
            this.width = this.frameHeight;
            this.height = this.frameWidth;
            return;
        }
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Gives the x of pivot (px, py) inside the transformed frame: 0 and 1 keep px, 2 and 3 mirror
     * it across the frame width, and 4-7 take py, mirrored across the frame height for 5 and 7.
     */
    private int orientX(int px, int py, int transform) {
        int x2 = 0;
        switch (transform) {
        case 0: {
            x2 = px;
            break;
        }
        case 1: {
            x2 = px;
            break;
        }
        case 2: {
            x2 = this.frameWidth - px - 1;
            break;
        }
        case 3: {
            x2 = this.frameWidth - px - 1;
            break;
        }
        case 4: {
            x2 = py;
            break;
        }
        case 5: {
            x2 = this.frameHeight - py - 1;
            break;
        }
        case 6: {
            x2 = py;
            break;
        }
        case 7: {
            x2 = this.frameHeight - py - 1;
            break;
        }
        default:
            throw new IllegalArgumentException();
        }
        return x2;
    }

    /**
     * The matching y: 0 and 2 keep py, 1 and 3 mirror it across the frame height, 4 and 5 take px,
     * and 6 and 7 take px mirrored across the frame width.
     */
    private int orientY(int px, int py, int transform) {
        int y2 = 0;
        switch (transform) {
        case 0: {
            y2 = py;
            break;
        }
        case 1: {
            y2 = this.frameHeight - py - 1;
            break;
        }
        case 2: {
            y2 = py;
            break;
        }
        case 3: {
            y2 = this.frameHeight - py - 1;
            break;
        }
        case 4: {
            y2 = px;
            break;
        }
        case 5: {
            y2 = px;
            break;
        }
        case 6: {
            y2 = this.frameWidth - px - 1;
            break;
        }
        case 7: {
            y2 = this.frameWidth - px - 1;
            break;
        }
        default:
            throw new IllegalArgumentException();
        }
        return y2;
    }
}
