/*
 * Reads a font from a stream and draws word-wrapped text with it. The constructor decodes each
 * glyph's alpha bytes into an RGB image, optionally rescaled to a requested height. It stores each
 * image in a 256-entry table indexed by the character, so characters must be below 256.
 * getStringWidth measures text with that table, and drawText lays text out from a top-left point,
 * wrapping at a right edge, skipping leading lines and stopping near a bottom edge.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements fonts based on bitmaps.
 *
 */
public final class BitmapFont {
    private int glyphHeight;
    private int letterSpacing;
    /**
     * Line advance in drawText is glyphHeight + lineSpacing * letterSpacing, e.g. 12 + 2 * 1 = 15
     * pixels.
     */
    private int lineSpacing;
    /**
     * Set to half the glyph height, e.g. 6 pixels for 12-pixel glyphs.
     */
    private int spaceWidth;
    private Image[] glyphs;

    public BitmapFont(InputStream in,
                      int letterSpacing, int lineSpacing,
                      int glyphHeight, int glyphColor)
        throws IOException {
        
        this.letterSpacing = letterSpacing;
        this.lineSpacing = lineSpacing;

        // Stream layout: one ignored byte, a short glyph count, that many chars and one byte of
        // glyph height. Then, for each glyph, one width byte is followed by width x height alpha
        // bytes, row by row.
        DataInputStream inData = new DataInputStream(in);

        inData.readByte();
        int totalNumChars = inData.readShort();

        char[] charList = new char[totalNumChars];
        for (int c = 0; c < totalNumChars; c++) {
            charList[c] = inData.readChar();
        }

        byte fileGlyphHeight = inData.readByte();

        this.glyphs = new Image[0x100];
        
        for (int c = 0; c < totalNumChars; c++) {
            byte glyphWidth = inData.readByte();
            byte[] pixels = new byte[glyphWidth * fileGlyphHeight];
            inData.readFully(pixels);

            int currentGlyphWidth;
            int currentGlyphHeight;
            
            // A requested height of 0, or one equal to the file's, keeps glyphs as stored.
            // Otherwise the width scales by the same ratio, e.g. an 8x12 glyph asked for at height
            // 6 becomes 4x6.
            if (glyphHeight == 0 || glyphHeight == fileGlyphHeight) {
                currentGlyphWidth = glyphWidth;
                currentGlyphHeight = fileGlyphHeight;
            }
            else {
                currentGlyphWidth = glyphWidth * glyphHeight / fileGlyphHeight;
                currentGlyphHeight = glyphHeight;
                pixels = BitmapFont.resampleBytes(pixels,
                                                  fileGlyphHeight,
                                                  glyphHeight);
            }
            
            this.glyphs[charList[c]] =
                BitmapFont.createGlyph(currentGlyphWidth,
                                       currentGlyphHeight,
                                       pixels,
                                       glyphColor);
        }
        inData.close();

        this.glyphHeight = glyphHeight != 0 ? glyphHeight : fileGlyphHeight;
        this.spaceWidth = this.glyphHeight / 2;
    }

    public final int getHeight() {
        return this.glyphHeight;
    }

    /**
     * Adds letterSpacing between characters but not after the last, so "ab" with widths 5 and 4
     * and spacing 1 measures 10. Every non-space character needs a glyph, as getCharWidth reads
     * its width directly.
     */
    public final int getStringWidth(String s) {
        if (s.length() == 0) {
            return 0;
        }

        int totalWidth = 0;
        
        for (int c = 0; c < s.length(); c++) {
            totalWidth += this.getCharWidth(s.charAt(c)) + this.letterSpacing;
        }

        return totalWidth - this.letterSpacing;
    }

    /**
     * The first skipLines lines are laid out without being drawn and without moving down, so a
     * caller can scroll by skipping leading lines. Returns true when a new line would reach
     * bottom, meaning not all the text fitted, and false when everything was laid out.
     */
    protected final boolean drawText(Graphics g, String text,
                                     int x, int y,
                                     int right, int bottom,
                                     int skipLines) {
        boolean done = false;

        int currentX = x;
        int currentY = y;
        int lineNumber = 0;
        
        for (int c = 0; c < text.length(); c++) {
            // A space advances by spaceWidth, then the next word, up to the next space or newline,
            // is measured to decide whether to wrap before it.
            if (text.charAt(c) == ' ') {
                currentX += this.spaceWidth + this.letterSpacing;

                int nextSpace = text.indexOf(' ', c + 1);
                int nextNewline = text.indexOf('\n', c + 1);
                String nextString;
                
                if (nextSpace == -1 && nextNewline == -1) {
                    if (c + 1 == text.length()) {
                        continue;
                    }
                    
                    nextString = text.substring(c + 1);
                }
                else if (nextSpace == -1) {
                    nextString = text.substring(c + 1, nextNewline);
                }
                else if (nextNewline == -1) {
                    nextString = text.substring(c + 1, nextSpace);
                }
                else {
                    nextString = text.substring(c + 1,
                                                nextSpace < nextNewline ? nextSpace : nextNewline);
                }

                // Wrap before a word that would not fit on the current line
                if (currentX + this.getStringWidth(nextString) > right) {
                    currentX = x;

                    if (lineNumber >= skipLines) {
                        currentY += this.glyphHeight + this.lineSpacing * this.letterSpacing;
                    }
                    
                    lineNumber++;

                    if (currentY + this.getHeight() >= bottom) {
                        done = true;
                        break;
                    }
                }
            }
            else if (text.charAt(c) == '\n') {
                currentX = x;
                if (lineNumber >= skipLines) {
                    currentY += this.glyphHeight + this.lineSpacing * this.letterSpacing;
                }
                
                lineNumber++;

                if (currentY + this.getHeight() >= bottom) {
                    done = true;
                    break;
                }
            }
            else if (this.glyphs[text.charAt(c)] != null &&
                     currentX + this.glyphs[text.charAt(c)].getWidth() > right) {
                currentX = x;

                if (lineNumber >= skipLines) {
                    currentY += this.glyphHeight + this.lineSpacing * this.letterSpacing;
                }
                
                lineNumber++;
                c--;

                if (currentY + this.getHeight() >= bottom) {
                    done = true;
                    break;
                }
            }
            else {
                Image image;
                
                // Characters with no glyph are skipped without moving currentX; anchor 0 draws at
                // the top-left corner.
                if ((image = this.glyphs[text.charAt(c)]) != null) {
                    if (lineNumber >= skipLines) {
                        g.drawImage(image, currentX, currentY, 0);
                    }

                    currentX += image.getWidth() + this.letterSpacing;
                }
            }
        }
        
        return done;
    }

    private final int getCharWidth(char c) {
        return c == ' ' ? this.spaceWidth : this.glyphs[c].getWidth();
    }
    
    /**
     * Nearest-neighbour resize: each target pixel copies the source pixel at the proportionally
     * scaled position. Going from 12 to 6 rows reads source row y * 12 / 6, so rows 0, 2, 4 and so
     * on are kept. The width is derived with the same formula as in the constructor, so the sizes
     * match.
     */
    private static final byte[] resampleBytes(byte[] pixels,
                                              int currentHeight,
                                              int targetHeight) {
        int currentWidth = pixels.length / currentHeight;
        int targetWidth = targetHeight * currentWidth / currentHeight;

        byte[] target = new byte[targetWidth * targetHeight];
        
        for (int y = 0; y < targetHeight; y++) {
            int nearestY = y * currentHeight / targetHeight;
            int baseTarget = targetWidth * y;
            int basePixels = currentWidth * nearestY;
            
            for (int x = 0; x < targetWidth; x++) {
                int nearestX = x * currentWidth / targetWidth;
                target[baseTarget + x] = pixels[basePixels + nearestX];
            }
        }
        
        return target;
    }
    
    /**
     * Each byte goes into the top alpha byte and glyphColor is added below it. A glyphColor with a
     * zero top byte, such as 0xFF0000, combines with byte 0x80 to give 0x80FF0000,
     * half-transparent red.
     */
    private static final Image createGlyph(int glyphWidth, int glyphHeight,
                                           byte[] pixels, int glyphColor) {
        int[] rgb = new int[glyphWidth * glyphHeight];

        // Each byte is the pixel's alpha over the glyph colour
        for (int c = 0; c < rgb.length; c++) {
            rgb[c] = ((pixels[c] & 0xFF) << 24) + glyphColor;
        }
      
        return Image.createRGBImage(rgb, glyphWidth, glyphHeight, true);
    }
}
