/*
 * Runs the game's frame loop on its own thread: start creates the canvas and the thread, and run
 * sets platform key codes, calls init, then each frame waits while paused, handles at most one
 * queued UI event and one queued packet set or message, paints the screen stack and sleeps toward
 * a 50 ms frame. Keys and UI events enter through handleKey and postEvent into a queue guarded by
 * stateLock, while postPackets, postMessage and postError fill two queues guarded by the instance
 * lock. Screens sit on a stack whose index 0 is the root; packets are offered from the top screen
 * down and then to onUnhandled, and dispatchEvent offers events the same way before handleEvent.
 * Subclasses supply init, paint, the handlers and onStop.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import midlet.GameMidlet;

public abstract class GameEngine implements Runnable {
	/**
	 * Gets markCommandTaken before each packet set is dispatched and disconnect once the idle
	 * deadline passes; setScreen also hands it to SoftKeyScreen.
	 */
	protected NetworkClient screen;
	public static final GameEngine gameEngineImpl = GameMidlet.getGameEngineImpl();
	private static Object pauseLock = new Object();
	/**
	 * Guards eventQueue for enqueue and takeUiEvent; the command and message queues use the
	 * instance lock instead.
	 */
	private static Object stateLock = new Object();
	private boolean paused = false;
	/**
	 * Set only after init returns and cleared by handleThrowable and destroy; it decides whether a
	 * failure calls onStop or shows an alert.
	 */
	boolean running;
	/**
	 * Keeps both the frame loop and the restart loop in run going; destroy clears it so both end
	 * after the current frame.
	 */
	private boolean looping = false;
	private GameCanvas gameCanvas;
	/**
	 * Index 0 holds the root screen and the last element is the top screen, which gets UI events
	 * and paints last.
	 */
	private ObjectList screenStack = new ObjectList(3);
	private MIDlet midlet;
	private static final ObjectQueue eventQueue = new ObjectQueue(4);
	private static final ObjectQueue commandQueue = new ObjectQueue(10);
	private static final ObjectQueue messageQueue = new ObjectQueue(3);
	private static long lastFrameTime = System.currentTimeMillis();
	/**
	 * Zero means no deadline is armed.
	 */
	private static long idleDeadline;
	private static long idleTimeout = 20000L;
	/**
	 * Set by pushScreen and popScreen and cleared by the next frame that takes the non-busy
	 * repaint path in run.
	 */
	private boolean needsRepaint;

	public static long getLastFrameTime() {
		return lastFrameTime;
	}

	public static void setIdleTimeout(long millis) {
		idleTimeout = millis;
	}

	public static void resetIdleDeadline() {
		idleDeadline = 0L;
	}

	/**
	 * An already armed deadline is kept. With the default timeout, a frame at 1000 ms arms it at
	 * 21000 ms. resetIdleDeadline or start disarms it.
	 */
	public static void armIdleDeadline() {
		if (idleDeadline == 0L)
			idleDeadline = lastFrameTime + idleTimeout;
	}

	public void setScreen(NetworkClient screen) {
		this.screen = screen;
		SoftKeyScreen.setNavigator(screen);
	}

	protected GameEngine() {}

	public final void setDisplayable(Displayable displayable) {
		Display.getDisplay(midlet).setCurrent(displayable);
	}

	public abstract void init();

	public abstract void paint(Graphics graphics);

	/**
	 * Each screen's onItemCommand is tried from the top down to the root; the first true ends the
	 * search, otherwise handleEvent's answer is returned. A null event counts as handled.
	 */
	public final boolean dispatchEvent(TlvSet event) {
		if (event != null) {
			for (int i = screenStack.getSize(); --i >= 0;) {
				if (((SoftKeyScreen) screenStack.get(i)).onItemCommand(event))
					return true;
			}

			return handleEvent(event);
		}
		return true;
	}

	public abstract boolean handleEvent(TlvSet event);

	public abstract void onUnhandled(TlvSet event);

	public abstract void onError(byte kind, String message, Throwable cause);

	public abstract void onStop();

	/**
	 * Polled under stateLock because enqueue rotates and clears the same queue; null means no UI
	 * event this frame.
	 */
	private static ErrorInfo takeUiEvent() {
		synchronized (stateLock) {
			return (ErrorInfo) eventQueue.poll();
		}
	}

	/**
	 * Packets are always drained before messages and errors. This shares the instance lock with the
	 * post methods.
	 */
	private synchronized ErrorInfo takeCommand() {
		return commandQueue.isEmpty() ? (ErrorInfo) messageQueue.poll() : (ErrorInfo) commandQueue.poll();
	}

	public final void run() {
		TextLog.reset();
		PlatformDetector detector = new PlatformDetector(this.gameCanvas);
		// When the detector found no name, platformId indexes this table, so it has to lie in 0 to
		// 10.
		if (detector.platformName == null)
			detector.platformName = new String[]{"NA", "motorola", "nokia", "sonyericsson", "siemens", "samsung", "lg", "intent", "sun", "qmobile", "tcl"}[detector.platformId];
		GameCanvas.platformName = detector.platformName;
		GameCanvas.fullScreenEnabled = detector.hasNumericKeys();
		GameCanvas.keySoftLeft = detector.findLeftSoftKey();
		GameCanvas.keySoftRight = detector.findRightSoftKey();
		// Platform id 10 gets -8 for clear and -41 for enter; any other platform gets 8 for clear
		// only when it has numeric keys, and 10 for enter.
		GameCanvas.keyClear = detector.hasNumericKeys() && detector.platformId != 10 ? 8 : -8;
		GameCanvas.keyEnter = detector.platformId == 10 ? -41 : 10;

		VietTextField.rightKeyDeletes = !GameCanvas.fullScreenEnabled && !GameCanvas.pointerSupported;

		// A Throwable escaping init or a frame ends the inner loop; while looping is still set,
		// init runs again.
		do {
			try {
				init();
				TextLog.reset();
				// running is set only after init returns, so a Throwable from init itself takes
				// handleThrowable's alert branch.
				looping = true;
				running = true;

				while (looping) {
					try {
						waitWhilePaused();
						lastFrameTime = System.currentTimeMillis();

						ErrorInfo uiEvent;
						// Only the top screen sees the UI event; unlike dispatchEvent nothing
						// falls through to lower screens.
						if ((uiEvent = takeUiEvent()) != null) {
							SoftKeyScreen current = getCurrentScreen();

							if (uiEvent.code == 10) {
								current.onKey(uiEvent.param1);
							} else {
								current.handleEvent(uiEvent.kind, uiEvent.param1, uiEvent.param2);
							}
						}

						ErrorInfo command;
						// An item with code 15 goes to onError; any other is treated as a packet
						// set whose source chain is offered to the screens.
						if ((command = takeCommand()) != null) {
							if (command.code == 15) {
								onError(command.kind, command.text, command.cause);
							} else {
								screen.markCommandTaken();

								TlvSet source = command.source;
								int index = screenStack.getSize();
								// The source goes to the first screen, from the top, whose handlePacket
								// accepts it. index ends below zero when none does.
								while (--index >= 0 && !((SoftKeyScreen) screenStack.get(index)).handlePacket(source)) {}

								if (index < 0) {
									onUnhandled(source);
								}

								// every chained set is offered to the screens the same way
								for (TlvSet next = source.next; next != null; next = next.next) {
									int nextIndex = screenStack.getSize();
									while (--nextIndex >= 0 && !((SoftKeyScreen) screenStack.get(nextIndex)).handlePacket(next)) {}

									if (nextIndex < 0) {
										onUnhandled(next);
									}
								}
							}
						} else if (idleDeadline != 0L && lastFrameTime > idleDeadline) {
							screen.disconnect((byte) -4, "Không còn kết nối tới server. vui lòng đăng nhập lại...");
						}
						// With only the root on the stack no lower layer is drawn, and only
						// top.paint and paintContent run below.
						Graphics graphics = this.gameCanvas.getOffscreen();
						SoftKeyScreen top = (SoftKeyScreen) this.screenStack.last();
						SoftKeyScreen root = (SoftKeyScreen) this.screenStack.get(0);
						paintLayers: {
							if (top != root) {
								// While the root is busy, each layer below the top that is not a
								// PanelScreen repaints its background every frame, and paint
								// follows when the top dims what is below.
								if (root.isBusy()) {
									int count = screenStack.getSize() - 1;
									for (int i = 0; i < count; i++) {
										SoftKeyScreen layer;
										if (!((layer = (SoftKeyScreen) screenStack.get(i)) instanceof PanelScreen)) {
											layer.paintBackground(graphics);
										}
									}
									if (top.dimsBelow) {
										paint(graphics);
									}
								} else if (needsRepaint) {
									needsRepaint = false;
									int index = screenStack.getSize();
									SoftKeyScreen layer;

									// skip panel screens from the top down
									do {
										if (--index < 0) {
											break paintLayers;
										}
									} while ((layer = (SoftKeyScreen) screenStack.get(index)) instanceof PanelScreen);

									// An opaque layer skips repainting the layers beneath it.
									if (!layer.opaque) {
										for (int i = 0; i < index; i++) {
											((SoftKeyScreen) screenStack.get(i)).paintBackground(graphics);
										}

										// When the top is the first non-panel layer, paint runs
										// after the lower backgrounds and the top's own background
										// is not drawn; an opaque top gets neither.
										if (layer == top) {
											paint(graphics);
											break paintLayers;
										}
									}
									if (layer != top) {
										layer.paintBackground(graphics);
										paint(graphics);
									}
								}
							}
						}
						top.paint(graphics);
						paintContent(graphics);
						GameCanvas canvas;
						canvas = this.gameCanvas;
						// serviceRepaints makes the canvas show this frame before the loop sleeps.
						canvas.dirty = true;
						canvas.repaint();
						canvas.serviceRepaints();
						try {
							// A frame that began at 1000 ms and reaches here at 1030 ms sleeps 20
							// ms; one that ran past 50 ms still sleeps 2 ms.
							long delay = 50L + lastFrameTime - System.currentTimeMillis();
							Thread.sleep(delay > 0L ? delay : 2L);
						} catch (InterruptedException ignored) {
						}
					} catch (Exception e) {
						// The Exception becomes an error item of kind 5 that a later frame hands
						// to onError, and the loop goes on.
						postError((byte) 5, "error at core process...", e);
					}
				}
			} catch (OutOfMemoryError e) {
				handleThrowable(e);
			} catch (Throwable e) {
				handleThrowable(e);
			}
		} while (looping);
	}

	/**
	 * With running set it calls onStop and clears running, so a second failure before init
	 * finishes shows an alert; that branch keeps the alert up for 5 s before run retries init.
	 */
	private void handleThrowable(Throwable e) {
		e.printStackTrace();
		e.getMessage();
		TextLog.reset();
		if (running) {
			onStop();
			running = false;
		} else {
			Alert alert = new Alert(e.getMessage(), e.getMessage() + ":>>" + e.toString(), null, AlertType.CONFIRMATION);
			Display.getDisplay(this.midlet).setCurrent(alert);
			Utils.sleep(5000L);
		}
	}

	final void handleKey(int param1) {
		// The key is always queued for the screens first. -6 and -1 scroll the log only while it
		// is enabled, 42 toggles it, and 49 to 52 change its colour or clear it.
		enqueue(new ErrorInfo((byte) 10, param1));
		switch (param1) {
			case -6:
				if (TextLog.enabled) {
					TextLog.scrollDown();
					return;
				}
				break;
			case -1:
				if (TextLog.enabled) {
					TextLog.scrollUp();
				}
				break;
			case 42:
				TextLog.enabled = !TextLog.enabled;
				return;
			case 49:
				TextLog.setWhite();
				return;
			case 50:
				TextLog.setBlack();
				return;
			case 51:
				TextLog.setBlue();
				return;
			case 52:
				TextLog.clearLog();
		}

	}

	/**
	 * Goes through the same queue trimming as key events.
	 */
	final void postEvent(byte kind, int param1, int param2) {
		enqueue(new ErrorInfo(kind, param1, param2));
	}

	/**
	 * A kind 21 event first removes every queued kind 22 event, keeping the rest in order by
	 * polling and re-adding each. Any other kind, with 4 or more queued, drops the oldest; if that
	 * was kind 20 it stays and all else is dropped, so 20, 22, 22, 22 plus a new 22 leaves 20, 22.
	 */
	private static void enqueue(ErrorInfo event) {
		synchronized (stateLock) {
			int size = eventQueue.size();

			if (event.kind == 21) {
				while (--size >= 0) {
					ErrorInfo queued;
					if ((queued = (ErrorInfo) eventQueue.poll()).kind != 22) {
						eventQueue.add(queued);
					}
				}
			} else {
				ErrorInfo queued;
				if (size >= 4 && (queued = (ErrorInfo) eventQueue.poll()).kind == 20) {
					eventQueue.clear();
					eventQueue.add(queued);
				}
			}

			eventQueue.add(event);
		}
	}

	/**
	 * These post methods share the instance lock with takeCommand, so posting and taking never
	 * interleave on the two queues.
	 */
	public final synchronized void postPackets(TlvSet packets) {
		commandQueue.add(new ErrorInfo(packets));
	}

	public final synchronized void postMessage(byte kind, String message) {
		messageQueue.add(new ErrorInfo(kind, message));
	}

	/**
	 * Errors share messageQueue with messages, so both wait behind any queued packet sets.
	 */
	public final synchronized void postError(byte kind, String message, Throwable cause) {
		messageQueue.add(new ErrorInfo(kind, message, cause));
	}

	/**
	 * Blocks on pauseLock until start notifies it or the thread is interrupted. paused is checked
	 * again under the lock, so a start in between is not missed, and not rechecked afterwards.
	 */
	public final void waitWhilePaused() {
		if (paused) {
			synchronized (pauseLock) {
				try {
					if (paused) pauseLock.wait();
				} catch (InterruptedException ignored) {}
			}

			return;
		}
	}

	/**
	 * Every call disarms the idle deadline. A paused engine is resumed; otherwise, when not
	 * running, the canvas is created and shown and the loop thread started.
	 */
	public final void start(MIDlet midlet) {
		idleDeadline = 0L;
		if (paused) {
			paused = false;
			synchronized (pauseLock) {
				pauseLock.notifyAll();
			}
		} else if (!running) {
			this.midlet = midlet;
			this.gameCanvas = new GameCanvas(this);
			Display.getDisplay(midlet).setCurrent(this.gameCanvas);
			(new Thread(this)).start();
		}
	}

	/**
	 * The loop blocks at its next waitWhilePaused until start resumes it.
	 */
	public final void pause() {
		paused = true;
		midlet.notifyPaused();
	}

	/**
	 * onStop is called here directly, and clearing looping ends run after its current frame.
	 */
	public final void destroy() {
		looping = false;
		onStop();
		running = false;
		midlet.notifyDestroyed();
	}

	protected abstract void paintSplash(Graphics graphics, int width, int height);

	public final void showFullScreen() {
		if (Display.getDisplay(this.midlet).getCurrent() != this.gameCanvas) {
			this.gameCanvas.setFullScreenMode(true);
			Display.getDisplay(this.midlet).setCurrent(this.gameCanvas);
		}
	}

	public static String getPlatformName() {
		return GameCanvas.platformName;
	}

	public static boolean isPointerSupported() {
		return GameCanvas.pointerSupported;
	}

	public static boolean isFullScreenEnabled() {
		return GameCanvas.fullScreenEnabled;
	}

	/**
	 * Null is ignored. Every screen above the root gets onDetach and is removed, then the root gets
	 * onDetach. newScreen takes index 0 and gets onAttach.
	 */
	public final void replaceScreen(SoftKeyScreen newScreen) {
		if (newScreen != null) {
			int index = this.screenStack.getSize();

			while (--index > 0) {
				((SoftKeyScreen) this.screenStack.get(index)).onDetach();
				this.screenStack.removeAt(index);
			}

			SoftKeyScreen root = (SoftKeyScreen) this.screenStack.get(0);
			if (root != null) {
				root.onDetach();
			}

			this.screenStack.setOnlyElement(newScreen, 0);
			newScreen.onAttach();
		}
	}

	protected void paintContent(Graphics graphics) {
	}

	public final SoftKeyScreen getCurrentScreen() {
		return (SoftKeyScreen) this.screenStack.last();
	}

	/**
	 * Only LoadingPopup layers above the root are removed, and unlike clearTransient they get no
	 * onDetach.
	 */
	public final void clearOverlays() {
		int index = this.screenStack.getSize();

		while (--index > 0) {
			if (this.screenStack.get(index) instanceof LoadingPopup) {
				this.screenStack.removeAt(index);
			}
		}

	}

	/**
	 * Panel screens above the root get onDetach before removal.
	 */
	public final void clearTransient() {
		for (int index = this.screenStack.getSize(); --index > 0; ) {
			SoftKeyScreen layer;
			if ((layer = (SoftKeyScreen) this.screenStack.get(index)) instanceof PanelScreen) {
				layer.onDetach();
				this.screenStack.removeAt(index);
			}
		}

	}

	/**
	 * Loading popups are removed first; the previous top gets no callback, only the new screen's
	 * onAttach.
	 */
	public final void pushScreen(SoftKeyScreen newScreen) {
		if (newScreen != null) {
			this.clearOverlays();
			this.needsRepaint = true;
			this.screenStack.add(newScreen);
			newScreen.onAttach();
		}
	}

	/**
	 * The root and screens not on the stack are ignored. When the removed screen was on top, the
	 * newly exposed top gets onResume.
	 */
	public final void popScreen(SoftKeyScreen oldScreen) {
		int index = this.screenStack.indexOf(oldScreen);
		if (index > 0) {
			this.needsRepaint = true;
			oldScreen.onDetach();
			this.screenStack.removeAt(index);
			// A size equal to the old index means the removed screen was on top: with 3 screens,
			// popping index 2 leaves size 2, so the new top is resumed.
			if (this.screenStack.getSize() == index) {
				this.getCurrentScreen().onResume();
			}

		}
	}

	public final void openUrl(String url) throws ConnectionNotFoundException {
		this.midlet.platformRequest(url);
	}

	public final void callPhone(String number) throws ConnectionNotFoundException {
		this.midlet.platformRequest("tel:" + number);
	}

	public final String getAppProperty(String key) {
		return midlet.getAppProperty(key);
	}

	public final SoftKeyScreen getRootScreen() {
		return (SoftKeyScreen) screenStack.get(0);
	}
}
