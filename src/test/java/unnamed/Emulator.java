/*
 * Starts the game's MIDlet inside MicroEmulator with no window and drives it as a user would. Key
 * presses, taps and typed text go through the display access of the current MIDlet, and each is
 * followed by a flush that waits on the display thread. The static helpers poll the game's screen
 * stack through GameEngine's instance until a condition holds, failing after 20 seconds, and read
 * private fields by reflection. boot must run before anything else, and shutdown tears the
 * emulator down.
 */
package unnamed;

import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the real program, GameMidlet, in MicroEmulator without a window: a 240x320 touch screen,
 * memory RMS, the JAD properties of game.jad and the SMS stand-in. One per JVM.
 */
final class Emulator {
    /** Device key codes of this device. */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    /**
     * Every URL the game hands to platformRequest is kept here in order, so a test can check a
     * request without it leaving the machine.
     */
    final Vector platformRequests = new Vector();
    private final NoUiDisplayComponent display = new NoUiDisplayComponent();
    /**
     * Held in a field so that shutdown can reach the timer inside it.
     */
    private final J2SEInputMethod input = new J2SEInputMethod();

    /**
     * Supplies MicroEmulator with the windowless display, this input method, J2SE fonts and
     * resource loading from the test classpath.
     */
    private final EmulatorContext context = new EmulatorContext() {
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fonts = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return display;
        }

        public InputMethod getDeviceInputMethod() {
            return input;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fonts;
        }

        // Resolved through Class.getResourceAsStream, so a name starting with a slash is looked up
        // from the classpath root.
        public InputStream getResourceAsStream(String name) {
            return Emulator.class.getResourceAsStream(name);
        }

        // The request is only recorded; nothing is opened.
        public boolean platformRequest(String url) {
            platformRequests.addElement(url);
            return false;
        }
    };

    /**
     * The order matters: the context must exist before Common is built from it, and the parameters
     * must be set before initMIDlet starts the MIDlet.
     */
    static Emulator boot() throws Exception {
        Emulator emulator = new Emulator();
        Common common = new Common(emulator.context);
        // Selects in-memory record stores, a resizable 240x320 device, unnamed.SmsStandIn as an
        // --impl class, midlet.GameMidlet as the MIDlet and game.jad as the JAD properties.
        common.initParams(new Vector(Arrays.asList("--logCallLocation", "false", "--rms", "memory", "--usesystemclassloader",
                "--resizableDevice", "240", "320", "--impl", "unnamed.SmsStandIn", "midlet.GameMidlet",
                "--propertiesjad", new File("game.jad").getAbsolutePath())),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        common.initMIDlet(true);
        return emulator;
    }

    /**
     * Meaningful only once the MIDlet has created the engine; the cast assumes the engine is a
     * GameClient.
     */
    static GameClient game() {
        return (GameClient) GameEngine.gameEngineImpl;
    }

    /**
     * Polls every 20 ms; fail throws an AssertionError that ends the loop after 20 seconds, and an
     * exception from the condition ends it at once.
     */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Waits until the top of the game's stack is a screen of the given class, and returns it. */
    static SoftKeyScreen awaitScreen(final Class type) throws Exception {
        await(type.getName(), new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(game().getCurrentScreen());
            }
        });
        return game().getCurrentScreen();
    }

    /**
     * Looked up on each call, so input always goes to whichever MIDlet is current.
     */
    private DisplayAccess access() {
        return MIDletBridge.getMIDletContext(MIDletBridge.getCurrentMIDlet()).getMIDletAccess().getDisplayAccess();
    }

    /**
     * callSerially runs the runnable after the events already queued on the display thread, so the
     * latch opens once they are handled. A five-second timeout is not treated as an error, and the
     * extra 150 ms gives the game a frame to take the event.
     */
    private void flush() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        access().getDisplay().callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        done.await(5, TimeUnit.SECONDS);
        Thread.sleep(150);
    }

    /** A device key press; the game sees it on its next frame. */
    void press(int keyCode) throws InterruptedException {
        // Press and release go in back to back, followed by a single flush.
        access().keyPressed(keyCode);
        access().keyReleased(keyCode);
        flush();
    }

    /**
     * Each character is sent as a key code equal to its char value.
     */
    void type(String text) throws InterruptedException {
        for (int i = 0; i < text.length(); i++)
            press(text.charAt(i));
    }

    void tap(int x, int y) throws InterruptedException {
        access().pointerPressed(x, y);
        access().pointerReleased(x, y);
        flush();
    }

    /** Logs in from the login screen with the given name and password. */
    void logIn(String name, String password) throws Exception {
        // The name and password are set straight into the first two rows of the login form,
        // instead of being typed, before the left soft key submits them.
        LoginScreen login = (LoginScreen) awaitScreen(LoginScreen.class);
        ((VietTextField) ((TitledList) field(login, "form")).getItem(0)).setText(name);
        ((VietTextField) ((TitledList) field(login, "form")).getItem(1)).setText(password);
        press(LEFT_SOFT);
    }

    /** A private field of the program's object, to look at. */
    static Object field(Object owner, String name) throws Exception {
        // Walks up from the runtime class, so a field declared in a subclass hides one of the same
        // name further up.
        for (Class type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Waits until the root of the game's stack is a screen of the given class, and returns it. */
    static SoftKeyScreen awaitRoot(final Class type) throws Exception {
        await("root " + type.getName(), new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(game().getRootScreen());
            }
        });
        return game().getRootScreen();
    }

    /** The text of the message box on top, or null. */
    static String message() throws Exception {
        // Null unless the top screen is a PanelScreen whose content is a SpeechBubble.
        SoftKeyScreen top = game().getCurrentScreen();
        Object content = top instanceof PanelScreen ? field(top, "content") : null;
        return content instanceof SpeechBubble ? ((SpeechBubble) content).getText() : null;
    }

    /** Waits until a message box with the given text is on top. */
    static void awaitMessage(final String text) throws Exception {
        // While no message shows, message() returns null, text.equals(null) is false, and polling
        // goes on.
        await("message " + text, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return text.equals(message());
            }
        });
    }

    /** Saves what the screen shows to target/screens/name.png, to look at. */
    void screenshot(String name) throws Exception {
        // The repaint is flushed before the image is read, so the file holds the frame drawn after
        // it.
        access().repaint();
        flush();
        BufferedImage image = (BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage();
        new File("target/screens").mkdirs();
        ImageIO.write(image, "png", new File("target/screens/" + name + ".png"));
    }

    /**
     * Any failure to find or cancel the private timer is ignored, so shutdown still completes.
     */
    void shutdown() {
        Common.dispose();
        MIDletBridge.clear();
        try {
            java.lang.reflect.Field timer = J2SEInputMethod.class.getDeclaredField("keyReleasedDelayTimer");
            timer.setAccessible(true);
            ((java.util.Timer) timer.get(input)).cancel();
        } catch (Exception ignored) {
        }
    }
}
