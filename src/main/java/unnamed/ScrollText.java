/*
 * The constructor stores the box size, font and colour and calls reset. reset lays the text out
 * into lines and measures contentSize: the total line height in mode 0, or the pixel width of the
 * single line in mode 1. paint saves the caller's clip, draws inside the box, restores the clip
 * and then calls scroll, which moves scrollX or scrollY according to mode and the direction set by
 * setDirection. Line breaking uses the static wrap methods, whose running width lives in the
 * static wrapWidth shared by all instances.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text clipped to a box. Mode 0 wraps text into lines and scrolls vertically; mode 1 keeps
 * one unwrapped line and scrolls horizontally. Each paint call also advances the scroll.
 */
public class ScrollText {

    /**
     * Null until layout runs. The no-argument constructor never runs layout, so paint then draws
     * nothing but still advances scrolling.
     */
    String[] lines;

    int boxX;

    int boxY;

    int boxWidth;

    int boxHeight;

    int lineHeight;

    /**
     * contentSize is computed from this value at layout time, so a change affects scrolling only
     * after setText or reset.
     */
    public int lineSpacing;

    int color;

    Font font;

    public String text;
    
    private int direction;
    
    /**
     * scrollX and scrollY are absolute drawing coordinates of the text's top-left corner, not
     * offsets inside the box; setText puts them at the box corner.
     */
    int scrollX;
    
    int scrollY;
    
    /**
     * Speed accumulator: scrollSpeed is added on each call, and once the total passes 10, its
     * tenth becomes the step and it resets. At speed 1 the text moves one pixel on every 11th
     * paint; at speed 3 the tick runs 3, 6, 9, 12, so one pixel every 4th paint.
     */
    private int tick;

    int scrollSpeed;

    int jumpStep;

    public boolean centered;

    int mode;

    int contentSize;

    public ScrollText() {
    	this.direction = -1;
    	this.tick = 0;
    }

    /**
     * The box starts at 0,0; setOffset moves the box and the text together.
     */
    public ScrollText(int kind, String content, int x, int y,int width, int height, Font font, int color, int extra) {
        this.direction = -1;
        this.tick = 0;
        this.mode = 0;
        this.text = content;
        this.boxX = 0;
        this.boxY = 0;
        this.boxWidth = width;
        this.boxHeight = height;
        this.font = font;
        this.color = color;
        this.lineHeight = font.getHeight();
        this.lineSpacing = this.lineHeight + 6;
        this.scrollX = 0;
        this.scrollY = 0;
        this.scrollSpeed = 1;
        this.jumpStep = 4;
        this.centered = false;
        this.reset();
    }

    final void reset() {
        ScrollText.wrapWidth = 0;
        this.layout();
    }

    /**
     * Shifts the scroll origin by the same amount the box moves, so scroll progress is kept.
     * Example: with the box at y 0 and scrollY -12, setOffset(0, 40) gives scrollY 28, still 12
     * above the box top.
     */
    public final void setOffset(int x, int y) {
        this.scrollX += x - this.boxX;
        this.scrollY += y - this.boxY;
        this.boxX = x;
        this.boxY = y;
    }

    public final void setColor(int c) {
        this.color = c;
    }

    public final int getContentSize() {
        return this.contentSize;
    }

    public final int getVisibleSize() {
        return this.contentSize > this.boxHeight ? this.boxHeight : this.contentSize;
    }

    public final void setText(String contents) {
        this.text = contents;
        this.scrollX = this.boxX;
        this.scrollY = this.boxY;
        this.reset();
    }

    /**
     * Restoring the saved clip matters because the caller keeps drawing with the same Graphics.
     * scroll runs even when there are no lines.
     */
    public void paint(Graphics g) {
        if (this.lines != null) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.setColor(this.color);
            g.setClip(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
            g.setFont(this.font);
            if (this.mode == 0) {
                this.paintLines(g);
            } else if (this.mode == 1) {
                this.paintFixed(g);
            }

            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }

        scroll();
    }

    /**
     * Skips lines lying wholly above the box and stops at the first line starting below its
     * bottom.
     */
    void paintLines(Graphics g) {
        for (int i = 0; i < this.lines.length; i++) {
            int lineY;
            if ((lineY = this.scrollY + i * this.lineSpacing) + this.lineSpacing >= this.boxY) {
                // Lines only get lower as i grows, so once one starts below the bottom none of the
                // rest can show.
                if (lineY > this.boxY + this.boxHeight) {
                    return;
                }

                if (this.centered) {
                    g.drawString(this.lines[i], this.scrollX + this.boxWidth / 2, lineY, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawString(this.lines[i], this.scrollX, lineY, Graphics.LEFT | Graphics.TOP);
                }
            }
        }

    }

    /**
     * Draws every line at the same point; layout gives mode 1 exactly one line.
     */
    void paintFixed(Graphics g) {
        for (int i = 0; i < this.lines.length; i++) {
            g.drawString(this.lines[i], this.scrollX, this.scrollY, Graphics.LEFT | Graphics.TOP);
        }
    }

    // mode 0 scrolls vertically depending on the direction (-1 slow, 1 and 6 by jump steps),
    // mode 1 scrolls a single line horizontally and wraps back to the start
    void scroll() {
        if (this.mode == 0) {
            int step = 0;
            this.tick += this.scrollSpeed;
            if (this.tick > 10) {
                step = this.tick / 10;
                this.tick = 0;
            }

            // Moves up by the tick-derived step until the content's bottom reaches the box bottom.
            // Text no taller than the box does not move while scrollY equals boxY.
            if (this.direction == -1) {
                if (this.scrollY + this.contentSize > this.boxY + this.boxHeight) {
                    this.scrollY -= step;
                    return;
                }
            } else if (this.direction == 1) {
                if (this.scrollY < this.boxY) {
                    this.scrollY += this.jumpStep;
                    return;
                }
            } else if (this.direction == 6 && this.scrollY + this.contentSize > this.boxY + this.boxHeight) {
                this.scrollY -= this.jumpStep;
                return;
            }

        } else if (this.mode == 1) {
            // Example: with the box at x 0 and 100 wide, text 130 wide and speed 1, scrollX steps
            // from 0 down to -30, where the right end meets the box edge, and the next call snaps
            // it back to 0. Text no wider than the box never moves.
            if (this.contentSize > this.boxWidth && this.scrollX + this.contentSize > this.boxX
                    + this.boxWidth) {
                this.scrollX -= this.scrollSpeed;
                return;
            }

            if (this.contentSize > this.boxWidth && this.scrollX + this.contentSize <= this.boxX + this.boxWidth) {
                this.scrollX = this.boxX;
                return;
            }
        }

    }

    /**
     * Mode 0 acts on -1, 1 and 6; any other value holds the text still, though the tick keeps
     * counting.
     */
    public final void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Example: three wrapped lines at spacing 20 give contentSize 60. A null text makes
     * wrapTextSimple throw NullPointerException.
     */
    void layout() {
        if (this.mode == 0) {
            this.lines = wrapText(this.text, this.font, 0, this.boxWidth);
            if (this.lines != null) {
                this.contentSize = this.lineSpacing * this.lines.length;
            }
        }else if (this.mode == 1) {
            this.lines = new String[] { this.text };
            if (this.lines != null) {
                this.contentSize = this.font.stringWidth(this.lines[0]);
            }
        }
    }

    static {
        // punctuation table; built but never used
        char[] punctuation = { ':', ',', '.', '?', '!', ' ', ';', '\uff0c', '\u3002', '\uff1f', '\uff01',
                '\uff1b', '\u3001' };
    }

    /**
     * Running pixel width of the line being built; after a wrap call it holds the width of the
     * last line.
     */
    static int wrapWidth = 0;

    private static boolean useSimpleWrap = true;

    static final String[] wrapText(String contents, Font font, int offset, int maxWidth) {
        if (!useSimpleWrap) {
            ScrollText.wrapWidth = offset;
            Vector vector = new Vector();
            StringBuffer buffer = new StringBuffer();
            boolean split = false;
            int i = 0;
            char c;
            for (; i < contents.length(); i++) {
                c = contents.charAt(i);
                if (c =='\n') {
                    vector.addElement(buffer.toString());
                    buffer = new StringBuffer();
                    ScrollText.wrapWidth = 0;
                    continue;
                }

                int k = font.charWidth(c);
                if ((contents.charAt(i) == '\n')) {
                    k = 0;
                }

                ScrollText.wrapWidth += k;
                // At the width limit, a space closes the line and is itself dropped.
                if (ScrollText.wrapWidth >= maxWidth) {
                    contents.charAt(i - 1);
                    if (c == ' ') {
                        vector.addElement(buffer.toString());
                        buffer = new StringBuffer();
                        ScrollText.wrapWidth = 0;
                        continue;
                    } else {
                        split = false;

                        // break at the last space of the current line and re-read the rest
                        for (int l = buffer.length() - 1; l >= 0; l--) {
                            char c1 = buffer.charAt(l);
                            if (c1 != ' ') {
                                continue;
                            }

                            // Example: for contents "ab cde" overflowing at 'e' (i 5) with buffer
                            // "ab cd", l is 2 and i becomes 2. The line "ab" is emitted, and the
                            // loop's increment re-reads from 'c'.
                            i -= buffer.length() - l;
                            buffer.delete(l, buffer.length());
                            vector.addElement(buffer.toString());
                            buffer = new StringBuffer();
                            ScrollText.wrapWidth = 0;
                            split = true;
                            break;
                        }

                        if (split) {
                            continue;
                        }

                        // With no space to break at, the line ends with a hyphen and the
                        // overflowing character starts the next line, whose width begins at that
                        // character's width.
                        buffer.append('-');
                        vector.addElement(buffer.toString());
                        buffer = new StringBuffer();
                        ScrollText.wrapWidth = k;
                    }
                }

                buffer.append(c);
            }

            if (buffer.length() > 0) {
                vector.addElement(buffer.toString());
            }

            String[] result = new String[vector.size()];

            for (int i1 = 0; i1 < result.length; i1++) {
                result[i1] = (String)vector.elementAt(i1);
            }

            return result;
        }
        
        return wrapTextSimple(contents, font, offset, maxWidth);
    }

    // '\n' and '|' force a line break
    public static final String[] wrapTextSimple(String contents,
                                                Font font,
                                                int offset,
                                                int maxWidth) {
        char newline = '\n';
        char separator = '|';
        wrapWidth = offset;
        Vector vector = new Vector();
        StringBuffer buffer = new StringBuffer();

        for (int j = 0; j < contents.length(); j++) {
            char c = contents.charAt(j);
            int k = font.charWidth(c);
            if ((c == newline | c == separator)) {
                k = 0;
            }

            // A separator always emits the current buffer, even an empty one: "a||b" gives "a",
            // "", "b". A trailing separator adds nothing, since the final empty buffer is dropped.
            if ((c == newline | c == separator)) {
                vector.addElement(buffer.toString());
                buffer = new StringBuffer();
                wrapWidth = 0;
            } else {
                wrapWidth += k;
                // Because the test is >=, each line stays narrower than maxWidth. Example with
                // maxWidth 20 and 5-pixel characters: the widths run 5, 10, 15, 20, so the fourth
                // character starts a new line at width 5. A first character wider than maxWidth
                // first emits an empty line.
                if (wrapWidth >= maxWidth) {
                    vector.addElement(buffer.toString());
                    buffer = new StringBuffer();
                    wrapWidth = k;
                }

                buffer.append(c);
            }
        }

        if (buffer.length() > 0) {
            vector.addElement(buffer.toString());
        }

        String[] result = new String[vector.size()];

        for (int i = 0; i < result.length; i++) {
            result[i] = (String)vector.elementAt(i);
        }

        return result;
    }
}
