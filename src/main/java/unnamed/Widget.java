/*
 * Holds a widget's size, focus state, three packed inset sets and a dirty flag with a cache key
 * for layout caching. computeInsets recomputes the summed insets on every call while the widget is
 * dirty, and only setCacheKey clears dirty. measure packs the width in the high 16 bits and the
 * height in the low 16 bits, which the two getMeasured methods split apart.
 */
package unnamed;

/**
 * Base for UI elements that have a size, a focus state and three packed insets (top, right,
 * bottom and left, one byte each).
 */
public abstract class Widget extends Sprite
{

    /**
     * When false, setFocused leaves focused unchanged.
     */
    public boolean focusable = true;
    protected boolean focused;
    protected int margin;
    protected int contentInset;
    protected int border;
    public int outlineColor;
    private boolean dirty = true;
    /**
     * Width << 16 | height, the base value measure returns.
     */
    protected int measuredSize;
    private int cachedInsets;
    private int cacheKey;
    protected int width;
    protected int height;

    public final void setBounds(int x, int y, int width, int height)
    {
        this.setPosition(x, y);
        this.setSize(width, height);
    }

    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public void invalidate()
    {
        this.dirty = true;
    }

    public final void setMargin(int top, int right, int bottom, int left)
    {
        this.margin = Tokenizer.packInsets(top, right, bottom, left);
    }

    public final void setContentInset(int top, int right, int bottom, int left)
    {
        this.contentInset = Tokenizer.packInsets(top, right, bottom, left);
    }

    public final void setBorder(int top, int right, int bottom, int left)
    {
        this.border = Tokenizer.packInsets(top, right, bottom, left);
    }

    public final int computeInsets()
    {
        if (this.dirty)
        {
            // sums the three insets side by side
            this.cachedInsets = (this.margin >>> 24) + (this.border >>> 24) + (this.contentInset >>> 24) << 24
                    | (this.margin & 16711680) + (this.border & 16711680) + (this.contentInset & 16711680)
                    | (this.margin & '\uff00') + (this.border & '\uff00') + (this.contentInset & '\uff00')
                    | (this.margin & 255) + (this.border & 255) + (this.contentInset & 255);
        }

        return this.cachedInsets;
    }

    public final int getWidth()
    {
        return this.width;
    }

    public final int getHeight()
    {
        return this.height;
    }

    public void setFocused(boolean focused)
    {
        if (this.focusable)
        {
            this.focused = focused;
        }
    }

    public final void setCacheKey(int key)
    {
        // The only place dirty is cleared, so isChanged stays true until the caller records a key.
        this.dirty = false;
        this.cacheKey = key;
    }

    public final boolean isChanged(int key)
    {
        return this.dirty || this.cacheKey != key;
    }

    protected int measure(int width)
    {
        return this.measuredSize;
    }

    /**
     * The unsigned shift keeps the result in 0..65535 even when the top bit of measuredSize is set.
     */
    public int getMeasuredWidth(int width)
    {
        return this.measure(width) >>> 16;
    }

    public int getMeasuredHeight(int width)
    {
        // Low 16 bits of the packed measure.
        return this.measure(width) & '\uffff';
    }

    public abstract boolean handleKey(int keyCode);

    public boolean handleTouch(byte action, int px, int py)
    {
        return false;
    }

    public boolean containsPoint(int px, int py)
    {
        // Every edge is inclusive, so a point at exactly x + width or y + height counts as inside.
        return this.x <= px && this.y <= py && this.x + this.width >= px && this.y + this.height >= py;
    }


}
