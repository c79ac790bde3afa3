package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Input box for touch screens: the field in a panel with the given left and centre keys and a
 * right key that closes it. It stays under a screen its left key opens (the smileys, which insert
 * into its field).
 */
public final class KeyboardScreen extends PanelScreen {
    /** Left key of a box that only closes: no screen handles its tag. */
    public static TlvSet backAction = new TlvSet(-9);
    /** Top of what the last frame drew; 0 before the first. */
    private int drawnY;

    private KeyboardScreen(VietTextField field) {
        super(field);
    }

    /**
     * The field's caption has nothing behind it, and the screens below are not painted again while
     * the box slides in: what the last frame drew is covered first, so the caption shows once.
     */
    public void paintBackground(Graphics g) {
        if (drawnY > 0) {
            g.setColor(6553600);
            g.fillRect(content.x, drawnY, content.width, screenHeight - drawnY);
        }
        super.paintBackground(g);
        drawnY = content.y;
    }

    protected boolean handleSoftKey(int key) {
        return super.handleSoftKey(key) && GameEngine.gameEngineImpl.getCurrentScreen() == this;
    }

    public static PanelScreen open(VietTextField field, String leftLabel, TlvSet leftAction, String centerLabel, TlvSet centerAction) {
        return MessageBox.show(new KeyboardScreen(field), leftLabel, leftAction, "Hủy", null, centerLabel, centerAction);
    }
}
