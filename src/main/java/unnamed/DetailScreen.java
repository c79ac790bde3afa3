/*
 * Shows one message on top of a list held by the owner SelectableList, in two modes. handlePacket
 * turns a mail packet (tag 82 or 85) into a sender or recipient header, a marquee-scrolled title
 * and a scrollable text. A tag 46 packet goes through showDetail to a focused header and a
 * speech-bubble footer. Both paths end in layout, which stacks the pieces vertically, and they
 * attach a soft-key menu. Next and previous keys steer the owner list, and onItemCommand answers
 * tag 46 commands from a cache of earlier replies, or else sends a request and shows statusMessage
 * until the reply arrives.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DetailScreen extends EngineScreen {

    /**
     * Replies to tag 46 requests, keyed by the hashCode of their field 51; a repeat request for
     * the same label is answered from here without sending again.
     */
    private IntHashtable pendingRequests = new IntHashtable(8);
    private MenuItem header;
    private Widget footer;
    private TextPanel body;
    private SelectableList owner;
    private String statusMessage;
    /**
     * Horizontal x of the body; layout sets it and paintBackground moves it by scrollStep on every
     * paint.
     */
    private int scrollOffset;
    /**
     * Pixels moved per paint: 2 when the body is wider than the screen, 0 otherwise; its sign
     * flips at each bounce.
     */
    private int scrollStep;
    
    public DetailScreen(SelectableList owner) {
        this.rightLabel = MenuLabels.getLabelAt(28);
        // Soft-key command tag -2, which onItemCommand handles by popping this screen.
        this.rightItem = new TlvSet(-2);
        this.owner = owner;
        this.leftLabel = "Menu";
    }

    private void showDetail(TlvSet msg) {
        MenuItem header = new MenuItem(msg.getString(73));
        header.setContentInset(4, 2, 4, 2);
        header.focusable = true;
        header.setFocused(true);
        this.header = header;
        
        SpeechBubble footer = new SpeechBubble();
        footer.setText(msg.getString(79));
        footer.setContentInset(2, 2, 2, 6);
        footer.getMeasuredWidth(this.screenWidth);
        footer.setLineHeight(20);
        footer.fillColor = 16777140;
        footer.color = 4333835;
        this.footer = footer;
        
        this.layout();
        // Next and previous entries are offered only when the owner list has more than one item;
        // otherwise the left soft-key label is cleared instead.
        if (this.owner.getItems().getSize() > 1) {
            TitledList list = new TitledList(3);
            list.addItem(new MenuItem("Tin sau", -5));
            list.addItem(new MenuItem("Tin trước", -4));
            list.addItem(new MenuItem(this.rightLabel, this.rightItem));
            this.attached = list;
        } else {
            this.leftLabel = null;
        }
    }

    public final void onEvent(byte type, int x, int y) {
    }

    public final boolean onKey(int keyCode) {
        // The footer sees each key first, and only keys it does not consume reach the navigation
        // below.
        if (this.footer.handleKey(keyCode)) {
            return true;
        }
        // Each branch sends the owner a move key and then -8, the key MenuItem.handleKey treats as
        // activation; the status text set here is what onItemCommand shows as a notice while the
        // request is pending.
        if (keyCode == -2) {
            this.statusMessage = "Đang tải tin trước";
            this.owner.handleKey(-1);
            this.owner.handleKey(-8);
        } else if (keyCode == -5) {
            this.statusMessage = "Đang tải tin sau";
            this.owner.handleKey(-6);
            this.owner.handleKey(-8);
        }
        // Every key, navigation keys included, still falls through to the soft-key handler.
        return this.handleSoftKey(keyCode);
    }

    public final void paintBackground(Graphics g) {
        g.setColor(16777215);
        // White fill from the footer's top to the bottom of the screen, behind the footer.
        g.fillRect(0, this.footer.y, this.screenWidth, this.screenHeight);
        this.footer.paint(g);
        if (this.body != null) {
            this.paintFrame(g);
            // Marquee step, once per paint: it reverses when the body's right edge plus 20 falls
            // inside the screen or its left edge passes x 20. A 300 px body on a 176 px screen
            // runs 0, 2 … 22, then back down to -146 before turning again.
            this.scrollOffset += this.scrollStep;
            if (this.scrollOffset + this.body.getWidth() + 20 < this.screenWidth
                    || this.scrollOffset > 20) {
                this.scrollStep = -this.scrollStep;
            }
            this.body.setPosition(this.scrollOffset, this.body.y);
            this.body.paint(g);
        }
        // The header is drawn last, over everything painted before it.
        this.header.paint(g);
    }

    public final boolean onItemCommand(TlvSet msg) {
        switch (msg.tag) {
            case -2:
                GameEngine.gameEngineImpl.popScreen(this);
                return true;
            // Forward: the compose form holding the read mail's subject and body.
            case -124:
                GameEngine.gameEngineImpl.pushScreen(new FormScreen().buildMailForm(null, this.body.getLabel(), ((MenuItem) this.footer).getLabel(), null));
                return true;
            case 46: {
                // Label of the MenuItem that dispatched this command, stamped into msg.component
                // by MenuItem.handleKey.
                String label = msg.component.label;
                TlvSet cached = (TlvSet) this.pendingRequests.get(label.hashCode());
                if (cached != null) {
                    this.showDetail(cached);
                } else {
                    // Field 51 carries the label, which is also the field handlePacket reads for
                    // the cache key.
                    msg.putTagged(51, msg.component.label);
                    navigator.sendNow(msg);
                    MessageBox.showNotice(this.statusMessage);
                }
                return true;
            }
        }
        return super.onItemCommand(msg);
    }

    public final boolean handlePacket(TlvSet msg) {
        switch (msg.tag) {
            case 46: {
                GameEngine.gameEngineImpl.clearOverlays();
                this.showDetail(msg);
                this.pendingRequests.put(msg.getString(51).hashCode(), msg);
                return true;
            }
            case 82:
            case 85: {
                TlvSet mail = msg;
                DetailScreen self = this;
                String timeText = FormatUtil.formatTimeOrDate(mail.getLong(81));
                // Tag 82 gets the "Từ: " prefix and tag 85 the "Đến: " prefix, followed by field
                // 20.
                String prefix = mail.tag == 82 ? "Từ: " : "Đến: ";
                prefix = new StringBuffer().append(prefix)
                        .append(mail.getString(20))
                        .toString();
                // The time or date from field 81 is shown as a badge inside the header.
                MessageBox badge = new MessageBox(timeText, Colors.BROWN_WHITE);
                // This constructor sets progress to -2, so paintContent draws the prefix as a
                // label at the left.
                MenuItem header = new MenuItem(prefix, badge, 0);
                header.anchor = 10;
                header.color = 255;
                self.header = header;
                
                String bodyText = mail.has(73) ? mail.getString(73) : "[No title]";
                TextPanel bodyPanel = new TextPanel(bodyText);
                bodyPanel.color = 16777215;
                self.body = bodyPanel;
                
                TextPanel footerPanel = new TextPanel(mail.getString(79));
                footerPanel.setIndented(true);
                footerPanel.setMargin(10, 5, 3, 5);
                footerPanel.color = 4333835;
                footerPanel.scrollable = true;
                self.footer = footerPanel;
                self.layout();
                
                TitledList list = new TitledList(5);
                list.addItem(new MenuItem("Chuyển tiếp", -124));
                // Forward and the close item are always present; next and previous only when the
                // owner holds more than one item.
                if (self.owner.getItems().getSize() > 1) {
                    list.addItem(new MenuItem("Thư sau", -5));
                    list.addItem(new MenuItem("Thư trước", -4));
                }
                list.addItem(new MenuItem(self.rightLabel, self.rightItem));
                self.attached = list;
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * With a body, the header starts at bottomY and the body sits in the strip above it. The footer
     * always takes what remains down to screenHeight.
     */
    private void layout() {
        // Without a body y stays 0, so the header starts at the top of the screen.
        int y = 0;
        if (this.body != null) {
            y = bottomY;
            int width = this.body.getMeasuredWidth(Integer.MAX_VALUE);
            // A narrow body is centred: (screenWidth - width) >> 1, so 176 - 100 gives 38. A wider
            // one starts at 0 and scrolls.
            this.scrollOffset = Math.max(0, this.screenWidth - width >> 1);
            this.scrollStep = width > this.screenWidth ? 2 : 0;
            // y is (bottomY - fontHeight) >> 1. Example: bottomY 30, font height 14 gives 8, which
            // vertically centres the text in the strip.
            this.body.setBounds(this.scrollOffset,
                    y - ImageResources.normalFont.getHeight() >> 1, width, y);
        }
        int headerHeight = this.header.getMeasuredHeight(this.screenWidth);
        this.header.setBounds(0, y, this.screenWidth, headerHeight);
        y += headerHeight;
        this.footer.getMeasuredWidth(this.screenWidth);
        this.footer.setBounds(0, y, this.screenWidth, screenHeight - y);
        GameEngine.gameEngineImpl.clearOverlays();
    }
}
