package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

// Star-burst sparkle effect. Sparks are stored as (x, y) pairs in an
// IntStack of 50 ints, so at most 25 sparks exist at once; the oldest
// pair is dropped when it is full.
public final class Sparkles {
	private static final IntStack sparks = new IntStack(50);
	private static int sparkTimer = 0; // countdown for the last spark (15 → 0)

	private static boolean enabled; // keep adding random sparks in draw()
	private static long nextSpawn = GameEngine.getLastFrameTime(); // time of the next random spark
	private static final Random random = new Random(GameEngine.getLastFrameTime());

	// Adds a spark at (x, y) and restarts the animation timer.
	static synchronized void spawn(int x, int y) {
		if (sparks.getSize() >= 50)
			sparks.discardFirst(2);
		sparks.push(x);
		sparks.push(y);
		sparkTimer = 15;
	}

	// Animate + render, all in yellow.
	//
	// With more than one spark, each is drawn as a cross whose size
	// depends on its position: the newest fifth as a single pixel, older
	// ones as growing crosses, the oldest as 9-pixel crosses. While
	// enabled a random spark is added every 80 ms; otherwise the oldest
	// sparks are dropped each frame.
	//
	// A single spark grows as sparkTimer counts down (3, 5, then 9
	// pixels); once the timer has run out the stack is cleared.
	static synchronized void draw(Graphics graphics) {
		graphics.setColor(16776960); // yellow
		int size = sparks.getSize(); // number of ints
		int[] srcEntries = sparks.getElements();

		int entries = size;
		if (size > 2) {
			// ── burst mode ──
			int quarter = size / 5;
			int threeQuarter = quarter << 1;
			int oneHalf = quarter + threeQuarter;
			int full = quarter << 2;
			if (quarter > 4)
				quarter = 4;

			// Draw each spark, newest first.
			while (--size >= 0) {
				int y = srcEntries[size]; // y-coord
				size--;

				int x = srcEntries[size]; // x-coord
				if (size >= full) // single pixel
					graphics.fillRect(x, y, 1, 1);
				else if (size >= oneHalf) { // small corner
					graphics.fillRect(x, y, 2, 1);
					graphics.fillRect(x, y, 1, 2);
				} else if (size >= threeQuarter) { // 3-pixel cross
					graphics.fillRect(x - 1, y, 3, 1);
					graphics.fillRect(x, y - 1, 1, 3);
				} else if (size >= quarter) { // 5-pixel cross
					graphics.fillRect(x - 2, y, 5, 1);
					graphics.fillRect(x, y - 2, 1, 5);
				} else { // 9-pixel cross
					graphics.fillRect(x - 4, y, 9, 1);
					graphics.fillRect(x, y - 4, 1, 9);
				}
			}

			// Randomly spawn new sparkles.
			if (enabled) {
				if (GameEngine.getLastFrameTime() >= nextSpawn) {
					nextSpawn = GameEngine.getLastFrameTime() + 80L;
					spawn(5 + random.nextInt(SoftKeyScreen.screenWidth - 10),
							5 + random.nextInt(SoftKeyScreen.screenHeight - 10));
				}
			} else {
				// Drop the oldest sparkles.
				entries = entries >> 3;
				sparks.discardFirst(entries > 0 ? entries << 1 : 2);
			}
		} else if (sparkTimer >= 0) {
			// single spark
			int y = srcEntries[1];
			int x = srcEntries[0];
			if (--sparkTimer >= 10)
				// 3-pixel cross
				{
				graphics.fillRect(x - 1, y, 3, 1);
				graphics.fillRect(x, y - 1, 1, 3);
			} else if (sparkTimer < 5)
				// 9-pixel cross
				{
				graphics.fillRect(x - 4, y, 9, 1);
				graphics.fillRect(x, y - 4, 1, 9);
			} else
				// 5-pixel cross
				{
				graphics.fillRect(x - 2, y, 5, 1);
				graphics.fillRect(x, y - 2, 1, 5);
			}
		} else {
			sparks.clear();
		}

	}

	// Fills the stack with random sparks at once, then turns on the
	// random spawning in draw().
	public static void start() {
		int count = 50;
		while (--count >= 0) {
			spawn(5 + random.nextInt(SoftKeyScreen.screenWidth - 10),
					5 + random.nextInt(SoftKeyScreen.screenHeight - 10));
		}

		enabled = true; // arm the per-frame spawn in draw()
	}

	// Stops new spawns; draw() then drops the existing sparks.
	public static void stop() {
		enabled = false;
	}
}
