package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A unit on the gridboard. It can be moved around
 */
public final class GridUnit extends FloatingText {
    private int frame;
    private boolean selected;
    private int highlightTimer;
    private int cellSize;
    /**
     * Unit that was in the destination cell when this one moved in. It is painted beneath this one
     * until the move ends.
     */
    private GridUnit nextUnit;
    /**
     * true, if the unit is currently "moving" to another position on the board.
     */
    private boolean moving;
    private int baseFrame;
    private int highlightColor;

    public GridUnit(int type, int row, int col) {
        frame = type;
        baseFrame = type;
        // x holds the column and y the row, in cells. update() converts them to pixels in drawX, drawY.
        this.x = col;
        this.y = row;
        update();
    }


    /**
     * Sets the type of the unit
     */
    public final void setBaseFrame(int frame) {
        // While moving, the shown frame is kept, and baseFrame is applied when the move ends.
        baseFrame = frame;
        if (!moving) {
            this.frame = frame;
        }
    }

    /**
     * Sets the position of this unit on the board (in cell coordinates) and marks it as moving
     */
    public final void setPosition(int row, int col) {
        // Only the logical cell changes here. The drawn position catches up in paintChain.
        y = row;
        x = col;
        moving = true;
    }

    /**
     * Moves this unit to the given position on the board (in cell coordinates)
     */
    public final void moveTo(int row, int col, GridUnit[][] units) {
        // The old cell is cleared first, so moving to the current cell still leaves this unit
        // stored there.
        units[y][x] = null;
        setPosition(row, col);
        nextUnit = units[row][col];
        units[row][col] = this;
        select(0x00FFFF);
    }

    /**
     * Sets this unit de-selected.
     */
    public final void deselect() {
        selected = false;
    }

    /**
     * Sets this unit selected with a given highlight color
     * @param color The color to use in the highlight
     */
    public final void select(int color) {
        selected = true;
        highlightTimer = 21;
        highlightColor = color;
    }

    public final boolean update() {
        cellSize = Board.tileSize;
        drawX = Board.tileSize * x;
        drawY = Board.tileSize * y;
        return true;
    }

    public final void paint(Graphics graphics) {
    }

    /**
     * Snaps this unit to the given position on the screen (in screen coordinates)
     */
    public final void snapTo(int x, int y) {
        moving = false;
        drawX = x;
        drawY = y;
    }

    /**
     * Cause this unit to start moving to the destination indicated by its internal row/col variables
     */
    public final void startMoving() {
        moving = true;
    }

    final void paintChain(Graphics graphics, int originX, int originY) {
        int ts = Board.tileSize;
        // A tile size change snaps units to the new grid instead of animating.
        if (cellSize != ts) {
            update();
        } else if (moving) {
            int previousX = drawX;
            int previousY = drawY;
            drawX = interpolate(previousX, ts * x);
            drawY = interpolate(previousY, ts * y);
            // The move ends when interpolation no longer changes the position. The chained unit is
            // then released and the base frame restored.
            if (previousX == drawX && previousY == drawY) {

                moving = false;
                nextUnit = null;
                frame = baseFrame;
            } else if (nextUnit != null) {
                nextUnit.paintChain(graphics, originX, originY);
            }
        }
        int xx = originX + drawX;
        int yy = originY + drawY;

        // Tiles are stacked vertically in scaledPieceStrip, each ts - 2 pixels square. frame picks
        // the row.
        int hw = ts - 2;
        graphics.drawRegion(Board.scaledPieceStrip, 0, frame * hw, hw, hw, 0, xx, yy, Graphics.HCENTER | Graphics.VCENTER);
        
        // the selection highlight
        if (selected) {
            // Blinks by drawing on 6 of every 8 frames while the timer runs. Once the timer is
            // negative it stops counting and the outline stays on.
            if (highlightTimer < 0 || (--highlightTimer & 7) >= 2) {
                graphics.setColor(highlightColor);
                graphics.drawRect(xx + 1 - ts / 2, yy + 1 - ts / 2, ts - 2, ts - 2);
            }
        }
    }
}
