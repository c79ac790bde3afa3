package unnamed;

import javax.microedition.lcdui.Graphics;

// Notifications screen ("Thông báo"): a list of received messages with a
// menu to view, delete or delete all of them.
//
// Command 1000 carries a kind under key 991:
//   0 → shown with "Đang lấy mail..."
//   1 → question bubble with "Không" / "Đồng ý" answers
//   2 → nothing further
//   other / missing → shown again as a client event, not stored again
// The handled message is then removed from the list.
//
// drawBadge() draws the blinking unread counter.
public final class NotificationScreen extends SoftKeyScreen {
	private TitledList menu;

	// Key of the current message set; a different key clears the list.
	private String filter;
	// Messages added since the screen was last opened.
	private int newCount = 0;

	// Badge blink countdown. Set to 100 ticks on every new message,
	// decremented each time the badge is drawn.
	private int blinkTicks = 0;

	public NotificationScreen() {
		super();
		this.menu = new TitledList("Thông báo", new ObjectList(10));
		this.leftLabel = "Menu";

		TitledList options = new TitledList(10);
		options.addItem(new MenuItem("Xem", -20));
		options.addItem(new MenuItem("Xóa", -21));
		options.addItem(new MenuItem("Xóa hết", -22));
		this.attached = options;

		this.rightLabel = "Đóng";
		this.rightItem = new TlvSet(-2);
	}

	// Lays the list out with a margin of 1/16 of the screen width.
	public final void onAttach() {
		int margin = screenWidth / 16;
		this.menu.setBounds(margin, margin, screenWidth - (margin << 1), screenHeight - (margin << 1));
	}

	// Switching to another key resets the counter and clears the list.
	public final void setFilter(String filter) {
		if (!filter.equals(this.filter)) {
			this.newCount = 0;
			this.menu.clearItems();
		}

		this.filter = filter;
	}

	// Shows the screen if there is anything in it, otherwise just
	// reports "Không có thông báo mới".
	public final void openMenu() {
		if (this.menu.getItems().isEmpty()) {
			MessageBox.showMessage("Không có thông báo mới");
		} else {
			this.newCount = 0;
			GameEngine.gameEngineImpl.pushScreen(this);
		}

	}

	// Unread counter badge that blinks after a new message arrives.
	// Returns the width it takes, or 0 when there is nothing unread.
	public final int drawBadge(Graphics graphics) {
		if (this.newCount > 0) {
			String countText = Integer.toString(this.newCount);
			int iconWidth = ImageResources.notifyImage.getWidth() + 1;
			if (this.blinkTicks <= 0 || (--this.blinkTicks & 15) > 5) {
				int y = Math.max(ImageResources.notifyImage.getHeight(), ImageResources.normalFont.getHeight()) >> 1;
				graphics.setColor(16777215);
				ImageResources.titleFont.drawText(countText, screenWidth - iconWidth, y, 10, graphics);
				graphics.drawImage(ImageResources.notifyImage, screenWidth, y, 10);
			}

			int textWidth = ImageResources.normalFont.getTextWidth(countText);
			return textWidth + iconWidth + 4;
		} else {
			return 0;
		}
	}

	public final void paintBackground(Graphics graphics) {
		super.paintBackground(graphics);
		this.menu.paint(graphics);
	}

	public final void onEvent(byte type, int x, int y) {
		if (this.menu.getItems().isEmpty())
			GameEngine.gameEngineImpl.popScreen(this);
		else {
			this.menu.handleTouch(type, x, y);
		}
	}

	public final void addMessage(TlvSet message) {
		++this.newCount;
		this.blinkTicks = 100;
		this.menu.addItem(new ValueItem(message, GameEngine.getLastFrameTime() / 1000L));
	}

	public final boolean onItemCommand(TlvSet command) {
		switch (command.tag) {
		case -22:
			if (command.isReadOnly()) {
				this.menu.clearItems();
				GameEngine.gameEngineImpl.popScreen(this);
			} else {
				MessageBox.showOptions("Bạn có chắc chắn muốn xóa tất?", command.asReadOnly(), 0);
			}

			return true;
		case -21:
			break;
		case -2:
			GameEngine.gameEngineImpl.popScreen(this);
			return true;
		case 1000:
			GameEngine.gameEngineImpl.popScreen(this);
			int kind = command.has(991) ? command.getInt(991) : -1;
			switch (kind) {
			case 0:
				this.showItem(command, "Đang lấy mail...");
				break;
			case 1:
				SpeechBubble bubble;
				(bubble = new SpeechBubble(command.getString(101), 33)).color = 16777110;
				MessageBox.showCustom(bubble, "Không", new TlvSet(37), "Đồng ý", new TlvSet(35), "Đóng", null);
				break;
			case 2:
				break;
			default:
				command.remove(998);
				((GameClient) GameEngine.gameEngineImpl).handleClientEvent(command);
			}
			break;
		default:
			return super.onItemCommand(command);
		}

		// Drop the handled message and close once the list is empty.
		this.menu.removeItem(this.menu.getSelectedIndex());
		if (this.menu.getItems().isEmpty())
			GameEngine.gameEngineImpl.popScreen(this);

		return true;
	}

	public final boolean handlePacket(TlvSet item) {
		return false;
	}

	public final boolean onKey(int key) {
		if (this.menu.handleKey(key))
			return true;
		else
			return this.handleSoftKey(key);
	}
}
