/*
 * Base for a scrolling list of MenuItem entries with one selected item, touch dragging and
 * flinging, and an optional filled, clipped background. handleTouch sends a press (event 20) to
 * the selected item or the focusable visible item under it, a release (21) to that item as a tap
 * or into a fling, and other events to the item first and then into dragging. updateFling decays a
 * fling each call and otherwise moves scrollPos toward scrollOffset. Subclasses supply
 * updateScroll to settle scrollOffset and paintContent to draw the items.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class SelectableList extends Widget {
	int itemGaps;
	protected ObjectList items;
	protected int firstIndex;
	/**
	 * firstIndex to lastIndex, inclusive, is the range a press is hit-tested against.
	 */
	protected int lastIndex;
	public int contentAnchor;
	/**
	 * Position used for drawing, moved toward scrollOffset through interpolate once no touch or
	 * fling is active.
	 */
	protected int scrollPos;
	protected int selectedIndex;
	protected int scrollOffset;
	/**
	 * Compared with height in updateFling: a fling runs only while scrollOffset is at most 0 and
	 * scrollOffset + scrollMax still reaches height.
	 */
	protected int scrollMax;
	protected int lastY;
	boolean touchActive;
	private MenuItem activeItem;
	/**
	 * When set, releases and drags never scroll; a release that is not a tap still goes to the
	 * pressed item.
	 */
	public boolean hidden;
	private long pressTime;
	private int pressY;
	int pressX;
	private int flingSteps;
	private int flingVelocity;
	private boolean showBackground;
	private boolean highlighted;

	public final void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
		// Highlighting also turns the background on, which paint needs before it draws the
		// highlight; turning it off leaves showBackground as it was.
		if (highlighted) {
			this.showBackground = true;
			this.setBounds(2, 2, 2, 2);
		} else {
			this.setBounds(0, 0, 0, 0);
		}

	}

	public final void setShowBackground(boolean showBackground) {
		this.showBackground = showBackground;
	}

	public boolean handleTouch(byte event, int touchX, int touchY) {
		touchActive = true;
		// An empty list only records lastY. A touch outside the list ends the touch and lets
		// updateScroll settle.
		if (!items.isEmpty()) {
			if (!containsPoint(touchX, touchY)) {
				touchActive = false;
				updateScroll(false);
			} else if (event == 20) {
				pressTime = GameEngine.getLastFrameTime();
				pressX = touchX;
				pressY = touchY;
				flingSteps = 0;

				activeItem = (MenuItem) items.get(selectedIndex);
				// The selected item gets the press first; if it is null or declines, the first
				// visible item under the point is found, and only a focusable one becomes selected
				// and active.
				if (activeItem == null || !activeItem.handleTouch((byte) 20, touchX, touchY)) {
					activeItem = null;
					for (int index = firstIndex; index <= lastIndex; index++) {
						MenuItem item;
						if ((item = (MenuItem) items.get(index)).containsPoint(touchX, touchY)) {
							if (item.focusable) {
								if (index != selectedIndex) {
									((MenuItem) items.get(selectedIndex)).setFocused(false);
									item.setFocused(true);
									selectedIndex = index;
								}
								activeItem = item;
								activeItem.handleTouch((byte) 20, touchX, touchY);
							}
							break;
						}
					}
				}
			} else if (event == 21) {
				touchActive = false;
				// A release near the press point on an active item is a tap for that item;
				// otherwise a release within 300 ms of the press starts a 20-step fling.
				if (activeItem == null || !FormatUtil.isClose(touchX, touchY, pressX, pressY)) {
					if (!hidden) {
						long duration = GameEngine.getLastFrameTime() - pressTime;
						if (duration < 300L) {
							flingSteps = 20;
							flingVelocity = computeScroll(touchX, touchY, true);
						}
					} else if (activeItem != null) {
						activeItem.handleTouch((byte) 21, touchX, touchY);
					}
				} else {
					activeItem.handleTouch((byte) 21, touchX, touchY);
				}
			} else if (activeItem == null || !activeItem.handleTouch((byte) 22, touchX, touchY)) {
				if (!hidden && GameEngine.getLastFrameTime() - pressTime > 300L) {
					activeItem = null;
					scrollPos = scrollOffset += computeScroll(touchX, touchY, false);
				}
			}
		}
		// lastY is updated on every event, so drag deltas are measured from the previous event,
		// not from the press.
		setLastY(touchX, touchY);
		return true;
	}

	public final void setItemGaps(int gapX, int gapY) {
		// gapY must lie in 0 to 65535, or it spills into the gapX bits.
		this.itemGaps = gapX << 16 | gapY;
	}

	protected final void updateFling() {
		if (flingSteps > 0) {
			// Each step keeps 16/17 of the velocity: 170 becomes 160, then 150.
			flingVelocity = (flingVelocity << 4) / 17;
			scrollPos = scrollOffset += flingVelocity;
			--flingSteps;
			// stop flinging once the content leaves its bounds
			if (!(scrollOffset <= 0 && scrollOffset + scrollMax >= super.height)) {
				flingSteps = 0;
				return;
			}
		} else if (!touchActive) {
			updateScroll(false);
			scrollPos = interpolate(scrollPos, scrollOffset);
		}
	}

	public void setSize(int width, int height) {
		super.setSize(width, height);
		setFocused(true);
	}

	/**
	 * The velocity is pixels per 100 ms: 60 px in 200 ms gives 60 * 100 / 200 = 30.
	 */
	int computeScroll(int x, int y, boolean velocity) {
		if (velocity) {
			// A release in the press's own frame counts as 1 ms.
			return (int) ((y - pressY) * 100 / Math.max(GameEngine.getLastFrameTime() - pressTime, 1L));
		}
		return y - lastY;
	}

	void setLastY(int x, int y) {
		lastY = y;
	}

	abstract void updateScroll(boolean centerOnSelection);

	public void removeItem(int index) {
		if (index >= 0 && index < items.getSize()) {
			items.removeAt(index);
			// A selection at or after the removed index moves up one, but not below 0: selected 3
			// with index 1 removed becomes 2.
			if (selectedIndex >= index) {
				selectedIndex = Math.max(selectedIndex - 1, 0);
			}

			invalidate();
		}
	}

	public final MenuItem getSelectedItem() {
		return (MenuItem) items.get(selectedIndex);
	}

	public final ObjectList getItems() {
		return items;
	}

	public final void setSelectedIndex(int index) {
		if (!items.isEmpty()) {
			MenuItem item = (MenuItem) items.get(index);
			// A null or non-focusable item leaves the selection unchanged; otherwise
			// updateScroll(true) brings the new selection into view.
			if (item != null && item.focusable) {
				((MenuItem) items.get(selectedIndex)).setFocused(false);
				item.setFocused(true);
				selectedIndex = index;
				updateScroll(true);
			}
		}
	}

	public final int getSelectedIndex() {
		return items.isEmpty() ? -1 : selectedIndex;
	}

	public void addItem(MenuItem item) {
		items.add(item);
		invalidate();
	}

	public final void setScrollPos(int scrollPos) {
		this.scrollPos = scrollPos;
		// Setting the position cancels any running fling.
		flingSteps = 0;
	}

	public final MenuItem getItem(int index) {
		return index >= 0 && index < items.getSize() ? (MenuItem) items.get(index) : null;
	}

	public final void clearItems() {
		items.clear();
		selectedIndex = 0;
		invalidate();
	}

	public void paint(Graphics graphics) {
		if (showBackground) {
			int margin = super.margin;
			int border = super.border;
			// adds both packed values byte by byte
			int padding = (margin >>> 24) + (border >>> 24) << 24
					| (margin & 16711680) + (border & 16711680) | (margin & '\uff00') + (border & '\uff00')
					| (margin & 255) + (border & 255);
			// Example: margin 0x01020304 plus border 0x01010101 gives 0x02030405, so top is 2 and
			// left is 5; any byte sum over 255 would spill into the next byte.
			int left = padding & 255;
			int top = padding >>> 24;
			int areaX = left + super.x;
			int areaY = top + super.y;
			int areaWidth = super.width - (left + Tokenizer.rightOf(padding));
			int areaHeight = super.height - (top + Tokenizer.bottomOf(padding));
			graphics.setColor(super.fillColor);
			graphics.fillRect(areaX, areaY, areaWidth, areaHeight);
			if (highlighted)
				paintHighlight(areaX, areaY, areaWidth, areaHeight, graphics);
			// The content inset's top byte moves the clip's top edge down further.
			int focusTop = super.contentInset >>> 24;
			// The clip pushed here is popped after paintContent under the same showBackground
			// test, so the two stay paired.
			SoftKeyScreen.pushClip(graphics, areaX, areaY + focusTop, areaWidth, areaHeight - focusTop);
		}

		paintContent(graphics);
		if (showBackground) {
			SoftKeyScreen.popClip(graphics);
		}

	}

	protected abstract void paintContent(Graphics param);

	/**
	 * Draws two rounded outlines, 1 px and 2 px outside the filled area, in two colours.
	 */
	protected void paintHighlight(int x, int y, int width, int height, Graphics graphics) {
		graphics.setColor(16777215);
		graphics.drawRoundRect(x - 1, y - 1, width + 1, height + 1, 4, 4);
		graphics.setColor(0);
		graphics.drawRoundRect(x - 2, y - 2, width + 3, height + 3, 4, 4);
	}
}
