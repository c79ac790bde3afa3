/*
 * Builds one of four input forms (password change, mail, card top-up, game invite) into a
 * TitledList, then passes touch, key and paint calls to that list and checks its fields when a
 * command arrives. A builder must run before onAttach, which sizes and places the list using the
 * anchor the builder chose and sets up the close soft key. onItemCommand reads field text by item
 * position, so each case depends on the item order its builder created. The dirty flag, set by
 * typing, decides whether closing asks for confirmation first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Các form: đổi mật khẩu, gửi thư, nạp thẻ */
public final class FormScreen extends SoftKeyScreen {

	private String title;
	/**
	 * Set after the first consumed key with a code of 32 or more, and never cleared; once set, the
	 * -2 close command asks for confirmation before closing.
	 */
	private boolean dirty;
	private TitledList form;
	
	protected final boolean isOpaque() { return false; }


	/**
	 * Items are 0 current, 1 new and 2 repeat, and the tag 9 command relies on that order: it
	 * hashes item 0 and compares items 1 and 2. All three fields share one label width, measured
	 * from the first label, so their inputs line up.
	 */
	public final FormScreen buildChangePasswordForm(TlvSet params)
	{
		this.title = "Đổi mật khẩu";
		
		ObjectList items = new ObjectList(3);
		VietTextField t;
		final int labelWidth = ImageResources.normalFont.getTextWidth("MK hiện tại: ");
		items.add(t = new VietTextField("MK hiện tại: ", params, labelWidth, 30));
		t.setInputMode(2);
		items.add(t = new VietTextField("MK mới: ", params, labelWidth, 30));
		t.setInputMode(2);
		items.add(t = new VietTextField("Nhập lại: ", params, labelWidth, 30));
		t.setInputMode(2);
		this.form = new TitledList(title, items);
		this.form.setItemGaps(0, 3);
		this.leftLabel = " Gửi ";
		this.anchor = Graphics.HCENTER | Graphics.VCENTER;
		return this;
	}

	/**
	 * Fields are 0 recipient, 1 subject and 2 body, in the order the tag 80 command reads them.
	 * Unlike the other forms, this one uses the centre soft key and anchors the list at the
	 * bottom.
	 */
	public final FormScreen buildMailForm(String name, String sub, String body, String signa) {
		ObjectList items = new ObjectList(3);
		{final TlvSet params = new TlvSet(80);
		int labW = ImageResources.normalFont.getTextWidth("Tiêu đề") + 5;
		VietTextField tf;
		(tf = new VietTextField("Gửi tới", params, labW, 32)).setText(name);
		items.add(tf);
		(tf = new VietTextField("Tiêu đề", params, labW)).setMaxLength(200);
		tf.setText(sub);
		items.add(tf);
		TextEditor t;
		(t = new TextEditor(null, params)).setMaxLength(500);
		t.setText(body);
		items.add(t);
		this.centerLabel = " Gửi ";
		this.title = "Soạn thư mới";
		}
		
		this.form = new TitledList(this.title, items);
		this.form.setItemGaps(0, 3);
		this.form.setSelectedIndex(0);
		this.anchor = Graphics.HCENTER | Graphics.BOTTOM;
		return this;
	}
	
	/**
	 * The title comes from tag 73 of the incoming params. Item 0 (serial) and item 1 (card code)
	 * are what the tag 52 command copies into tags 150 and 151.
	 */
	public final FormScreen buildCardForm(final TlvSet params) {
		this.title = params.getString(73);
		ObjectList items = new ObjectList(3);
		
		final int labelWidth = ImageResources.normalFont.getTextWidth("Số serial:") + 5;
		items.add(new VietTextField("Số serial:", params, labelWidth, 30));
		items.add(new VietTextField("Mã Thẻ:", params, labelWidth, 30));
		
		this.form = new TitledList(this.title, items);
		this.form.setItemGaps(0, 3);
		this.leftLabel = " Gửi ";
		this.anchor = Graphics.HCENTER | Graphics.VCENTER;
		return this;
	}
	
	/** Tặng game: items 1 (number) and 3 (text) are what the -121 branch sends. */
	public final FormScreen buildInviteForm() {
		final TlvSet params = new TlvSet(-121);
		this.title = "Tặng game";
		ObjectList items = new ObjectList(4);
		items.add(new MenuItem("Số điện thoại:"));
		VietTextField t;
		items.add(t = new VietTextField(null, params, 0, 15));
		t.setInputMode(1);
		items.add(new MenuItem("Lời mời:"));
		items.add(new TextEditor(null, params));
		this.form = new TitledList(this.title, items);
		this.form.setItemGaps(0, 3);
		this.leftLabel = " Gửi ";
		this.anchor = Graphics.HCENTER | Graphics.VCENTER;
		return this;
	}
	
	public final void onEvent(byte type, int px, int py) {
		this.form.handleTouch(type, px, py);
	}

	public final boolean onKey(final int code) {
		// The list handles the key first; only keys it does not consume reach the soft-key
		// handler.
		if (this.form.handleKey(code))
		{
			// any printable key marks the form as edited
			if (!this.dirty && code >= 32)
				this.dirty = true;
			return true;
		} else
			return this.handleSoftKey(code);
	}
	
	public final void paintBackground(final Graphics g) {
		this.form.paint(g);
	}

	/**
	 * Dispatches on the command tag and returns true for each tag handled here, false for any
	 * other.
	 */
	public final boolean onItemCommand(final TlvSet params)
	{
		switch (params.tag) {
		case -121: {
			final String number;
			if ((number = this.form.getItem(1).getLabel()).length() == 0) {
				MessageBox.showMessage("Nhập số điện thoại muốn mời");
			} else {
				XteaCipher.launch(number, this.form.getItem(3).getLabel());
			}
			return true;
		}
		
		case -2: {
			// The confirmation box is given the set returned by asReadOnly; when that set comes
			// back, this branch closes the screen without asking again.
			if (this.dirty && !params.isReadOnly()) {
				MessageBox.showOptions("Bạn có chắc chắn muốn hủy?", params.asReadOnly(), 0);
			} else {
				GameEngine.gameEngineImpl.popScreen(this);
			}
			return true;
		}
		
		case 9: {
			if (hasEmptyField()) {
				MessageBox.showMessage("Bạn cần điền đủ thông tin");
			}
			else {
			
			// check psw
			final String password;
			// Item 1 is the new password and item 2 its repeat; a mismatch is reported before the
			// format check runs.
			if (!(password = (this.form.getItem(1).getLabel())).equals(this.form.getItem(2).getLabel())) {
				MessageBox.showMessage("Mật khẩu nhập lại không khớp");
			} else
			if (FormatUtil.checkName(password) != 0) {
				MessageBox.showMessage("Mật khẩu phải có độ dài phải từ 5 đến 32 ký tự, chỉ được sử dụng ký tự a-z, A-Z, 0-9, và dấu gạch dưới, CÓ phân biệt chữ hoa chữ thường");
			} else {
				// request data
				final TlvSet request = params;
				// Only the current password is MD5-hashed to hex; the new one goes into tag 22 as
				// typed. The command's own params set is filled and sent.
				request.putTagged(21, Md5Hasher.md5Hex((this.form.getItem(0).getLabel())));
				request.putTagged(22, password);
				this.showItem(request, "Đang thực hiện yêu cầu");
			}
			}
			return true;
		}
		
		case 52: {
			// Two steps: the first, writable press checks the fields and opens a confirmation
			// carrying a read-only set with tag 152 copied across. When that set returns, this
			// branch fills tags 150 and 151 and sends. It then closes the form at once, without
			// waiting for a reply.
			if (params.isReadOnly()) {
				params.putTagged(150, this.form.getItem(0).getLabel());
				params.putTagged(151, this.form.getItem(1).getLabel());
				this.showItem(params, "Đang gửi thông tin thẻ lên server");
				GameEngine.gameEngineImpl.popScreen(this);
			} else {
				if (hasEmptyField()) {
					MessageBox.showMessage("Bạn cần điền đủ thông tin");
				} else {
					TlvSet request;
					(request = params.asReadOnly()).putByte(152, params.getInt(152));
					MessageBox.showOptions("Bạn có chắc chắn không?", request, 0);
				}
			}
			return true;
		}
		
		case 80: {
			if (hasEmptyField()) {
				MessageBox.showMessage("Bạn cần điền đủ thông tin");
			} else {
				final String recipient;
				// The recipient is checked with the same checkName rule the password form uses.
				if (FormatUtil.checkName(recipient = this.form.getItem(0).getLabel()) != 0) {
					MessageBox.showMessage("Tài khoản phải có độ dài phải từ 5 đến 32 ký tự, chỉ được sử dụng ký tự a-z, A-Z, 0-9, và dấu gạch dưới, KHÔNG phân biệt chữ hoa chữ thường");
				} else {
					final TlvSet request = params;
					// Recipient goes in tag 20, body (item 2) in tag 79, and subject (item 1) in
					// tag 73.
					request.putTagged(20, recipient);
					request.putTagged(79, this.form.getItem(2).getLabel());
					request.putTagged(73, this.form.getItem(1).getLabel());
					this.showItem(request, "Đang gửi thư, vui lòng chờ");
				}
			}
			return true;
		}
		
		default: return false;
		}
	}

	/**
	 * Scans items from last to first and returns true at the first VietTextField with empty text.
	 * Other item kinds, such as the MenuItem labels, are skipped, and an empty list gives false.
	 */
	private boolean hasEmptyField() {
		int i = this.form.getItems().getSize();
		while (--i >= 0) {
			MenuItem t;
			if ((t = this.form.getItem(i)) instanceof VietTextField && t.getLabel().length() == 0)
				return true;
		}
		return false;
	}
	
	/**
	 * Closes the form when a reply to a password change (9) or to mail (80) carries 0 in tag 100.
	 * Returns false in every case.
	 */
	public final boolean handlePacket(final TlvSet params)
	{
		switch (params.tag) {
		case 9:
		case 80:
			if (params.getInt(100) == 0) {
				GameEngine.gameEngineImpl.popScreen(this);
			}
			return false;
		default:
			return false;
		}
	}
	
	public final void onAttach() {
		final FormScreen f;
		final int fw = screenWidth * 5 / 6;
		// Width is five sixths of the screen. Height is the list's measured height at that width,
		// capped by screenHeight minus bottomY. For example, screenWidth 240 gives fw 200 and a
		// left x of 20.
		final int fh = Math.min(screenHeight - bottomY, (f = this).form.getMeasuredHeight(fw));
		f.form.setBounds((screenWidth - fw) >> 1, Tokenizer.verticalOffset(f.anchor, screenHeight, fh), fw, fh);
		
		// buttons label
		this.rightLabel = "Đóng";
		// The right soft key sends -2, which is the close path in onItemCommand.
		this.rightItem = new TlvSet(-2);
	}
}
