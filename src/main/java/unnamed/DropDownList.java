/*
 * Single-choice field that draws a label and the current item, and can open a popup of at most
 * five rows below or above itself. Keys and touches both change selectedIndex. firstVisible and
 * scrollPixels describe which rows the popup shows and are kept in step: clampScroll rebuilds both
 * from the selection, and dragging rebuilds firstVisible from the pixel offset. paint sets listX,
 * so the hit tests in containsPoint and handleTouch use the position from the last paint, and
 * measure sets listWidth.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A drop-down list menu item
 */
public final class DropDownList extends MenuItem {
    private boolean expanded = false;
    public int selectedIndex;
    private int firstVisible;
    private ObjectList items = new ObjectList();
    /**
     * Widest label-plus-item text seen so far, plus 10; measure derives both the control width and
     * listWidth from it.
     */
    private int maxWidth;
    private boolean pressed = false;
    private boolean dragging;
    private int lastDragY;
    public boolean alignRight;
    private int listX;
    private int listY;
    private int listWidth;
    /**
     * Rows the open popup shows: the item count, capped at 5.
     */
    private int visibleCount = 0;
    /**
     * Popup offset in pixels, kept within 0 .. (item count - visibleCount) * font height;
     * firstVisible is this divided by the font height.
     */
    private int scrollPixels;

    /**
     * Constructor
     * @param items The list of items available to the user. The user can only select one at a time
     * @param description The description text to be used by the control
     */
    public DropDownList(String[] items, String description) {
        this(description);
        for (int i = 0; i < items.length; i++) {
            addItem(items[i]);
        }
    }

    public final void addItem(String item) {
        items.add(item);
        visibleCount = Math.min(items.getSize(), 5);
        // Label and item are measured as one string, so a pair 40 pixels wide gives a candidate of
        // 50; maxWidth only ever grows.
        maxWidth = Math.max(maxWidth, ImageResources.normalFont.getTextWidth(new StringBuffer().append(label).append(item).toString()) + 10);
    }

    public DropDownList(String description) {
        label = description == null ? "" : description;
    }

    public final boolean handleKey(int key) {
        // Keys -8 and -19 toggle the popup, and the method still returns false for them whether it
        // opens or closes.
        if (key == -8 || key == -19) {
            expanded = !expanded;
            layoutList();
        }
        if (!expanded) {
            return false;
        }
        // Key -1 steps back and -6 steps forward, each wrapping at the ends; e.g. with 4 items,
        // stepping back from 0 gives 3.
        if (key == -1) {
            selectedIndex--;
            if (selectedIndex == -1) {
                selectedIndex = items.getSize() - 1;
            }
            clampScroll();
            return true;
        } else if (key == -6) {
            selectedIndex++;
            if (selectedIndex == items.getSize()) {
                selectedIndex = 0;
            }
            clampScroll();
            return true;
        } else {
            return false;
        }
    }

    private void clampScroll() {
        // Keeps the selection on the third shown row where possible, clamped to 0 .. size -
        // visibleCount; e.g. 10 items with selection 9: 7 is clamped to 5, showing rows 5-9.
        firstVisible = selectedIndex - 2;
        if (firstVisible < 0) {
            firstVisible = 0;
        } else if (firstVisible > items.getSize() - visibleCount) {
            firstVisible = items.getSize() - visibleCount;
        }
        // A drag then starts from the rows shown.
        scrollPixels = firstVisible * ImageResources.normalFont.getHeight();
    }

    public final void setFocused(boolean focused) {
        super.setFocused(focused);
        // Losing focus closes the popup.
        if (!focused) {
            expanded = false;
        }
    }


    private void layoutList() {
        if (expanded) {
            clampScroll();
            // The popup opens below the field unless it would run past the soft-key bar, in which
            // case it sits above; e.g. y 200, font 16 and five rows give listY 120.
            int listBottom = y + height + visibleCount * ImageResources.normalFont.getHeight();
            int limit = SoftKeyScreen.baseSize - SoftKeyScreen.barHeight;
            if (listBottom > limit) {
                listY = y - ImageResources.normalFont.getHeight() * visibleCount;
            } else {
                listY = y + height + 2;
            }
        }
    }

    public final boolean handleTouch(byte action, int x, int y) {
        if (expanded) {
            // Bounds are strict, so a touch on the popup border counts as outside; every touch is
            // consumed while the popup is open.
            if (x > listX
                    && x < listX + listWidth
                    && y > listY
                    && y < listY + visibleCount * ImageResources.normalFont.getHeight()) {
                if (action == 20) {//pressed
                    lastDragY = y;
                    dragging = false;
                    // Picks the row under the finger; e.g. listY 100, font 16, a touch at 135 and
                    // firstVisible 2 give 2 + 35 / 16 = 4.
                    selectedIndex = firstVisible + (y - listY) / ImageResources.normalFont.getHeight();
                    return true;
                } else if (action == 22) {//dragged
                    // Dragging upward raises the offset, revealing later rows.
                    scrollPixels += lastDragY - y;
                    if (scrollPixels < 0) {
                        scrollPixels = 0;
                    } else if (scrollPixels > (items.getSize() - visibleCount) * ImageResources.normalFont.getHeight()) {
                        scrollPixels = (items.getSize() - visibleCount) * ImageResources.normalFont.getHeight();
                    }
                    firstVisible = scrollPixels / ImageResources.normalFont.getHeight();
                    lastDragY = y;
                    dragging = true;
                    return true;
                } else {
                    // Any other action inside the popup, such as a release, closes it only when no
                    // drag happened since the press.
                    if (!dragging) {
                        expanded = false;
                        return true;
                    }
                }
            } else {
                // A press outside the open popup closes it and leaves the selection unchanged.
                if (action == 20) {
                    expanded = false;
                    pressed = false;
                }
            }
            return true;
        } else if (containsPoint(x, y)) {
            // On the closed control a press only arms pressed and returns false; the matching
            // release then opens the popup.
            if (action == 20) {//pressed?
                pressed = true;
                if (!expanded) {
                    return false;
                }
                expanded = false;
            } else if (action == 21) {//released?
                if (pressed) {
                    expanded = !expanded;
                    if (expanded) {
                        // layoutList also aligns the drag offset with the key-chosen firstVisible.
                        layoutList();
                    }
                }
                pressed = false;
                return false;
            }
            pressed = false;
            return false;
        } else {
            return false;
        }
    }

    public final boolean containsPoint(int x, int y) {
        // While the popup is open every point counts as inside, so it receives all touches; when
        // closed, only the value box starting at listX counts, not the label.
        return expanded || x > listX && x < listX + listWidth && y > this.y && y < this.y + height;
    }

    public final void paint(Graphics graphics) {
        int y = this.y + 2;
        int i = height - 4;
        graphics.setColor(focused ? 0xFFFF00 : 0xFD2101);
        int labelWidth = ImageResources.normalFont.getTextWidth(label);
        int defaultX = x + labelWidth + 10;
        // On screens wider than 240 with alignRight set, the value box starts a quarter of the
        // screen width in instead of right after the label.
        listX = alignRight && SoftKeyScreen.screenWidth > 240 ? (SoftKeyScreen.screenWidth >> 2) + 2 + x : defaultX;
        graphics.fillRoundRect(listX - 2, y - 2, listWidth + 4, i + 4, 6, 6);
        graphics.setColor(focused ? 0xFFFFFF : 0xFFFF96);
        graphics.fillRoundRect(listX, y, listWidth, i, 6, 6);
        graphics.setColor(0);
        graphics.drawRoundRect(listX, y, listWidth - 1, i - 1, 3, 3);
        graphics.setColor(0xFFFFFF);
        ImageResources.normalFont.drawText(label, x + 2, y + (i >> 1), Graphics.LEFT | Graphics.VCENTER, graphics);
        graphics.setColor(0);
        ImageResources.normalFont.drawText((String) items.get(selectedIndex), listX + 6, y + (i >> 1), Graphics.LEFT | Graphics.VCENTER, graphics);

        int centerY = y + (i >> 1);
        graphics.setColor(0);
        // the drop-down arrow
        graphics.fillTriangle(listX + listWidth - 10, centerY, listX + listWidth - 4, centerY, listX + listWidth - 7, centerY + 3);
        if (expanded) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRoundRect(listX, listY, listWidth, ImageResources.normalFont.getHeight() * visibleCount, 6, 6);
            graphics.setColor(0);
            graphics.drawRoundRect(listX, listY, listWidth, ImageResources.normalFont.getHeight() * visibleCount, 6, 6);
            for (int i2 = 0; i2 < visibleCount; i2++) {
                if (i2 < visibleCount - 1) {
                    graphics.setColor(0xCCCCCC);
                    graphics.drawLine(listX + 4, listY + (i2 + 1) * ImageResources.normalFont.getHeight(), listX + listWidth - 8, listY + (i2 + 1) * ImageResources.normalFont.getHeight());
                }
                graphics.setColor(i2 + firstVisible == selectedIndex ? 0 : 0x777777);
                ImageResources.normalFont.drawText((String) items.get(i2 + firstVisible), listX + (listWidth >> 1), listY + i2 * ImageResources.normalFont.getHeight(), Graphics.HCENTER | Graphics.TOP, graphics);
            }

            if (visibleCount < items.getSize()) {
                graphics.setColor(0x777777);
                // The scroll mark is sized by the share of items shown and placed by the
                // selection; e.g. font 16 with 5 of 20 items shown and selection 10 gives a
                // 4-pixel mark 40 pixels down.
                int chunkSize = ImageResources.normalFont.getHeight() * visibleCount / items.getSize();
                int scrollY = listY + chunkSize * selectedIndex;
                graphics.drawLine(listX + listWidth - 3, scrollY + 1, listX + listWidth - 3, scrollY + chunkSize - 1);
            }
        }
    }

    public final String getSelectedItem() {
        return (String) items.get(selectedIndex);
    }

    protected final int measure(int availableWidth) {
        if (isChanged(availableWidth)) {
            // Width goes in the high 16 bits and height in the low 16; e.g. maxWidth 80 and font
            // height 16 give 90 << 16 | 28.
            int w = this.maxWidth + 10;
            int h = ImageResources.normalFont.getHeight() + 12;
            measuredSize = w << 16 | h;
            // maxWidth less the label width plus 10 leaves space after the widest item for the
            // arrow drawn near the right edge.
            listWidth = this.maxWidth - ImageResources.normalFont.getTextWidth(label) + 10;
            setCacheKey(availableWidth);
        }
        return measuredSize;
    }
}
