/*
 * Menu item that shows an icon with an optional label beneath it, sliding in from the right as it
 * is painted. Each paint cuts the horizontal offset to three quarters. The icon is requested from
 * ImageResources.loadImage with this item as the callback.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconItem extends MenuItem implements ImageCallback {

    public IconItem(String lbl, int cmd, int icon, int index) {
        action = new TlvSet(cmd);

        label = lbl;

        // The starting offset is (10 + |index| mod 8) times the screen width. For example,
        // index 3 on a 240-wide screen gives 3120.
        slideOffset = (10 + Math.abs(index) % 8) * SoftKeyScreen.screenWidth;

        ImageResources.loadImage(icon, this);
        this.index = index;
    }

    /**
     * Horizontal offset added to every drawing x; it shrinks toward 0 on each paint.
     */
    private int slideOffset;

    protected final int measure(int w) {
        if(isChanged(w)) {
            int iconWidth = ImageResources.shadowImage.getWidth();
            int rowHeight = ImageResources.shadowImage.getHeight() + (label == null ? 0 : ImageResources.normalFont.getHeight());

            // Packs the icon width into the upper 16 bits and the row height into the lower: a
            // 40x40 shadow with a 12-pixel font gives (40 << 16) | 52.
            measuredSize = (iconWidth << 16) | rowHeight;
            setCacheKey(w);
        }

        return super.measure(w);
    }

    public final void onImageLoaded(Image image) {
        super.onImageLoaded(image);
    }

    private final static int COLOR_FOCUS_FRG = 0xFFFF00;
    private final static int COLOR_HDR_TEXT = 0xFFFFFF;

    public final void paint(Graphics g) {
        // 3120 becomes 2340, then 1755; integer division brings it to 0, where it stays.
        slideOffset = slideOffset * 3 / 4;

        // The icon is centred in a square whose side is width.
        if(image != null) g.drawImage(image, x + slideOffset + (width >> 1), y + (width >> 1), Graphics.VCENTER | Graphics.HCENTER);
        if(focused) {
            g.setColor(COLOR_FOCUS_FRG);

            // Focus is shown by drawing the shadow image over the icon at the same centre.
            g.drawImage(ImageResources.shadowImage, x + slideOffset + (width >> 1), y + (width >> 1), Graphics.VCENTER | Graphics.HCENTER);
        }
        g.setColor(COLOR_HDR_TEXT);
        // The top of the label sits half the shadow width below the icon's centre.
        if(label != null) ImageResources.normalFont.drawText(label, x + slideOffset + (width >> 1), y + (width >> 1) + (ImageResources.shadowImage.getWidth() >> 1), Graphics.TOP | Graphics.HCENTER, g);
    }

    public final String getLabel() {
        // Reports the index number, not the label text.
        return "" + index;
    }
}
