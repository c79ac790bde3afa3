package unnamed;

/**
 * Notice shown while a request is on its way. Keys do nothing unless a cancel action is given, which
 * the right key dispatches. It is removed by clearOverlays, the next push or a replace.
 */
public final class LoadingPopup extends PanelScreen {
    public LoadingPopup(String text, TlvSet cancelAction) {
        super(new SpeechBubble(text == null ? "" : text, 33));
        content.fillColor = 16777110;
        if (cancelAction != null) {
            rightLabel = "Hủy";
            rightItem = cancelAction;
        }
    }
}
