package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Shows wrapped text with inline smileys, an optional title line and border, and optional
 * scrolling.
 */
public final class TextPanel extends MenuItem {

    // laid-out lines of the text
    private ObjectList lines = new ObjectList();
    private String committedText = "";
    private short offsetX;
    private short offsetY;
    private short padLeft = 0;
    private short padRight = 0;
    private short padTop = 0;
    private short padBottom = 0;
    private short gapX = 0;
    private short gapY = 0;

    // text not yet laid out
    private String pendingText = "";

    private String caption = "";

    // When set, the panel scrolls its content by keys and drag while it is taller than the item.
    public boolean scrollable = false;

    private int scrollOffset;

    // Last pointer Y while dragging, or -1 when not dragging.
    private int dragAnchor = -1;
    // Uniform inset between the panel border and its text content (both axes).
    private int padding = 4;
    private boolean indented = false;
    private String title = "";
    public boolean bordered = true;

    /**
     * The label covers both the laid-out text and text still waiting for layout.
     */
    public final String getLabel() {
        return committedText + pendingText;
    }

    public TextPanel(String s) {
        this();
        setText(s);

        // A panel built from a string has no padding and no border.
        padding = 0;
        bordered = false;
    }

    public TextPanel() {
        color = 0x42210B;
        fillColor = 0xFFFFFF;

        // smiley table used for inline images
        SmileyText.loadSmileys();
    }

    private static ListView smileyPicker;

    /**
     * Built once and shared: one button per smiley code.
     */
    public static ListView getSmileyPicker() {
        if(smileyPicker == null) {
            SmileyText.loadSmileys();
            ObjectList items = new ObjectList();
            // one button per smiley, all sharing the same action and carrying their smiley index
            TlvSet action = new TlvSet(-120);
            for(int i = 0; i < SmileyText.SMILEY_CODES.length; i++) {
                items.add(new IconButton(SmileyText.SMILEY_CODES[i], action, i));
            }
            smileyPicker = new ListView(items);
            smileyPicker.fillColor = 0xFFFF96;
            smileyPicker.setMargin(0x000000, 0x000000, 0x000001, 0x000001);
            smileyPicker.setContentInset(0x000002, 0x000002, 0x000002, 0x000002);
            smileyPicker.anchor = 0x21;
        }
        return smileyPicker;
    }

    /**
     * Drops the committed text and old lines. The new text is laid out on the next measure call
     * that sees a changed width.
     */
    public final void setText(String text) {
        committedText = "";
        pendingText = "" + text;
        lines.clear();
        height = width = 0;

        invalidate();
    }

    public final void setIndented(boolean indented) {
        this.indented = indented;
    }

    public final boolean handleKey(int code) {
        // Scroll only when enabled and the content is taller than the item; the offset stays
        // within [0, contentHeight - height].
        if(scrollable && getMeasuredHeight(SoftKeyScreen.screenWidth) > height) {
            // Code -1 scrolls up and -6 scrolls down, 10 pixels per key.
            if(code == -1) {
                scrollOffset = Math.max(scrollOffset - 10, 0);
            } else if(code == -6) {
                scrollOffset = Math.min(scrollOffset + 10, getMeasuredHeight(SoftKeyScreen.screenWidth) - height);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    // Touch drag-scrolling: press records an anchor, drag scrolls by the delta, release clears it.
    // Returns true while the panel is consuming the pointer events.
    public final boolean handleTouch(byte event, int x, int y) {
        if(!scrollable || !(getMeasuredHeight(SoftKeyScreen.screenWidth) > height)) return false;
        // Leaving the item or releasing ends the drag and hands the event back.
        if(!containsPoint(x, y) || event == 21) {
            dragAnchor = -1;
            return false;
        }
        if(event == 20) {
            dragAnchor = y;
        }
        if(event == 22 && dragAnchor != -1) {
            // Moving the finger up scrolls down. For example, anchor 100 and y 80 add 20, then the
            // offset is clamped.
            scrollOffset += dragAnchor - y;
            if(scrollOffset < 0) scrollOffset = 0;
            else if(scrollOffset > getMeasuredHeight(SoftKeyScreen.screenWidth) - height) scrollOffset = getMeasuredHeight(SoftKeyScreen.screenWidth) - height;
            dragAnchor = y;
        }
        return true;
    }

    // Paints only the lines that fall within the item's bounds.
    public final void paint(Graphics g) {
        if(lines == null || lines.isEmpty()) return;

        int tx  = x + offsetX;
        // The top byte of margin acts as the top inset, and its bottom byte as the bottom
        // inset.
        int ty  = y - scrollOffset + (margin >>> 24);
        int boxWidth = width - offsetY;
        int boxHeight = height - Tokenizer.bottomOf(margin) - (margin >>> 24);

        if(bordered) {
            g.setColor(outlineColor);
            g.drawRect(tx, ty, boxWidth - 1, boxHeight - 1);

            g.setColor(fillColor);
            g.fillRect(tx + 1, ty + 1, boxWidth - 2, boxHeight - 2);
        }

        ty += padding;

        // Title bar: caption drawn above the text.
        if(title.length() > 0) {
            g.setColor(0x960000);
            ImageResources.normalFont.drawText(caption, tx + (padding << 1), ty, Graphics.TOP | Graphics.LEFT, g);
            ty += ImageResources.normalFont.getHeight();
        }

        g.setColor(color);

        for(int i = 0; i < lines.getSize(); i++) {

            RunSegment line = (RunSegment) lines.get(i);

            // effective x of the line: centred, or left aligned when indented
            int linePos;

            // Centred: with boxWidth 100 and line.size 60, the line starts at tx + 20.
            if(!indented)
                linePos = tx + (boxWidth - line.size >> 1);
            else
                linePos = tx + padding + 1;

            // skip lines that lie wholly outside the item
            if(ty + (short) line.cap < y ||
                ty > y + boxHeight) {
                // Skipped lines still advance ty, so later lines keep their positions.
                ty += (short) line.cap;

                continue;
            }

            int _ty   = ty;
            int lbl_y = ty;
            int pos   = linePos;

            Graphics g_ = g;
            RunSegment line_ = line;

            int itemsCount = line_.items.getSize();

            for(int j = 0; j < itemsCount; j++) {
                Object inner;
                if((inner = line_.items.get(j)) instanceof SmileyNode) {
                    byte arrayIndex = (byte) ((SmileyNode) inner).smileyIndex;

                    // Each smiley is one region of the shared strip, found by its offset and
                    // width.
                    g_.drawRegion(SmileyText.smileyImage, SmileyText.charOffsets[arrayIndex], 0,
                                  SmileyText.charWidths[arrayIndex], SmileyText.smileyHeight, Sprite.TRANS_NONE,
                                  pos, lbl_y, Graphics.TOP | Graphics.LEFT);

                    pos += SmileyText.charWidths[arrayIndex];
                } else {
                    // Text is drawn bottom-anchored at the line's lower edge, while smileys hang
                    // from its top.
                    ImageResources.normalFont.drawText((String) inner, pos, lbl_y  + line_.cap, Graphics.BOTTOM | Graphics.LEFT, g_);

                    pos += ImageResources.normalFont.getTextWidth((String) inner);
                }
            }

            ty = _ty + line_.cap;
        }
    }

    /**
     * Lays out pending text only when isChanged(w) reports a new width and w is non-zero. The
     * result packs width into the high 16 bits and height into the low 16 bits.
     */
    protected final int measure(int w) {
        if(isChanged(w)) {
            if(w != 0) {
                if(pendingText.length() > 0) {
                    SmileyText.wrapText(pendingText, w, lines);

                    height = 0;
                    width  = 0;

                    int _i = lines.getSize();

                    while(--_i >= 0) {
                        RunSegment line = (RunSegment) lines.get(_i);

                        width = Math.max(line.size, width);

                        // Each line's height is taken as a short.
                        height += (short) line.cap;
                    }

                    width += padding << 1;

                    // Reserve a line for the title bar so text starts below it.
                    if(title.length() != 0) height += ImageResources.normalFont.getHeight();

                    height   += padding << 1;

                    // Laid-out text moves into committedText, joined by a newline, so it is not
                    // wrapped again.
                    committedText += (committedText.length() > 0 ? "\n" : "") + pendingText;

                    pendingText = "";

                    // minimum width: the caption plus margins, or a fixed minimum without a title
                    if(title.length() > 0) {
                        width = Math.max(width, ImageResources.normalFont.getTextWidth(caption) + (8 + 8));
                    } else {
                        // Without a title the width is at least 8 + 12 + 4 = 24.
                        width = Math.max(width, 8 + Math.max(12, 10) + 4);
                    }
                }
            }

            int outerWidth  = width + offsetY;
            int outerHeight  = height + (margin >>> 24) + Tokenizer.bottomOf(margin);

            // For example, outerWidth 120 and outerHeight 40 pack to 0x00780028.
            measuredSize = (outerWidth << 16) | outerHeight;

            setCacheKey(w);
        }

        return measuredSize;
    }
}
