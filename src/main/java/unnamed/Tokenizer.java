package unnamed;

import javax.microedition.lcdui.Graphics;

public class Tokenizer {
    private String source;
    private int length;
    private char separator;

    private int pos = 0;

    public Tokenizer(String source, char separator) {
        this.source = source;
        this.length = source.length();
        this.separator = separator;
    }

    /**
     * Returns the text up to the next separator and steps past it, or null when done. "a,,b" gives
     * "a", "", "b"; a trailing separator yields no empty last token.
     */
    public final String nextToken() {
        if(pos >= length) return null;

        int startPos = this.pos;
        int endPos = source.indexOf(separator, startPos);
        this.pos = endPos >= 0 ? endPos : length;

        return source.substring(startPos, this.pos ++);
    }

    public Tokenizer() {
    }

    // Offset of an inner span within an outer one, chosen by the horizontal anchor bits of anchor.
    public static int horizontalOffset(int anchor, int outer, int inner) {
        // For outer 240 and inner 100: LEFT gives 0, RIGHT gives 140, anything else gives 70.
        return (anchor & (Graphics.LEFT | Graphics.RIGHT)) == Graphics.LEFT ? 0 : (anchor & (Graphics.LEFT | Graphics.RIGHT)) == Graphics.RIGHT ? outer - inner : (outer - inner) / 2;
    }

    // Offset of an inner span within an outer one, chosen by the vertical anchor bits of anchor.
    public static int verticalOffset(int anchor, int outer, int inner) {
        return (anchor & (Graphics.TOP | Graphics.BOTTOM)) == Graphics.TOP ? 0 : (anchor & (Graphics.TOP | Graphics.BOTTOM)) == Graphics.BOTTOM ? outer - inner : (outer - inner) / 2;
    }
    public static int packInsets(int top, int right, int bottom, int left) {
        // Components are not masked, so each must lie in 0-255.
        return (top << 24) | (right << 16) | (bottom << 8) | left;
    }

    public static int rightOf(int insets) {
        return (insets >> 16) & 0xFF;
    }

    public static int bottomOf(int insets) {
        return (insets >> 8) & 0xFF;
    }
}
