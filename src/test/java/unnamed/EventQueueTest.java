/*
 * Posts key and touch events straight to GameEngine's instance and reads its private queue by
 * reflection to check what survives. A release drops the drags queued before it, and when the
 * queue is full its oldest entry is dropped unless that entry is a press.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules of GameEngine's queue of keys and touches (20 press, 21 release, 22 drag), with no
 * game running to take them.
 */
public class EventQueueTest {

    /**
     * Joins the kind byte of each queued entry, separated by spaces, for comparison as one string.
     */
    private static String kinds(ObjectQueue queue) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < queue.size(); i++)
            text.append(((ErrorInfo) queue.get(i)).kind).append(' ');
        return text.toString().trim();
    }

    @Test
    public void aReleaseDropsTheDragsAndAFullQueueDropsItsOldestUnlessItIsAPress() throws Exception {
        GameEngine engine = GameEngine.gameEngineImpl;
        ObjectQueue queue = (ObjectQueue) Emulator.field(engine, "eventQueue");
        // A press followed by four drags leaves only "20 22"; the release then replaces that drag,
        // leaving "20 21".
        int[] kinds = {20, 22, 22, 22, 22};
        for (int i = 0; i < kinds.length; i++)
            engine.postEvent((byte) kinds[i], 1, 2);
        assertEquals("20 22", kinds(queue));
        engine.postEvent((byte) 21, 1, 2);
        assertEquals("20 21", kinds(queue));
        queue.clear();
        // Here the first drag is not preceded by a press; after the release only "10 21" remain.
        kinds = new int[] {22, 10, 22, 22, 22, 21};
        for (int i = 0; i < kinds.length; i++)
            engine.postEvent((byte) kinds[i], 1, 2);
        assertEquals("10 21", kinds(queue));
    }
}
