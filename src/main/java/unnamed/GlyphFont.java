/*
 * Loads bitmap fonts from stored records, caches each by id, measures strings from per-character
 * advance widths, and draws glyphs tinted to the Graphics' current color. getById checks the
 * static cache first; otherwise createFont picks the class and loadFrom reads the character set,
 * advances, height, an alpha table and palette-decoded pixels, and turns them into one alpha-only
 * image per glyph. Each glyph also keeps its own color-keyed table of tinted images, filled the
 * first time that glyph is drawn in a new color. Glyph slots follow the loaded character set,
 * whose first character is left out of chars, so a character missing from chars resolves to slot
 * 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GlyphFont
{
    String chars;
    private Image[] glyphImages;
    private IntHashtable[] glyphCaches;
    byte[] advances;
    byte height;
    private int spaceWidth;
    private static IntHashtable fontCache = new IntHashtable(4);

    GlyphFont()
    {
    }

    public static GlyphFont getById(int id)
    {
        Object cached;
        GlyphFont font;

        if ((cached = fontCache.get(id)) != null)
        {
            font = (GlyphFont)cached;
            return font;
        }
        else if ((font = createFont(GameStore.loadRecord(id), id)) != null)
        {
            return font;
        }
        else
        {
            // When the record can't be decoded, whatever font is already cached under this fixed
            // id is returned, or null if nothing is.
            return (GlyphFont)fontCache.get(-1468288762);
        }
    }

    public static GlyphFont createFont(ByteBuffer buffer, int id)
    {

        GlyphFont font;
        // The first byte selects the class: 0 gives a plain GlyphFont, anything else a
        // BitmapFont. Only a font that loads successfully is cached.
        if (buffer != null && (font = buffer.readByte() == 0 ? new GlyphFont() : new BitmapFont()).loadFrom(buffer))
        {
            fontCache.put(id, font);
            return font;
        }
        else
        {
            return null;
        }
    }

    public final int getHeight()
    {
        return this.height;
    }

    public final int getCharAdvance(char ch)
    {
        // indexOf gives -1 for a character outside chars, so the +1 lands on slot 0, the first
        // character of the loaded set, which serves as the fallback glyph.
        return this.advances[this.chars.indexOf(ch) + 1];
    }

    public final int getTextWidth(String text)
    {
        int width = 0;
        int index = text.length();

        while (--index >= 0)
        {
            width += this.advances[this.chars.indexOf(text.charAt(index)) + 1];
        }

        return width;
    }

    public final void drawText(String text, int x, int y, int anchor, Graphics g)
    {
        // Adjusts y from the vertical anchor bits; the horizontal bits (mask 12) are decided
        // below.
        y += Tokenizer.verticalOffset(anchor, 0, this.height);

        // Bit 4 draws left to right from x. Bit 8 draws right to left so the text ends at x.
        // Otherwise the text is centred by starting the backward pass half a width to the right:
        // width 40 at x 100 starts at 120 and ends at 80.
        if ((anchor & 12) == 4)
        {
            this.drawTextClipped(text, x, y, g);
        }
        else if ((anchor & 12) == 8)
        {
            this.drawTextReversed(text, x, y, g);
        }
        else
        {
            this.drawTextReversed(text, x + (this.getTextWidth(text) >> 1), y, g);
        }
    }

    void drawTextClipped(String text, int x, int y, Graphics g)
    {
        int clipLeft = g.getClipX();
        int clipRight = g.getClipWidth() + clipLeft;
        int color = g.getColor();
        int length = text.length();

        for (int i = 0; i < length; ++i)
        {
            char ch;

            if ((ch = text.charAt(i)) == 32)
            {
                x += this.spaceWidth;
            }
            else
            {
                int glyphIndex = this.chars.indexOf(ch) + 1;

                byte advance;
                // Glyphs lying wholly left of the clip are stepped over without drawing. The first
                // glyph that starts at or past the right clip edge ends the loop, because every
                // later glyph lies further right.
                if ((advance = this.advances[glyphIndex]) + x > clipLeft)
                {
                    if (x >= clipRight)
                    {
                        return;
                    }

                    Object image;
                    // The key is the plain RGB int. Slot 0 of every cache is seeded in loadFrom
                    // with the untinted image, so black text is never tinted.
                    if ((image = this.glyphCaches[glyphIndex].get(color)) == null)
                    {
                        image = tintImage(color, this.glyphImages[glyphIndex]);
                        this.glyphCaches[glyphIndex].put(color, image);
                    }

                    // Anchor 20 is TOP|LEFT, so (x, y) is the glyph's top-left corner.
                    g.drawImage((Image)image, x, y, 20);
                }

                x += advance;
            }
        }
    }

    void drawTextReversed(String text, int x, int y, Graphics g)
    {
        int color = g.getColor();

        int index = text.length();
        while (--index >= 0)
        {
            char ch;

            if ((ch = text.charAt(index)) == 32)
            {
                x -= this.spaceWidth;
            }
            else
            {
                int glyphIndex = this.chars.indexOf(ch) + 1;

                byte advance;
                advance = this.advances[glyphIndex];
                Object image;

                if ((image = this.glyphCaches[glyphIndex].get(color)) == null)
                {
                    image = tintImage(color, this.glyphImages[glyphIndex]);
                    this.glyphCaches[glyphIndex].put(color, image);
                }

                // x moves left before the draw, so each glyph fills the span [x - advance, x) and
                // the next one goes to its left.
                x -= advance;
                g.drawImage((Image)image, x, y, 20);
            }
        }
    }

    private static Image tintImage(int color, Image source)
    {
        // retries the whole tinting until enough memory is available
        while (true)
        {
            try
            {
                int width = source.getWidth();
                int height = source.getHeight();
                int[] pixels = new int[width * height];
                source.getRGB(pixels, 0, width, 0, 0, width, height);
                int index = pixels.length;

                while (--index >= 0)
                {
                    // Keeps each pixel's alpha byte and replaces its RGB with the color; getColor
                    // returns no alpha bits, so a plain OR is enough.
                    pixels[index] = pixels[index] & -16777216 | color;
                }

                return Image.createRGBImage(pixels, width, height, true);
            }
            catch (OutOfMemoryError e)
            {
            }
        }
    }

    /**
     * pixels holds every glyph's bitmap back to back, each advance-wide and glyphHeight rows tall,
     * one alpha-table index per pixel. The skipped slot (space) gets no image, but offset still
     * moves past its bytes so later glyphs stay aligned.
     */
    private static Image[] buildGlyphImages(byte[] pixels, int glyphHeight, byte[] widths, int skipIndex, byte[] alphaTable)
    {
        Image[] images = new Image[widths.length];
        int offset = 0;

        int count = widths.length;

        for (int i = 0; i < count; ++i)
        {
            int size = widths[i] * glyphHeight;

            if (i != skipIndex)
            {
                int target = 0;
                int[] argb = new int[size];

                for (int p = 0; p < size; ++p)
                {
                    // The table's value goes into the alpha byte only, leaving RGB at zero;
                    // tintImage fills in the color later.
                    argb[target++] = alphaTable[pixels[offset + p]] << 24;
                }

                images[i] = Image.createRGBImage(argb, widths[i], glyphHeight, true);
            }

            offset += size;
        }

        return images;
    }

    boolean loadFrom(ByteBuffer buffer)
    {
        try
        {
            // createFont has already used the first byte; this one is read and ignored.
            buffer.readByte();
            int charsLength = buffer.readShort();
            // The UTF-8 text is decoded straight from the backing array at the current position,
            // so skip must then move the position past it by hand.
            String charSet = new String(buffer.buffer, buffer.getPosition(), charsLength, "utf-8");
            buffer.skip(charsLength);
            this.chars = charSet.substring(1);
            int count = charSet.length();
            this.advances = new byte[count];
            buffer.readBytes(this.advances);
            // A character set without a space makes spaceIndex -1, and the read below throws, so
            // loadFrom returns false.
            int spaceIndex = charSet.indexOf(32);
            this.spaceWidth = this.advances[spaceIndex];
            this.height = buffer.readByte();
            byte[] alphaTable = new byte[buffer.readByte()];
            buffer.readBytes(alphaTable);
            // All bytes left in the record are pixel data for PaletteDecoder.
            byte[] pixels = PaletteDecoder.decode(buffer.buffer, buffer.getPosition(), buffer.remaining());
            Image[] images = buildGlyphImages(pixels, this.height, this.advances, spaceIndex, alphaTable);
            this.glyphImages = images;
            this.glyphCaches = new IntHashtable[count];
            int index = count;

            while (--index >= 0)
            {
                if (index != spaceIndex)
                {
                    this.glyphCaches[index] = new IntHashtable(8);
                    // Color 0 maps to the untinted image, whose RGB is already zero.
                    this.glyphCaches[index].put(0, this.glyphImages[index]);
                }
            }

            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
