/*
 * Checks that a TlvSet written to a ByteBuffer reads back with every value equal, that a frame
 * sent by one NetworkClient under the XTEA cipher is read by another NetworkClient into the same
 * packet chain, and that Md5Hasher matches known digests.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The packet format and the session cipher: what the client writes reads back the same.
 */
public class WireTest {

    /**
     * The second putInt on tag 3 takes the place of the first, which is why assertSample expects 7
     * entries and 99 rather than 8 entries.
     */
    static TlvSet sample() {
        TlvSet set = new TlvSet(250);
        set.putByte(1, -7);
        set.putShort(2, -300);
        set.putInt(3, 0x12345678);
        set.putLong(4, -5000000000L);
        set.putString(5, "Cờ Tướng");
        set.putTagged(6, "ascii");
        set.insertEntry(new ConstantEntry(7, new byte[] {1, 2, 3}));
        set.putInt(3, 99);
        return set;
    }

    static void assertSample(TlvSet set) {
        assertEquals(250, set.tag);
        assertEquals(7, set.size());
        // Byte and short entries read back through getInt with their sign, so -7 and -300 survive.
        assertEquals(-7, set.getInt(1));
        assertEquals(-300, set.getInt(2));
        assertEquals(99, set.getInt(3));
        assertEquals(-5000000000L, set.getLong(4));
        assertEquals("Cờ Tướng", set.getText(5));
        assertEquals("ascii", set.getString(6));
        assertArrayEquals(new byte[] {1, 2, 3}, set.getBytes(7));
    }

    @Test
    public void everyValueTypeSurvivesWriteAndRead() {
        ByteBuffer out = new ByteBuffer(8);
        sample().writeTo(out);
        out.flip();
        ByteBuffer in = new ByteBuffer(out.toArray());
        // The set's tag is read first as a short, then readFrom reads its entries; the zero
        // remaining at the end shows nothing extra was written.
        TlvSet read = new TlvSet(in.readShort());
        read.readFrom(in);
        assertSample(read);
        assertEquals(0, in.remaining());
    }

    @Test
    public void encryptedFrameReadsBackThroughTheFraming() throws Exception {
        byte[] key = "0123456789abcdef".getBytes();
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        NetworkClient sender = new NetworkClient("test");
        sender.attach(null, null, wire);
        // The cipher is static and shared, so it is set back to null after the receiver has run.
        NetworkClient.setCipher(new XteaCipher(key));
        // The queued packet goes out in the same frame as the sample, so the receiver must post a
        // chain with tag 6 first and the sample next.
        sender.enqueue(new TlvSet(6));
        sender.sendPacket(sample(), false);
        byte[] frame = wire.toByteArray();
        // Byte 4 must be 1 and everything after it a whole number of 8-byte blocks, XTEA's block
        // size.
        assertEquals(1, frame[4]);
        assertEquals(0, (frame.length - 5) % 8);

        NetworkClient receiver = new NetworkClient("test");
        receiver.attach(null, new ByteArrayInputStream(frame), null);
        // run() is called on this thread, so the frame is read and posted before the queue is
        // polled through reflection.
        receiver.run();
        NetworkClient.setCipher(null);
        Field field = GameEngine.class.getDeclaredField("commandQueue");
        field.setAccessible(true);
        ErrorInfo posted = (ErrorInfo) ((ObjectQueue) field.get(null)).poll();
        assertEquals(6, posted.source.tag);
        assertSample(posted.source.next);
        assertNull(posted.source.next.next);
    }

    @Test
    public void md5GivesTheKnownDigest() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Hasher.md5Hex("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Hasher.md5Hex(""));
    }
}
