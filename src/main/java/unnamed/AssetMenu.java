/*
 * Shows a list of item cells built from a server TLV set and lets the user buy, sell or equip
 * them, in one of three modes picked by the set's tag. The constructor builds the cells.
 * refreshDetails takes the selected cell's detail panel, picture and soft-key labels, and
 * layoutItems places the list between the picture band and the detail band. onItemCommand turns a
 * soft-key command into a confirmation and then a request. handlePacket applies the reply by
 * removing the sold cell or recording the newly equipped id, then reruns refreshDetails and
 * layoutItems.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AssetMenu extends EngineScreen {

	private String title;
	/**
	 * Drawn in the band above the list. It starts as the account view in the default mode, but
	 * refreshDetails replaces it with the selected cell's sub item.
	 */
	private MenuItem avatarView;
	private ListView listView;
	/**
	 * Description of the selected cell, drawn in the band below the list; while it is null, the
	 * empty notice is drawn there instead.
	 */
	private MessageBox panel;
	private TlvSet sellAction;
	private String currentId; // Current equipped item
	private String noneId="-1"; // "None" item ID

	public AssetMenu(TlvSet menu) {
		ObjectList items;
		TlvSet c;
		switch (menu.tag) {
			case 25: // Equipment menu (Avatar)
            items = new ObjectList(20);
            title = "Avatar";

            for (c = menu.next; c != null; c = c.next)
                items.add(new ItemCell(c));

			break;

			case 26: // Items
			items = new ObjectList(20);

			title = "Vật phẩm";

			for ( c = menu.next; c != null; c = c.next)
				items.add(new ItemCell(c, c.getString(74)));

			break;

			default: // Asset menu (AccountInfo screen)
			// Đọc ID avatar hiện tại
			currentId = menu.getString(85);
			// Fields 85 and 86 are read only in this mode. In the other two modes currentId stays
			// null, so the equals checks against it in refreshDetails and onItemCommand are false
			// for every cell.
			noneId=menu.getString(86);
			sellAction = new TlvSet(41);
			items = new ObjectList(20);

			title = "Tài sản";

			AccountInfo userInfo = new AccountInfo(LoginScreen.savedUsername, menu);
			this.avatarView = userInfo;

			for ( c = menu.next; c != null; c = c.next) {
				// Each cell is built before its set is retagged: owned entries tagged 41 become
				// -123, the tag that refreshDetails and onItemCommand treat as an owned item that
				// can be sold or used.
				items.add(new ItemCell(c, userInfo));

				if (c.tag == 41)
					c.tag = -123;
			}
		}

		navigator.sendNow(null);
		listView = new ListView(items);
		listView.setContentInset(4, 4, 4, 4);
		listView.setItemGaps(4, 4);
		// refreshDetails must run before layoutItems, because the layout measures the avatarView
		// and panel that it sets.
		refreshDetails();
		layoutItems();
		rightLabel = MenuLabels.getLabelAt(28);
		// The right soft key carries a tag -2 set, which onItemCommand answers by popping this
		// screen.
		rightItem = new TlvSet(-2);
	}

	public final void onEvent(byte type, int px, int py) {
		// Details are refreshed only when the list takes the touch and the event type is 20.
		if (listView.handleTouch(type, px, py) && type == 20)
            refreshDetails();
	}

	public final void paintBackground(Graphics graphics) {
		super.paintBackground(graphics);

		if (avatarView != null) {
			// The picture fills the band from bottomY down to the list's top edge, which
			// layoutItems reserved as imageHeight.
			avatarView.setBounds(listView.x, bottomY, listView.getWidth(), listView.y - bottomY);
			avatarView.paint(graphics);
		}

		listView.paint(graphics);
		int listBottom;

		// The free area under the list holds the selected item's description, or the empty notice.
		// "listBottom + screenHeight >> 1" is the midpoint, since + binds before >>: 200 and 300 give
		// 250.
		if ((listBottom = listView.y + listView.getHeight() + 1) < screenHeight) {
			graphics.setColor(6553600);
			graphics.fillRect(0, listBottom, screenWidth, screenHeight - listBottom);

			if (panel != null) {
				panel.paint(graphics, 5, listBottom + screenHeight >> 1, screenWidth - 10, true);
			} else {
				graphics.setColor(16777215);
				ImageResources.normalFont.drawText("Không có tài sản", screenWidth >> 1, listBottom + screenHeight >> 1, 3, graphics);
			}
		}

		paintFrame(graphics);
		graphics.setColor(16777215);
		ImageResources.normalFont.drawText(title, screenWidth >> 1, bottomY >> 1, 3, graphics);
	}


	public final boolean onKey(int key) {
		if (listView.handleKey(key)) {
            refreshDetails();
			return true;
		}

		return handleSoftKey(key);
	}

	public final boolean onItemCommand(TlvSet command) {
		// Confirmation runs in two passes. A writable command only opens a dialog whose option
		// holds command.asReadOnly(). A read-only command is handled as confirmed and is sent with
		// the selected cell's label as field 51.
		switch (command.tag) {
		case -123:
		case 44:
			if (!command.isReadOnly()) {
				// Equipping the item that is already current does nothing but still counts as
				// handled.
				if (listView.getSelectedItem().getLabel().equals(currentId)) {
					return true;
				}
				MessageBox.showOptions("Bạn có chắc chắn muốn đặt avatar này làm mặc định?", command.asReadOnly(), 0);
			} else {
				// Both -123 and 44 go out as a tag 44 request.
				command.tag = 44;
				command.putTagged(51, listView.getSelectedItem().getLabel());
				navigator.sendNow(command);
				MessageBox.showNotice("Đang thực hiện yêu cầu");
			}
			return true;

		case -2:
		GameEngine.gameEngineImpl.popScreen(this);
		return true;

		case 40:
		case 42:
			// Buy commands fall through to the shared tail below, as do read-only sell commands.
			break;

		case 41:
		case 43:
			if (!command.isReadOnly()) {
				MessageBox.showOptions("Bạn có chắc chắn muốn bán ", command.asReadOnly(), 0);
				return true;
			}
			break;

		default:
			// Unknown tags return false so the caller can handle them.
			return false;
		}

		if (!command.isReadOnly()) {
			MessageBox.showOptions("Bạn có chắc chắn muốn mua ", command.asReadOnly(), 0);
		} else {
			command.putTagged(51, listView.getSelectedItem().getLabel());
			navigator.sendNow(command);
			MessageBox.showNotice("Đang thực hiện yêu cầu");
		}
		return true;
	}

	public final boolean handlePacket(TlvSet result)
	{
		String id;
		// Replies act only when field 100 is 0, and field 51 names the affected cell by its label.
		switch(result.tag){
		case 43:
		case 41:
			if (result.getInt(100) == 0) {
				id=result.getString(51);
				ObjectList items=listView.getItems();
				int i=items.getSize();
				// Scans from the end and stops at the first match, so at most one cell is removed
				// per sell reply.
				while (--i>=0) {
					MenuItem mi=(MenuItem) items.get(i);
					if (mi.getLabel().equals(id)) {
						listView.removeItem(i);
						// Selling the equipped item (a tag 41 reply) resets currentId to noneId
						// and shows the picture of the cell labelled noneId.
						if (result.tag==41&&currentId.equals(id)) {
							currentId=noneId;
							int k=0;
								while (k<items.getSize()) {
									mi=(MenuItem) items.get(k);
										if (mi.getLabel().equals(noneId)) {
											avatarView.setImage(mi.getImage());
											break;
										}
									k++;
								}
						}
						((AccountInfo)avatarView).addMoney(result.getLong(84));
						break;
					}
				}
				refreshDetails();
				layoutItems();
				GameEngine.gameEngineImpl.clearOverlays();
			}
			// The sell path always returns false, while a successful tag 44 reply returns true.
			break;
		case 44:
			if (result.getInt(100) == 0) {
				id=result.getString(51);
				ObjectList items=listView.getItems();
				int i=items.getSize();
				// There is no break here, so every cell whose label matches updates currentId and
				// the picture.
				while (--i>=0) {
					MenuItem mi=(MenuItem) items.get(i);
					if (mi.getLabel().equals(id)) {
						currentId=id;
						avatarView.setImage(mi.getImage());
					}
				}
				refreshDetails();
				GameEngine.gameEngineImpl.clearOverlays();
				return true;
			}
			break;
		}
		return false;
	}

	private void refreshDetails() {
		// With an empty list, or a cell with no action or an unlisted action tag, both labels are
		// cleared at the end, and avatarView and panel keep their previous values.
		if (listView.getItems().getSize() > 0) {
			ItemCell itemCell = (ItemCell) listView.getSelectedItem();
			this.avatarView = itemCell.getSubItem();
			if (panel != null)
				panel.reset();
			panel = itemCell.getDescription();
			if (itemCell.action != null) {
			switch (itemCell.action.tag) {
			case -123:
				leftLabel = "Bán";
				// Every owned item shares sellAction, the tag-41 set made in the constructor, as
				// its sell action.
				leftItem = sellAction;
				centerLabel = (itemCell.getLabel().equals(currentId)) ? null
						: "Dùng";
				return;

			case 40:
			// Buy sets only the labels and leaves leftItem as it was.
			case 42:
				centerLabel = null;
				leftLabel = "Mua";
				return;
			case 43:
				leftLabel="Bán";
				leftItem=itemCell.action;
				centerLabel=null;
				return;
			case 44:
				leftLabel=null;
				centerLabel = (itemCell.getLabel().equals(currentId)) ? null
						: "Dùng";
				return;
			default:
				break;
			}
			}
		}
		centerLabel = leftLabel = null;
	}

	private void layoutItems() {
		int imageHeight = 0;
		int panelHeight = 0;
		ObjectList items = listView.getItems();
		int listWidth;
		if (items.isEmpty()) {
			// A placeholder item is added only so getMeasuredWidth returns a usable width for an empty
			// list. It is popped straight after.
			items.add(new ItemCell());
			listWidth = listView.getMeasuredWidth(SoftKeyScreen.screenWidth);
			items.pop();
		} else
			listWidth = listView.getMeasuredWidth(SoftKeyScreen.screenWidth);
		if (avatarView != null)
			imageHeight = avatarView.getMeasuredHeight(listWidth);
		// One font line plus 10 pixels is reserved under the list for the panel or the empty
		// notice.
		if (panel != null || items.isEmpty()) {
			panelHeight += ImageResources.normalFont.getHeight() + 10;
		}
		// The width is centred because - binds before >>. Example: screenHeight 320, bottomY 30,
		// imageHeight 60 and a 14-pixel font give a 24-pixel panel band, so the list starts at 90
		// and is 320 - (30 + 24 + 60) = 206 high.
		listView.setBounds(
				screenWidth - listWidth>> 1,
				bottomY + imageHeight, listWidth, screenHeight
						- (bottomY + panelHeight + imageHeight));
		listView.setScrollPos(listView.getHeight());
	}
}
