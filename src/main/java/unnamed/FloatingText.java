package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text or image drawn at drawX, drawY that moves toward its target x, y, then stays there for holdFrames
 * frames.
 */
public class FloatingText extends Sprite {
    private String text;
    private int holdFrames;
    private GlyphFont font;
    int drawX;
    int drawY;

    FloatingText(String text) {
        this.text = text;
        holdFrames = 20;
        font = ImageResources.boldFont;
    }

    final void setImage(Image image) {
        this.image = image;
        holdFrames = 5;
    }

    /**
     * Returns false once the target has been held for more than holdFrames frames. The timer and
     * image are reset so the object can be reused.
     */
    public boolean update() {
        if (x == drawX && y == drawY) {
            holdFrames--;
            if (holdFrames < 0) {
                holdFrames = 20;
                image = null;
                return false;
            }
        } else if (image != null) {
            // Images close a quarter of the gap each frame. When the quarter rounds to 0, half the
            // gap is kept instead; e.g. a gap of 3 gives drawX = x - 1, then x.
            int d = x - drawX >> 2;
            drawX = d != 0 ? drawX + d : x - (x - drawX >> 1);
            d = y - drawY >> 2;
            drawY = d != 0 ? drawY + d : y - (y - drawY >> 1);
        } else {
            // Text without an image moves only vertically, one pixel per frame.
            drawY += drawY > y ? -1 : (drawY < y ? 1 : 0);
        }
        return true;
    }

    final void setDrawPosition(int x, int y) {
        drawX = x;
        drawY = y;
    }

    public void paint(Graphics g) {
        if (image != null) {
            g.drawImage(image, drawX, drawY, Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            font.drawText(text, drawX, drawY, anchor, g);
        }
    }

    FloatingText(int expDiff) {
        this(new StringBuffer().append(expDiff >= 0 ? "+" : "").append(expDiff).append(" EXP").toString());
        font = ImageResources.numberFont;
    }

    FloatingText() {
    }


    /**
     * Floating text showing the given amount.
     */
    public FloatingText(long money) {
        this(String.valueOf(money));
        int screenWidth = SoftKeyScreen.screenWidth;
        int textWidth = ImageResources.boldFont.getTextWidth(text);
        // Centred horizontally, one bold-font line above the screen bottom. The target y is half
        // of baseSize.
        setDrawPosition(screenWidth - textWidth >> 1, SoftKeyScreen.screenHeight - ImageResources.boldFont.getHeight());
        setPosition(drawX, SoftKeyScreen.baseSize >> 1);
    }
}
