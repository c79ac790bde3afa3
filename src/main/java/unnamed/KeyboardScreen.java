package unnamed;

/**
 * Input box for touch screens: the field in a panel with the given left and centre keys and a
 * right key that closes it. It stays under a screen its left key opens (the smileys, which insert
 * into its field).
 */
public final class KeyboardScreen extends PanelScreen {
    /** Left key of a box that only closes: no screen handles its tag. */
    public static TlvSet backAction = new TlvSet(-9);

    private KeyboardScreen(VietTextField field) {
        super(field);
    }

    protected boolean handleSoftKey(int key) {
        return super.handleSoftKey(key) && GameEngine.gameEngineImpl.getCurrentScreen() == this;
    }

    public static PanelScreen open(VietTextField field, String leftLabel, TlvSet leftAction, String centerLabel, TlvSet centerAction) {
        return MessageBox.show(new KeyboardScreen(field), leftLabel, leftAction, "Hủy", null, centerLabel, centerAction);
    }
}
