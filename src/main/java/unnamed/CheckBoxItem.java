package unnamed;

import javax.microedition.lcdui.Graphics;

// Checkbox row.
// Drawn as a 4-frame strip in the bundled "checkbox" image:
//   frame 0 = unchecked + unfocused
//   frame 1 = checked + unfocused
//   frame 2 = unchecked + focused
//   frame 3 = checked + focused
// While focused, the current screen's center label shows "Bỏ" when
// checked and "Chọn" when unchecked.
public final class CheckBoxItem extends MenuItem {
	public boolean checked = true;

	public int offsetX = 0;     // horizontal drawing offset, decays each frame
	public int offsetVelocity = 0;  // decays each frame

	private String savedHint;   // center label to restore on blur

	public CheckBoxItem(String label) {
		this.label = label;
		this.image = ImageResources.createImageFromPath("checkbox");
	}

	// Keys -8 and -19 toggle the check state and update the center label.
	public final boolean handleKey(int key) {
		if (key == -8 || key == -19) {
			this.checked = !this.checked;
			SoftKeyScreen screen = GameEngine.gameEngineImpl.getCurrentScreen();
			screen.centerLabel = this.checked ? "Bỏ" : "Chọn";
			return true;
		} else {
			return false;
		}
	}

	// Save the previous center label on focus-in and stamp our (state-
	// dependent) "Bỏ" / "Chọn" hint; restore it on blur.
	public final void setFocused(boolean focused) {
		super.setFocused(focused);
		SoftKeyScreen screen = GameEngine.gameEngineImpl.getCurrentScreen();
		if (focused) {
			this.savedHint = screen.centerLabel;
			screen.centerLabel = this.checked ? "Bỏ" : "Chọn";
		} else {
			screen.centerLabel = this.savedHint;
		}
	}

	public final void paint(Graphics graphics) {
		// step both offsets back toward 0.
		this.offsetX = this.offsetX * 3 / 4;
		this.offsetVelocity = this.offsetVelocity * 3 / 4;
		int frame = (this.checked ? 1 : 0) + (this.focused ? 2 : 0);
		int offset = this.width - (this.measuredSize >>> 16) >> 1;
		int frameWidth = this.image.getWidth() / 4;
		graphics.drawRegion(this.image, frameWidth * frame, 0, this.image.getWidth() / 4, this.image.getHeight(), 0,
				this.x + this.offsetX + offset - frameWidth, this.y + (this.height >> 1), 6);
		graphics.setColor(this.focused ? 16776960 : 16777215);
		ImageResources.normalFont.drawText(this.label, this.x + this.offsetX + 3 + offset, this.y + (this.height >> 1), 6, graphics);
	}

	protected final int measure(int width) {
		if (this.isChanged(width)) {
			int contentWidth = ImageResources.normalFont.getTextWidth(this.label) + this.image.getWidth() / 4;
			int rowHeight = Math.max(this.image.getHeight(), ImageResources.normalFont.getHeight());
			this.measuredSize = (contentWidth << 16 | rowHeight) + 6;
			this.setCacheKey(width);
		}

		return this.measuredSize;
	}
}
