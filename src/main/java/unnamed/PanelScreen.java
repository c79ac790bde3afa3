package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Overlay screen showing a single widget over the current screen; it closes once the widget
 * is hidden.
 */
public class PanelScreen extends SoftKeyScreen {

    protected Widget content;
    private int revealHeight;

    public PanelScreen() {
    }

    PanelScreen(Widget panel) {
        content = panel;
        panel.visible = true;
    }

    protected final boolean isOpaque() {
        return false;
    }

    public boolean onKey(int keyCode) {
        // The content gets the key first; a soft key it leaves unused hides it.
        if(!content.handleKey(keyCode) && handleSoftKey(keyCode)) content.visible = false;
        // The screen is removed as soon as the content is hidden.
        if(!content.visible) GameEngine.gameEngineImpl.popScreen(this);
        return false;
    }

    public void onEvent(byte type, int x, int y) {
        // Touch goes straight to the content; the screen closes once the content hides itself.
        content.handleTouch(type, x, y);
        if(!content.visible) GameEngine.gameEngineImpl.popScreen(this);
    }

    public void paintBackground(Graphics g) {
        // y comes from the vertical anchor bits, with revealHeight as the inner size. The height
        // advances after each paint.
        content.setPosition(content.x, Tokenizer.verticalOffset(content.anchor, screenHeight, revealHeight));
        SoftKeyScreen.pushClip(g, content.x, content.y, content.width, revealHeight);
        revealHeight = interpolate(revealHeight, content.height);

        content.paint(g);
        SoftKeyScreen.popClip(g);
    }

    public boolean onItemCommand(TlvSet cmdItem) {
        return false;
    }

    public boolean handlePacket(TlvSet cmdItem) { return false; }

    public void onAttach() {
        // Width is half the screen for bit 4, the full screen for 0x20, and otherwise two-thirds;
        // on a 240-wide screen that is 120, 240 or 160. Height is capped at two-thirds of the
        // screen.
        int endWidth = (content.anchor & 4) == 4 ? SoftKeyScreen.screenWidth >> 1 : (content.anchor & 0x20) == 0x20 ? SoftKeyScreen.screenWidth : (SoftKeyScreen.screenWidth << 1) / 3;
        int endHeight = Math.min(content.getMeasuredHeight(endWidth), (SoftKeyScreen.screenHeight << 1) / 3);
        int startWidth = content.getMeasuredWidth(endWidth);
        // Restarts the phase used by paintBackground.
        revealHeight = 5;
        content.setBounds(Tokenizer.horizontalOffset(content.anchor, SoftKeyScreen.screenWidth, startWidth), 0, startWidth, endHeight);
        content.setFocused(true);
    }

    public void onDetach() {
        content.setFocused(false);
    }
}
