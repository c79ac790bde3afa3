/*
 * A two-seat board-game table screen. The constructor decodes the table from a join packet, seats
 * the players and replays the chained player packets. After that, server packets arrive through
 * handlePacket and user commands through onItemCommand, and both send requests through navigator.
 * The seats array, seatOffset, playing and the soft-key actions (centerItem, rightItem) are shared
 * by packet handling, painting and input, and seatOffset keeps the local player in slot 0 once
 * seated. paintBackground and paintSoftKeys run each frame and count down the bubble and key-hide
 * timers. onEvent sends touch input to the board, the zoom controller or a player card.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The static zone, type, room and table fields are overwritten by each constructor, so they hold
 * the most recently created room.
 */
public final class GameRoom extends SoftKeyScreen {

   /**
    * buildMenu packs these four statics back into the sit-down request, in the same layout the
    * constructor decodes.
    */
   public static int zoneIndex = -1;
   public static int gameType = 0;
   public static int roomIndex = 0;
   public static int tableIndex = 0;
   /**
    * Display slots, filled by assignSeat and emptied by removePlayer; slot 0 belongs to the local
    * player whenever that player is seated.
    */
   private final TimedItemCard[] seats = new TimedItemCard[2];
   /**
    * Also stored in seats when seated, and the code compares it by identity against seat entries
    * to tell own card from others.
    */
   private ResponseHolder localPlayer;
   private final SpeechBubble speechBubble;
   /**
    * Number of paints the bubble stays visible; paintBackground lowers it by one per paint.
    */
   private int bubbleTimer;
   /**
    * Static, so one received list serves every later room; showEmotionList parses its fixed-size
    * records.
    */
   private static byte[] emotionData;
   /**
    * Set when a press lands on a player card and consumed by the next release, which opens that
    * player's menu.
    */
   private TimedItemCard pressedPlayer;
   /**
    * Static sets act as command identities: smilesAction and smileSelectAction share tag -112 but
    * are distinct objects, and case -112 compares by identity to set smileMode.
    */
   private static TlvSet openChatAction = new TlvSet(-111);
   private static TlvSet smilesAction = new TlvSet(-112);
   private static TlvSet smileSelectAction = new TlvSet(-112);
   /**
    * openConfirmDialog rewrites this tag before each use, so its submit reaches onItemCommand as
    * chat (450), password (302) or bet (304).
    */
   private static TlvSet chatRequestAction = new TlvSet(450);
   /**
    * One input field, built on chatRequestAction, serves chat, password and bet entry.
    */
   private VietTextField chatInput = new VietTextField(chatRequestAction.markReadOnly());
   /**
    * True only when the smiley picker was opened from the chat box, so a chosen smiley (-120) is
    * inserted into the text instead of sent.
    */
   private boolean smileMode = false;
   private final String roomId;
   /**
    * Starts as the raw number from tag 301; a later 304 packet replaces it with the formatCount
    * form.
    */
   private String betAmount;
   /**
    * Frame time of the last release after a drag beside the board, used for the 350 ms double-tap
    * check.
    */
   private long lastTapTime;
   private boolean waitingForReply;
   /**
    * Win or lose text per display slot, drawn under the card and cleared by resetSeats and
    * assignSeat.
    */
   private String[] resultTexts = new String[2];
   /**
    * 2 while the local player is unseated, otherwise 2 minus the local player's server seat.
    */
   private int seatOffset;
   private final Board board;
   /**
    * Pushed as a screen by the zoom key and also fed drag events that start right of the board.
    */
   private final SliderItem controller;
   /**
    * Null hides the pot display in paintBackground.
    */
   private String potText;
   /**
    * True between a 404 game-start packet and a 601 packet. While set, several host actions are
    * refused, the center key is hidden and leaving asks for confirmation.
    */
   private boolean playing;
   /**
    * Each soft key has a target width, a current width that slides toward it in paintSoftKeys, and
    * a frame countdown that sets the target to 0 to hide the key.
    */
   private int rightTargetWidth;
   private int rightWidth;
   private int rightHideTimer;
   private int leftTargetWidth;
   private int leftWidth;
   private int leftHideTimer;
   /**
    * Set by a press right of the board; until the release, every event goes to the controller
    * instead of the board.
    */
   private boolean touchDragging;

   static {
      new TlvSet(-23);
   }

   /**
    * Also true while the zoom controller is the current screen, which the zoom key (-10) makes
    * happen.
    */
   public final boolean isBusy() {
      return this.playing || GameEngine.gameEngineImpl.getCurrentScreen() == this.controller;
   }

   /**
    * Builds the table from a join packet in a fixed order: the table code, the local player and
    * seat, the menu, the chained player packets, and finally the board state.
    */
   public GameRoom(TlvSet room) {
      // the room code packs zone, game type, room and table into one int
      int roomCode = room.getInt(203);
      // Layout is zone in the top byte, then game type, room, and table in the low byte. Example:
      // 0x01020304 gives zone 1, type 2, room 3, table 4, and roomId "K2P4B5". The unsigned shift
      // keeps a zone of 128 or more from turning negative.
      gameType = roomCode >> 16 & 255;
      zoneIndex = roomCode >>> 24;
      roomIndex = roomCode >> 8 & 255;
      tableIndex = roomCode & 255;
      // The numbers shown are 1-based, as are those in the table-info message for -117.
      this.roomId = new StringBuffer().append("K").append(zoneIndex + 1).append("P").append(roomIndex + 1).append("B").append(tableIndex + 1).toString();
      // Appending to an empty string only turns the long into text; no grouping is applied here.
      this.betAmount = new StringBuffer().append(room.getLong(301)).append("").toString();
      // The board exists before localPlayer because ResponseHolder takes it as an argument.
      this.board = new Board(this, gameType);
      // emotionData is static, so the list is requested only until one room has received it.
      if(emotionData == null) {
         navigator.sendNow(new TlvSet(203));
      }

      // The local player is read from the same room packet as the table code.
      this.localPlayer = new ResponseHolder(room, this, this.board);
      // The pot is shown only when tag 303 is present.
      this.potText = room.has(303)?String.valueOf(room.getInt(303)):null;
      // Mode 2 is the in-game mode that updateStatus sets on a 404 packet.
      this.playing = this.localPlayer.mode == 2;
      // Seating the local player first sets seatOffset before the loop below seats the others, so
      // their slots are rotated correctly.
      this.assignSeat(this.localPlayer, room);
      // buildMenu needs localPlayer for isGuest and isHost, so it must follow the two lines above.
      this.buildMenu();
      this.chatInput.setBounds(0, 0, screenWidth, this.chatInput.getMeasuredHeight(screenWidth));
      this.speechBubble = new SpeechBubble();
      this.speechBubble.color = 16776960;

      // Each chained packet goes through handlePacket, which can use speechBubble through
      // showMessage, so the bubble has to exist before this loop.
      for(TlvSet player = room.next; player != null; player = player.next) {
         this.handlePacket(player);
      }

      // Detaches the chained packets once they have been handled.
      room.clearNext();
      this.board.readState(room);
      this.controller = new SliderItem(this.board);
      ImageResources.loadFonts();
      // updateLayout measures the labels with normalFont, so it runs after the fonts are loaded.
      this.updateLayout();
      // On sizeClass 2 a usage hint stays for 50 paints instead of the default 10.
      if(sizeClass == 2) {
         this.showMessageFor("Gõ hai lần ở bên phải bàn cờ để chat, kéo để zoom", 50);
      }
   }

   /**
    * Rebuilt whenever seating or host status changes. A guest gets a sit-down entry, a seated
    * player gets emotion, smile, chat, stand-up and invite entries, and only the host gets the bet
    * entry.
    */
   private void buildMenu() {
      TitledList menu = new TitledList(8);
      if(this.isGuest()) {
         TlvSet sitDown = new TlvSet(250);
         sitDown.putInt(203, zoneIndex << 24 | gameType << 16 | roomIndex << 8 | tableIndex);
         menu.addItem(new MenuItem("Ngồi xuống", sitDown));
      } else {
         menu.addItem(new MenuItem("Emotions", new TlvSet(-110)));
         menu.addItem(new MenuItem("Smiles", smilesAction));
         menu.addItem(new MenuItem("Chát", openChatAction));
         menu.addItem(new MenuItem("Đứng lên", new TlvSet(258)));
         menu.addItem(new MenuItem("Mời người chơi", new TlvSet(-118)));
      }

      menu.addItem(new MenuItem("Tin nhắn", new TlvSet(-1003)));
      if(this.localPlayer.isHost) {
         menu.addItem(new MenuItem("Đặt tiền cược", new TlvSet(304)));
      }

      menu.addItem(new MenuItem("Chức năng khác", new TlvSet(-19)));
      menu.addItem(new MenuItem("Thông báo", -116));
      menu.addItem(new MenuItem("Rời bàn", new TlvSet(256)));
      // The left key opens this menu and the right key sends -10, which pushes the zoom
      // controller.
      this.leftLabel = "Menu";
      this.attached = menu;
      this.rightLabel = "Zoom";
      this.rightItem = new TlvSet(-10);
   }

   /**
    * Clears only the result texts and the board; the players stay in their slots.
    */
   private void resetSeats() {
      int i = 2;
      while(--i >= 0) {
         this.resultTexts[i] = null;
      }

      this.board.clearBoard();
   }

   /**
    * Null text hides the bubble at once. Otherwise the bubble is centered horizontally on the
    * board, sits in the board's vertical middle while playing, and sits at bottomY when not
    * playing.
    */
   private void showMessage(String text) {
      if(text != null) {
         this.bubbleTimer = 10;
         this.speechBubble.setText(text);
         // Text is wrapped to 3 pixels less than the board width.
         int maxWidth = this.board.boardWidth - 3;
         int height = this.speechBubble.getMeasuredHeight(maxWidth);
         int width = this.speechBubble.getMeasuredWidth(maxWidth);
         this.speechBubble.setBounds(this.board.x + (this.board.boardWidth - width) / 2, this.board.y + (this.playing ? this.board.boardHeight - height >> 1 : this.bottomY), width, height);
         return;
      }

      this.bubbleTimer = 0;
   }

   /**
    * Sets the duration after showMessage, because showMessage always resets it to 10.
    */
   private void showMessageFor(String text, int duration) {
      this.showMessage(text);
      this.bubbleTimer = duration;
   }

   /**
    * Checks slot 1, then slot 0, then localPlayer, so a guest local player who holds no slot is
    * still found; an unknown name gives null.
    */
   private TimedItemCard findPlayer(String name) {
      int i = 2;
      while(--i >= 0) {
         if(this.seats[i] != null && this.seats[i].label.equals(name)) {
            return this.seats[i];
         }
      }

      if(this.localPlayer.label.equals(name)) {
         return this.localPlayer;
      }

      return null;
   }

   /**
    * Server seat comes from tag 260, and a negative value means the player holds no seat.
    */
   private void assignSeat(TimedItemCard player, TlvSet info) {
      int seat = info.getInt(260);
      if(seat >= 0) {
         if(player == this.localPlayer) {
            // Storing 2 - seat makes the local player's slot (seat + 2 - seat) % 2 = 0, so a
            // seated local player always sits in seats[0]; isGuest relies on this. Example: local
            // seat 1 gives seatOffset 1, and an opponent at seat 0 then lands in slot 1.
            this.seatOffset = 2 - seat;
         }

         // Rotates server seat numbers so the local player comes first. With seatOffset 2 (local
         // player unseated) the slot equals the server seat, because (seat + 2) % 2 = seat for
         // seats 0 and 1.
         int index = (seat + this.seatOffset) % 2;
         // A player who already held a slot is simply overwritten, and the slot's old result text
         // is dropped.
         this.seats[index] = player;
         this.resultTexts[index] = null;
         player.setLayoutMode(index);
         navigator.sendNow(null);
      } else {
         this.seatOffset = 2;
      }

      // Any note in tag 500 is shown for the player whether seated or not.
      player.showNote(info.getText(500));
   }

   /**
    * Does nothing unless the player occupies a slot. When the local player leaves a slot, slot 0
    * empties, so isGuest turns true and buildMenu produces the guest menu; the soft keys reset and
    * the queued fade-outs are handed to GameClient.
    */
   private void removePlayer(TimedItemCard player, String message) {
      int i = 2;
      while(--i >= 0) {
         if(this.seats[i] == player) {
            this.showMessage(message);
            this.seats[i] = null;
            if(player == this.localPlayer) {
               GameEngine.gameEngineImpl.clearOverlays();
               this.resetTableState();
               this.buildMenu();
               GameClient.addToQueue(this.localPlayer.fadeOutList);
            }
         }
      }
   }

   /**
    * Paint order is the top band, the zoom bar on touch devices, the board, the room id, the bet
    * box, the pot, the seated cards with their result texts, and then the bubble on top.
    */
   public final void paintBackground(Graphics graphics) {
      graphics.setColor(9505792);
      graphics.fillRect(0, 0, screenWidth, baseSize);
      if(GameEngine.isPointerSupported()) {
         // zoom bar to the right of the board
         int barX = screenWidth - (14 + (screenWidth - (this.board.x + this.board.boardWidth)) / 3);
         graphics.setColor(0);
         // A short horizontal mark near the top, and a horizontal and vertical pair near the
         // bottom forming a cross.
         graphics.fillRect(barX + 16, 15, 11, 1);
         graphics.fillRect(barX + 16, screenHeight - 25, 11, 1);
         graphics.fillRect(barX + 21, screenHeight - 31, 1, 11);
         graphics.fillRoundRect(barX, 10, 14, screenHeight - 20, 4, 4);
         graphics.setColor(16776960);
         // The division happens before the multiplication, and cellSize must be non-zero.
         // Example: screenHeight 320, cellSize 2, tileSize 4 gives 300 / 4 * 2 = 150.
         int barHeight = (screenHeight - 20) / (this.board.cellSize << 1) * (Board.tileSize - this.board.cellSize);
         // The filled part grows upward from the bottom of the bar.
         graphics.fillRoundRect(barX + 1, screenHeight - (barHeight + 11), 12, barHeight, 4, 4);
      }

      this.board.paint(graphics);
      int top;
      // The room id is drawn only on screens wider than 200, and the bet box moves down by one
      // font height to make room for it.
      if(screenWidth > 200) {
         graphics.setColor(10518141);
         ImageResources.normalFont.drawText(this.roomId, 0, 0, 20, graphics);
         top = ImageResources.normalFont.getHeight();
      } else {
         top = 0;
      }

      graphics.setColor(3277824);
      // The bet box is just 2 pixels wider than the bet text.
      graphics.fillRoundRect(0, top, ImageResources.titleFont.getTextWidth(this.betAmount) + 2, ImageResources.titleFont.getHeight(), 4, 4);
      graphics.setColor(16776960);
      ImageResources.titleFont.drawText(this.betAmount, 0, top, 20, graphics);
      if(this.potText != null) {
         // On sizeClass 0 the pot is drawn above the board's right side; otherwise it goes left of
         // the board on the baseSize line. Anchor 40 is BOTTOM|RIGHT.
         if(sizeClass == 0) {
            int bottom = this.board.y - 2;
            int right = screenWidth - 1;
            ImageResources.normalFont.drawText(this.potText, right - 1, bottom - ImageResources.pinImage.getHeight(), 40, graphics);
            graphics.drawImage(ImageResources.pinImage, right, bottom, 40);
         } else {
            ImageResources.normalFont.drawText(this.potText, this.board.x - (ImageResources.pinImage.getWidth() + 4), baseSize, 40, graphics);
            graphics.drawImage(ImageResources.pinImage, this.board.x - 2, baseSize - 2, 40);
         }
      }

      int i = 2;
      while(--i >= 0) {
         TimedItemCard player;
         if((player = this.seats[i]) != null) {
            player.paint(graphics);
            if(this.resultTexts[i] != null) {
               // Anchor 17 is TOP|HCENTER, so the result text is centered on the card's x, 6
               // pixels below its y.
               ImageResources.smallFont.drawText(this.resultTexts[i], player.x, player.y + 6, 17, graphics);
            }

            player.paintEffects(graphics);
         }
      }

      // The bubble duration counts paints, not time, because the timer drops by one here on each
      // paint.
      if(this.bubbleTimer > 0) {
         --this.bubbleTimer;
         this.speechBubble.paint(graphics);
      }
   }

   /**
    * Sets only the targets and hide timers; paintSoftKeys animates the real widths toward them.
    * Any change to leftLabel or rightLabel needs a call here.
    */
   private void updateLayout() {
      int arrowWidth = ImageResources.bottomImage.getWidth();
      this.leftTargetWidth = arrowWidth + ImageResources.normalFont.getTextWidth(this.leftLabel);
      this.rightTargetWidth = arrowWidth + ImageResources.normalFont.getTextWidth(this.rightLabel);
      // The left key hides after 15 frames only on sizeClass 0.
      this.leftHideTimer = sizeClass == 0 ? 15 : 0;
      // The right key slides shut after 15 frames when less than 70 pixels remain right of the
      // board, except on sizeClass 2.
      this.rightHideTimer = sizeClass != 2 && screenWidth - (this.board.x + this.board.boardWidth) < 70 ? 15 : 0;
   }

   /**
    * The center action key is drawn over the board middle only when not playing, the same area
    * zoneAt treats as the center key.
    */
   protected final void paintSoftKeys(Graphics graphics) {
      int borderWidth = ImageResources.borderImage.getWidth();
      int borderHeight = ImageResources.borderImage.getHeight();
      int arrowWidth = ImageResources.bottomImage.getWidth();
      int arrowHeight = ImageResources.bottomImage.getHeight();
      int top = baseSize - borderHeight;
      if(this.centerLabel != null && !this.playing) {
         int centerX = this.board.x + (this.board.boardWidth >> 1);
         int centerY = this.board.y + (this.board.boardHeight >> 1);
         graphics.drawImage(ImageResources.keyImage, centerX, centerY + 1, 3);
         graphics.setColor(16776960);
         ImageResources.normalFont.drawText(this.centerLabel, centerX, centerY - 1, 3, graphics);
      }

      // slide the right soft key towards its target width, then hide it after a while
      if(this.rightTargetWidth != this.rightWidth) {
         // The hide countdown below starts only once the width has reached its target, and
         // reaching zero sets the target to 0 so the key slides shut.
         this.rightWidth = interpolate(this.rightWidth, this.rightTargetWidth);
      } else if(this.rightHideTimer > 0 && --this.rightHideTimer == 0) {
         this.rightTargetWidth = 0;
      }

      // With rightWidth 0 the border is still drawn at the screen edge, leaving a handle.
      int rightX = screenWidth - this.rightWidth;
      if(this.rightWidth > 0) {
         drawSeparator(rightX, top, this.rightWidth, graphics);
         graphics.setColor(16776960);
         ImageResources.normalFont.drawText(this.rightLabel, rightX + 2, top + (borderHeight >> 1), 6, graphics);
         // The two arrow images appear only once more than one arrow width is showing.
         if(rightX < screenWidth - arrowWidth) {
            graphics.drawRegion(ImageResources.bottomImage, 0, 0, arrowWidth, arrowHeight, 5, screenWidth, top + 2, 24);
            graphics.drawRegion(ImageResources.bottomImage, 0, 0, arrowWidth, arrowHeight, 3, screenWidth, baseSize, 40);
         }
      }

      // Transform 2 mirrors the border, and TOP|RIGHT places it just left of the right key.
      graphics.drawRegion(ImageResources.borderImage, 0, 0, borderWidth, borderHeight, 2, rightX, top, 24);
      if(this.leftTargetWidth != this.leftWidth) {
         this.leftWidth = interpolate(this.leftWidth, this.leftTargetWidth);
      } else if(this.leftHideTimer > 0 && --this.leftHideTimer == 0) {
         this.leftTargetWidth = 0;
      }

      if(this.leftWidth > 0) {
         drawSeparator(0, baseSize - borderHeight, this.leftWidth, graphics);
         graphics.setColor(16776960);
         ImageResources.normalFont.drawText(this.leftLabel, this.leftWidth - 1, top + (borderHeight >> 1), 10, graphics);
         if(this.leftWidth > arrowWidth) {
            graphics.drawImage(ImageResources.bottomImage, x, top + 2, 20);
            graphics.drawRegion(ImageResources.bottomImage, x, 0, arrowWidth, arrowHeight, 6, 0, baseSize, 36);
         }
      }

      // The unmirrored border sits at the right edge of the left key and moves as it slides.
      graphics.drawImage(ImageResources.borderImage, this.leftWidth, top, 20);
   }

   /**
    * Clears the server-supplied center action and puts Zoom back on the right key; updateLayout
    * also restarts the hide timers.
    */
   private void resetTableState() {
      this.centerLabel = null;
      this.centerItem = null;
      this.waitingForReply = false;
      this.rightLabel = "Zoom";
      this.rightItem = new TlvSet(-10);
      this.updateLayout();
   }

   /**
    * Adds the local player's resultCode under tag 501 when present. Clearing the center key
    * afterwards means the action cannot be triggered again until a 105 packet brings new actions.
    */
   private void sendAction(TlvSet request) {
      if(this.localPlayer.resultCode != null) {
         request.putInt(501, this.localPlayer.resultCode.intValue());
      }

      navigator.sendNow(request);
      this.resetTableState();
   }

   /**
    * Lists every other seated player for the given request, leaving out in-game players for kick
    * (257). For tags 15, 35 and 310, a name failing checkName aborts the whole menu with a notice.
    * Nothing is shown when no one qualifies.
    */
   private void openPlayerMenu(TlvSet request) {
      ObjectList items = new ObjectList(4);
      int tag = request.tag;
      int i = 2;
      while(--i >= 0) {
         TimedItemCard player;
         if((player = this.seats[i]) != null && player != this.localPlayer && (tag != 257 || player.mode != 2)) {
            // Each item carries the request and the player name, so selecting it returns to
            // onItemCommand through the read-only branch of that tag.
            if(tag != 15 && tag != 35 && tag != 310 || FormatUtil.checkName(player.label) == 0) {
               items.add(new MenuItem(player.label, request, player.label));
               continue;
            }

            MessageBox.showMessage("Chức năng này không khả dụng");
            return;
         }
      }

      int count = items.getSize();
      String title;
      // Tags 310 and 255 fall to the same title as 15.
      if(tag == 35) {
         title = "Kết bạn";
      } else if(tag == 257) {
         title = "Đuổi người chơi";
      } else {
         title = "Xem thông tin";
      }

      if(count > 0) {
         MessageBox.showSimple(new TitledList(title, items), "Chọn", "Đóng");
      }
   }

   /**
    * Retags chatRequestAction so the submitted text comes back under the tag given here. Chat
    * (450) also offers a smiley button that opens the picker in smileMode.
    */
   private void openConfirmDialog(int tag) {
      this.chatInput.clear();
      chatRequestAction.tag = tag;
      if(tag == 450) {
         this.chatInput.setInputMode(0);
         if(GameEngine.isPointerSupported()) {
            KeyboardScreen.open(this.chatInput, "Smiles", smileSelectAction, "Chát", chatRequestAction);
            return;
         }

         MessageBox.showCustom(this.chatInput, "Smiles", smileSelectAction, "Hủy", null, "Chát", null);
         return;
      }

      // Input mode 2 is used for the password (302) and mode 1 for the bet (304).
      this.chatInput.setInputMode(tag == 302 ? 2 : 1);
      if(GameEngine.isPointerSupported()) {
         KeyboardScreen.open(this.chatInput, "Xác nhận", null, null, null);
         return;
      }

      MessageBox.showSimple(this.chatInput, "Xác nhận", "Hủy");
   }

   /**
    * True only when both slots are occupied.
    */
   private boolean isTableFull() {
      int occupied = 0;
      int i = 2;
      while(--i >= 0) {
         if(this.seats[i] != null) {
            ++occupied;
         }
      }

      if(occupied >= 2) {
         return true;
      }

      return false;
   }

   /**
    * Returns true when the command is consumed. Many tags follow a two-step pattern: the first
    * call shows a picker or confirmation carrying an asReadOnly copy, and when that copy comes
    * back read-only the request is sent.
    */
   public final boolean onItemCommand(TlvSet command) {
      switch(command.tag) {
      // The message entry is consumed here without action.
      case -1003:
         return true;
      case -120:
         // Outside smileMode the command breaks to the chat-sending code below, so a smiley picked
         // from the Smiles menu is sent directly as a chat line.
         if(this.smileMode) {
            this.chatInput.insertText(command.component.getLabel());
            return true;
         }
         break;
      case -118: {
         TitledList menu = new TitledList(2);
         menu.addItem(new MenuItem("Bạn bè", new TlvSet(253)));
         menu.addItem(new MenuItem("Phòng chờ", new TlvSet(254)));
         // Only the host may add a robot (252); all three requests are checked for a full table in
         // case 252-254.
         if(this.localPlayer.isHost) {
            menu.addItem(new MenuItem("Thêm rô bôt", new TlvSet(252)));
         }

         MessageBox.showSimple(menu, "Chọn", "Đóng");
         return true;
      }
      case -117:
         MessageBox.showMessage(new StringBuffer().append("Bạn đang chơi game ").append(MenuLabels.getLabel(gameType))
               .append(" tại khu vực ").append(zoneIndex + 1).append(" phòng ").append(roomIndex + 1)
               .append(" bàn ").append(tableIndex + 1).append(" cược ").append(this.betAmount).append(" gold")
               .toString());
         return true;
      case -112:
         this.smileMode = command == smileSelectAction;
         MessageBox.showSimple(TextPanel.getSmileyPicker(), "Chọn", "Thôi");
         return false;
      case -111:
         this.openConfirmDialog(450);
         return true;
      case -110:
         showEmotionList();
         return true;
      case -23:
         this.waitingForReply = false;
         return true;
      // Host-only entries are added first; the forfeit entry (505) appears only for a seated
      // player during a game.
      case -19: {
         TitledList menu = new TitledList(8);
         if(this.localPlayer.isHost) {
            menu.addItem(new MenuItem("Kick", new TlvSet(257)));
            menu.addItem(new MenuItem("Đổi bên", new TlvSet(402).copy()));
            menu.addItem(new MenuItem("Đặt mật khẩu", new TlvSet(302)));
            menu.addItem(new MenuItem("Cấm chát", new TlvSet(310)));
         }

         menu.addItem(new MenuItem("Thông tin bàn chơi", new TlvSet(-117)));
         menu.addItem(new MenuItem("Kết bạn", new TlvSet(35)));
         menu.addItem(new MenuItem("Xem thông tin", new TlvSet(15)));
         menu.addItem(new MenuItem("Nạp tiền", new TlvSet(50)));
         if(!this.isGuest() && this.playing) {
            menu.addItem(new MenuItem("Xin thua", new TlvSet(505)));
         }

         MessageBox.showSimple(menu, "Chọn", "Đóng");
         return true;
      }
      // While the controller is the current screen, isBusy reports true.
      case -10:
         GameEngine.gameEngineImpl.pushScreen(this.controller);
         return true;
      case 15:
         // The read-only case returns false and leaves the command unhandled here.
         if(!command.isReadOnly()) {
            this.openPlayerMenu(command.asReadOnly());
            return true;
         }

         return false;
      case 35:
      // The 255 invite built by showPlayerList is already read-only, so it goes straight to the
      // send branch with the chosen name under tag 20.
      case 255:
      case 257:
      case 310:
         if(!command.isReadOnly()) {
            this.openPlayerMenu(command.asReadOnly());
         } else {
            command.putTagged(20, command.component.getLabel());
            navigator.sendNow(command);
            this.showMessageFor("Đang thực hiện yêu cầu", 25);
         }

         return true;
      case 252:
      case 253:
      case 254:
         // Invite and robot requests are refused locally when both slots are taken.
         if(this.isTableFull()) {
            MessageBox.showMessage("Bàn chơi đã đủ người");
         } else {
            navigator.sendNow(command);
            this.showMessageFor("Đang thực hiện yêu cầu", 25);
         }

         return true;
      case 256:
      case 258:
         // Leaving or standing during a game by a seated player first asks for confirmation;
         // guests and idle players are sent straight through.
         if(!command.isReadOnly() && this.playing && !this.isGuest()) {
            MessageBox.showOptions("Bạn sẽ bị xử bỏ cuộc. Bạn có chắc chắn không ?", command.asReadOnly(), 0);
         } else {
            MessageBox.showNotice(command.tag == 256 ? "Đang rời bàn" : "Đang đứng lên");
            navigator.sendNow(command);
         }

         return true;
      case 302:
         if(!command.isReadOnly()) {
            this.openConfirmDialog(command.tag);
         } else {
            // The typed password goes under tag 21.
            command.putTagged(21, command.component.getLabel());
            navigator.sendNow(command);
         }

         return true;
      case 304:
         if(this.playing) {
            MessageBox.showMessage("Tạm thời không thực hiện được chức năng này");
         } else if(!command.isReadOnly()) {
            this.openConfirmDialog(command.tag);
         } else {
            // The typed text must be digits; empty text sends nothing.
            try {
               command.putLong(301, Long.parseLong(command.component.getLabel()));
            } catch(NumberFormatException e) {
               return true;
            }
            navigator.sendNow(command);
         }

         return true;
      // Tag 602 clears results and the board, then falls through to send the action like 400 and
      // 406.
      case 602:
         this.resetSeats();
      case 400:
      case 406:
         this.sendAction(command);
         return true;
      case 402:
         this.requestConfirm(command, "Bạn có chắc chắn muốn đổi bên ?");
         return true;
      case 404: {
         // Every other seated player must be in mode 1 (ready) before the start request is sent.
         // If there is no opponent at all, the invite menu (-118) is offered instead.
         int readyCount = 0;
         int i = 2;
         while(--i >= 0) {
            TimedItemCard player;
            if((player = this.seats[i]) == null || player == this.localPlayer) {
               continue;
            }

            if(player.mode != 1) {
               this.showMessage("Có người chơi chưa sẵn sàng");
               return true;
            }

            ++readyCount;
         }

         if(readyCount == 0) {
            MessageBox.showOptions("Hiện tại chưa có đối thủ. bạn có muốn mời người chơi không ?", new TlvSet(-118), 0);
         } else {
            this.sendAction(command);
         }

         return true;
      }
      case 407:
         this.requestConfirm(command, "Bạn có chắc chắn không?");
         return true;
      // Chat submit breaks to the sending code below.
      case 450:
         break;
      case 451:
         // The emotion is sent only when a pot is shown or the table is full, but it always
         // appears on the local card.
         if(this.potText != null || this.isTableFull()) {
            command.putString(451, command.component.label);
            navigator.sendPacket(command, false);
         }

         this.localPlayer.setOverlay((AnimatedIconItem)command.component);
         return true;
      case 501:
         this.placeStone(command);
         return true;
      case 502:
         this.selectOrMovePiece();
         return true;
      case 504:
         if(!command.isReadOnly()) {
            MessageBox.showOptions("Bạn có chắc chắn muốn pass không ?", command.asReadOnly(), 0);
         } else {
            this.sendAction(command);
         }

         return true;
      case 505:
         if(!command.isReadOnly()) {
            MessageBox.showOptions("Bạn muốn xin thua?", command.asReadOnly(), 0);
         } else {
            navigator.sendNow(command);
            this.resetTableState();
         }

         return true;
      default:
         return false;
      }

      // send the typed chat line
      String message = command.component.getLabel();
      if(message.length() > 0) {
         if(this.isGuest()) {
            MessageBox.showMessage("Bạn phải ngồi xuống mới chat được");
         } else {
            TlvSet chat = new TlvSet(450);
            chat.putString(101, message);
            navigator.sendPacket(chat, false);
            this.localPlayer.showMessage(message);
         }
      }

      return true;
   }

   /**
    * Refused during a game. The first call asks the question; the confirmed copy is sent directly
    * when it carries a component, and otherwise goes through sendAction, which adds resultCode and
    * clears the keys.
    */
   private void requestConfirm(TlvSet request, String question) {
      if(this.playing) {
         MessageBox.showMessage("Tạm thời không thực hiện được chức năng này");
         return;
      }

      if(!request.isReadOnly()) {
         MessageBox.showOptions(question, request.asReadOnly(), 0);
         return;
      }

      if(request.component != null) {
         navigator.sendNow(request);
         this.showMessageFor("Đã gửi yêu cầu...", 25);
         return;
      }

      this.sendAction(request);
   }

   /**
    * Also true before any seat is assigned, since slot 0 is then null while localPlayer is not.
    */
   private boolean isGuest() {
      if(this.localPlayer != this.seats[0]) {
         return true;
      }

      return false;
   }

   /**
    * The player named in tag 20 receives the update first. For the local player, a 105 count
    * replaces the soft-key actions, and then the tag picks the table-level effect. Unknown tags
    * return false.
    */
   public final boolean handlePacket(TlvSet message) {
      TimedItemCard player = this.findPlayer(message.getText(20));
      int tag = message.tag;
      if(player != null) {
         player.applyUpdate(message);
         if(player == this.localPlayer && message.has(105)) {
            this.centerLabel = null;
            this.centerItem = null;
            // The actions are popped from the message chain, one per count.
            int count = message.getInt(105);
            while(--count >= 0) {
               TlvSet action;
               // the low bits of 511 tell which soft key the action belongs to
               switch((action = message.pop()).getInt(511) & 7) {
               case 0:
                  this.rightItem = action;
                  this.rightLabel = action.getString(510);
                  this.updateLayout();
                  continue;
               case 1:
                  this.centerItem = action;
                  this.centerLabel = action.getString(510);
                  continue;
               default:
                  continue;
               }
            }
         }

         player.showNote(message.getText(500));
      }

      switch(tag) {
      case 203:
         // The emotion list is stored statically for every later room and read by showEmotionList.
         emotionData = message.getBytes(450);
         return true;
      case 251:
         // A new player card is built from the packet and seated.
         this.assignSeat(new TimedItemCard(message, this.board), message);
         return true;
      case 253:
      case 254:
         showPlayerList(message);
         // The chained entries are detached once the list has been built.
         message.clearNext();
         return true;
      case 256:
         // A 256 for the local player leaves for MenuScreen; for anyone else it falls through and
         // ends in removePlayer.
         if(player == this.localPlayer) {
            GameEngine.gameEngineImpl.replaceScreen(new MenuScreen());
            return true;
         }
      case 257:
         // Only the kicked local player sees the kick message.
         if(player == this.localPlayer && message.tag == 257) {
            MessageBox.showMessage(message.getString(101));
         }
         break;
      case 258:
         break;
      case 259: {
         int pot = message.getInt(303);
         // A pot of zero or less hides the pot display.
         this.potText = pot > 0 ? String.valueOf(pot) : null;
         return true;
      }
      case 300:
         this.setHost(player);
         return true;
      case 304:
         this.betAmount = FormatUtil.formatCount(message.getTlv(301).getLong(), true);
         return true;
      case 320:
         if(message.has(250)) {
            player.setLevel(message.getInt(250));
         }

         if(message.has(255)) {
            player.setIconIndex(message.getInt(255));
         }

         return true;
      case 321: {
         long amount = message.getLong(554);
         player.addMoney(amount);
         if(message.has(500)) {
            // Example: amount 50 shows "+50" and -30 shows "-30"; the floating text appears only
            // when tag 500 is present.
            player.addFadeOut(new FloatingText(new StringBuffer().append(amount >= 0L ? "+" : "").append(amount).toString()));
         }

         return true;
      }
      case 322: {
         int value = message.getInt(560);
         player.addFadeOut(new FloatingText(value));
         return true;
      }
      case 400:
         // 400 marks the player ready (mode 1) and 401 marks the player not ready (mode 0).
         player.mode = 1;
         return true;
      case 401:
         player.mode = 0;
         return true;
      case 402:
         this.updateSides(message);
         return true;
      case 404:
         // At game start a guest clears the previous results itself, then the code falls through
         // to updateStatus.
         if(this.isGuest()) {
            this.resetSeats();
         }
      case 601:
         this.updateStatus(message);
         return true;
      case 405: {
         // The board is cleared before reading so the packet's state fully replaces it.
         this.board.clearBoard();
         this.board.readState(message);
         String note;
         if((note = message.getText(101)) != null) {
            MessageBox.showMessage(note);
         }

         return true;
      }
      case 450:
         player.showMessage(message.getString(101));
         return true;
      case 451:
         player.setOverlay(new AnimatedIconItem(0, message.getInt(91), message.getInt(90), 0));
         return true;
      case 500:
         player.readTurn(message);
         return true;
      case 501:
         this.board.applyMove(message);
         return true;
      case 502:
         this.board.applyPieceMove(message);
         return true;
      case 510:
         this.updateResult(message, player);
         return true;
      // Money moves from the loser to the winner.
      case 600: {
         // money moves from the loser to the winner
         TimedItemCard loser = this.findPlayer(message.getString(551));
         TimedItemCard winner = this.findPlayer(message.getString(552));
         if(loser != null) {
            long lost = message.getTlv(553).getLong();
            loser.addMoney(-lost);
            loser.addFadeOut(new FloatingText(new StringBuffer().append("-").append(lost).toString()));
         }

         if(winner != null) {
            long won = message.getTlv(554).getLong();
            winner.addMoney(won);
            // The winner's fade-in is created from the loser's card; it is null when the loser is
            // not found.
            winner.addFadeIn(loser != null ? loser.createFloating(won) : null);
         }

         return true;
      }
      default:
         return false;
      }

      // Reached only from 257, 258, and 256 for another player.
      this.removePlayer(player, message.getText(101));
      return true;
   }

   /**
    * Assigns each seated player, and a guest local player, its side byte from tag 302, then
    * reorients the board for the local player.
    */
   private void updateSides(TlvSet message) {
      int sides = message.getInt(302);
      int i = 2;
      while(--i >= 0) {
         if(this.seats[i] != null) {
            // Turns a display slot back into the server seat; that seat picks one byte of the 302
            // value, seat 0 the low byte and seat 1 bits 8 to 15. Example: sides 0x0201 gives
            // seat 0 side 1 and seat 1 side 2.
            int relative = (i - this.seatOffset + 2) % 2;
            this.seats[i].side = sides >> (relative << 3) & 255;
         }
      }

      if(this.isGuest()) {
         // A guest holds no slot, so its byte is taken directly from 2 - seatOffset; with seatOffset
         // 2 that is the low byte.
         this.localPlayer.side = sides >> (2 - this.seatOffset << 3) & 255;
      }

      this.board.setOrientation(this.localPlayer, true);
   }

   /**
    * Usually called with the center action. tryMove result 0 sends it; 2 asks the center action's
    * tag-529 question and lets the read-only copy come back; any other result is refused.
    */
   private void placeStone(TlvSet move) {
      switch(this.board.tryMove(move)) {
      case 0:
         this.sendAction(move);
         return;
      case 2:
         MessageBox.showOptions(this.centerItem.getString(529), this.centerItem.asReadOnly(), 1);
         return;
      default:
         MessageBox.showMessage("Không được đánh vào đây");
      }
   }

   /**
    * The action is held in a local because sendAction clears centerItem, and applyPieceMove still
    * needs it. Result 4 sends the move and applies it on the board without waiting for the server;
    * 1, 5, 6 and 7 give hints, and other results do nothing.
    */
   private void selectOrMovePiece() {
      TlvSet selected = this.centerItem;
      switch(this.board.selectCell(selected)) {
      case 1:
         this.showMessage("Mời chọn quân khác");
         break;
      case 4:
         this.sendAction(selected);
         this.board.applyPieceMove(selected);
         return;
      case 5:
         this.showMessage("Không đi được vào đây");
         return;
      case 6:
         this.showMessage("Mời chọn quân để đi");
         return;
      case 7:
         this.showMessage("Không ăn được");
         return;
      default:
         break;
      }
   }

   /**
    * Result 1 gives the win text and anything else the loss text. A player who holds no slot gets
    * nothing.
    */
   private void updateResult(TlvSet message, TimedItemCard player) {
      int result = message.getInt(550);
      int i = 2;
      while(--i >= 0) {
         if(this.seats[i] == player) {
            this.resultTexts[i] = result == 1 ? "Thắng" : "Thua";
            break;
         }
      }
   }

   /**
    * The menu is rebuilt because host-only entries depend on localPlayer.isHost.
    */
   private void setHost(TimedItemCard host) {
      int i = 2;
      while(--i >= 0) {
         if(this.seats[i] != null) {
            this.seats[i].isHost = false;
         }
      }

      host.isHost = true;
      this.buildMenu();
   }

   /**
    * Builds one entry per chained packet, showing the name with money from tag 251 and level from
    * tag 250. Every entry shares the read-only invite (255), so selecting one sends the invite at
    * once.
    */
   private static void showPlayerList(TlvSet message) {
      ObjectList items = new ObjectList(8);
      TlvSet invite = new TlvSet(255).markReadOnly();

      for(TlvSet entry = message.next; entry != null; entry = entry.next) {
         String name = entry.getString(20);
         items.add(new MenuItem(name, invite,
               new MessageBox(new String[]{name,
               new StringBuffer().append(" (").append(entry.getLong(251)).append("$-lv").append(entry.getInt(250))
               .append(')').toString()}, Colors.DARK_RED_YELLOW_BROWN_WHITE)));
      }

      if(items.getSize() > 0) {
         // Tag 253 is the online friends list and 254 the waiting room; each has its own
         // empty-list message.
         MessageBox.showSimple(new TitledList(message.tag == 253 ? "Bạn online" : "Phòng chờ", items), "Chọn", "Hủy");
         return;
      }

      MessageBox.showMessage(message.tag == 253 ? "Không có bạn online" : "Không có ai trong phòng chờ");
   }

   /**
    * Fixed key codes move the board cursor. Any other code of 32 or more opens the chat box and is
    * passed to the input, so that first character is not lost. Remaining codes go to soft-key
    * handling.
    */
   public final boolean onKey(int key) {
      switch(key) {
      case -20:
      case -5:
         this.board.moveRight();
         return true;
      case -6:
         this.board.moveDown();
         return true;
      case -2:
      case 128:
         this.board.moveLeft();
         return true;
      case -1:
         this.board.moveUp();
         return true;
      default:
         if(key >= 32) {
            // typing a character opens the chat box
            this.onItemCommand(openChatAction);
            return this.chatInput.handleKey(key);
         }

         return this.handleSoftKey(key);
      }
   }

   /**
    * A 404 packet puts every seated player in mode 2 with its timer read from the packet; any
    * other tag resets them to mode 0. playing changes only when at least one slot is occupied.
    */
   private void updateStatus(TlvSet message) {
      int i = 2;
      while(--i >= 0) {
         TimedItemCard player;
         if((player = this.seats[i]) != null) {
            if(message.tag == 404) {
               player.mode = 2;
               player.readTimer(message);
               this.playing = true;
            } else {
               this.playing = false;
               player.mode = 0;
            }

            player.running = false;
         }
      }
   }

   /**
    * The idle timeout is 25 s while this screen is on the stack and 20 s once it is removed.
    */
   public final void onDetach() {
      // The idle timeout is 25 s while this screen is on the stack and 20 s once it is removed.
      GameEngine.setIdleTimeout(20000L);
   }

   public final void onAttach() {
      GameEngine.setIdleTimeout(25000L);
   }

   /**
    * Nothing is shown when no list has arrived or it is empty. Each record is one byte followed by
    * three ints at offsets 1, 5 and 9, so 13 bytes are needed. Example: size 13 with 27 bytes
    * reads records at 1 and 14 and stops at 27. A size of zero or less reads nothing.
    */
   private static void showEmotionList() {
      if(emotionData != null && emotionData.length > 0) {
         ObjectList items = new ObjectList(20);
         byte[] data = emotionData;
         int length = data.length;
         // first byte is the size of one record
         byte recordSize = data[0];
         for(int i = 1; recordSize > 0 && i + 13 <= length; i += recordSize) {
            items.add(new AnimatedIconItem(data[i], Node.readInt(data, i + 1), Node.readInt(data, i + 5), Node.readInt(data, i + 9)));
         }

         navigator.sendNow(null);
         ListView list = new ListView(items);
         list.fillColor = 16777110;
         list.setItemGaps(1, 1);
         list.anchor = 33;
         MessageBox.showSimple(list, "Chọn", "Thôi");
      }
   }

   /**
    * Acts only when the current center action is a piece move (502).
    */
   final void trySelectOrMovePiece() {
      if(this.centerItem != null && this.centerItem.tag == 502) {
         this.selectOrMovePiece();
      }
   }

   /**
    * Acts only when the current center action is a stone placement (501).
    */
   final void tryPlaceStone() {
      if(this.centerItem != null && this.centerItem.tag == 501) {
         this.placeStone(this.centerItem);
      }
   }

   /**
    * Points below screenHeight are in the soft-key row and give 2 on the left key or border, 3 on
    * the right key or border, and 0 between them. Above that row, 1 is returned only for the
    * center key over the board, and only when not playing.
    */
   protected final byte zoneAt(int pointX, int pointY) {
      if(pointY > screenHeight) {
         int borderWidth = ImageResources.borderImage.getWidth();
         if(pointX <= this.leftWidth + borderWidth) {
            return 2;
         }

         if(pointX >= screenWidth - (this.rightWidth + borderWidth)) {
            return 3;
         }
      } else if(!this.playing) {
         int keyWidth = ImageResources.keyImage.getWidth();
         int keyHeight = ImageResources.keyImage.getHeight();
         int left = this.board.x + (this.board.boardWidth - keyWidth >> 1);
         int top = this.board.y + (this.board.boardHeight - keyHeight >> 1);
         if(pointX >= left && pointX <= left + keyWidth && pointY >= top && pointY <= top + keyHeight) {
            return 1;
         }
      }

      return 0;
   }

   /**
    * Type 20 is a press and 21 a release; any other type reaches the drag branches. A press picks
    * the target: the board, the zoom controller when right of the board, or a player card. Later
    * events follow that choice until release.
    */
   public final void onEvent(byte type, int pointX, int pointY) {
      if(type == 20) {
         if(this.board.isInside(pointX, pointY)) {
            this.board.onPress(pointX, pointY);
            return;
         }

         if(pointX > this.board.x + this.board.boardWidth) {
            this.touchDragging = true;
            // The controller gets the height measured up from baseSize as its first coordinate and
            // x as its second.
            this.controller.onEvent(type, baseSize - pointY, pointX);
            return;
         }

         this.pressedPlayer = null;
         int i = 2;
         while(--i >= 0) {
            TimedItemCard player;
            if((player = this.seats[i]) != null && player.containsPoint(pointX, pointY)) {
               this.pressedPlayer = player;
               return;
            }
         }

         return;
      }

      // After a card press, drag events are ignored. A release on the same card opens the emotion
      // list for one's own card, or a menu for another player. The host also gets kick and mute
      // while that player is not in a game, and friend and info appear only for names passing
      // checkName.
      if(this.pressedPlayer != null) {
         if(type == 21) {
            if(this.pressedPlayer.containsPoint(pointX, pointY)) {
               if(this.pressedPlayer == this.localPlayer) {
                  showEmotionList();
               } else {
                  String name = this.pressedPlayer.label;
                  ObjectList items = new ObjectList(5);
                  if(this.localPlayer.isHost && this.pressedPlayer.mode != 2) {
                     items.add(new MenuItem(name, new TlvSet(257).copy(), "Kick"));
                     items.add(new MenuItem(name, new TlvSet(310).copy(), "Cấm chát"));
                  }

                  if(FormatUtil.checkName(name) == 0) {
                     items.add(new MenuItem(name, new TlvSet(35).copy(), "Kết bạn"));
                     items.add(new MenuItem(name, new TlvSet(15).copy(), "Xem thông tin"));
                  }

                  MessageBox.showSimple(new TitledList(name, items), "Ok", "Hủy");
               }
            }

            // Released anywhere, the card press is over.
            this.pressedPlayer = null;
            return;
         }
      } else {
         if(type == 21) {
            if(this.touchDragging) {
               // a double tap beside the board opens chat (lower half) or smiles (upper half)
               if(GameEngine.getLastFrameTime() < 350L + this.lastTapTime) {
                  this.onItemCommand(pointY > screenHeight >> 1 ? openChatAction : smilesAction);
               }

               this.lastTapTime = GameEngine.getLastFrameTime();
               this.touchDragging = false;
               return;
            }

            this.board.onRelease(pointX, pointY);
            return;
         }

         // Drags that began right of the board keep feeding the controller; other drags reach the
         // board only while inside it.
         if(this.touchDragging) {
            this.controller.onEvent(type, baseSize - pointY, pointX);
            return;
         }

         if(this.board.isInside(pointX, pointY)) {
            this.board.onDrag(pointX, pointY);
         }
      }
   }
}
