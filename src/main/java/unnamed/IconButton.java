package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A compact menu button that displays a small icon from the
 * emoticon sprite sheet.  Rendered with a rounded-rect border;
 * the interior is filled when focused.
 *
 * <p>The icon frame is selected by {@code index}, which indexes
 * into the smiley character-width / character-offset tables.</p>
 */
public final class IconButton extends MenuItem {

    /**
     * Creates a new icon button.
     *
     * @param label          label text
     * @param action         action data of the button
     * @param iconIndex      index into the emoticon/smiley sprite sheet
     */
    public IconButton(String label, TlvSet action, int iconIndex) {
        this.label = label;
        this.action = action;
        // index indexes SmileyText.charOffsets and charWidths, so it must lie within those
        // tables.
        this.index = iconIndex;
    }

    // -----------------------------------------------------------------
    // Layout
    // -----------------------------------------------------------------

    /**
     * Returns the packed size ({@code width << 16 | height}) of the button.
     * Width and height are both {@code SmileyText.maxCharWidth + 4}.
     */
    protected final int measure(int layoutKey) {
        // Recomputed only when the layout key changes. Example: a maxCharWidth of 16 packs to 20
        // << 16 | 20.
        if (isChanged(layoutKey)) {
            int size = SmileyText.maxCharWidth + 4;
            measuredSize = size << 16 | size;
            setCacheKey(layoutKey);
        }
        return measuredSize;
    }

    // -----------------------------------------------------------------
    // Painting
    // -----------------------------------------------------------------

    /**
     * Paints the icon button background (rounded-rect border + optional
     * fill) and the emoticon icon centred in the bounds.
     */
    public final void paint(Graphics g) {
        // Draw the outer rounded-rect border
        g.setColor(0xB2B269);
        // The icon below is drawn with anchor 3 (HCENTER | VCENTER) at the midpoint of these same
        // bounds.
        g.drawRoundRect(x, y, width,
                height, 8, 8);

        // When focused, paint a filled interior
        if (focused) {
            int interiorColor = focused ? 0xC10000 : 0xFFFE69;
            g.setColor(interiorColor);
            g.fillRoundRect(x, y, width,
                    height, 8, 8);
        }

        // Draw the emoticon icon centred in the bounds
        g.drawRegion(SmileyText.smileyImage,
                SmileyText.charOffsets[index],
                0,
                SmileyText.charWidths[index],
                SmileyText.smileyHeight,
                0,
                x + (width >> 1),
                y + (height >> 1),
                3);
    }
}
