package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen on GameEngine's stack: the shared screen layout, the three soft keys with
 * their labels and actions, and the callbacks the engine calls. The content area is 0..screenHeight
 * with a header band 0..bottomY; the soft-key bar fills screenHeight..baseSize.
 */
public abstract class SoftKeyScreen extends Sprite {
    public static int screenWidth;
    /** Full logical height. */
    public static int baseSize;
    /** Content height: baseSize less the soft-key bar. */
    public static int screenHeight;
    public static int barHeight;
    /** Height of the header band. */
    public static int bottomY;
    /** 0 portrait, 1 landscape, 2 landscape on a touch screen. */
    public static int sizeClass;
    protected static NetworkClient navigator;
    private static final IntStack clips = new IntStack(32);

    public String leftLabel;
    public String centerLabel;
    public String rightLabel;
    public TlvSet centerItem;
    public TlvSet rightItem;
    /** Action of the left key. */
    public Object leftItem;
    /** Menu the left key opens. */
    public Widget attached;

    /** True for an opaque full screen: the layers below it are not repainted. */
    public final boolean opaque = isOpaque();
    /** True to dim the layers below while the root screen animates. */
    public final boolean dimsBelow = isDimming();

    public static void setNavigator(NetworkClient client) {
        navigator = client;
    }

    public static void updateScreenSize(int width, int height) {
        screenWidth = width;
        baseSize = height;
        screenHeight = height - barHeight;
        sizeClass = height >= width ? 0 : GameCanvas.pointerSupported ? 2 : 1;
    }

    /**
     * Saves the current clip and narrows it to the given rectangle; popClip restores it.
     */
    public static void pushClip(Graphics g, int x, int y, int width, int height) {
        clips.push(g.getClipX());
        clips.push(g.getClipY());
        clips.push(g.getClipWidth());
        clips.push(g.getClipHeight());
        g.clipRect(x, y, width, height);
    }

    public static void popClip(Graphics g) {
        int height = clips.pop();
        int width = clips.pop();
        int y = clips.pop();
        g.setClip(clips.pop(), y, width, height);
    }

    /**
     * One piece of the soft-key strip, width pixels wide from x.
     */
    protected static void drawSeparator(int x, int y, int width, Graphics g) {
        g.setColor(6291456);
        g.fillRect(x, y, width, baseSize - y);
        if (ImageResources.centerImage != null) {
            int step = ImageResources.centerImage.getWidth();
            pushClip(g, x, y, width, baseSize - y);
            for (int i = x; i < x + width; i += step)
                g.drawImage(ImageResources.centerImage, i, y, 20);
            popClip(g);
        }
    }

    protected boolean isOpaque() {
        return true;
    }

    protected boolean isDimming() {
        return false;
    }

    /**
     * The menu entries -4 and -5 (previous, next) and -20 (view) work as the left, right and
     * select keys of this screen; the screens below do not get them.
     */
    public boolean onItemCommand(TlvSet command) {
        switch (command.tag) {
            case -4:
                onKey(-2);
                return true;
            case -5:
                onKey(-5);
                return true;
            case -20:
                onKey(-8);
                return true;
        }
        return false;
    }

    public boolean handlePacket(TlvSet packet) {
        return false;
    }

    public abstract boolean onKey(int key);

    public abstract void onEvent(byte type, int x, int y);

    /**
     * A release on a soft-key zone works as that key; every other touch goes to onEvent.
     */
    public final void handleEvent(byte type, int x, int y) {
        byte zone = zoneAt(x, y);
        if (zone == 0)
            onEvent(type, x, y);
        else if (type == 21)
            onKey(zone == 2 ? -21 : zone == 3 ? -22 : -19);
    }

    /**
     * 0 for the content, 1 the centre key, 2 the left and 3 the right key.
     */
    protected byte zoneAt(int x, int y) {
        if (y <= screenHeight)
            return 0;
        int third = screenWidth / 3;
        return x < third ? (byte) 2 : x >= screenWidth - third ? (byte) 3 : (byte) 1;
    }

    public void paint(Graphics g) {
        paintBackground(g);
        paintSoftKeys(g);
    }

    public void paintBackground(Graphics g) {
        g.setColor(9505792);
        g.fillRect(0, 0, screenWidth, baseSize);
    }

    protected void paintSoftKeys(Graphics g) {
        int top = screenHeight;
        drawSeparator(0, top, screenWidth, g);
        int y = top + (barHeight >> 1);
        g.setColor(16776960);
        if (leftLabel != null)
            ImageResources.normalFont.drawText(leftLabel, 3, y, 6, g);
        if (centerLabel != null)
            ImageResources.normalFont.drawText(centerLabel, screenWidth >> 1, y, 3, g);
        if (rightLabel != null)
            ImageResources.normalFont.drawText(rightLabel, screenWidth - 3, y, 10, g);
    }

    /**
     * The header band, under the title that the screen draws at bottomY / 2.
     */
    protected final void paintFrame(Graphics g) {
        g.setColor(6291456);
        g.fillRect(0, 0, screenWidth, bottomY);
        g.setColor(16776960);
        g.drawLine(0, bottomY - 1, screenWidth, bottomY - 1);
    }

    public boolean isBusy() {
        return false;
    }

    /** Called once the screen is pushed or installed. */
    public void onAttach() {
    }

    /** Called before the screen is removed. */
    public void onDetach() {
    }

    /** Called when the screen is on top again after the one above it was popped. */
    public void onResume() {
    }

    /**
     * The left key opens the attached menu; with a label it dispatches leftItem, or else works as the
     * select key. The right and centre keys dispatch their actions. True when the key has a label
     * or action.
     */
    protected boolean handleSoftKey(int key) {
        switch (key) {
            case -21:
                if (attached != null) {
                    attached.anchor = Graphics.LEFT | Graphics.BOTTOM;
                    MessageBox.showSimple(attached, "Chọn", "Đóng");
                } else if (leftLabel == null) {
                    return false;
                } else if (leftItem != null) {
                    GameEngine.gameEngineImpl.dispatchEvent((TlvSet) leftItem);
                } else {
                    onKey(-8);
                }
                return true;
            case -22:
                GameEngine.gameEngineImpl.dispatchEvent(rightItem);
                return rightLabel != null || rightItem != null;
            case -8:
            case -19:
                GameEngine.gameEngineImpl.dispatchEvent(centerItem);
                return centerLabel != null || centerItem != null;
        }
        return false;
    }

    /**
     * Sends the request and shows the notice until the reply arrives.
     */
    protected void showItem(TlvSet request, String notice) {
        navigator.sendNow(request);
        MessageBox.showNotice(notice);
    }
}
