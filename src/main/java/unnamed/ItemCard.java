/*
 * Grid cell for one item, read at construction from a byte record: index, star count, badge flag
 * and locked flag, then two 4-byte words that form a 64-bit count shown as formatted text. paint
 * layers overlay images on a tab image according to these values. Every card reports the same
 * static cell size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Item card
 */
public final class ItemCard extends MenuItem {

    /**
     * A single TlvSet shared by all cards and handed to the superclass.
     */
    private static final TlvSet tlvBuffer = new TlvSet(250);
    private int stars;
    private boolean hasBadge;
    private boolean locked;
    private String countText;
    /**
     * Static, so one size applies to every card.
     */
    public static int cellWidth;
    public static int cellHeight;

    public ItemCard(byte[] data, int offset) {
        super((MessageBox) null, tlvBuffer);

        index = data[offset];
        // Shown numbers are one-based; index 0 is labelled "1".
        label = String.valueOf(index + 1);

        stars = data[offset + 1];
        hasBadge = data[offset + 2] == 1;
        locked = data[offset + 3] == 1;
        // Skips the four header bytes; the two words then follow at offset + 4 and offset + 8.
        offset += 4;

        int high = Node.readInt(data, offset);
        offset += 4;
        int low = Node.readInt(data, offset);
        // The mask stops sign extension of the low word; e.g. low = -1 adds 0xFFFFFFFF, not -1.
        countText = FormatUtil.formatCount((long) high << 32 | low & 0xffffffffL, true);
    }

    public final boolean isLocked() {
        return locked;
    }

    public final void paint(Graphics graphics) {
        int x2 = x + (width >> 1);
        int y2 = y + (height >> 1);
        graphics.setColor(color);
        int tabWidth = ImageResources.tabImage.getWidth();
        int tabHeight = ImageResources.tabImage.getHeight();
        graphics.drawImage(ImageResources.tabImage, x2, y2, Graphics.VCENTER | Graphics.HCENTER);
        if (hasBadge) {
            graphics.drawImage(ImageResources.selectImage, x2, y2, Graphics.VCENTER | Graphics.HCENTER);
        }
        // One star adds the corner star; two or more also add the cross at the bottom-right
        // corner.
        if (stars > 0) {
            graphics.drawImage(ImageResources.starImage, x2 - (tabWidth >> 1) + 4, y + 3, Graphics.TOP | Graphics.LEFT);
            if (stars >= 2) {
                graphics.drawImage(ImageResources.crossImage, x2 + (tabWidth >> 1), y2 + (tabHeight >> 1), Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        if (locked) {
            graphics.drawImage(ImageResources.iconImage, x2, y2 + (tabHeight >> 1), Graphics.BOTTOM | Graphics.HCENTER);
        }


        ImageResources.titleFont.drawText(label, x + (width >> 1), y + (height >> 1) - (tabHeight >> 1) - 2, Graphics.HCENTER | Graphics.BOTTOM, graphics);
        ImageResources.titleFont.drawText(countText, x2 + (tabWidth >> 1), y2 + (tabHeight >> 1) + 2, Graphics.RIGHT | Graphics.TOP, graphics);
        // Focus is drawn last so it lies over every other layer.
        if (focused) {
            graphics.drawImage(ImageResources.moneyImage, x2, y2, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * Both ignore the argument and return the shared static cellWidth and cellHeight.
     */
    public final int getMeasuredWidth(int v) {
        return cellWidth;
    }

    public final int getMeasuredHeight(int v) {
        return cellHeight;
    }
}
