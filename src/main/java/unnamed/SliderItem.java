/*
 * An overlay that changes the shared Board.tileSize between board.cellSize and three times that
 * value, either by keys (3 per press) or by horizontal drags. It draws the current value as a
 * filled bar. Every key is consumed, and the close keys and any touch event other than types 20
 * and 22 pop the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SliderItem extends SoftKeyScreen {
    private final Board board;
    private int lastX;
    private int lastY;

    public SliderItem(Board board) {
        this.board = board;
        this.anchor = 33;
        this.centerLabel = "Đóng";
    }

    public final boolean onKey(int keyCode) {
        switch(keyCode) {
            case -19:
            case -8:
                GameEngine.gameEngineImpl.popScreen(this);
                break;
            case -6:
            case -2:
                this.moveBy(-3);
                break;
            case -5:
            case -1:
                this.moveBy(3);
                break;
            default:
                break;
        }

        return true;
    }

    private void moveBy(int delta) {
        // For example, cellSize 20 keeps the size within 20 to 60.
        int size = Math.min(Math.max(Board.tileSize + delta, this.board.cellSize), this.board.cellSize * 3);
        this.board.setTileSize(size);
    }

    public final void paint(Graphics graphics) {
        int barY = this.board.y + (this.board.boardHeight - 14 >> 1);
        int barWidth = this.board.boardWidth * 3 >> 2;
        int barX = this.board.x + (this.board.boardWidth - barWidth >> 1);
        if (!GameEngine.isPointerSupported()) {
            this.paintSoftKeys(graphics);
        }

        graphics.setColor(0);
        // Draws a minus mark over the bar's left end and a plus mark over its right end.
        graphics.fillRect(barX, barY - 10, 11, 1);
        graphics.fillRect(barX + barWidth - 11, barY - 10, 11, 1);
        graphics.fillRect(barX + barWidth - 5, barY - 15, 1, 11);
        graphics.fillRoundRect(barX, barY, barWidth, 14, 4, 4);
        graphics.setColor(16776960);
        // Integer division comes first, so barWidth 180 and cellSize 20 give 180 / 40 = 4 pixels
        // per step, and size 60 fills 160 pixels.
        graphics.fillRoundRect(barX + 1, barY + 1, barWidth / (this.board.cellSize << 1) * (Board.tileSize - this.board.cellSize), 12, 4, 4);
    }

    public final void onEvent(byte type, int x, int y) {
        if (type == 20) {
            this.lastX = x;
            this.lastY = y;
        } else if (type == 22) {
            if (!FormatUtil.isClose(x, y, this.lastX, this.lastY)) {
                // Gives one step per 5 pixels, truncated toward zero, and the reference point then
                // resets. A 23-pixel drag therefore adds 4, and the other 3 pixels are dropped.
                this.moveBy((x - this.lastX) / 5);
                this.lastX = x;
                this.lastY = y;
            }
        } else {
            GameEngine.gameEngineImpl.popScreen(this);
        }

    }
}
