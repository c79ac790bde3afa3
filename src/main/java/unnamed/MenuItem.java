/*
 * A base list row that shows a MessageBox text, optionally with a left label or a progress bar,
 * over a vertical red gradient while focused. Key -8 or -19, or a touch of type 21 inside the row,
 * dispatches the row's action TlvSet to the engine with component set to the row, which is how
 * handlers learn which row fired. The gradient images are shared statics built by createGradients;
 * until it runs, and for slot 0, which it never fills, painting falls back to a flat fillColor
 * box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuItem extends Widget implements ImageCallback {

    public int index;
    protected MessageBox content;
    /**
     * -1 draws nothing extra; 0 and up draws a progress bar at 10 px per step; -2 draws label at
     * the left.
     */
    private int progress;
    public String label;
    public TlvSet action;
    /**
     * gradients slot used while focused: colorDownIndex by default, neutralIndex for notices and
     * labelled rows.
     */
    private byte gradientIndex;

    /**
     * Indexed by neutralIndex (0), colorUpIndex (1) and colorDownIndex (2); createGradients fills
     * only slots 1 and 2.
     */
    private static Image[] gradients = new Image[3];
    private static byte colorUpIndex;
    private static byte colorDownIndex;
    private static byte neutralIndex;

    public MenuItem() {
        this.gradientIndex = MenuItem.colorDownIndex;
        this.progress = -1;
        this.fillColor = 16777140;
    }

    public MenuItem(final String text, final int cmdTag) {
        this(text, new TlvSet(cmdTag));
        this.setContentInset(0, 0, 0, 5);
    }

    public MenuItem(final String text, final int unused, final String detail) {
        // The detail text becomes the visible content and text is kept only as label; the int
        // argument is ignored.
        this(text, new TlvSet(60), detail);
    }

    public MenuItem(final String label, final TlvSet command, final String detail) {
        this(detail, command);
        this.label = label;
    }

    public MenuItem(final MessageBox content, final TlvSet action) {
        this.gradientIndex = MenuItem.colorDownIndex;
        this.progress = -1;
        this.content = content;
        this.action = action;
        this.fillColor = 16777140;
    }

    public MenuItem(final String message) {
        // A red, non-focusable notice row.
        this(new MessageBox(message, Colors.RED_PAIR), null);
        this.setContentInset(8, 0, 8, 5);
        this.focusable = false;
        this.gradientIndex = MenuItem.neutralIndex;
    }

    public MenuItem(final MessageBox content) {
        this.gradientIndex = MenuItem.colorDownIndex;
        this.progress = -1;
        this.fillColor = 16777140;
        this.content = content;
    }

    public MenuItem(final String text, final TlvSet action) {
        this(new MessageBox(text), action);
        this.setContentInset(0, 0, 0, 5);
    }

    public MenuItem(final String label, final MessageBox content, final int padding) {
        this.gradientIndex = MenuItem.colorDownIndex;
        this.progress = -1;
        this.label = label;
        this.content = content;
        // The value -2 makes paintContent draw label at the row's left edge.
        this.progress = -2;
        this.color = 4333835;
        this.fillColor = 16777140;
        this.gradientIndex = MenuItem.neutralIndex;
        this.setContentInset(0, 4, 0, padding);
    }

    public MenuItem(final String label, final TlvSet command, final int progress, final int index) {
        this(label, command);
        this.progress = progress;
        this.index = index;
        this.setContentInset(4, 0, 4, 10);
    }

    public MenuItem(final String label, final TlvSet action, final MessageBox content) {
        this(content, action);
        this.label = label;
        this.setContentInset(4, 0, 4, 10);
    }

    public void onImageLoaded(final Image image) {
        this.setImage(image);
    }

    public void setImage(final Image image) {
        this.image = image;
    }

    @Override
    public void setFocused(final boolean focused) {
        this.focused = focused;
        if (this.content != null) {
            // Resets the content each time focus changes.
            this.content.reset();
        }
    }

    public static void createGradients() {
        final int[] pixels = new int[1200];
        for (int row = 0; row < 120; ++row) {
            // Each row lowers the red byte by one, from 0xE00000 at row 0 to 0x690000 at row 119;
            // the alpha byte is forced opaque.
            final int color = 14680064 - (row << 16);
            for (int i = 0; i < 10; ++i) {
                pixels[row * 10 + i] = (color | 0xFF000000);
            }
        }
        MenuItem.gradients[MenuItem.colorDownIndex] = Image.createRGBImage(pixels, 10, 120, true);
        // The buffer is refilled for the second image, running from 0xB70000 down to 0x400000.
        for (int row = 0; row < 120; ++row) {
            final int color = 11993088 - (row << 16);
            for (int i = 0; i < 10; ++i) {
                pixels[row * 10 + i] = (color | 0xFF000000);
            }
        }
        MenuItem.gradients[MenuItem.colorUpIndex] = Image.createRGBImage(pixels, 10, 120, true);
    }

    @Override
    public void setSize(final int width, final int height) {
        super.setSize(width, height);
        if (this.content != null) {
            this.content.updateScrolling(width);
        }
    }

    @Override
    public boolean handleKey(final int keyCode) {
        if (keyCode == -8 || keyCode == -19) {
            if (this.action != null) {
                // The row stamps itself into the action so handlers can read its label, as
                // DetailScreen does for tag 46.
                this.action.component = this;
                GameEngine.gameEngineImpl.dispatchEvent(this.action);
                return true;
            }
        }
        return false;
    }

    public boolean handleTouch(final byte type, final int x, final int y) {
        if (type == 21 && this.containsPoint(x, y)) {
            // A touch of type 21 inside the row acts like key -8.
            this.handleKey(-8);
            return true;
        }
        return false;
    }

    protected final int paintIcon(final Graphics g) {
        if (this.image != null) {
            g.drawImage(this.image, this.x + 5, this.y + (this.height >> 1), 6);
            // Returns the horizontal space used: the image width plus 8, or 5 with no image.
            return this.image.getWidth() + 8;
        }
        return 5;
    }

    private void paintGradient(final Graphics g, final int x, final int y, final int w, final int h, final Image gradient) {
        if (gradient == null) {
            g.setColor(this.fillColor);
            g.fillRect(this.x, this.y, this.width, this.height);
            g.setColor(11711102);
            g.drawLine(this.x, this.y + this.height - 1, this.x + this.width - 1, this.y + this.height - 1);
            return;
        }
        // Tiles 10 px strips across the width, plus one more to cover any remainder, each cut from
        // the middle h rows of the 120-row image; h 30 reads rows 45 to 74.
        for (int count = w / 10 + 1, i = 0; i < count; ++i) {
            g.drawRegion(gradient, 0, 120 - h >> 1, 10, h, 0, x + i * 10, y, 0);
        }
        g.setColor(8257536);
        // Dark line along the bottom edge of the row.
        g.drawLine(x, y + h - 1, x + w, y + h - 1);
    }

    @Override
    public void paint(final Graphics g) {
        if (this.focused) {
            this.paintGradient(g, this.x, this.y, this.width, this.height, MenuItem.gradients[this.gradientIndex]);
        }
        else {
            this.paintGradient(g, this.x, this.y, this.width, this.height, MenuItem.gradients[0]);
        }
        this.paintContent(g);
    }

    public void paintContent(final Graphics g) {
        final int insets = this.computeInsets();
        // The low byte of computeInsets is the left padding. The text width is what remains after
        // both paddings.
        final int leftPad = insets & 0xFF;
        final int textWidth = this.width - leftPad - Tokenizer.rightOf(insets);
        this.content.paint(g, this.x + leftPad + Tokenizer.horizontalOffset(this.anchor, textWidth, this.content.textWidth), this.y + (this.height >> 1), textWidth, this.focused);
        if (this.progress >= 0) {
            // The 50 px bar ends 10 px before the right inset. Its fill is 10 * progress - 2 wide
            // inside a 1 px border, so progress 3 fills 28 px and 5 fills 48.
            final int barX = this.x + this.width - 50 - Tokenizer.rightOf(this.computeInsets()) - 10;
            final int barY = this.y + (this.height - 6 >> 1);
            g.setColor(8086581);
            g.fillRoundRect(barX, barY, 50, 6, 6, 6);
            g.setColor(16776960);
            g.fillRoundRect(barX + 1, barY + 1, 10 * this.progress - 2, 4, 6, 6);
        }
        else if (this.progress == -2) {
            g.setColor(this.color);
            // Anchor 6 is LEFT | VCENTER, so the label is vertically centred at x + 5.
            ImageResources.normalFont.drawText(this.label, this.x + 5, this.y + (this.height >> 1), 6, g);
        }
    }

    @Override
    protected int measure(final int cacheKey) {
        if (this.isChanged(cacheKey)) {
            final int insets = this.computeInsets();
            this.setCacheKey(cacheKey);
            // Height is barHeight plus the top and bottom bytes of computeInsets. It is packed
            // as cacheKey << 16 | height and recomputed only when the key changes.
            final int contentHeight = SoftKeyScreen.barHeight + (insets >>> 24) + Tokenizer.bottomOf(insets);
            this.measuredSize = cacheKey << 16 | contentHeight;
        }
        return this.measuredSize;
    }

    public String getLabel() {
        return this.label;
    }

    static {
        MenuItem.colorUpIndex = 1;
        MenuItem.colorDownIndex = 2;
        MenuItem.neutralIndex = 0;
    }
    
}
