/*
 * Base for drawable items holding position, visibility, image and colours; subclasses draw
 * themselves in paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite {
	public boolean visible = true;
	public int x;
	public int y;
	protected Image image;
	public int fillColor;
	/**
	 * 20 is Graphics.TOP | Graphics.LEFT.
	 */
	public int anchor = 20;
	public int color;
	
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final Image getImage() {
		return image;
	}

	public abstract void paint(Graphics g);

	public static int interpolate(int v1, int v2) {
		// Moves v2 three fifths toward v1, truncating: interpolate(0, 10) is 10 - 6 = 4.
		return v2 - (v2 - v1) * 3 / 5;
	}

}
