package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Font drawn from a bitmap strip.
//
// Layout of an input blob:
//   one byte   — skipped
//   short L    — byte length of the alphabet
//   L bytes    — UTF-8 alphabet; its first character is the slot used
//                for characters missing from the alphabet
//   N bytes    — one advance per alphabet character
//   remaining  — PNG strip with the glyphs side by side
//
// glyphX[] holds the X start of each glyph in the strip, counted back
// from the strip's right edge.
public final class BitmapFont extends GlyphFont {
	private Image glyphSheet;
	private short[] glyphX; // X start of each glyph in the strip

	final boolean loadFrom(ByteBuffer data) {
		try {
			data.readByte();
			int alphabetLength = data.readShort();
			String alphabet = new String(data.buffer, data.getPosition(), alphabetLength, "utf-8");
			data.skip(alphabetLength);
			// one advance byte per alphabet character
			int glyphCount = alphabet.length();
			this.advances = new byte[glyphCount];
			data.readBytes(this.advances);
			// the rest is the PNG strip
			this.glyphSheet = Image.createImage(data.buffer, data.getPosition(), data.remaining());
			this.height = (byte) this.glyphSheet.getHeight();
			// slot 0 is the fallback glyph, so it is left out of the lookup string
			this.chars = alphabet.substring(1);
			this.glyphX = new short[glyphCount];
			// Walk the advances backwards from the strip's right edge.
			short glyphStart = (short) this.glyphSheet.getWidth();
			for (int i = glyphCount; --i >= 0;) {
				glyphStart -= this.advances[i];
				this.glyphX[i] = glyphStart;
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// Draws the string left to right starting at x.
	final void drawTextClipped(String text, int x, int y, Graphics graphics) {
		int length = text.length();

		for (int i = 0; i < length; ++i) {
			int glyph = this.chars.indexOf(text.charAt(i)) + 1;
			byte advance = this.advances[glyph];
			graphics.drawRegion(this.glyphSheet, this.glyphX[glyph], 0, advance, this.height, 0, x, y, 20);
			x += advance;
		}

	}

	// Draws the string right-aligned so that it ends at x.
	final void drawTextReversed(String text, int x, int y, Graphics graphics) {
		int length = text.length();

		while (--length >= 0) {
			int glyph = this.chars.indexOf(text.charAt(length)) + 1;
			byte advance = this.advances[glyph];
			x -= advance;
			graphics.drawRegion(this.glyphSheet, this.glyphX[glyph], 0, advance, this.height, 0, x, y, 20);
		}

	}
}
