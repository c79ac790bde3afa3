package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;

/** 
 * A set of random utility methods.
 */
public abstract class Utils {
    
    /** 
     * Returns the smallest power of two (at least 2) that is not less than the given number
     * @param number The given number
     * @return the smallest power of two (at least 2) that is not less than the given number
     */
    public static int nextPowerOfTwo(int number) {
        // Doubles before the first test, so the result is never below 2, even for 0 or negative
        // input; e.g. 5 gives 8 and 8 gives 8.
        int powerOfTwo = 1;
        do {
            powerOfTwo <<= 1;
        } while (number > powerOfTwo);
        return powerOfTwo;
    }
    
    /** 
     * Closes the given stream, printing any IOException that may occur.
     */
    public static void closeStream(InputStream stream) {
        // A null stream is a no-op, so this can be called from finally blocks even when opening
        // failed.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /** 
     * Closes the given Connection, printing any IOException that may occur.
     */
    public static void closeConnection(Connection connection) {
        // A null connection is a no-op.
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Fills the whole buffer; throws EOFException if the stream ends first.
     * @throws IOException EOFException
     */
    public static void readFully(byte[] buffer, InputStream inputStream) throws IOException {
        int length = buffer.length;
        int n = 0;
        do {
            // A read may return fewer bytes than asked, so reading repeats until the buffer is
            // full. An empty buffer still makes one zero-length read.
            if ((n += inputStream.read(buffer, n, length - n)) < 0) {
                throw new EOFException("inputstream reach EOF: inputstream not contain enough " + length + " bytes");
            }
        } while (n < length);
    }
    
    /**
     * Sleeps for five seconds, printing any InterruptedException
     */
    public static void sleep(long l) {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
