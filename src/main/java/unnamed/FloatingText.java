package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text or image drawn at x2, y2 that moves toward its target x, y, then stays there for alphaTimer
 * frames.
 */
public class FloatingText extends Sprite {
    private String text;
    private int alphaTimer;
    private BitmapFont2 font;
    int x2;
    int y2;

    FloatingText(String text) {
        this.text = text;
        alphaTimer = 20;
        font = ImageResources.boldFont;
    }

    final void setImage(Image image) {
        this.image = image;
        alphaTimer = 5;
    }

    /**
     * Returns false once the target has been held for more than alphaTimer frames. The timer and
     * image are reset so the object can be reused.
     */
    public boolean update() {
        if (x == x2 && y == y2) {
            alphaTimer--;
            if (alphaTimer < 0) {
                alphaTimer = 20;
                image = null;
                return false;
            }
        } else if (image != null) {
            // Images close a quarter of the gap each frame. When the quarter rounds to 0, half the
            // gap is kept instead; e.g. a gap of 3 gives x2 = x - 1, then x.
            int d = x - x2 >> 2;
            x2 = d != 0 ? x2 + d : x - (x - x2 >> 1);
            d = y - y2 >> 2;
            y2 = d != 0 ? y2 + d : y - (y - y2 >> 1);
        } else {
            // Text without an image moves only vertically, one pixel per frame.
            y2 += y2 > y ? -1 : (y2 < y ? 1 : 0);
        }
        return true;
    }

    final void setPosition2(int x, int y) {
        x2 = x;
        y2 = y;
    }

    public void paint(Graphics g) {
        if (image != null) {
            g.drawImage(image, x2, y2, Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            font.drawText(text, x2, y2, anchor, g);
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
        setPosition2(screenWidth - textWidth >> 1, SoftKeyScreen.screenHeight - ImageResources.boldFont.getHeight());
        setPosition(x2, SoftKeyScreen.baseSize >> 1);
    }
}
