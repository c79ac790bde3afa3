package unnamed;

/**
 * The base class for the game screens
 */
public abstract class EngineScreen extends SoftKeyScreen {
    // Busy from when the screen is put on the stack until it is removed.
    public final void onAttach() {
        // Both methods are final, so subclasses cannot skip updating the busy flag.
        GameClient.setBusy(true);
    }

    public final void onDetach() {
        GameClient.setBusy(false);
    }

}
