/*
 * Full-screen canvas that renders the game into an offscreen image of logical size and copies it
 * to the display. The copy is turned a quarter turn when a touch screen is much taller than it is
 * wide. Key codes are translated into the game's own codes and pointer positions into logical
 * coordinates before they go to GameEngine. sizeChanged switches the rotation on or off when the
 * display turns, and paint draws the splash until the game is running.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameCanvas extends javax.microedition.lcdui.Canvas {

    private final int logicalWidth;
    private final int logicalHeight;

    /**
     * Set once in the constructor; true when the logical width and height are the screen's,
     * swapped.
     */
    private boolean rotated;
    /**
     * The current drawing mode; it starts equal to rotated and is switched by sizeChanged.
     */
    private boolean drawRotated;
    /**
     * paint copies the offscreen image only while this is true, then clears it.
     */
    boolean dirty;

    static String platformName;
    // device key codes of the soft and extra keys, mapped to the game's own codes in translateKey
    static int keySoftLeft;
    static int keySoftRight;
    static int keyClear;
    static int keyEnter;

    static boolean fullScreenEnabled;
    private Graphics offscreenGraphics;
    private Image offscreen;
    private GameEngine game;
    static boolean pointerSupported;
    private Sparkles touchInput = new Sparkles();

    protected GameCanvas(GameEngine game) {
        this.game = game;
        setFullScreenMode(true);
        int w = getWidth();
        int h = getHeight();
        // Example: a 240x400 touch screen has 400 > 240 * 7 / 5 = 336, so it gets rotated to a
        // logical 400x240.
        if ((pointerSupported = hasPointerEvents()) && h > w * 7 / 5) {
            rotated = true;
            logicalWidth = h;
            logicalHeight = w;
        } else {
            rotated = false;
            logicalWidth = w;
            logicalHeight = h;
        }
        // All drawing uses logical coordinates; paint rotates the copy when needed.
        offscreen = Image.createImage(logicalWidth, logicalHeight);
        drawRotated = rotated;
        SoftKeyScreen.updateScreenSize(logicalWidth, logicalHeight);
        offscreenGraphics = offscreen.getGraphics();
    }

    protected final Graphics getOffscreen() {
        return offscreenGraphics;
    }

    public final void paint(Graphics g) {
        // Until the game runs, the splash is drawn at the real canvas size.
        if(!game.running) {
            int w = getWidth();
            int h = getHeight();
            game.paintSplash(g, w, h);
        } else if (dirty) {
            dirty = false;
            if (drawRotated)
                g.drawRegion(offscreen, 0, 0, logicalWidth, logicalHeight, Sprite.TRANS_ROT90, 0, 0, Graphics.LEFT | Graphics.TOP);
            else
                g.drawImage(offscreen, 0, 0, Graphics.LEFT | Graphics.TOP);
        }

        // Drawn on every paint, over either the game image or the splash.
        Sparkles.draw(g);
        TextLog.paintLog(g);
    }


    protected final void keyPressed(int keyCode) {
        game.handleKey(translateKey(keyCode, this));
    }


    private void handlePointer(byte event, int x, int y) {
        // Events 20, 22 and 21 come from press, drag and release; a release spawns no sparkle.
        if(event != 21) {
            Sparkles.spawn(x, y);
        }

        // When rotated, screen (x, y) maps to logical (y, logicalHeight - x); with logicalHeight
        // 240, (10, 50) becomes (50, 230).
        game.postEvent(event, drawRotated ? y : x, drawRotated ? logicalHeight - x : y);
    }

    protected final void pointerDragged(int x, int y) {
        handlePointer((byte) 22, x, y);
    }

    protected final void pointerPressed(int x, int y) {
        handlePointer((byte) 20, x, y);
    }

    protected final void pointerReleased(int x, int y) {
        handlePointer((byte) 21, x, y);
    }

    protected final void sizeChanged(int nw, int nh) {
        // Ignored until the game is running.
        if (game == null || !game.running) return;

        // A new size equal to the logical size needs no rotation, while the swapped size needs it.
        if (rotated) {
            if (logicalHeight == nh && logicalWidth == nw) {
                drawRotated = false;
            } else if (logicalHeight == nw && logicalWidth == nh && drawRotated != rotated) {
                drawRotated = true;
            }
        } else {
            if (logicalHeight == nw && logicalWidth == nh) {
                drawRotated = true;
            } else if (logicalHeight == nh && logicalWidth == nw && drawRotated != rotated) {
                drawRotated = false;
            }
        }
    }

    private static int translateKey(int keyCode, Canvas self) {
        if (keyCode == keySoftLeft) return -21;
        if (keyCode == keySoftRight) return -22;
        if(keyCode == keyClear) return -20;
        if(keyCode == keyEnter) return -19;

        // Codes above 30 are passed through unchanged.
        if(keyCode > 30) return keyCode;

        int k;
        try {
            k = self.getGameAction(keyCode);

            // getGameAction returns 0 for keys with no game action; these keys, and those that
            // make it throw, both map to -154.
            if(k == 0) return -110 - 44;
        } catch(Exception e) {
            return -110 - 44;
        }
        // Game actions come back negated, so Canvas.UP (1) becomes -1 and stays apart from the
        // positive codes passed through above.
        k = -k;

        return k;
    }
}
