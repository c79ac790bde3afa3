package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An emotion: a strip of frameCount equal frames shown in turn. Picked from the list it dispatches
 * tag 451 with its id as label.
 */
public final class AnimatedIconItem extends MenuItem {
    private final int frameCount;

    public AnimatedIconItem(int id, int imageKey, int imageSlot, int frameCount) {
        this.label = String.valueOf(id);
        this.action = new TlvSet(451);
        this.frameCount = Math.max(frameCount, 1);
        ImageResources.loadImageWithFallback(imageKey, imageSlot, this);
    }

    public final boolean hasImage() {
        return image != null;
    }

    /**
     * Draws the frame of the current time centred on x, y.
     */
    public final void drawFrame(Graphics g, int x, int y) {
        int frameWidth = image.getWidth() / frameCount;
        int frame = (int) (GameEngine.getLastFrameTime() / 200L % frameCount);
        g.drawRegion(image, frame * frameWidth, 0, frameWidth, image.getHeight(), 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Fixed at 50x50 like ItemCell, so the list is laid out the same before and after the pictures
     * arrive.
     */
    protected final int measure(int layoutKey) {
        return 50 << 16 | 50;
    }

    public final void paint(Graphics g) {
        if (focused) {
            g.setColor(0xC10000);
            g.fillRoundRect(x, y, width, height, 8, 8);
        }
        if (image != null)
            drawFrame(g, x + (width >> 1), y + (height >> 1));
    }
}
