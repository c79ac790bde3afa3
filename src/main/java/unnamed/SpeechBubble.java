/*
 * Bubble that wraps its text into lines and shows them in a scrollable, clipped area. measure
 * splits the text at newlines and spaces into items, one string per line, and paintContent draws
 * only the lines inside the insets, offset by scrollPos. style picks the frame: 0 uses the
 * superclass highlight, 1 a centred caption with a rule under it, and 2 a header band with a
 * caption banner and an icon delivered through onImageLoaded. Keys and drags move scrollOffset,
 * which updateScroll keeps within the content.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Word bubble showing wrapped text
 */
public final class SpeechBubble extends SelectableList implements ImageCallback {
    private String text;
    /**
     * When true, the measured content width is the whole line limit rather than the widest wrapped
     * line.
     */
    private boolean fitWidth;
    private byte style;
    public final String getText() {
        return text;
    }

    /**
     * 17 is Graphics.HCENTER | Graphics.TOP, so lines are centred by default.
     */
    private int textAnchor = 17;
    private String caption;

    public SpeechBubble() {
        items = new ObjectList(5);
        setShowBackground(true);
    }

    public SpeechBubble(String text) {
        this();
        setContentInset(2, 2, 2, 2);
        this.text = text;
    }

    public SpeechBubble(String text, String caption) {
        // Reuses the (text, anchor) setup, so the bubble is fit-width and highlighted, then widens
        // the top inset to leave two text lines for the caption.
        this(text, 3);
        this.caption = caption;
        setContentInset((ImageResources.normalFont.getHeight() << 1) + 4, 5, 3, 5);
        style = 1;
    }

    public SpeechBubble(String text, String caption, int iconGroup, int iconIndex) {
        this(text, 3);
        this.caption = caption;
        setContentInset((ImageResources.normalFont.getHeight() << 1) + 5, 5, 3, 5);
        style = 2;
        // The loader reports the image through onImageLoaded, which passes it to setIcon.
        ImageResources.loadImageWithFallback(iconGroup, iconIndex, this);
    }

    public final void onImageLoaded(Image image) {
        setIcon(image);
    }

    public final void setIcon(Image image) {
        this.image = image;
        // The top inset becomes the icon height plus half a text line plus 2, which changes the
        // space available for wrapping.
        setContentInset(image.getHeight() + (ImageResources.normalFont.getHeight() / 2) + 2, 5, 5, 2);
        invalidate();
    }

    public SpeechBubble(String text, int anchor) {
        this();
        color = 9830400;
        this.text = text;
        this.anchor = anchor;
        setMargin(0, 3, 0, 3);
        setContentInset(6, 4, 6, 4);
        fitWidth = true;
        setHighlighted(true);
    }

    public final void setLineHeight(int lineHeight) {
        // Only the anchor changes, to 20 (LEFT | TOP); lineHeight is not read.
        textAnchor = 20;
    }

    public final void setText(String text) {
        this.text = text;
        invalidate();
    }

    public final void invalidate() {
        super.invalidate();
        // Drops the wrapped lines; measure rebuilds them.
        items.clear();
    }

    public final void paintContent(Graphics graphics) {
        updateFling();
        // Packed margins: the top is in bits 24-31 and the left in bits 0-7. Right and bottom come
        // from Tokenizer.rightOf and bottomOf.
        int margins = computeInsets();
        int textX = x + (margins & 255) + Tokenizer.horizontalOffset(textAnchor, width - (margins & 255) - Tokenizer.rightOf(margins), 0);
        int top = (margins >>> 24) + y;
        int bottom = y + height - Tokenizer.bottomOf(margins);
        int lineY = top + scrollPos;
        graphics.setColor(color);
        int count = items.getSize();
        SoftKeyScreen.pushClip(graphics, x + (margins & 255), y + (margins >>> 24), width - ((margins & 255) + Tokenizer.rightOf(margins)), height - ((margins >>> 24) + Tokenizer.bottomOf(margins)));
        int lineHeight = ImageResources.normalFont.getHeight();

        for (int i = 0; i < count; ++i) {
            if (lineY + lineHeight > top) {
                if (lineY >= bottom) {
                    break;
                }

                ImageResources.normalFont.drawText((String) items.get(i), textX, lineY, textAnchor, graphics);
            }

            lineY += lineHeight;
        }

        SoftKeyScreen.popClip(graphics);
    }

    public final void paintBackground(Graphics graphics) {
        graphics.setColor(10040064);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(10048768);
        graphics.drawRoundRect(x, y, width - 1, height - 1, 4, 4);
    }

    protected final void paintHighlight(int x, int y, int width, int height, Graphics graphics) {
        if (style <= 0) {
            super.paintHighlight(x, y, width, height, graphics);
        } else {
            if (style == 1) {
                graphics.setColor(14879507);
                ImageResources.normalFont.drawText(caption, x + (width >> 1), y + 9, Graphics.HCENTER | Graphics.TOP, graphics);
                graphics.setColor(5384740);
                // The rule sits a quarter line below the caption's line and stops 20 pixels short
                // of each side.
                int lineY = y + 9 + (ImageResources.normalFont.getHeight() * 5 >> 2);
                graphics.drawLine(x + 20, lineY, x + width - 20, lineY);
                graphics.setColor(outlineColor);
                graphics.drawRoundRect(x + 1, y + 1, width - 2, height - 2, 5, 5);
            } else {
                int headerHeight = ImageResources.normalFont.getHeight() << 1;
                graphics.setColor(15568724);
                graphics.fillRect(x + 2, y + 2, width - 3, headerHeight);
                graphics.setColor(14887716);
                graphics.fillRect(x + 2, y + headerHeight, width - 3, 1);
                graphics.setColor(outlineColor);
                graphics.drawRoundRect(x + 1, y + 1, width - 2, height - 2, 5, 5);
                graphics.setColor(14352384);
                // The caption banner is 3/4 of the header height and at least 2/3 of width wide.
                // It is centred on the top edge, so half of it sits above the bubble.
                int bannerHeight = headerHeight * 3 / 4;
                int bannerWidth = Math.max(ImageResources.normalFont.getTextWidth(caption), this.width * 2 / 3);
                graphics.fillRoundRect(x + (width - bannerWidth) / 2, y - (bannerHeight >> 1), bannerWidth, bannerHeight, 10, 20);
                graphics.setColor(16776960);
                graphics.drawRoundRect(x + (width - bannerWidth) / 2, y - (bannerHeight >> 1), bannerWidth - 1, bannerHeight - 1, 10, 20);
                // From here x is the bubble centre, used for both the caption and the icon.
                x += width >> 1;
                graphics.setColor(16182038);
                ImageResources.normalFont.drawText(caption, x, y, Graphics.HCENTER | Graphics.VCENTER, graphics);
                Image icon;
                if ((icon = image) != null) {
                    graphics.drawImage(icon, x, y + (bannerHeight >> 1) + 2, Graphics.HCENTER | Graphics.TOP);
                }
            }

        }
    }

    public final int measure(int maxWidth) {
        if (isChanged(maxWidth)) {
            int margins = computeInsets();
            int horizontalMargin = (margins & 255) + Tokenizer.rightOf(margins);
            // Captioned styles wrap narrower than the available width: 7/8 below 300 pixels,
            // otherwise 6/8 for style 1 and 5/8 for style 2; e.g. 320 in style 2 gives 200 before
            // the side insets are removed.
            int lineLimit = style > 0 ? (maxWidth < 300 ? (maxWidth * 7 >> 3) : maxWidth * (style == 1 ? 6 : 5) >> 3) : maxWidth;
            lineLimit -= horizontalMargin;
            int contentWidth = fitWidth ? lineLimit : 0;
            StringBuffer buffer = new StringBuffer();
            int start = 0;
            int spaceWidth = ImageResources.normalFont.getCharAdvance(' ');
            ObjectList lines = new ObjectList(5);

            int index;
            do {
                // Splits at each newline into trimmed paragraphs; index++ moves past the newline,
                // and the loop ends once none remains, so "a\n\nb" gives three entries with an
                // empty middle one.
                index = text.indexOf('\n', start);
                lines.add(index == -1 ? text.substring(start).trim() : text.substring(start, index++).trim());
                start = index;
            } while (index > 0);

            for (int i = 0; i < lines.getSize(); ++i) {
                String line = (String) lines.get(i);
                int lineWidth = 0;
                int wordStart = 0;
                int wordEnd;

                do {
                    String word;
                    // Words are split at single spaces, and each adds its width plus one space
                    // width to lineWidth.
                    if ((wordEnd = line.indexOf(' ', wordStart)) == -1) {
                        word = line.substring(wordStart);
                    } else {
                        word = line.substring(wordStart, wordEnd++);
                    }
                    wordStart = wordEnd;

                    int wordWidth = ImageResources.normalFont.getTextWidth(word);
                    // A word starts a new line only when the line already holds something, so a
                    // word wider than lineLimit still gets a line of its own; e.g. limit 100,
                    // space 4, words 40, 30, 50: widths 44 and 78, then 128 overflows and the
                    // third word starts a line at 54.
                    if (lineWidth > 0 && lineWidth + wordWidth > lineLimit) {
                        items.add(buffer.toString());
                        if (!fitWidth) {
                            contentWidth = Math.max(contentWidth, lineWidth);
                        }

                        lineWidth = wordWidth + spaceWidth;
                        buffer.setLength(0);
                    } else {
                        lineWidth += wordWidth + spaceWidth;
                    }

                    StringBuffer target = buffer.length() > 0 ? buffer.append(' ') : buffer;
                    target.append(word);
                } while (wordEnd > 0);

                if (!fitWidth) {
                    contentWidth = Math.max(contentWidth, lineWidth);
                }

                items.add(buffer.toString());
                buffer.setLength(0);
            }

            // The full content height, insets included, is kept in scrollMax and used as the
            // measured height.
            int textHeight = items.getSize() * ImageResources.normalFont.getHeight();
            scrollMax = textHeight + (margins >>> 24) + Tokenizer.bottomOf(margins);
            int width = contentWidth + horizontalMargin;
            measuredSize = width << 16 | scrollMax;
            setCacheKey(maxWidth);
        }

        return measuredSize;
    }

    public final boolean handleKey(int keyCode) {
        // Scroll keys are handled only when the content is taller than the bubble; otherwise they
        // are passed on.
        if (scrollMax > height) {
            switch (keyCode) {
                case -6:
                    // -6 scrolls the content up one line and -1 scrolls it down.
                    // updateScroll then clamps the offset.
                    scrollOffset -= ImageResources.normalFont.getHeight();
                    break;
                case -1:
                    scrollOffset += ImageResources.normalFont.getHeight();
                    break;
                default:
                    return false;
            }

            updateScroll(true);
            return true;
        } else {
            return false;
        }
    }

    public final boolean handleTouch(byte action, int x, int y) {
        touchActive = true;
        // A press records the finger; a drag inside moves the content by the finger's change and
        // shows it at once through scrollPos. A release or any touch outside clamps the offset and
        // ends the touch, and the method always returns false.
        if (containsPoint(x, y) && action != 21) {
            if (action == 20) {//pressed
                lastY = y;
            } else {
                scrollOffset += y - lastY;
                scrollPos = scrollOffset;
            }
        } else {
            updateScroll(true);
            touchActive = false;
        }
        lastY = y;
        return false;
    }

    final void updateScroll(boolean centerOnSelection) {
        // Keeps scrollOffset within height - scrollMax .. 0; e.g. height 100 and scrollMax 160
        // allow -60 to 0, while content shorter than the bubble always gives 0. The argument is
        // not read.
        scrollOffset = Math.max(scrollOffset, height - scrollMax);
        scrollOffset = Math.min(scrollOffset, 0);
    }
}
