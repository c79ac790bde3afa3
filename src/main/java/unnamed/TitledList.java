package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical list of rows of their own heights, with an optional title above them. Used for menus,
 * forms and full-screen lists. Up and down move the selection with wraparound; left and right are
 * left to the screen.
 */
public final class TitledList extends SelectableList {
    private String title;
    private int pressScroll;

    public TitledList(int capacity) {
        this(new ObjectList(capacity));
    }

    public TitledList(ObjectList items) {
        this.items = items;
        this.contentAnchor = 17;
        this.fillColor = 6553600;
        setHighlighted(true);
    }

    public TitledList(String title, ObjectList items) {
        this(items);
        this.title = title;
        setContentInset(ImageResources.normalFont.getHeight() + 6, 0, 0, 0);
    }

    /**
     * The focused row gets the key first. A row that dispatches its action also hides the list, so
     * a popup holding it closes.
     */
    public boolean handleKey(int keyCode) {
        MenuItem current = getSelectedItem();
        if (current == null)
            return false;
        if (current.handleKey(keyCode)) {
            if ((keyCode == -8 || keyCode == -19) && current.action != null)
                visible = false;
            return true;
        }
        if (keyCode != -1 && keyCode != -6)
            return false;
        int size = items.getSize();
        int index = selectedIndex;
        for (int n = size; --n > 0;) {
            index = (index + (keyCode == -6 ? 1 : size - 1)) % size;
            if (((MenuItem) items.get(index)).focusable) {
                setSelectedIndex(index);
                return true;
            }
        }
        return false;
    }

    public boolean handleTouch(byte event, int touchX, int touchY) {
        if (event == 20)
            pressScroll = scrollOffset;
        super.handleTouch(event, touchX, touchY);
        MenuItem current = getSelectedItem();
        if (event == 21 && current != null && current.action != null && pressScroll == scrollOffset && current.containsPoint(touchX, touchY))
            visible = false;
        return true;
    }

    /**
     * Focusing the list focuses its selected row, moving the selection off a row that cannot take
     * focus.
     */
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        int size = items.getSize();
        for (int i = 0; i < size && !((MenuItem) items.get(selectedIndex)).focusable; i++)
            selectedIndex = (selectedIndex + 1) % size;
        MenuItem current = getSelectedItem();
        if (current != null)
            current.setFocused(focused);
    }

    void updateScroll(boolean centerOnSelection) {
        if (scrollMax > height) {
            if (centerOnSelection) {
                int top = computeInsets() >>> 24;
                int gap = itemGaps & 0xFFFF;
                for (int i = 0; i < selectedIndex; i++)
                    top += ((MenuItem) items.get(i)).height + gap;
                MenuItem current = getSelectedItem();
                scrollOffset = (height >> 1) - top - (current == null ? 0 : current.height >> 1);
            }
            scrollOffset = Math.max(Math.min(scrollOffset, 0), height - scrollMax);
        } else {
            scrollOffset = 0;
        }
    }

    /**
     * Lays every row out at the inner width; the height is the rows, their gaps and the insets.
     */
    protected int measure(int newWidth) {
        if (isChanged(newWidth)) {
            invalidate();
            int insets = computeInsets();
            setCacheKey(newWidth);
            int innerWidth = newWidth - (insets & 255) - Tokenizer.rightOf(insets);
            int gap = itemGaps & 0xFFFF;
            int total = (insets >>> 24) + Tokenizer.bottomOf(insets);
            int size = items.getSize();
            for (int i = 0; i < size; i++) {
                MenuItem item = (MenuItem) items.get(i);
                item.setSize(innerWidth, item.getMeasuredHeight(innerWidth));
                total += item.height + (i > 0 ? gap : 0);
            }
            scrollMax = total;
            measuredSize = newWidth << 16 | total;
        }
        return measuredSize;
    }

    public void setSize(int width, int height) {
        super.setSize(width, height);
        invalidate();
        measure(width);
        updateScroll(true);
        scrollPos = scrollOffset;
    }

    public void paint(Graphics graphics) {
        super.paint(graphics);
        if (title != null) {
            int top = (margin >>> 24) + (border >>> 24);
            graphics.setColor(16776960);
            ImageResources.normalFont.drawText(title, x + (width >> 1), y + top + ((contentInset >>> 24) >> 1), 3, graphics);
        }
    }

    protected void paintContent(Graphics graphics) {
        measure(width);
        updateFling();
        int insets = computeInsets();
        int gap = itemGaps & 0xFFFF;
        int itemX = x + (insets & 255);
        int itemY = y + (insets >>> 24) + scrollPos;
        int bottom = y + height;
        int size = items.getSize();
        firstIndex = 0;
        for (int i = 0; i < size && itemY < bottom; i++) {
            MenuItem item = (MenuItem) items.get(i);
            if (itemY + item.height < y) {
                firstIndex = i + 1;
            } else {
                item.setPosition(itemX, itemY);
                if (i != selectedIndex)
                    item.paint(graphics);
                lastIndex = i;
            }
            itemY += item.height + gap;
        }
        // The selected row last, so the rows below do not cover its open drop-down list.
        if (selectedIndex < size && selectedIndex >= firstIndex && selectedIndex <= lastIndex)
            getSelectedItem().paint(graphics);
    }
}
