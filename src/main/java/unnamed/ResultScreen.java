/*
 * Shows a result screen: a centred picture, an optional one- or two-digit number cut from a digit
 * strip, and a message bubble along the bottom. One constructor builds a gold message from a
 * day-indexed table in the TlvSet; the other picks the picture by event type. Pictures are stored
 * through onImageLoaded and setDigitsImage and drawn only once present. Key codes -19 or -8, or a
 * tap on the bubble, remove the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResultScreen extends SoftKeyScreen implements ImageCallback {

	private Image background = ImageResources.createImageFromPath("bg");
	private final SpeechBubble messageLabel;
	private boolean showBackground = true;
	private int displayedNumber;
	private Image digitsImage;

	protected final boolean isDimming() { return true; }
	
	public ResultScreen(TlvSet tlv) {
		ImageResources.loadImage(-1695457774, this);
		byte[] entries = tlv.getBytes(982);
		int currentDay = tlv.getInt(981);
		int todayGold = 0;
		int maxGold = 0;
		// Entries are 5-byte records: a day byte, then a value read from the next byte on. maxGold
		// starts at 0. todayGold stays 0 when no record matches currentDay, and a later duplicate
		// day overrides an earlier one.
		for (int i = 0; i < entries.length; i += 5) {
			int value = Node.readInt(entries, i + 1);
			maxGold = Math.max(maxGold, value);
			if (currentDay == entries[i]) {
				todayGold = value;
			}
		}
		// The total shown adds today's gold to the int under tag 980.
		messageLabel = new SpeechBubble(
				tlv.getString(101) + ". Đăng nhập " + currentDay + " ngày liên tục tặng " + todayGold + " gold, (max " + maxGold + " gold). Tổng: "
						+ (todayGold + tlv.getInt(980)) + " gold");
		messageLabel.color = 0xffff00;

		navigator.sendNow(null);
		centerLabel = "Đóng";
		layoutMessage();
	}

	public ResultScreen(TlvSet tlv, int eventType) {

		int resId;
		String amount = "";
		// Each event type picks a picture resource, and unknown types use the default. Only type
		// 10 also loads the digit strip, sets the number to draw and appends an amount to the
		// message.
		switch (eventType) {
		case 10:
			resId = -662444814;
			ImageResources.loadImage(-709008496, new DigitsImageCallback(this));
			displayedNumber = tlv.getInt(31);
			amount = " thưởng " + tlv.getInt(554);
			break;
		case 11:
			resId = -1431661032;
			break;
		case 12:
			resId = -1177819146;
			break;
		case 13:
			resId = -860332889;
			break;
		case 14:
			resId = -724639596;
			break;
		default:
			resId = -2089754338;
		}

		ImageResources.loadImage(resId, this);

		messageLabel = new SpeechBubble(tlv.getString(101) + amount);
		messageLabel.color = 0xffffff;
		layoutMessage();

		navigator.sendNow(null);
		centerLabel = "Đóng";
	}

	private void layoutMessage() {
		// The bubble is at least barHeight tall and sits flush with baseSize at the bottom.
		int h = Math.max(barHeight, messageLabel.getMeasuredHeight(screenWidth));
		messageLabel.setBounds(0, baseSize - h, screenWidth, h);
	}

	protected final boolean isOpaque() { return false; }

	public final void onEvent(byte action, int px, int py) {
		if (action == 21) {
			// A tap (action 21) at or below the bubble's top closes the screen, as key -8 would.
			if (py >= messageLabel.y) {
				onKey(-8);
			}
		}
	}

	public final boolean onKey(int code) {
		if (code == -19 || code == -8) {
			GameEngine.gameEngineImpl.popScreen(this);
		}
		// Returns true for every code, so every key counts as handled.
		return true;
	}

	public final void paint(Graphics g) {
		int cx = screenWidth >> 1;
		int cy = screenHeight >> 1;
		// The background keeps being drawn until the root screen is inactive. onResume turns it
		// back on.
		if (background != null && showBackground) {
			g.drawImage(background, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
			if (!GameEngine.gameEngineImpl.getRootScreen().isBusy()) {
				showBackground = false;
			}
		}
		if (image != null) {
			g.drawImage(image, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (displayedNumber > 0 && digitsImage != null) {
			cy += 8;
			// The strip holds ten equal cells, with digit n starting at n * digitWidth.
			int digitWidth = digitsImage.getWidth() / 10;
			int digitHeight = digitsImage.getHeight();
			// Two-digit numbers draw the tens cell left of centre and shift the ones cell right.
			// For 25 with 20-pixel cells, cell 2 lands at cx - 8 and cell 5 at cx + 4.
			if (displayedNumber > 9) {
				cx -= digitWidth >> 1;
				g.drawRegion(digitsImage, displayedNumber / 10 * digitWidth, 0, digitWidth, digitHeight, 0, cx + 2, cy, Graphics.HCENTER | Graphics.VCENTER);
				cx += digitWidth - 6;
			}

			g.drawRegion(digitsImage, displayedNumber % 10 * digitWidth, 0, digitWidth, digitHeight, 0, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
		}
		messageLabel.paint(g);
	}

	/**
	 * Sparkles run while this screen is on the stack, stop when it is removed and restart when it is
	 * on top again.
	 */
	public final void onAttach() { Sparkles.start(); }

	public final void onDetach() { Sparkles.stop(); }

	public final void onImageLoaded(Image image) { setImage(image); }

	public final void setImage(Image image) { this.image = image; }

	public final void onResume() {
		showBackground = true;
		Sparkles.start();
	}

	/**
	 * Stores the digit strip on the given screen and returns the same image.
	 */
	static Image setDigitsImage(ResultScreen screen, Image digitsImage) {
		screen.digitsImage = digitsImage;
		return digitsImage;
	}

}
