/*
 * A menu item with a second text line under its title, built from a packet, from a price and
 * duration, or from two ready message boxes. Every constructor except the price one sets
 * simpleMode, which leaves painting to MenuItem.paint. The price form paints itself through
 * paintContent. measure fixes every row at two and a half font heights.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ValueItem extends MenuItem {
    private MessageBox valueText;
    private boolean simpleMode;
    private String formattedDate;

    public ValueItem(TlvSet packet) {
        super(packet.getString(73), packet);
        ImageResources.loadImageFromPacket(packet, this);
        this.valueText = new MessageBox(new String[]{packet.getString(74)}, Colors.BROWN_WHITE);
        this.label = packet.getString(51);
        this.simpleMode = true;
    }

    public ValueItem(TlvSet packet, long time) {
        super(packet.getString(551), packet);
        ImageResources.loadImageFromPacket(packet, this);
        this.valueText = new MessageBox(new String[]{packet.has(74) ? packet.getString(74) : packet.getString(101)}, Colors.BROWN_WHITE);
        this.simpleMode = true;
        this.formattedDate = FormatUtil.formatTimeOrDate(time);
    }

    public ValueItem(String title, int price, int days) {
        this.content = new MessageBox(title, Colors.WHITE_PAIR);
        this.valueText = new MessageBox(new String[]{" Giá ", String.valueOf(price), " - Thời gian ", String.valueOf(days), " ngày"}, Colors.CHECKER_A);
        this.anchor = 17;
    }

    public ValueItem(MessageBox title, MessageBox value, TlvSet packet) {
        super(title, packet);
        this.valueText = value;
        this.simpleMode = true;
    }

    public final void paint(Graphics graphics) {
        if (this.simpleMode) {
            super.paint(graphics);
        } else {
            this.paintContent(graphics);
        }
    }

    public final void paintContent(Graphics graphics) {
        // A quarter of height + 6 is kept above the title and below the value. With height 40 that
        // is 11, which puts the title at y + 11 and the value's line at y + 28.
        int margin = this.height + 6;
        margin >>= 2;
        int iconWidth = this.paintIcon(graphics);
        int textX = iconWidth + this.x;
        int textWidth = this.width - iconWidth;
        this.content.paint(graphics, textX + Tokenizer.horizontalOffset(this.anchor, textWidth, this.content.textWidth), this.y + margin, textWidth, this.focused);
        this.valueText.paint(graphics, textX + Tokenizer.horizontalOffset(this.anchor, textWidth, this.valueText.textWidth), this.y + this.height - margin - 1, textWidth, this.focused);
        // Only the timestamp constructor sets formattedDate. It is drawn at the top right, 5
        // pixels in, in a colour chosen by focus.
        if (this.formattedDate != null) {
            graphics.setColor(this.focused ? 16777215 : 16711680);
            ImageResources.normalFont.drawText(this.formattedDate, this.x + this.width - 5, this.y, 24, graphics);
        }

    }

    public final void setFocused(boolean focused) {
        super.setFocused(focused);
        this.valueText.reset();
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Only one line gets scrolling: the value when it is wider than the cell, otherwise the
        // title. So when both overflow, the title is not scrolled.
        if (this.valueText.measureWidth() > width) {
            this.valueText.updateScrolling(width);
        } else {
            this.content.updateScrolling(width);
        }

    }

    protected final int measure(int width) {
        if (this.isChanged(width)) {
            this.setCacheKey(width);
            // For example, a 16-pixel font gives 16 * 5 >> 1 = 40, and the width is returned
            // unchanged in the high 16 bits.
            int rowHeight = ImageResources.normalFont.getHeight() * 5 >> 1;
            this.measuredSize = width << 16 | rowHeight;
        }

        return this.measuredSize;
    }
}
