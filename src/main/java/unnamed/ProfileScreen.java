/*
 * Shows a user profile, an edit form for it, an achievements list or a list of top-up options,
 * depending on the packet it is built from or later receives. handlePacket picks the view by
 * packet tag, and buildProfileView and the edit case of onItemCommand swap contentList; every swap
 * ends in layoutContent. profile caches the last full profile packet: getStringField copies fresh
 * values into it and falls back to it, and collectChanges compares the edit form against it.
 * paintBackground moves a title wider than the screen back and forth.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProfileScreen extends EngineScreen {
    private TextPanel titleBar;
    private TlvSet profile;
    private TitledList contentList;
    private int scrollX;
    /**
     * Set to 2 pixels per frame when the title is wider than the screen, otherwise 0;
     * paintBackground flips its sign at the edges.
     */
    private int scrollDirection;

    public ProfileScreen(TlvSet packet) {
        this.rightLabel = MenuLabels.getLabelAt(28);
        // A -2 command makes onItemCommand pop this screen.
        this.rightItem = new TlvSet(-2);
        // Packets that handlePacket does not handle are treated as a list of top-up options, one item
        // per linked entry.
        if (!this.handlePacket(packet)) {
            this.setTitle("Nạp tiền");
            ObjectList items = new ObjectList(10);

            for(TlvSet entry = packet.next; entry != null; entry = entry.next) {
                ValueItem item;
                // Entries tagged 51 get a two-part title and an SMS hint built from their own
                // fields. All other entries get a plain title and a fixed hint.
                if (entry.tag == 51) {
                    MessageBox title = new MessageBox(new String[]{entry.getString(73) + " : ", entry.getString(162)}, Colors.DARK_RED_YELLOW_GREEN);
                    MessageBox hint = new MessageBox(new String[]{"Hoặc soạn tin: ", entry.getString(160), " Gửi ", entry.getString(161)}, Colors.BROWN_DARK_RED_MIXED);
                    item = new ValueItem(title, hint, entry);
                } else {
                    MessageBox title = new MessageBox(entry.getString(73), Colors.DARK_RED_YELLOW);
                    MessageBox hint = new MessageBox("Bạn cần thẻ cào có hai mã số để nạp", Colors.BROWN_WHITE);
                    item = new ValueItem(title, hint, entry);
                }

                items.add(item);
            }

            navigator.sendNow(null);
            this.contentList = new TitledList(items);
            this.layoutContent();
            this.leftLabel = "Chọn";
            this.rightLabel = "Đóng";
            this.rightItem = new TlvSet(-2);
            packet.clearNext();
        }
    }

    private void setTitle(String title) {
        this.titleBar = new TextPanel(title);
        this.titleBar.bordered = false;
        this.titleBar.color = 16777215;
    }

    /**
     * Fills the read-only profile view. A packet tagged 15 is profile itself, so nothing is
     * copied. For a packet tagged 16, non-empty fields are written into profile and missing ones
     * are taken from it.
     */
    private void buildProfileView(TlvSet packet) {
        this.setTitle(this.getStringField(packet, 33, null));
        // Without its own username, the profile is treated as the logged-in user's.
        String username = this.profile.has(20) ? this.profile.getString(20) : LoginScreen.savedUsername;
        // All labels share one column width, sized from the "Ngày sinh:" label plus 20 pixels.
        int labelWidth = ImageResources.normalFont.getTextWidth("Ngày sinh:") + 20;
        ObjectList items = new ObjectList(10);
        items.add(new AccountInfo(username, this.profile));
        navigator.sendNow(null);
        items.add(new MenuItem("Họ tên:", new MessageBox(this.getStringField(packet, 32, null), Colors.RED_PAIR), labelWidth));
        int gender;
        // Gender comes from the packet if present, otherwise from profile. The value 1 and the
        // value 2 each map to a name, and any other value maps to the not-updated text.
        if (packet.has(35)) {
            gender = packet.getInt(35);
        } else {
            gender = this.profile.getInt(35);
        }

        items.add(new MenuItem("Giới tính:", new MessageBox(gender == 1 ? "Nam" : (gender == 2 ? "Nữ" : "Chưa cập nhật"), Colors.RED_PAIR), labelWidth));
        if (packet != this.profile) {
            this.profile.putInt(35, gender);
        }

        String birthday = this.getStringField(packet, 36, "0000-00-00");
        // Only a '-' after the first character triggers reformatting; the not-updated text has
        // none and is shown as it is. The parts are joined with '/' in suffix, middle, prefix
        // order.
        if (birthday.indexOf(45) > 0) {
            birthday = FormatUtil.getSuffix(birthday) + '/' + FormatUtil.getMiddle(birthday) + '/' + FormatUtil.getPrefix(birthday);
        }

        items.add(new MenuItem("Ngày sinh:", new MessageBox(birthday, Colors.RED_PAIR), labelWidth));
        items.add(new MenuItem("Địa chỉ:", new MessageBox(this.getStringField(packet, 37, null), Colors.RED_PAIR), labelWidth));
        // The phone, e-mail and ID rows, and the edit and password menu entries, appear only on
        // the logged-in user's own profile.
        if (username.equals(LoginScreen.savedUsername)) {
            items.add(new MenuItem("Sđt:", new MessageBox(this.getStringField(packet, 30, null), Colors.RED_PAIR), labelWidth));
            items.add(new MenuItem("Email:", new MessageBox(this.getStringField(packet, 44, null), Colors.RED_PAIR), labelWidth));
            items.add(new MenuItem("CMThư:", new MessageBox(this.getStringField(packet, 43, null), Colors.RED_PAIR), labelWidth));
        }

        TitledList menuList;
        // The menu goes to the left soft key; the -113 entry opens the edit form in onItemCommand.
        menuList = new TitledList(3);
        this.attached = menuList;
        this.leftLabel = "Menu";
        menuList.addItem(new MenuItem(username, 60, "Chiến công"));
        if (username.equals(LoginScreen.savedUsername)) {
            menuList.addItem(new MenuItem("Sửa thông tin", -113));
            menuList.addItem(new MenuItem("Đổi mật khẩu", 9));
        }

        this.contentList = new TitledList(items);
        this.layoutContent();
        this.rightItem = new TlvSet(-2);
    }

    /**
     * Sizes the list to the band between bottomY and the soft-key bar. It centres the title, or
     * starts a too-wide title at 0 with scrollDirection 2; for example, a 300-pixel title on a
     * 240-pixel screen gives max(0, -30) = 0.
     */
    private void layoutContent() {
        this.contentList.setScrollPos(this.baseSize);
        this.contentList.setBounds(0, this.bottomY, this.screenWidth, this.baseSize - this.barHeight - this.bottomY);
        int titleWidth = this.titleBar.getMeasuredWidth(Integer.MAX_VALUE);
        int titleHeight = this.titleBar.getMeasuredHeight(Integer.MAX_VALUE);
        this.scrollX = Math.max(0, this.screenWidth - titleWidth >> 1);
        this.scrollDirection = titleWidth > this.screenWidth ? 2 : 0;
        // (bottomY - titleHeight) >> 1 centres the title vertically in the band above the list.
        this.titleBar.setBounds(this.scrollX, this.bottomY - titleHeight >> 1, titleWidth, titleHeight);
        GameEngine.gameEngineImpl.clearOverlays();
    }

    /**
     * Returns the packet's value unless it is null or equals emptyValue, and copies it into
     * profile when the packet is a different object. Otherwise it tries profile's own value, and
     * failing that it returns the not-updated text. For the birthday, emptyValue 0000-00-00 makes
     * an all-zero date count as missing.
     */
    private String getStringField(TlvSet packet, int tag, String emptyValue) {
        String value;
        if ((value = packet.getText(tag)) != null && !value.equals(emptyValue)) {
            if (packet != this.profile) {
                this.profile.putTagged(tag, value);
            }

            return value;
        } else if (packet != this.profile && (value = this.profile.getText(tag)) != null && !value.equals(emptyValue)) {
            return value;
        } else {
            return "Chưa cập nhật";
        }
    }

    public final void paintBackground(Graphics graphics) {
        super.paintBackground(graphics);
        // The sign flips once the left edge passes 20, or once the right edge plus 20 falls inside
        // the screen. A 300-pixel title on 240 pixels moves right until scrollX is 22, then moves
        // left until scrollX + 320 < 240.
        this.scrollX += this.scrollDirection;
        if (this.scrollX + this.titleBar.getWidth() + 20 < this.screenWidth || this.scrollX > 20) {
            this.scrollDirection = -this.scrollDirection;
        }

        // The title is drawn after the list and frame so it lies on top. The clip is then reset to
        // the whole screen area for whatever paints next.
        this.contentList.paint(graphics);
        this.paintFrame(graphics);
        this.titleBar.setPosition(this.scrollX, this.titleBar.y);
        this.titleBar.paint(graphics);
        graphics.setClip(0, 0, this.screenWidth, this.baseSize);
    }

    public final void onEvent(byte type, int x, int y) {
        this.contentList.handleTouch(type, x, y);
    }

    public final boolean onKey(int keyCode) {
        // The list sees keys first, and keys it leaves go to the soft-key handling.
        if (this.contentList.handleKey(keyCode)) {
            return true;
        } else {
            return this.handleSoftKey(keyCode);
        }
    }

    public final boolean onItemCommand(TlvSet command) {
        switch(command.tag) {
            case -113:
                this.setTitle("Sửa thông tin");
                // The form's label column is narrower than the view's: plus 5 instead of plus 20.
                int labelWidth = ImageResources.normalFont.getTextWidth("Ngày sinh:") + 5;
                // submit carries tag 16, the case below that validates and sends the edit.
                TlvSet submit = new TlvSet(16);
                // The order of items added below fixes indices 0 to 7, which collectChanges and the
                // e-mail and ID checks read. Inserting a field shifts all of them.
                TitledList form = new TitledList(new ObjectList(5));
                VietTextField field;
                (field = new VietTextField("Status", submit, labelWidth)).setText(this.profile.getText(33));
                form.addItem(field);
                (field = new VietTextField("Họ tên:", submit, labelWidth)).setText(this.profile.getText(32));
                form.addItem(field);
                DropDownList genderList;
                (genderList = new DropDownList(new String[]{"Chưa rõ", "Nam", "Nữ"}, MenuLabels.getLabelAt(31))).alignRight = true;
                // Stored gender values above 2 select the last entry.
                genderList.selectedIndex = Math.min(this.profile.getInt(35), 2);
                form.addItem(genderList);
                DatePicker birthdayPicker = new DatePicker(MenuLabels.getLabelAt(30), this.profile.getString(36), submit);
                birthdayPicker.compact = true;
                form.addItem(birthdayPicker);
                (field = new VietTextField("Sđt:", submit, labelWidth, 32)).setInputMode(1);
                field.setText(this.profile.getText(30));
                form.addItem(field);
                (field = new VietTextField("Email:", submit, labelWidth, 50)).setText(this.profile.getText(44));
                form.addItem(field);
                (field = new VietTextField("CMThư:", submit, labelWidth, 30)).setText(this.profile.getText(43));
                form.addItem(field);
                (field = new VietTextField(MenuLabels.getLabelAt(34), submit, labelWidth)).setText(this.profile.getText(37));
                form.addItem(field);
                form.setItemGaps(0, 2);
                form.setMargin(6, 6, 6, 6);
                this.contentList = form;
                this.layoutContent();
                this.leftLabel = "Xong";
                this.attached = null;
                // The right key now carries -24, which asks for confirmation before discarding
                // edits.
                this.rightItem = new TlvSet(-24);
                return true;
            case -24:
                // unsaved edits: ask before leaving the edit form
                if (this.collectChanges(command) && !command.isReadOnly()) {
                    MessageBox.showOptions("Bạn có chắc chắn muốn hủy?", command.asReadOnly(), 0);
                    return true;
                }
            case -2:
                GameEngine.gameEngineImpl.popScreen(this);
                return true;
            case 2:
                navigator.sendNow(command);
                MessageBox.showNotice("Đang tải dữ liệu ");
                return true;
            case 16:
                // e-mail: an '@' after the first character, at least four characters after it,
                // and otherwise only letters, digits, '_' and '.'
                String email = this.contentList.getItem(5).getLabel();
                boolean invalidEmail;
                if (email.length() != 0) {
                    int atIndex;
                    if ((atIndex = email.indexOf(64)) <= 0 || atIndex + 4 >= email.length()) {
                        invalidEmail = true;
                    } else {
                        invalidEmail = false;
                        int pos = email.length();

                        while(--pos >= 0) {
                            char ch = email.charAt(pos);
                            if ((ch != '@' || pos != atIndex) && (ch < '0' || ch > '9') && (ch < 'a' || ch > 'z')
                                    && (ch < 'A' || ch > 'Z') && ch != '_' && ch != '.') {
                                invalidEmail = true;
                                break;
                            }
                        }
                    }
                } else {
                    invalidEmail = false;
                }

                boolean readyToSend;
                if (invalidEmail) {
                    MessageBox.showMessage("Địa chỉ email không hợp lệ. email phải có dạng id@domain. vd: noreply@studio.example");
                    readyToSend = false;
                } else {
                    String idNumber;
                    // A non-empty ID must make FormatUtil.checkName return 0 and must contain no
                    // space.
                    if ((idNumber = this.contentList.getItem(6).getLabel()).length() > 0 && (FormatUtil.checkName(idNumber) != 0 || idNumber.indexOf(32) >= 0)) {
                        MessageBox.showMessage("Chứng minh thư không hợp lệ");
                        readyToSend = false;
                    } else if (!command.isReadOnly()) {
                        MessageBox.showOptions("Gửi thông tin cập nhật?", command.asReadOnly(), 0);
                        readyToSend = false;
                    } else {
                        readyToSend = true;
                    }
                }

                if (readyToSend) {
                    // When nothing changed, no request is sent and the view is rebuilt from the
                    // cached profile.
                    if (this.collectChanges(command)) {
                        navigator.sendNow(command);
                        MessageBox.showNotice("Không cập nhật lại thông tin của bạn");
                    } else {
                        this.buildProfileView(this.profile);
                    }
                }

                return true;
            case 52:
                GameEngine.gameEngineImpl.pushScreen((new FormScreen()).buildCardForm(command));
                return true;
            default:
                return false;
        }
    }

    /**
     * Reads the form by fixed position: 0 status, 1 name, 2 gender, 3 birthday, 4 phone, 5 e-mail,
     * 6 ID, 7 address. Each differing value goes into command under the tag profile uses for it.
     * Gender is compared as an int and written as a byte.
     */
    private boolean collectChanges(TlvSet command) {
        boolean changed = false;
        String value;
        if (this.isFieldChanged(33, value = this.contentList.getItem(0).getLabel())) {
            command.putString(33, value);
            changed = true;
        }

        if (this.isFieldChanged(32, value = this.contentList.getItem(1).getLabel())) {
            command.putString(32, value);
            changed = true;
        }

        int gender;
        if (this.profile.getInt(35) != (gender = ((DropDownList)this.contentList.getItem(2)).selectedIndex)) {
            command.putByte(35, gender);
            changed = true;
        }

        if (this.isFieldChanged(36, value = this.contentList.getItem(3).getLabel())) {
            command.putString(36, value);
            changed = true;
        }

        if (this.isFieldChanged(30, value = this.contentList.getItem(4).getLabel())) {
            command.putString(30, value);
            changed = true;
        }

        if (this.isFieldChanged(44, value = this.contentList.getItem(5).getLabel())) {
            command.putString(44, value);
            changed = true;
        }

        if (this.isFieldChanged(43, value = this.contentList.getItem(6).getLabel())) {
            command.putString(43, value);
            changed = true;
        }

        if (this.isFieldChanged(37, value = this.contentList.getItem(7).getLabel())) {
            command.putString(37, value);
            changed = true;
        }

        return changed;
    }

    /**
     * A field counts as changed only when it is non-empty and either absent from profile or
     * different from it, so clearing a field never sends an empty value.
     */
    private boolean isFieldChanged(int tag, String value) {
        if (!this.profile.has(tag) && value.length() > 0 || value.length() > 0 && !value.equals(this.profile.getText(tag))) {
            return true;
        }

        return false;
    }

    public final boolean handlePacket(TlvSet packet) {
        // Tag 15 stores the packet as profile, then falls through with 16 to buildProfileView. Tag
        // 60 builds the achievements list, and any other tag returns false, which the constructor
        // takes as a top-up list.
        switch(packet.tag) {
            case 15:
                this.profile = packet;
            case 16:
                break;
            case 60:
                String username;
                this.setTitle(username = packet.getString(20));
                ObjectList results = new ObjectList(10);

                // Each linked entry becomes one ResultPanel, and the menu's only entry carries a
                // read-only tag-15 command.
                for(TlvSet entry = packet.next; entry != null; entry = entry.next) {
                    ResultPanel panel = new ResultPanel(entry);
                    results.add(panel);
                }

                navigator.sendNow(null);
                this.contentList = new TitledList(results);
                this.layoutContent();
                packet.clearNext();
                TitledList menuList;
                (menuList = new TitledList(3)).addItem(new MenuItem(username, new TlvSet(15).markReadOnly(), "Xem thông tin"));
                this.attached = menuList;
                this.leftLabel = "Menu";
                return true;
            default:
                return false;
        }

        this.buildProfileView(packet);
        return true;
    }
}
