package unnamed;

/**
 * The base class for the game screens
 */
public abstract class EngineScreen extends SoftKeyScreen {
    //设置是否忙状态, 可以看出, 当界面显示时, 程序不是忙状态, 界面隐藏后, 程序是忙状态
    public final void onHide() {
        // Both methods are final, so subclasses cannot skip updating the busy flag.
        GameClient.setBusy(true);
    }

    public final void onShow() {
        GameClient.setBusy(false);
    }

}
