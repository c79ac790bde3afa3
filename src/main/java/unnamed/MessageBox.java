/*
 * Static helpers build a PanelScreen with left, right and centre soft-key labels and actions and
 * push it on the engine's screen stack, mostly around a colored SpeechBubble. Instances are a
 * one-line text made of segments drawn one after another, each with its own normal and selected
 * color. When the row is selected and wider than its area, the text scrolls back and forth.
 * measureWidth stores the total width that paint relies on, so it or updateScrolling must run
 * before scrolling can begin.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MessageBox
{

    private int[] colors;
    private int scrollOffset;
    private String[] texts;
    public int textWidth;
    private int scrollSpeed;

    public MessageBox()
    {
        this.textWidth = 0;
    }

    public static PanelScreen showCustom(Widget content, String leftLabel, Object leftItem, String rightLabel, TlvSet rightItem, String centerLabel, TlvSet centerItem)
    {
        return show(new PanelScreen(content), leftLabel, leftItem, rightLabel, rightItem, centerLabel, centerItem);
    }

    static PanelScreen show(PanelScreen screen, String leftLabel, Object leftItem, String rightLabel, TlvSet rightItem, String centerLabel, TlvSet centerItem)
    {
        screen.leftLabel = leftLabel;
        screen.leftItem = leftItem;
        screen.rightLabel = rightLabel;
        screen.rightItem = rightItem;
        screen.centerLabel = centerLabel;
        screen.centerItem = centerItem;
        GameEngine.gameEngineImpl.pushScreen(screen);
        return screen;
    }

    public static void showSimple(Widget content, String leftLabel, String rightLabel)
    {
        showCustom(content, leftLabel, null, rightLabel, null, null, null);
    }

    public static void showWithClose(String text, TlvSet closeAction)
    {
        SpeechBubble bubble = new SpeechBubble(text, 33);
        bubble.fillColor = 16777110;
        showCustom(bubble, null, null, null, null, "\u0110\u00f3ng", closeAction);
    }

    public static void showConfirm(String text, TlvSet okAction, TlvSet cancelAction, int style)
    {
        SpeechBubble bubble = new SpeechBubble(text, 33);
        bubble.fillColor = 16777010;

        if (style == 0)
        {
            // Style 0 uses yes/no labels and any other style Ok/cancel; in both, the centre key
            // gets the same action as the left key.
            showCustom(bubble, "C\u00f3", okAction, "Kh\u00f4ng", cancelAction, null, okAction);
        }
        else
        {
            showCustom(bubble, "Ok", okAction, "H\u1ee7y", cancelAction, null, okAction);
        }
    }

    public static void showOptions(String text, TlvSet okAction, int style)
    {
        // Same as a confirm, but with no action on the right key.
        showConfirm(text, okAction, null, style);
    }

    public static void showMessage(String text)
    {
        SpeechBubble bubble = new SpeechBubble(text, 33);
        bubble.fillColor = 16777110;
        showCustom(bubble, null, null, null, null, "\u0110\u00f3ng", null);
    }

    public static void showNotice(String text)
    {
        GameEngine.gameEngineImpl.pushScreen(new LoadingPopup(text, null));
    }

    public static void showNoticeAction(String text, TlvSet action)
    {
        GameEngine.gameEngineImpl.pushScreen(new LoadingPopup(text, action));
    }

    public void reset()
    {
        this.scrollOffset = 0;

        // Scrolling starts again from the left edge, moving right, but only if it was enabled.
        if (this.scrollSpeed != 0)
        {
            this.scrollSpeed = 2;
        }
    }

    public MessageBox(String text, int[] colors)
    {
        this.textWidth = 0;
        this.texts = new String[1];
        this.texts[0] = text;
        this.colors = colors;
    }



    public MessageBox(String text)
    {
        this.textWidth = 0;
        this.texts = new String[1];
        this.texts[0] = text;
        this.colors = Colors.DARK_RED_YELLOW;
    }

    public MessageBox(String[] texts, int[] colors)
    {
        this.textWidth = 0;
        this.texts = texts;
        this.colors = colors;
    }

    public void updateScrolling(int maxWidth)
    {
        // Also refreshes textWidth; a text exactly as wide as the area still scrolls.
        this.scrollSpeed = this.measureWidth() >= maxWidth ? 2 : 0;
    }

    public void setTextAt(String text, int index)
    {
        this.texts[1] = text;
        this.measureWidth();
    }

    public void paint(Graphics g, int x, int baseY, int width, boolean selected)
    {
        int fontHeight = ImageResources.normalFont.getHeight();
        // Centres a font-high clip band on baseY.
        int textY = baseY + 1 - (fontHeight >> 1);
        SoftKeyScreen.pushClip(g, x, textY, width, fontHeight);

        try {
            int colorIndex = 0;
            if (selected) {
                // text wider than the area scrolls back and forth
                if (textWidth > width) {
                    scrollOffset += scrollSpeed;
                    // Reverses when the text's right end comes more than 20 px inside the right
                    // edge or the offset passes 10: width 100 and text 150 bounce below -70 or
                    // above 10.
                    if ((scrollOffset + textWidth + 20) < width || scrollOffset > 10) {
                        scrollSpeed = -scrollSpeed;
                    }
                }
                colorIndex = 1;
            }

            int drawX = x + scrollOffset;


            // Colors come in pairs per segment, normal then selected: segment k uses colors[2k +
            // colorIndex], so the array needs two entries for every text.
            g.setColor(this.colors[colorIndex]);
            // Anchor 6 is VCENTER|LEFT; its horizontal bits give 4, so GlyphFont takes its clipped
            // left-to-right path.
            ImageResources.normalFont.drawText(this.texts[0], drawX, baseY, 6, g);


            int textLength = this.texts.length;
            for (int tokenIndex = 1; tokenIndex < textLength; tokenIndex++) {

                int tokenColor = this.colors[colorIndex + (tokenIndex << 1)];
                g.setColor(tokenColor);


                int prevWidth = ImageResources.normalFont.getTextWidth(this.texts[tokenIndex - 1]);
                // Each segment starts where the previous one's measured width ends.
                drawX += prevWidth;

                ImageResources.normalFont.drawText(this.texts[tokenIndex], drawX, baseY, 6, g);
            }
        } catch (Throwable ex) {
            // A drawing error is only printed, so the clip pushed above is still popped.
            ex.printStackTrace();
        }

        SoftKeyScreen.popClip(g);
    }


    public int measureWidth()
    {
        int width = 0;
        int length = this.texts.length;

        while (--length >= 0)
        {
            width += ImageResources.normalFont.getTextWidth(this.texts[length]);
        }

        this.textWidth = width;
        return width;
    }
}
