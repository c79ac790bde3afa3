/*
 * Shows a grid of GridUnit pieces with a cursor, zoom, panning and fling, and turns key presses
 * and touches into moves for a turn-based game. The constructor picks one of three layouts by
 * type, loads the piece image from a stored record and fits the cells to the screen; setTileSize
 * then scales the pieces and the view. Incoming TlvSet state goes through readState, applyMove and
 * applyPieceMove, which rebuild cells and selection, while tryMove and selectCell check the cursor
 * against the state, write the chosen move back into it and return a result code. Every coordinate
 * read from or written to a TlvSet passes through mapRow and mapCol, so the board can be shown
 * from either side. Each paint call first advances a fling or eases the drawn offset toward the
 * pan target, then draws grid, pieces, marks, cursor and edge arrows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class draws a cell grid and its pieces, with a cursor, panning, a zoom level, a fling,
 * selection marks and off-board arrows. The inherited fillColor is the background and color the
 * line colour.
 */
public final class Board extends Sprite {
   /**
    * Set by the constructor to 0, 1 or 2; paint draws the band, diagonals and markImage points for
    * 0, the dots for 1, and no extra decoration for 2.
    */
   private int style;
   /**
    * When true, mapRow and mapCol return their argument unchanged; when false they flip it against
    * maxRow or maxCol.
    */
   private boolean mirrored;
   /**
    * Read from state keys 602 and 601, and -1 when the key is absent.
    */
   int outlinedSide;
   int arrowSide;
   /**
    * Receives trySelectOrMovePiece and tryPlaceStone calls from the touch handlers.
    */
   private GameRoom listener;
   private int padding;
   /**
    * True puts pieces inside the squares, with one more line than cells each way; false puts them
    * on line crossings.
    */
   private boolean offsetCells;
   int boardWidth;
   int boardHeight;
   /**
    * Indexed [row][col]; null marks an empty cell.
    */
   private GridUnit[][] cells;
   /**
    * Size that fits the whole board at construction; the static tileSize is the current zoomed
    * size shared by all boards, and oldTileSize keeps the previous one for re-centring.
    */
   final int cellSize;
   static int tileSize;
   private int oldTileSize;
   /**
    * Target offset of the grid inside the board, kept at or below 0 by clampPan; viewX and viewY
    * are the offsets actually drawn and are eased toward it.
    */
   private int panX;
   private int panY;
   private int viewX;
   private int viewY;
   private int cursorRow;
   private int cursorCol;
   private final int maxRow;
   private final int maxCol;
   /**
    * selected is the piece of the last move, while grabbed is a piece picked up for moving whose
    * targets sit in marked.
    */
   private GridUnit selected;
   private GridUnit grabbed;
   /**
    * Source of the last piece move packed as row << 8 | col; paint skips it when 0, so cell (0,0)
    * is never outlined.
    */
   private int hoverCell;
   /**
    * Holds cells packed as row << 8 | col.
    */
   private IntStack marked = new IntStack(17);
   /**
    * Four bytes fromRow, fromCol, toRow, toCol in board coordinates; 0 hides the line.
    */
   private int hintPath;
   private Image markImage;
   /**
    * Each even index holds a row and the next odd index a column, in tiles from the drawing
    * origin; dotPoints uses the same layout.
    */
   private int[] crossPoints = new int[]{3, 0, 3, 2, 3, 4, 3, 6, 3, 8, 6, 0, 6, 2, 6, 4, 6, 6, 6, 8, 2, 1, 2, 7, 7, 1, 7, 7};
   private int[] dotPoints = new int[]{3, 3, 3, 9, 6, 6, 9, 3, 9, 9};
   /**
    * Incremented on each painted frame that has a selected piece; its low three bits drive the
    * arrow blink.
    */
   private int blinkTick;
   /**
    * Last drag point, so each onDrag pans by the movement since the previous event.
    */
   private int dragStartX;
   private int dragStartY;
   /**
    * Cell of the previous tap, used to recognise a second tap on the same cell.
    */
   private int lastTapCol;
   private int lastTapRow;
   /**
    * Press point and time, compared on release for long presses and flings.
    */
   private int pressX;
   private int pressY;
   /**
    * Frames left in the current fling and the per-frame velocity, which decays in paint.
    */
   private int flingFrames;
   private int flingDx;
   private int flingDy;
   private long pressTime;
   /**
    * Piece strip scaled to tileSize - 2, static and rebuilt by setTileSize; paint also draws its
    * first tile as the target mark.
    */
   static Image scaledPieceStrip;
   Image pieceStrip;

   public final void setOrientation(TimedItemCard card, boolean rotate) {
      // Any side other than 1 turns mirrored on, which makes mapRow and mapCol the identity.
      this.mirrored = card.side != 1;
      if (rotate) {
         // rotate the board by 180 degrees, swapping each cell with its opposite
         // With an odd row count the middle row is mirrored in itself, over its left half only.
         int row = this.maxRow / 2 + 1;
         // For 10 rows maxRow is 9, so rows 4 down to 0 swap with rows 5 to 9 and each pair is
         // swapped exactly once.
         while (--row >= 0) {
            // For 19 by 19 the middle row 9 swaps columns 0 to 8 with 18 to 10 and leaves column 9
            // in place; visiting every column there would swap each pair twice and undo it.
            int col = row * 2 == this.maxRow ? (this.maxCol + 1) / 2 : this.cells[0].length;
            while (--col >= 0) {
               int oppositeRow = this.maxRow - row;
               int oppositeCol = this.maxCol - col;
               GridUnit first;
               if ((first = this.cells[row][col]) != null) {
                  first.setPosition(oppositeRow, oppositeCol);
               }

               GridUnit second;
               if ((second = this.cells[oppositeRow][oppositeCol]) != null) {
                  second.setPosition(row, col);
               }

               // The slots are exchanged after the positions are updated, so an empty cell moves
               // to the opposite side as well.
               this.cells[row][col] = second;
               this.cells[oppositeRow][oppositeCol] = first;
            }
         }
      }

   }

   /**
    * Returns the record's buffer after reading its leading status byte when that byte is 0,
    * otherwise null.
    */
   private static ByteBuffer loadSprite(int id) {
      ByteBuffer data;
      if ((data = GameStore.loadRecord(id)).readByte() == 0) {
         return data;
      } else {
         return null;
      }
   }

   public Board(GameRoom listener, int type) {
      this.blinkTick = 100;
      this.listener = listener;
      int rows;
      int cols;
      switch(type) {
      case 20:
         ByteBuffer largeData = loadSprite(-1911327992);
         // The image bytes start at raw offset 5 and run for remaining() - 4 bytes.
         this.pieceStrip = Image.createImage(largeData.buffer, 5, largeData.remaining() - 4);
         cols = 19;
         rows = 19;
         this.offsetCells = true;
         this.color = 7759700;
         this.fillColor = 15058849;
         this.style = 2;
         break;
      case 23:
         this.style = 1;
         cols = 13;
         rows = 13;
         this.offsetCells = false;
         ByteBuffer mediumData = loadSprite(-797182956);
         this.pieceStrip = Image.createImage(mediumData.buffer, 5, mediumData.remaining() - 4);
         this.color = 6706240;
         this.fillColor = 13215357;
         break;
      default:
         this.style = 0;
         rows = 10;
         cols = 9;
         this.offsetCells = false;
         ByteBuffer data = loadSprite(-549092553);
         // This record holds two length-prefixed images back to back: the piece strip, then the
         // mark image drawn at crossPoints.
         int length = data.readInt();
         this.pieceStrip = Image.createImage(data.buffer, data.getPosition(), length);
         data.skip(length);
         int markLength = data.readInt();
         this.markImage = Image.createImage(data.buffer, data.getPosition(), markLength);
         this.color = 5916466;
         this.fillColor = 11701345;
      }

      this.cells = new GridUnit[rows][cols];
      switch(SoftKeyScreen.sizeClass) {
      case 0:
         // Case 0 puts the board at the bottom of the screen. If the height exceeds the width by
         // at least 48 px, the columns fit the width minus a 2 px border; otherwise the rows fit
         // the height minus 48. For example, 240 by 320 with 9 columns gives cellSize 238 / 9 =
         // 26, padding 2, x 3 and y 320 - (260 + 2 + 1) = 57.
         if (SoftKeyScreen.baseSize - SoftKeyScreen.screenWidth >= 48) {
            this.cellSize = (SoftKeyScreen.screenWidth - 2) / cols;
            this.padding = (SoftKeyScreen.screenWidth - (this.cellSize * cols + 2)) / 2;
         } else {
            this.cellSize = (SoftKeyScreen.baseSize - 48) / rows;
            this.padding = 0;
         }

         this.boardWidth = this.cellSize * cols;
         this.boardHeight = this.cellSize * rows;
         this.x = (SoftKeyScreen.screenWidth - this.boardWidth) / 2;
         this.y = SoftKeyScreen.baseSize - (this.boardHeight + this.padding + 1);
         break;
      case 1:
         int sidebarWidth;
         // Case 1 leaves room for a sidebar. When a square as tall as the screen fits next to it,
         // the rows fit the height; otherwise the columns fit the width left beside it.
         if ((sidebarWidth = TimedItemCard.imageWidth + ImageResources.menuImage.getWidth()) <= SoftKeyScreen.screenWidth - SoftKeyScreen.baseSize) {
            this.cellSize = (SoftKeyScreen.baseSize - 2) / rows;
            this.padding = (SoftKeyScreen.baseSize - (this.cellSize * rows + 2)) / 2;
         } else {
            this.cellSize = (SoftKeyScreen.screenWidth - sidebarWidth) / cols;
            this.padding = 0;
         }

         this.boardWidth = this.cellSize * cols;
         this.boardHeight = this.cellSize * rows;
         this.y = (SoftKeyScreen.baseSize - this.boardHeight) / 2;
         sidebarWidth += ImageResources.frameImage.getWidth() + this.padding;
         int centeredX;
         // The board is centred if it clears the sidebar plus frame and padding; otherwise it sits
         // at 96 when more than 80 px are free, else directly after the sidebar.
         if ((centeredX = SoftKeyScreen.screenWidth - this.boardWidth >> 1) > sidebarWidth) {
            this.x = centeredX;
         } else if (centeredX > 80) {
            this.x = 96;
         } else {
            this.x = sidebarWidth;
         }
         break;
      default:
         // Any other size class fits the rows to the height and centres the board both ways.
         this.cellSize = (SoftKeyScreen.baseSize - 2) / rows;
         this.boardWidth = this.cellSize * cols;
         this.boardHeight = this.cellSize * rows;
         this.padding = (SoftKeyScreen.baseSize - 2 - this.boardHeight) / 2;
         this.x = (SoftKeyScreen.screenWidth - this.boardWidth) / 2;
         this.y = (SoftKeyScreen.baseSize - this.boardHeight) / 2;
      }

      // Seeding tileSize first makes setTileSize record cellSize as the old size.
      tileSize = this.cellSize;
      this.cursorCol = cols >> 1;
      this.cursorRow = cols >> 1;
      this.maxRow = rows - 1;
      this.maxCol = cols - 1;
      // Boards of more than 15 rows open at twice the fitted size, so only part is visible and
      // panning is needed; smaller boards open at 1:1, where clampPan forces the pan to 0.
      this.setTileSize(rows > 15 ? this.cellSize << 1 : this.cellSize);
   }

   final void readState(TlvSet state) {
      byte[] placed;
      int value;
      // Key 520 holds triples (frame, row, col); each creates a unit, added to cells without
      // clearing existing ones.
      if ((placed = state.getBytes(520)) != null) {
         for(value = 0; value < placed.length; value += 3) {
            byte frame = placed[value];
            int row = this.mapRow(placed[value + 1]);
            int col = this.mapCol(placed[value + 2]);
            this.cells[row][col] = new GridUnit(frame, row, col);
         }
      }

      if (state.has(521)) {
         // A positive value packs fromRow, fromCol, toRow, toCol of a piece move: the source
         // becomes hoverCell, the destination is selected and hints are read. Otherwise the
         // negated value packs row << 8 | col of a placed piece.
         if ((value = state.getInt(521)) > 0) {
            int fromRow = this.mapRow(value >>> 24);
            int fromCol = this.mapCol(value >> 16 & 255);
            int toRow = this.mapRow(value >> 8 & 255);
            int toCol = this.mapCol(value & 255);
            this.hoverCell = fromRow << 8 | fromCol;
            (this.selected = this.cells[toRow][toCol]).select(65535);
            this.readHints(state);
         } else {
            value = -value;
            (this.selected = this.cells[this.mapRow(value >> 8 & 255)][this.mapCol(value & 255)]).select(65535);
         }
      }

      // Both fall back to -1 when the key is absent.
      this.outlinedSide = state.has(602) ? state.getInt(602) : -1;
      this.arrowSide = state.has(601) ? state.getInt(601) : -1;
   }

   private void readHints(TlvSet state) {
      // Key 526 packs from and to cells like key 521, and each end gets its own selection value.
      if (state.has(526)) {
         int value = state.getInt(526);
         int fromRow = this.mapRow(value >>> 24);
         int fromCol = this.mapCol(value >> 16 & 255);
         int toRow = this.mapRow(value >> 8 & 255);
         int toCol = this.mapCol(value & 255);
         this.cells[fromRow][fromCol].select(16711935);
         this.cells[toRow][toCol].select(16776960);
      }

   }

   final void moveLeft() {
      // The cursor wraps to the last column; moveRight wraps to column 0, and moveUp and moveDown
      // do the same with rows.
      this.cursorCol = this.cursorCol == 0 ? this.cells[0].length - 1 : this.cursorCol - 1;
      this.updateView(false);
   }

   final void moveRight() {
      this.cursorCol = (this.cursorCol + 1) % this.cells[0].length;
      this.updateView(false);
   }

   final void moveDown() {
      this.cursorRow = (this.cursorRow + 1) % this.cells.length;
      this.updateView(false);
   }

   final void moveUp() {
      this.cursorRow = this.cursorRow == 0 ? this.cells.length - 1 : this.cursorRow - 1;
      this.updateView(false);
   }

   final void clearBoard() {
      // Resets the hint line, cells, cursor, selections and marks; hoverCell 0 also hides its
      // outline.
      this.hintPath = 0;
      this.cells = new GridUnit[this.cells.length][this.cells[0].length];
      this.cursorCol = this.cells.length / 2;
      this.cursorRow = this.cells[0].length / 2;
      this.hoverCell = 0;
      this.selected = null;
      this.grabbed = null;
      this.marked.clear();
   }

   final void setTileSize(int size) {
      // The old size is saved before the static is overwritten because updateView(true) needs both
      // to keep the cursor's centre fixed.
      this.oldTileSize = tileSize;
      tileSize = size;
      this.updateView(true);
      int imageSize;
      // Pieces get a 1 px margin inside each tile; the unscaled strip is reused when its width
      // already matches.
      if (this.pieceStrip.getWidth() != (imageSize = tileSize - 2)) {
         scaledPieceStrip = FormatUtil.scaleImage(this.pieceStrip, imageSize);
      } else {
         scaledPieceStrip = this.pieceStrip;
      }

   }

   private void updateView(boolean rescaled) {
      int cursorX = this.cursorCol * tileSize;
      int cursorY = this.cursorRow * tileSize;
      if (rescaled) {
         // keep the cursor cell centred on the same spot after a zoom change
         this.panX = this.cursorCol * this.oldTileSize + this.panX + (this.oldTileSize >> 1) - (cursorX + (tileSize >> 1));
         this.panY = this.cursorRow * this.oldTileSize + this.panY + (this.oldTileSize >> 1) - (cursorY + (tileSize >> 1));
      }

      // Shifts the pan just enough for the whole cursor cell to show on the board, then clampPan
      // keeps the grid covering the board.
      if (cursorX + this.panX < 0) {
         this.panX = -cursorX;
      } else if (cursorX + tileSize + this.panX > this.boardWidth) {
         this.panX = this.boardWidth - (cursorX + tileSize);
      }

      if (cursorY + this.panY < 0) {
         this.panY = -cursorY;
      } else if (cursorY + tileSize + this.panY > this.boardHeight) {
         this.panY = this.boardHeight - (cursorY + tileSize);
      }

      this.clampPan();
      // After a zoom the drawn offset jumps straight to the target instead of easing, so the grid
      // is never drawn at the new size with the old offset.
      if (rescaled) {
         this.viewX = this.panX;
         this.viewY = this.panY;
      }

   }

   final byte tryMove(TlvSet state) {
      // Returns 1 on an occupied cell, 2 or 3 when the cursor is on a marked cell of list 527 or
      // 528 (2 only when the state is writable), and 0 after writing the cursor to key 522.
      if (this.cells[this.cursorRow][this.cursorCol] != null) {
         return 1;
      } else {
         if (state.getBytes(527) != null) {
            // Marks are built on the first call only and reused while the list stays non-empty, so
            // the first call shows the targets.
            if (this.marked.isEmpty()) {
               this.markReachable(state.getBytes(527));
            }

            if (this.marked.contains(this.cursorRow << 8 | this.cursorCol) && !state.isReadOnly()) {
               return 2;
            }
         } else if (state.getBytes(528) != null) {
            if (this.marked.isEmpty()) {
               this.markReachable(state.getBytes(528));
            }

            if (this.marked.contains(this.cursorRow << 8 | this.cursorCol)) {
               return 3;
            }
         }

         // Reached also when the cursor is off the marked cells; the move is stored as mapped row
         // << 8 | col and the marks are dropped.
         state.putInt(522, this.mapRow(this.cursorRow) << 8 | this.mapCol(this.cursorCol));
         this.marked.clear();
         return 0;
      }
   }

   private void markReachable(byte[] positions) {
      // Positions come as (row, col) byte pairs, and occupied cells are not marked.
      for(int i = 0; i < positions.length; i += 2) {
         int row = this.mapRow(positions[i]);
         int col = this.mapCol(positions[i + 1]);
         if (this.cells[row][col] == null) {
            this.marked.push(row << 8 | col);
         }
      }

   }

   final byte selectCell(TlvSet state) {
      if (this.grabbed != null) {
         int cursor = this.cursorRow << 8 | this.cursorCol;
         // With a piece grabbed, a tap on one of its targets clears the state and writes key 524
         // as fromRow, fromCol, toRow, toCol in protocol coordinates; GridUnit.y is the row and x
         // the column.
         if (this.marked.contains(cursor)) {
            state.clear();
            state.putInt(524, this.mapRow(this.grabbed.y) << 24 | this.mapCol(this.grabbed.x) << 16 | this.mapRow(this.cursorRow) << 8 | this.mapCol(this.cursorCol));
            return 4;
         }
      }

      GridUnit unit;
      if ((unit = this.cells[this.cursorRow][this.cursorCol]) == null) {
         // An empty cell returns 5 while a piece is grabbed and 6 otherwise.
         return (byte)(this.grabbed != null ? 5 : 6);
      } else {
         // The cell is packed into one byte as row nibble and column nibble, so only rows and
         // columns 0 to 15 can match; the byte cast keeps it comparable with the signed bytes in
         // the list.
         byte code = (byte)(this.mapRow(this.cursorRow) << 4 | this.mapCol(this.cursorCol));
         byte[] movable = state.getBytes(523);
         int i = 0;

         // entries: cell code, target count, then the packed target cells
         for(int length = movable.length; i < length; i += movable[i + 1] + 2) {
            if (code == movable[i]) {
               // Grabbing a new piece drops the previous piece's highlight and targets first.
               if (this.grabbed != null) {
                  this.grabbed.deselect();
                  this.marked.clear();
               }

               this.grabbed = unit;
               this.grabbed.select(255);
               int targets = i + 2;

               for(int count = movable[i + 1]; --count >= 0; ) {
                  byte target = movable[targets + count];
                  // The & 15 masks undo sign extension of target bytes whose row nibble is 8 or
                  // more.
                  this.marked.push(this.mapRow(target >> 4 & 15) << 8 | this.mapCol(target & 15));
               }

               return 0;
            }
         }

         // An occupied cell that cannot move returns 7 while a piece is grabbed and 1 otherwise.
         return (byte)(this.grabbed != null ? 7 : 1);
      }
   }

   final void applyMove(TlvSet state) {
      this.marked.clear();
      int move;
      // Key 522 packs the frame in bits 16 to 23, the row in bits 8 to 15 and the column in bits 0
      // to 7.
      int row = this.mapRow((move = state.getInt(522)) >> 8 & 255);
      int col = this.mapCol(move & 255);
      int frame = move >> 16 & 255;
      if (this.selected != null) {
         this.selected.deselect();
      }

      GridUnit unit;
      // An empty cell gets a new unit; an occupied one only changes its frame.
      if ((unit = this.cells[row][col]) == null) {
         unit = new GridUnit(frame, row, col);
         this.cells[row][col] = unit;
      } else {
         unit.setBaseFrame(frame);
      }

      this.selected = unit;
      this.selected.select(65535);
      // With key 525 present the hint line is stored and the removal list in key 531 is not read.
      if (state.has(525)) {
         int path = state.getInt(525);
         this.hintPath = this.mapRow(path >>> 24) << 24 | this.mapCol(path >> 16 & 255) << 16 | this.mapRow(path >> 8 & 255) << 8 | this.mapCol(path & 255);
      } else {
         byte[] removed;
         if ((removed = state.getBytes(531)) != null) {
            // Pairs (row, col) are cleared walking from the end; for an even length every pair is
            // cleared, and the loop ends once index reaches 0.
            int index = removed.length - 1;

            while(true) {
               if (index <= 0) {
                  break;
               }

               this.cells[this.mapRow(removed[index - 1])][this.mapCol(removed[index])] = null;
               index -= 2;
            }
         }
      }

   }

   final void applyPieceMove(TlvSet state) {
      int move = state.getInt(524);
      int fromRow = this.mapRow(move >>> 24);
      int fromCol = this.mapCol(move >> 16 & 255);
      // Nothing changes unless the source cell holds a piece, but hints are read either way.
      if (this.cells[fromRow][fromCol] != null) {
         int toRow = this.mapRow(move >> 8 & 255);
         int toCol = this.mapCol(move & 255);

         // Clears every highlight, including the target marks set by readHints and selectCell.
         for(int row = this.maxRow; row >= 0; --row) {
            for(int col = this.cells[0].length; --col >= 0; ) {
               if (this.cells[row][col] != null) {
                  this.cells[row][col].deselect();
               }
            }
         }

         this.grabbed = null;
         this.marked.clear();
         this.hoverCell = fromRow << 8 | fromCol;
         (this.selected = this.cells[fromRow][fromCol]).moveTo(toRow, toCol, this.cells);
      }

      this.readHints(state);
   }

   public final void paint(Graphics graphics) {
      if (this.flingFrames > 0) {
         // Velocity shrinks by 16/17 per frame, so 34 becomes 32 and then 30 (512 / 17).
         this.flingDx = (this.flingDx << 4) / 17;
         this.flingDy = (this.flingDy << 4) / 17;
         this.viewX = this.panX = this.panX + this.flingDx;
         this.viewY = this.panY = this.panY + this.flingDy;
         --this.flingFrames;
         boolean outOfBounds;
         // The fling stops and the pan is clamped as soon as the grid no longer covers the board
         // on any side.
         if (this.panX <= 0 && tileSize * (this.maxCol + 1) + this.panX >= this.boardWidth && this.panY <= 0 && tileSize * (this.maxRow + 1) + this.panY >= this.boardHeight) {
            outOfBounds = false;
         } else {
            outOfBounds = true;
         }

         if (outOfBounds) {
            this.flingFrames = 0;
            this.clampPan();
         }
      } else {
         this.viewX = interpolate(this.viewX, this.panX);
         this.viewY = interpolate(this.viewY, this.panY);
      }

      int rows = this.maxRow + 1;
      int cols = this.maxCol + 1;
      graphics.setColor(this.fillColor);
      // The background extends by padding on every side of the board.
      graphics.fillRect(this.x - this.padding, this.y - this.padding, this.boardWidth + (this.padding << 1), this.boardHeight + (this.padding << 1));
      // The clip is one pixel larger than the board so the last grid line stays visible.
      graphics.clipRect(this.x, this.y, this.boardWidth + 1, this.boardHeight + 1);
      int gridWidth = cols * tileSize;
      int gridHeight = rows * tileSize;
      int originX = this.x + this.viewX;
      int originY = this.y + this.viewY;
      graphics.setColor(this.color);
      // Offset mode draws one line more than cells across the full grid; otherwise the lines run
      // through cell centres and are one tile shorter.
      if (this.offsetCells) {
         ++rows;
         ++cols;
      } else {
         originX += tileSize / 2;
         originY += tileSize / 2;
         gridWidth -= tileSize;
         gridHeight -= tileSize;
      }

      int lineY = originY;
      for(int i = 0; i < rows; i++) {
         graphics.fillRect(originX, lineY, gridWidth, 1);
         lineY += tileSize;
      }

      int lineX = originX;
      for(int i = 0; i < cols; i++) {
         graphics.fillRect(lineX, originY, 1, gridHeight);
         lineX += tileSize;
      }

      if (this.offsetCells) {
         // After this shift, both modes place pieces and marks by cell centre, matching the
         // centred anchor 3 used below.
         originX += tileSize / 2;
         originY += tileSize / 2;
      }

      if (this.style == 0) {
         // Decorations are clipped half a tile in from the board edge.
         SoftKeyScreen.pushClip(graphics, this.x + tileSize / 2, this.y + tileSize / 2, this.boardWidth - tileSize, this.boardHeight - tileSize);
         graphics.setColor(4201490);
         // The band spans one tile around the middle of the grid; for 10 rows it lies between rows
         // 4 and 5.
         graphics.fillRect(originX + 1, originY + 1 + (gridHeight - tileSize) / 2, gridWidth - 1, tileSize - 1);
         graphics.setColor(this.color);
         // Two crossing diagonals two tiles wide start at column 3, once at the top and once at
         // the bottom of the grid.
         int span = tileSize << 1;
         int left = originX + tileSize * 3;
         int right = span + left;
         int lowerOffset = gridHeight - span;
         graphics.drawLine(left, originY, right, originY + span);
         graphics.drawLine(left, originY + span, right, originY);
         graphics.drawLine(left, originY + lowerOffset, right, originY + span + lowerOffset);
         graphics.drawLine(left, originY + span + lowerOffset, right, originY + lowerOffset);

         // pairs of (row, col) read from the end of the array
         for(int index = this.crossPoints.length; --index > 0; ) {
            graphics.drawImage(this.markImage, originX + this.crossPoints[index] * tileSize, originY + this.crossPoints[--index] * tileSize, 3);
         }

         SoftKeyScreen.popClip(graphics);
      } else if (this.style == 1) {
         graphics.setColor(0);

         for(int index = this.dotPoints.length; --index > 0; ) {
            // Each dot is a 5 by 5 square centred on its point.
            graphics.fillRect(originX + this.dotPoints[index] * tileSize - 2, originY + this.dotPoints[--index] * tileSize - 2, 5, 5);
         }

         // Covers a strip as tall as the padding along the board's top edge.
         graphics.fillRect(this.x, this.y, this.boardWidth, this.padding);
      }

      // Pieces are painted from the bottom row up and from right to left.
      for(int row = this.maxRow; row >= 0; --row) {
         for(int col = this.cells[0].length; --col >= 0; ) {
            if (this.cells[row][col] != null) {
               this.cells[row][col].paintChain(graphics, originX, originY);
            }
         }
      }

      graphics.setColor(16776960);
      int markIndex = this.marked.getSize();

      while(--markIndex >= 0) {
         int cell = this.marked.getElement(markIndex);
         int markRow = cell >> 8;
         int markCol = cell & 255;
         int markSize = tileSize - 2;
         // Each target is drawn as the first tile of the scaled strip, centred on its cell.
         graphics.drawRegion(scaledPieceStrip, 0, 0, markSize, markSize, 0, originX + markCol * tileSize, originY + markRow * tileSize, 3);
      }

      int half = tileSize >> 1;
      if (this.hoverCell > 0) {
         graphics.setColor(65280);
         // A square half a tile wide, centred on the source of the last piece move.
         graphics.drawRect((this.hoverCell & 255) * tileSize + originX - (half >> 1), (this.hoverCell >> 8) * tileSize + originY - (half >> 1), half, half);
      }

      graphics.setColor(16711680);
      // The cursor is a square tileSize - 2 wide around the cell centre, inset by 1 px.
      graphics.drawRect(this.cursorCol * tileSize + originX + 1 - half, this.cursorRow * tileSize + originY + 1 - half, tileSize - 2, tileSize - 2);
      // The clip is reset to the full screen so the edge arrows below can be drawn outside the
      // board.
      graphics.setClip(0, 0, SoftKeyScreen.screenWidth, SoftKeyScreen.baseSize);
      if (this.hintPath != 0) {
         graphics.setColor(65280);
         // The line joins the centres of the hint's from and to cells.
         graphics.drawLine(originX + (this.hintPath >> 16 & 255) * tileSize, originY + (this.hintPath >>> 24) * tileSize, originX + (this.hintPath & 255) * tileSize, originY + (this.hintPath >> 8 & 255) * tileSize);
      }

      if (this.selected != null) {
         // arrow pointing towards the selected piece when it is scrolled out of view
         int selectedX = originX + this.selected.x * tileSize;
         int selectedY = originY + this.selected.y * tileSize;
         // The arrow is nudged 1 px inward on 5 of every 8 frames (low bits 3 to 7) to make it
         // blink.
         int offset = (++this.blinkTick & 7) > 2 ? 1 : 0;

         // Off-board corners use backgroundImage with a transform and corner anchor; off-board
         // edges use titleImage aligned with the piece.
         if (selectedX < this.x) {
            if (selectedY <= this.y) {
               graphics.drawRegion(ImageResources.backgroundImage, 0, 0, ImageResources.backgroundImage.getWidth(), ImageResources.backgroundImage.getHeight(), 6, this.x + offset, this.y + offset, 20);
            } else if (selectedY >= this.y + this.boardHeight) {
               graphics.drawRegion(ImageResources.backgroundImage, 0, 0, ImageResources.backgroundImage.getWidth(), ImageResources.backgroundImage.getHeight(), 3, this.x + offset, this.y + this.boardHeight - offset, 36);
            } else {
               graphics.drawRegion(ImageResources.titleImage, 0, 0, ImageResources.titleImage.getWidth(), ImageResources.titleImage.getHeight(), 6, this.x + offset, selectedY, 6);
            }
         } else if (selectedX > this.x + this.boardWidth) {
            if (selectedY <= this.y) {
               graphics.drawImage(ImageResources.backgroundImage, this.x + this.boardWidth - offset, this.y + offset, 24);
            } else if (selectedY >= this.y + this.boardHeight) {
               graphics.drawRegion(ImageResources.backgroundImage, 0, 0, ImageResources.backgroundImage.getWidth(), ImageResources.backgroundImage.getHeight(), 5, this.x + this.boardWidth - offset, this.y + this.boardHeight - offset, 40);
            } else {
               graphics.drawRegion(ImageResources.titleImage, 0, 0, ImageResources.titleImage.getWidth(), ImageResources.titleImage.getHeight(), 5, this.x + this.boardWidth - offset, selectedY, 10);
            }
         } else if (selectedY < this.y) {
            graphics.drawImage(ImageResources.titleImage, selectedX, this.y + offset, 17);
         } else if (selectedY > this.y + this.boardHeight) {
            graphics.drawRegion(ImageResources.titleImage, 0, 0, ImageResources.titleImage.getWidth(), ImageResources.titleImage.getHeight(), 3, selectedX, this.y + this.boardHeight - offset, 33);
         }
      }
   }

   // column as seen from the local player's side
   private int mapCol(int col) {
      // Applying the mapping twice returns the original value, so one function converts both ways.
      return this.mirrored ? col : this.maxCol - col;
   }

   // row as seen from the local player's side
   private int mapRow(int row) {
      return this.mirrored ? row : this.maxRow - row;
   }

   public final boolean isInside(int px, int py) {
      // Edges count as inside.
      return this.x <= px && px <= this.x + this.boardWidth && this.y <= py && py <= this.y + this.boardHeight;
   }

   public final void onPress(int px, int py) {
      // A press stops any fling, puts the cursor under the finger and records the start of a drag
      // or tap.
      this.flingFrames = 0;
      this.setCursorCol(px);
      this.setCursorRow(py);
      this.listener.trySelectOrMovePiece();
      this.pressX = this.dragStartX = px;
      this.pressY = this.dragStartY = py;
      // Uses the frame time, so a release in the same frame measures 0 ms.
      this.pressTime = GameEngine.getLastFrameTime();
   }

   private void clampPan() {
      // Example: 19 columns at tile 40 make a 760 px grid; on a 380 px board panX is kept between
      // -380 and 0.
      if (this.panX > 0) {
         this.panX = 0;
      } else if (tileSize * (this.maxCol + 1) + this.panX < this.boardWidth) {
         this.panX = this.boardWidth - tileSize * (this.maxCol + 1);
      }

      if (this.panY > 0) {
         this.panY = 0;
      } else if (tileSize * (this.maxRow + 1) + this.panY < this.boardHeight) {
         this.panY = this.boardHeight - tileSize * (this.maxRow + 1);
      }

   }

   public final void onDrag(int px, int py) {
      this.setCursorCol(px);
      this.setCursorRow(py);
      int half;
      // With a piece held, a finger within half a tile of an edge scrolls the board by that
      // overlap, and the piece follows the finger in grid coordinates relative to its cell centre.
      if (this.grabbed != null) {
         // scroll the board when a dragged piece nears its edge
         if (this.x + (half = tileSize >> 1) > px) {
            this.panX += this.x + half - px;
         } else if (px + half > this.x + this.boardWidth) {
            this.panX += this.x + this.boardWidth - (px + half);
         }

         if (this.y + half > py) {
            this.panY += this.y + half - py;
         } else if (py + half > this.y + this.boardHeight) {
            this.panY += this.y + this.boardHeight - (py + half);
         }

         this.clampPan();
         this.grabbed.snapTo(px - (this.x + this.panX + (tileSize >> 1)), py - (this.y + this.panY + (tileSize >> 1)));
      } else {
         // Otherwise the pan follows the finger by the movement since the previous event.
         this.panX += px - this.dragStartX;
         this.panY += py - this.dragStartY;
         this.dragStartX = px;
         this.dragStartY = py;
      }

      // Dragging moves the drawn view at once, without easing.
      this.viewX = this.panX;
      this.viewY = this.panY;
   }

   private void setCursorCol(int px) {
      // Uses the drawn offset, so taps hit what is on screen; integer division truncates toward
      // zero.
      this.cursorCol = (px - (this.x + this.viewX)) / tileSize;
   }

   private void setCursorRow(int py) {
      this.cursorRow = (py - (this.y + this.viewY)) / tileSize;
   }

   public final void onRelease(int px, int py) {
      // Releasing a held piece starts its movement and asks the listener to move only when the
      // cursor left the piece's cell.
      if (this.grabbed != null) {
         this.grabbed.startMoving();
         if (this.grabbed.x != this.cursorCol || this.grabbed.y != this.cursorRow) {
            this.listener.trySelectOrMovePiece();
         }
      } else {
         long elapsed;
         // A long press of over 300 ms near the press point, or a second tap on the same cell,
         // places a stone.
         if ((elapsed = GameEngine.getLastFrameTime() - this.pressTime) > 300L && FormatUtil.isClose(px, py, this.pressX, this.pressY) || this.lastTapCol == this.cursorCol && this.lastTapRow == this.cursorRow) {
            this.listener.tryPlaceStone();
            return;
         }

         this.lastTapCol = this.cursorCol;
         this.lastTapRow = this.cursorRow;
         if (elapsed < 300L) {
            // quick swipe: start a fling; a release in the press's own frame counts as 1 ms
            elapsed = Math.max(elapsed, 1L);
            this.flingFrames = 20;
            // Example: 120 px in 200 ms gives a starting velocity of 60 px per frame; horizontal
            // moves of 50 px or less give no horizontal fling.
            if (Math.abs(px - this.pressX) > 50) {
               this.flingDx = (int)((long)((px - this.pressX) * 100) / elapsed);
            } else {
               this.flingDx = 0;
            }

            // When a horizontal fling is set, vertical movement of 80 px or less is ignored.
            if (this.flingDx != 0 && Math.abs(py - this.pressY) <= 80) {
               this.flingDy = 0;
            } else {
               this.flingDy = (int)((long)((py - this.pressY) * 100) / elapsed);
            }
         } else {
            // A slow release with no placement just clamps the pan.
            this.clampPan();
         }
      }

   }
}
