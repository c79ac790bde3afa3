/*
 * Lifecycle entry point that passes start, pause and destroy on to the shared
 * GameEngine.gameEngineImpl. If starting throws anything at all, the error is printed and shown in
 * a confirmation alert built from its message and toString. The calling thread then waits five
 * seconds.
 */
package midlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameClient;
import unnamed.GameEngine;
import unnamed.Utils;

/**
 * The main class of the game
 */
public class GameMidlet extends MIDlet {
    /**
     * Returns the GameEngine implementation used by the game
     */
    public static GameEngine getGameEngineImpl() {
        // Each call returns a fresh GameClient.
        return new GameClient();
    }

    protected void startApp() {
        try {
            GameEngine.gameEngineImpl.start(this);
        } catch (Throwable e) {
            e.printStackTrace();
            Alert alert = new Alert(e.getMessage(), e.getMessage() + ":>>" + e.toString(), null, AlertType.CONFIRMATION);
            Display.getDisplay(this).setCurrent(alert);
            Utils.sleep(5000);
        }
    }

    protected void pauseApp() {
        GameEngine.gameEngineImpl.pause();
    }

    protected void destroyApp(boolean unconditional) {
        GameEngine.gameEngineImpl.destroy();
    }
}
