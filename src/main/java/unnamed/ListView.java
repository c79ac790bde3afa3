/*
 * Lays its items out as a wrapping grid of equal cells sized from the first item, moves the
 * selection through that grid, and draws only the rows that reach the viewport. handleKey and
 * paintContent rely on the grid size that measure stores. handleKey ends in updateScroll, which
 * clamps against measure's scrollMax. Insets are packed with the top padding in the high byte and
 * the left padding in the low byte. Item gaps hold the horizontal gap in the high 16 bits and the
 * vertical gap in the low 16.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Grid of MenuItems. measure recomputes rows and columns, and both key navigation and painting
 * depend on them.
 */
public class ListView extends SelectableList {
    private int rows;
    private int columns;

    /**
     * initialSize is not used; the list starts empty.
     */
    public ListView(int initialSize) {
        this(new ObjectList(0));
    }

    public ListView(ObjectList items) {
        this(items, 17);
        this.setHighlighted(true);
        this.fillColor = 16777110;
    }

    public ListView(ObjectList items, int contentAnchor) {
        this.items = items;
        this.contentAnchor = contentAnchor;
    }

    /**
     * The selected item gets the key first. Only keys it leaves move the selection, and false
     * means nothing moved.
     */
    public boolean handleKey(int keyCode) {
        MenuItem current;
        if ((current = (MenuItem)this.items.get(this.selectedIndex)) != null) {
            if (current.handleKey(keyCode)) {
                return true;
            } else {
                int previous = this.selectedIndex;
                switch(keyCode) {
                    // Moves down one row, clamped to the last item; from the last row it wraps to
                    // the same column of the first row. With 3 columns, 3 rows and 8 items, index
                    // 4 goes to 7, index 5 also goes to 7, and index 7 wraps to 1.
                    case -6:
                        this.selectedIndex = this.selectedIndex < (this.rows - 1) * this.columns ? Math.min(this.selectedIndex + this.columns, this.items.getSize() - 1) : this.selectedIndex % this.columns;
                        break;
                    case -5:
                        if (++this.selectedIndex == this.items.getSize()) {
                            this.selectedIndex = 0;
                        }
                        break;
                    case -2:
                        this.selectedIndex = (this.selectedIndex <= 0 ? this.items.getSize() : this.selectedIndex) - 1;
                        break;
                    // Moves up one row; from the first row it adds a full grid height and clamps.
                    // In the same grid, index 1 gives -2 + 9 = 7, and index 2 gives 8, which is
                    // clamped to 7.
                    case -1:
                        if ((this.selectedIndex -= this.columns) < 0) {
                            this.selectedIndex = Math.min(this.selectedIndex + this.columns * this.rows, this.items.getSize() - 1);
                        }
                }

                if (this.selectedIndex != previous) {
                    current.setFocused(false);
                    ((MenuItem)this.items.get(this.selectedIndex)).setFocused(true);
                    this.updateScroll(true);
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    void updateScroll(boolean centerOnSelection) {
        // Scrolling applies only when the content is taller than the view. Otherwise the list is
        // placed by its content anchor.
        if (this.scrollMax > this.height) {
            // Centres the selected row. With padding 4, item height 20, gap 2, 3 columns and index
            // 7 (row 2), rowOffset is 4 + 22 * 2 + 10 = 58, so a 100-pixel view gets 50 - 58 = -8.
            if (centerOnSelection) {
                int itemHeight = ((MenuItem)this.items.first()).height;
                int insets = this.computeInsets();
                int padding = insets >>> 24;
                int gapY = this.itemGaps & '\uffff';
                int rowOffset = padding + (itemHeight + gapY) * (this.selectedIndex / this.columns) + (itemHeight >> 1);
                this.scrollOffset = (this.height >> 1) - rowOffset;
            }

            // Keeps the offset between height - scrollMax and 0, so neither end of the content
            // scrolls past the view edge.
            this.scrollOffset = Math.max(Math.min(this.scrollOffset, 0), this.height - this.scrollMax);
        } else {
            this.scrollOffset = Tokenizer.verticalOffset(this.contentAnchor, this.height, this.scrollMax);
        }

    }

    /**
     * The result is cached per width and packs the content width in the high 16 bits and the
     * height in the low 16.
     */
    protected final int measure(int newSize) {
        if (this.isChanged(newSize)) {
            int insets = this.computeInsets();
            int gapX = this.itemGaps >>> 16;
            int gapY = this.itemGaps & '\uffff';
            this.setCacheKey(newSize);
            int paddingX = (insets & 255) + Tokenizer.rightOf(insets);
            int innerWidth = newSize - paddingX;
            MenuItem firstItem = (MenuItem)this.items.first();
            int cellW = 0;
            int cellH = 0;
            if (firstItem != null) {
                cellW = firstItem.getMeasuredWidth(innerWidth);
                cellH = firstItem.getMeasuredHeight(innerWidth);
                if (cellW != 0) {
                    // n cells fit when n * (cellW + gapX) <= innerWidth + gapX, so innerWidth 100,
                    // cellW 30 and gapX 5 give 105 / 35 = 3. rows rounds up, so 8 items in 3
                    // columns make 3 rows.
                    this.columns = (gapX + innerWidth) / (cellW + gapX);
                    this.rows = (this.items.getSize() - 1) / this.columns + 1;
                    int size = this.items.getSize();
                    // Every item takes the first item's cell size, which the row arithmetic in
                    // handleKey and updateScroll assumes.
                    while (--size >= 0) {
                        ((MenuItem)this.items.get(size)).setSize(cellW, cellH);
                    }
                }
            }

            // Gaps lie only between rows, hence the trailing - gapY.
            this.scrollMax = (insets >>> 24) + Tokenizer.bottomOf(insets) + this.rows * (cellH + gapY) - gapY;
            int contentWidth = this.columns * (cellW + gapX) - gapX + paddingX;
            this.measuredSize = contentWidth << 16 | this.scrollMax;
        }

        return this.measuredSize;
    }

    public final void setFocused(boolean focused) {
        this.setSelectedIndex(this.selectedIndex);
    }

    public final void paintContent(Graphics graphics) {
        this.updateFling();
        int insets = this.computeInsets();
        int gapX = this.itemGaps >>> 16;
        int gapY = this.itemGaps & '\uffff';
        int startX = (insets & 255) + this.x;
        int bottom = this.y + this.height;
        int size = this.items.getSize();
        int itemX = startX;
        int itemY = (insets >>> 24) + this.y + this.scrollPos;
        this.firstIndex = 0;
        int columnsLeft = this.columns;

        for(int index = 0; index < size; ++index) {
            MenuItem item = (MenuItem)this.items.get(index);
            if (itemY + item.height < this.y) {
                // row is above the visible area: skip it entirely
                this.firstIndex = index + 1;
                // Jumps to the row's last index and sets columnsLeft to 1 so that the row advance
                // below runs at once.
                index += this.columns - 1;
                columnsLeft = 1;
            } else {
                item.setPosition(itemX, itemY);
                item.paint(graphics);
                itemX += item.width + gapX;
                this.lastIndex = index;
            }

            if (--columnsLeft <= 0) {
                columnsLeft = this.columns;
                // Painting stops at the first row that starts at or below the view bottom.
                if ((itemY += item.height + gapY) >= bottom) {
                    return;
                }
                itemX = startX;
            }
        }

    }

    public final void removeItem(int index) {
        if (index >= 0 && index < this.items.getSize()) {
            this.items.removeAt(index);
            // A selection at or after the removed index moves back one, but never below 0.
            if (this.selectedIndex >= index) {
                this.selectedIndex = Math.max(this.selectedIndex - 1, 0);
            }

            this.invalidate();
        }

    }
}
