package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// List row for a player or message entry.
//
// Renders: avatar + name line + an optional subtitle that scrolls
// horizontally while the row is focused, a status icon and an optional
// photo at the right edge.
public final class UserItem extends MenuItem {
	private TextPanel subtitle; // scrolling sub-label
	private Image statusIcon; // chosen from key 70
	private Image photo; // optional image at the right edge
	private int scrollOffset; // sub-label horizontal scroll cursor
	private int scrollDir; // +/-: scroll direction

	// Row titled with the name under key 20, without a photo.
	public UserItem(TlvSet data) {
		this(data, data.getString(20), null);
	}

	// Row with the given title; the content shows the title followed by
	// "(<money>$ Lv<level>)".
	public UserItem(TlvSet data, String title, Image photo) {
		super(title,
				data,
				new MessageBox(new String[] { title, " (" + data.getLong(34) + "$ Lv" + data.getInt(31) + ')' },
						Colors.DARK_RED_YELLOW_BROWN_WHITE));
		this.init(data, data.getText(33));
		this.photo = photo;
	}

	// Shared init: build the subtitle TextPanel when there is text,
	// pick the status icon (cursorImage when key 70 is set, signImage
	// otherwise) and request the avatar via
	// ImageResources.loadImageFromPacket().
	private void init(TlvSet data, String subtitleText) {
		if (subtitleText != null) {
			this.subtitle = new TextPanel(subtitleText);
		}

		this.statusIcon = data.isPositive(70) ? ImageResources.cursorImage : ImageResources.signImage;
		ImageResources.loadImageFromPacket(data, this);
	}

	// Row titled by key 51, showing key 20 and the formatted time of
	// key 81, with the text of key 73 (or a placeholder) as subtitle.
	public UserItem(TlvSet data, Image photo) {
		super(data.getString(51),
				data,
				new MessageBox(
						new String[] { data.getString(20),
								' ' + FormatUtil.formatTimeOrDate(data.getLong(81)) },
						Colors.DARK_RED_YELLOW_BROWN_WHITE));
		this.init(data, data.has(73) ? data.getString(73) : "(Không có tiêu đề)");
		this.photo = photo;
	}

	public final void paintContent(Graphics graphics) {
		int iconWidth = this.paintIcon(graphics);
		int textWidth = this.width - (iconWidth + 24);
		int textX = iconWidth + this.x;
		int statusY;
		if (this.photo != null) {
			statusY = this.height >> 2;
			graphics.drawImage(this.photo, this.x + this.width - 3, this.y + (this.height - statusY), 10);
		} else {
			statusY = this.height >> 1;
		}

		graphics.drawImage(this.statusIcon, this.x + this.width - 3, this.y + statusY, 10);
		SoftKeyScreen.pushClip(graphics, textX, this.y, textWidth, this.height);
		int contentY;
		if (this.subtitle != null) {
			if (this.focused) {
				this.subtitle.color = 16777215;
				this.scrollOffset += this.scrollDir;
				// Reverse the marquee at either end.
				if (this.scrollOffset + this.subtitle.getWidth() + 20 < textWidth + this.x || this.scrollOffset > 20) {
					this.scrollDir = -this.scrollDir;
				}
			} else {
				this.subtitle.color = 4333835;
			}

			this.subtitle.setPosition(this.scrollOffset + textX, this.y + (this.height >> 1));
			this.subtitle.paint(graphics);
			contentY = this.height >> 2;
		} else {
			contentY = this.height >> 1;
		}

		this.content.paint(graphics, textX, this.y + contentY, textWidth, this.focused);
		SoftKeyScreen.popClip(graphics);
	}

	// Losing focus resets the sub-label scroll; gaining it starts the
	// marquee when the subtitle is wider than the row.
	public final void setFocused(boolean focused) {
		super.setFocused(focused);
		if (!focused) {
			// Losing focus — clear the scroll so re-focusing starts at x=0.
			this.scrollOffset = 0;
		} else {
			if (this.subtitle != null) {
				// If subtitle text is wider than the body width, kick off a horizontal marquee scroll.
				this.scrollDir = this.subtitle
						.getMeasuredWidth(Integer.MAX_VALUE) > this.width - (this.image != null ? this.image.getWidth() : 0) ? 2
								: 0;
			}

		}
	}

	protected final int measure(int width) {
		if (this.isChanged(width)) {
			super.measure(width);
			if (this.subtitle != null) {
				this.subtitle.getMeasuredWidth(Integer.MAX_VALUE);
			}

			int rowHeight = Math.max(this.image != null ? this.image.getHeight() : 48,
					ImageResources.normalFont.getHeight() * 5 / 2);
			this.measuredSize = width << 16 | rowHeight;
		}

		return this.measuredSize;
	}
}
