package unnamed;

/**
 * Base for UI elements that have a size, a focus state and three packed colours.
 */
public abstract class Widget extends Sprite
{

    public boolean focusable = true;
    protected boolean focused;
    protected int normalColor;
    protected int focusColor;
    protected int pressedColor;
    public int state;
    private boolean dirty = true;
    protected int tint;
    private int cachedColor;
    private int cacheKey;
    protected int width2;
    protected int height;

    /**
     * Position is set before size.
     */
    public final void setBounds(int x, int y, int width, int height)
    {
        this.setPosition(x, y);
        this.setSize(width, height);
    }

    public void setSize(int width, int height)
    {
        this.width2 = width;
        this.height = height;
    }

    public void invalidate()
    {
        this.dirty = true;
    }

    public final void setNormalColor(int alpha, int red, int green, int blue)
    {
        this.normalColor = Tokenizer.packColor(alpha, red, green, blue);
    }

    public final void setFocusColor(int alpha, int red, int green, int blue)
    {
        this.focusColor = Tokenizer.packColor(alpha, red, green, blue);
    }

    public final void setPressedColor(int alpha, int red, int green, int blue)
    {
        this.pressedColor = Tokenizer.packColor(alpha, red, green, blue);
    }

    /**
     * Recomputed on every call while dirty is set. Only setCacheKey clears dirty, so invalidate
     * forces recomputation until the next setCacheKey.
     */
    public final int computeColor()
    {
        if (this.dirty)
        {
            // sums the three colours channel by channel
            int normal = this.normalColor;
            int pressed = this.pressedColor;
            int focus = this.focusColor;
            this.cachedColor = (normal >>> 24) + (pressed >>> 24) + (focus >>> 24) << 24
                    | (normal & 16711680) + (pressed & 16711680) + (focus & 16711680)
                    | (normal & '\uff00') + (pressed & '\uff00') + (focus & '\uff00')
                    | (normal & 255) + (pressed & 255) + (focus & 255);
        }

        return this.cachedColor;
    }

    public final int getWidth()
    {
        return this.width2;
    }

    public final int getHeight()
    {
        return this.height;
    }

    /**
     * Non-focusable widgets ignore the call, and focused keeps its current value.
     */
    public void setFocused(boolean focused)
    {
        if (this.focusable)
        {
            this.focused = focused;
        }
    }

    /**
     * Marks the widget clean. From then on isChanged reports true only for a different key or
     * after invalidate.
     */
    public final void setCacheKey(int key)
    {
        this.dirty = false;
        this.cacheKey = key;
    }

    public final boolean isChanged(int key)
    {
        return this.dirty || this.cacheKey != key;
    }

    protected int getTint(int index)
    {
        return this.tint;
    }

    /**
     * The unsigned shift keeps the result in 0..65535 even when the top bit of tint is set.
     */
    public int getPackedHigh(int index)
    {
        int packed = this.getTint(index);
        return packed >>> 16;
    }

    public int getPackedLow(int index)
    {
        int packed = this.getTint(index);
        return packed & '\uffff';
    }

    public abstract boolean handleKey(int keyCode);

    public boolean handleTouch(byte action, int px, int py)
    {
        return false;
    }

    /**
     * All four edges count as inside, so the point (x + width, y + height) matches.
     */
    public boolean containsPoint(int px, int py)
    {
        return this.x <= px && this.y <= py && this.x + this.width2 >= px && this.y + this.height >= py;
    }


}
