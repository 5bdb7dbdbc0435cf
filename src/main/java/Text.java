/*
 * Bitmap text: glyph strips and metrics are loaded from resources, and each glyph is drawn by
 * clipping to its cell and shifting the strip so that glyph lands there. Small text takes
 * per-glyph offsets and widths from "/font1.dat"; the large and outline digit fonts use fixed
 * tables. wrapText splits on '#' into paragraphs and on spaces into words, fitting lines by
 * measureWidth, and the drawWrapped methods lay them out. loadFontMetrics and loadSmallFonts must
 * run before small text draws or measures.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Text {
    protected static DataInputStream fontStream;
    protected static byte fontIndex = -1;
    protected static boolean fontsLoaded = false;
    private static Image smallBright;
    private static Image smallDim;
    private static Image outlineDim;
    private static Image outlineBright;
    private static Image largeBright;
    private static Image largeDim;
    /**
     * Glyph order of the outline strip; drawGlyph maps an unknown character to the last index, the
     * 'X' glyph.
     */
    public static String outlineChars = "0123456789X";
    /**
     * Glyph order of the large strip; an unknown character falls back to index 10, which is the
     * '9' glyph.
     */
    public static String colonDigits = ":0123456789";

    /**
     * Each offset is the sum of the widths before it, e.g. largeOffsets[3] = 7 + 14 + 10 = 31, so
     * offsets, widths and glyph strings must change together.
     */
    private static short[] outlineOffsets = {0, 10, 17, 27, 37, 47, 57, 67, 78, 88, 98};
    private static byte[] outlineWidths = {10, 7, 10, 10, 10, 10, 10, 11, 10, 10, 11};
    private static short[] largeOffsets = {0, 7, 21, 31, 45, 59, 73, 87, 101, 115, 129};
    private static byte[] largeWidths = {7, 14, 10, 14, 14, 14, 14, 14, 14, 14, 14};
    private static short[] smallOffsetX;
    private static short[] smallOffsetY;
    private static byte[] smallWidths;
    protected static byte lineHeight;
    protected static byte charSpacing;

    /**
     * Entry 0 of "/f" is shared by both images and entries 1 and 2 pick the bright and dim
     * versions; it returns null every time, and a failure keeps earlier images.
     */
    protected static final Image loadSmallFonts() {
        byte[][] data = null;

        try {
            data = ArcticController.readResourceTable("/f");

            smallBright = ArcticController.buildImage(data[0], data[1]);

            smallDim = ArcticController.buildImage(data[0], data[2]);

            System.gc();
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Large digits use entries 3 to 5 and outline digits entries 6 to 8, again one shared entry
     * plus bright and dim.
     */
    protected static final Image loadLargeFonts() {
        byte[][] data = null;
        try {
            data = ArcticController.readResourceTable("/f");

            largeBright = ArcticController.buildImage(data[3], data[4]);

            largeDim = ArcticController.buildImage(data[3], data[5]);

            outlineBright = ArcticController.buildImage(data[6], data[7]);

            outlineDim = ArcticController.buildImage(data[6], data[8]);

            System.gc();
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * /EN.bin holds a short count and then that many strings in DataInputStream.readUTF format; if
     * reading fails part way, messages keeps the strings read so far and later slots stay null.
     */
    public static final void loadStrings() {
        DataInputStream in = null;

        try {
            in = new DataInputStream(ArcticController.instance.getClass().getResourceAsStream("/EN.bin"));

            short stringCount = in.readShort();

            ArcticController.messages = new String[stringCount];
            for (int i = 0; i < stringCount; ++i) {
                ArcticController.messages[i] = in.readUTF();
            }
            in.close();
        } catch (Throwable ignored) {
        }
        in = null;
    }

    /**
     * font1.dat holds a glyph count byte, the line height byte, then per glyph an x short, a y
     * short and a width byte; fontsLoaded turns true only after all of it is read.
     */
    static final void loadFontMetrics() {
        try {
            fontStream = new DataInputStream(ArcticController.instance.getClass().getResourceAsStream("/font1.dat"));
            byte len = fontStream.readByte();
            smallOffsetX = new short[len];
            smallOffsetY = new short[len];
            smallWidths = new byte[len];
            lineHeight = fontStream.readByte();
            for (int i = 0; i < len; ++i) {
                smallOffsetX[i] = fontStream.readShort();

                smallOffsetY[i] = fontStream.readShort();

                smallWidths[i] = fontStream.readByte();
            }

            charSpacing = 1;

            fontsLoaded = true;
            fontStream.close();
            fontStream = null;
        } catch (Exception ignored) {
        } finally {

            System.gc();
        }
    }

    protected static final int drawChar(Graphics g, char ch, int x, int y, boolean gold) {
        // '0' sits at index 10 of this string, so it uses metrics entry 10; a character not found
        // uses the last entry.
        int index = "! #'(),-./0123456789:?@ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxy\u00a9".indexOf(ch);
        if (index == -1) {
            index = smallWidths.length - 1;
        }
        // Clipping to one cell and drawing the strip at x - offsetX, y - offsetY puts that glyph's
        // source rectangle exactly at (x, y).
        g.setClip(x, y, smallWidths[index], lineHeight);

        if (gold) {
            g.drawImage(smallBright, x - smallOffsetX[index], y - smallOffsetY[index], 20);
        } else {
            g.drawImage(smallDim, x - smallOffsetX[index], y - smallOffsetY[index], 20);
        }
        return smallWidths[index];
    }

    /**
     * Single-row variant: only x is offset, height comes from the caller, and a drawing error is
     * swallowed while the width is still returned to keep the advance going.
     */
    protected static final int drawGlyph(Graphics g, char ch, int x, int y, String chars, byte[] widths, byte height, Image img, short[] offsets) {
        int index = 0;
        try {
            index = chars.indexOf(ch);
            if (index == -1) {
                index = widths.length - 1;
            }
            g.setClip(x, y, widths[index], height);
            g.drawImage(img, x - offsets[index], y, 20);
        } catch (Throwable ignored) {
        }
        return widths[index];
    }

    protected static final void drawText(Graphics g, String t, int x, int y, boolean gold) {
        try {
            String text = t;
            // drawChar narrows the clip for each glyph, so the caller's clip is saved here and
            // restored after the last one.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            int drawX = x;
            int drawY = y;
            for (int i = 0; i < text.length(); ++i) {
                drawX += drawChar(g, text.charAt(i), drawX, drawY, gold) + charSpacing;
            }

            g.setClip(clipX, clipY, clipWidth, clipHeight);
        } catch (Throwable ignored) {
        }
    }

    protected static final void drawTextHighlight(Graphics g, String t, int x, int y, boolean gold) {
        try {
            String text = t;
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            t = null;
            int drawX = x;
            int drawY = y;

            Image bg = largeDim;
            if (gold) {
                bg = largeBright;
            }
            for (int i = 0; i < text.length(); ++i) {
                drawX += drawGlyph(g, text.charAt(i), drawX, drawY, colonDigits, largeWidths, (byte) 22, bg, largeOffsets) + charSpacing;
            }

            text = null;
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            bg = null;
        } catch (Throwable ignored) {
        }
    }

    protected static final void drawTextOutline(Graphics g, String t, int x, int y, boolean gold) {
        try {
            String text = t;
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            t = null;
            int drawX = x;
            int drawY = y;

            // Here gold selects outlineDim and plain text outlineBright, the reverse of
            // drawTextHighlight's pairing.
            Image bg = outlineBright;
            if (gold) {
                bg = outlineDim;
            }
            for (int i = 0; i < text.length(); ++i) {
                drawX += drawGlyph(g, text.charAt(i), drawX, drawY, outlineChars, outlineWidths, (byte) 16, bg, outlineOffsets) + charSpacing;
            }

            text = null;
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            bg = null;
        } catch (Throwable ignored) {
        }
    }

    protected static final void drawTextRight(Graphics g, String text, int x, int y, boolean gold) {
        drawText(g, text, x - measureWidth(text), y, gold);
    }

    protected static final void drawTextCentered(Graphics g, String text, int y, boolean gold) {
        // Centres on the canvas and ignores any x: a 60-pixel string on a 176-pixel canvas starts
        // at 88 - 30 = 58.
        drawText(g, text, ArcticController.canvasWidth / 2 - measureWidth(text) / 2, y, gold);
    }

    public static final void drawShadowText(Graphics g, String text, int x, int y, int color) {
        g.setFont(ArcticController.fontBoldLarge);
        drawOutline(g, text, x, y, color, 0);
    }

    /**
     * Four copies shifted one pixel left, right, up and down in outlineColor form the border, and
     * the text in color is drawn last on top; drawShadowText uses black, 0.
     */
    private static final void drawOutline(Graphics g, String text, int x, int y, int color, int outlineColor) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(color);
        g.drawString(text, x, y, 20);
    }

    /**
     * Starts at one pixel per character for spacing, then adds each glyph width: widths 5 and 6
     * give 2 + 11 = 13. Characters are read from the end, and one missing from the string ends the
     * sum early.
     */
    protected static final int measureWidth(String text) {
        int textWidth = text.length();
        int numChars = text.length();
        int charIndex = 48;
        try {
            while (numChars-- > 0) {
                charIndex = "! #'(),-./0123456789:?@ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxy\u00a9".indexOf((text.charAt(numChars)));

                textWidth += smallWidths[charIndex];
            }
        } catch (Throwable ignored) {
        }
        return textWidth;
    }

    /**
     * Each wrapped line goes to drawWrappedLine at x, lines lineHeight + 2 apart; the clip is
     * reset to the whole canvas and the y below the last line is returned.
     */
    public static final int drawWrapped(Graphics g, String text, int maxWidth, int startLine, int x, int y) {
        String[] lines = wrapText(text, maxWidth);
        for (byte i = 0; i < lines.length; ++i) {
            drawWrappedLine(g, 2, startLine, lines[i], x, y, false, maxWidth);
            y += lineHeight + 2;
        }
        g.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight);
        return y;
    }

    public static final int drawWrappedHighlight(Graphics g, String text, int maxWidth, int startLine, int x, int y) {
        String[] lines = wrapText(text, maxWidth);
        for (byte i = 0; i < lines.length; ++i) {
            drawWrappedLine(g, 2, startLine, lines[i], x, y, true, maxWidth);

            y += lineHeight + 2;
        }
        g.setClip(0, 0, ArcticController.canvasWidth, ArcticController.canvasHeight);
        return y;
    }

    /**
     * A line that fits is drawn once, at x or centred when force is set; a wider one is wrapped
     * again and drawn from line startLine on, lineHeight + spacing apart. Returns the wrapped line
     * count, including lines before startLine, or 1.
     */
    public static final int drawWrappedLine(Graphics g, int spacing, int startLine, String text, int x, int y, boolean force, int maxWidth) {
        String[] stringList = null;
        if (measureWidth(text) > maxWidth) {
            stringList = wrapText(text, maxWidth);
            drawLines(g, stringList, startLine, spacing, force, x, y);
        } else if (!force) {
            drawText(g, text, x, y, true);
        } else {
            drawTextCentered(g, text, y, true);
        }
        int numTextLines = stringList != null ? stringList.length : 1;
        stringList = null;
        text = null;
        return numTextLines;
    }

    private static final void drawLines(Graphics g, String[] stringList, int startLine, int spacing, boolean force, int x, int y) {
        for (int i = 0; i < stringList.length - startLine; ++i) {
            if (stringList[(i + startLine)] != null) {

                if (!force)

                {
                    drawText(g, stringList[(i + startLine)], x, y + i * (lineHeight + spacing), true);
                } else {
                    drawTextCentered(g, stringList[(i + startLine)], y + i * (lineHeight + spacing), true);
                }
            }
        }
    }

    /**
     * Null gives null, blank text one empty line. Words are packed greedily: when the line plus a
     * space and the next word is wider than maxWidth, the line is emitted and the word starts a
     * new one, so an over-wide word gets a line of its own.
     */
    protected static final String[] wrapText(String text, int maxWidth) {
        if (text == null) {
            return null;
        }
        Vector lineList = new Vector();
        if (text.trim().length() == 0) {
            lineList.addElement("");
            String[] lines = new String[lineList.size()];
            lineList.copyInto(lines);
            lineList.setSize(0);
            lineList = null;
            return lines;
        }
        Vector paragraphList = split(text, '#');
        Vector wordList = null;
        for (int i = 0; i < paragraphList.size(); ++i) {
            if (((String) paragraphList.elementAt(i)).length() != 0) {
                wordList = split((String) paragraphList.elementAt(i), ' ');
                StringBuffer line = new StringBuffer();
                line.append((String) wordList.elementAt(0));
                for (short wordIndex = 1; wordIndex < wordList.size(); ++wordIndex) {
                    String nextWord = (String) wordList.elementAt(wordIndex);
                    if (measureWidth(line.toString() + " " + nextWord) > maxWidth) {
                        lineList.addElement(line.toString());
                        line.setLength(0);

                    } else {
                        line.append(" ");
                    }
                    line.append(nextWord);
                }

                lineList.addElement(line.toString());
                line.setLength(0);
                line = null;
                wordList.setSize(0);
            } else {

                lineList.addElement("");
            }

            lineList.trimToSize();
        }

        String[] lines = new String[lineList.size()];
        lineList.copyInto(lines);
        lineList.setSize(0);
        lineList = null;
        wordList = null;
        return lines;
    }

    /**
     * Appending a trailing separator when missing lets the same loop collect the last piece: 'a#b'
     * becomes 'a#b#' and yields 'a' and 'b', while 'a##b' yields 'a', '' and 'b'. Empty or null
     * text gives an empty vector.
     */
    private static final Vector split(String text, char separator) {
        Vector lineList = new Vector();
        if ((text == null) || (text.length() == 0)) {
            return lineList;
        }
        text = text.trim();
        if (!text.endsWith(String.valueOf(separator))) {
            text = text + separator;
        }
        short lastSeparatorPos = 0;
        for (short separatorPos = (short) text.indexOf(separator, lastSeparatorPos); separatorPos >= 0; ) {
            lineList.addElement(text.substring(lastSeparatorPos, separatorPos));
            lastSeparatorPos = (short) (separatorPos + 1);
            separatorPos = (short) text.indexOf(separator, lastSeparatorPos);
        }
        return lineList;
    }
}
