package unnamed;

/**
 * Input box for touch screens: the field in a panel with the given left and centre keys and a
 * right key that closes it.
 */
public final class KeyboardScreen {
    /** Left key of a box that only closes: no screen handles its tag. */
    public static TlvSet backAction = new TlvSet(-9);

    public static PanelScreen open(VietTextField field, String leftLabel, TlvSet leftAction, String centerLabel, TlvSet centerAction) {
        return MessageBox.showCustom(field, leftLabel, leftAction, "Hủy", null, centerLabel, centerAction);
    }
}
