/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex characters. md5Hex turns
 * the string into bytes and feeds them through update into a running context. It then pads and
 * appends the bit length on a second context built from that state, and reads the four state words
 * out as bytes. update keeps a partial block in the context buffer and hands each complete 64-byte
 * block to transform, which mixes it into the four state words. The order matters: all data goes
 * through update, then the padding, then the length.
 */
package unnamed;

public final class Md5Hasher {

	/**
	 * Padding for final block: 0x80, followed by zeros.
	 */
	private static final byte[] PADDING = { (byte) 0x80, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00
	};

	/**
	 * Indexed by nibble value, so the hex output is always lowercase.
	 */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Running digest state.
	 */
	private Md5Context state = new Md5Context();
	
	/**
	 * Holds the finalized context, or null until md5Hex finalizes. update resets it to null, so
	 * any new input forces finalization again.
	 */
	private Md5Context result = null;

	/**
	 * MD5 block transform routine
	 */
	private void transform(Md5Context ctx, byte[] data, int offset, int[] x) {
		// Mixing happens on local copies of the four state words, which are added back to the
		// state only at the end.
		int a, b, c, d;

		a = ctx.state[0];
		b = ctx.state[1];
		c = ctx.state[2];
		d = ctx.state[3];

		// Decodes 64 bytes from data at offset into 16 little-endian words, e.g. bytes 01 02 03 04
		// give 0x04030201. The top byte needs no mask because shifting by 24 drops its sign bits.
		// x is scratch space from the caller, so one array serves every block of an update call.
		for (int i = 0; i < 16; i++) {
			x[i] = (data[offset + i * 4] & 0xff) | (data[offset + i * 4 + 1] & 0xff) << 8 | (data[offset + i * 4 + 2] & 0xff) << 16 | (data[offset + i * 4 + 3]) << 24;
		}

		/* Round 1 */
		a = b + ((a + ((b & c | ~b & d) + x[0] - 680876936)) << 7 | (a + ((b & c | ~b & d) + x[0] - 680876936)) >>> 25); /* 1  */
		// Each step adds the round function of the other three words, one message word and a
		// constant to the target word. It then rotates left by the step's shift, written as << n |
		// >>> (32 - n), and adds the register that follows the target in a, b, c, d order. Targets
		// cycle a, d, c, b. Round 1 uses (b & c) | (~b & d), shifts 7, 12, 17, 22, and takes the
		// words in order.
		d = a + ((d + ((a & b | ~a & c) + x[1] - 389564586)) << 12 | (d + ((a & b | ~a & c) + x[1] - 389564586)) >>> 20); /* 2  */
		c = d + ((c + ((d & a | ~d & b) + x[2] + 606105819)) << 17 | (c + ((d & a | ~d & b) + x[2] + 606105819)) >>> 15); /* 3  */
		b = c + ((b + ((c & d | ~c & a) + x[3] - 1044525330)) << 22 | (b + ((c & d | ~c & a) + x[3] - 1044525330)) >>> 10); /* 4  */
		a = b + ((a + ((b & c | ~b & d) + x[4] - 176418897)) << 7 | (a + ((b & c | ~b & d) + x[4] - 176418897)) >>> 25); /* 5  */
		d = a + ((d + ((a & b | ~a & c) + x[5] + 1200080426)) << 12 | (d + ((a & b | ~a & c) + x[5] + 1200080426)) >>> 20); /* 6  */
		c = d + ((c + ((d & a | ~d & b) + x[6] - 1473231341)) << 17 | (c + ((d & a | ~d & b) + x[6] - 1473231341)) >>> 15); /* 7  */
		b = c + ((b + ((c & d | ~c & a) + x[7] - 45705983)) << 22 | (b + ((c & d | ~c & a) + x[7] - 45705983)) >>> 10); /* 8  */
		a = b + ((a + ((b & c | ~b & d) + x[8] + 1770035416)) << 7 | (a + ((b & c | ~b & d) + x[8] + 1770035416)) >>> 25); /* 9  */
		d = a + ((d + ((a & b | ~a & c) + x[9] - 1958414417)) << 12 | (d + ((a & b | ~a & c) + x[9] - 1958414417)) >>> 20); /* 10  */
		c = d + ((c + ((d & a | ~d & b) + x[10] - 42063)) << 17 | (c + ((d & a | ~d & b) + x[10] - 42063)) >>> 15); /* 11  */
		b = c + ((b + ((c & d | ~c & a) + x[11] - 1990404162)) << 22 | (b + ((c & d | ~c & a) + x[11] - 1990404162)) >>> 10); /* 12  */
		a = b + ((a + ((b & c | ~b & d) + x[12] + 1804603682)) << 7 | (a + ((b & c | ~b & d) + x[12] + 1804603682)) >>> 25); /* 13  */
		d = a + ((d + ((a & b | ~a & c) + x[13] - 40341101)) << 12 | (d + ((a & b | ~a & c) + x[13] - 40341101)) >>> 20); /* 14  */
		c = d + ((c + ((d & a | ~d & b) + x[14] - 1502002290)) << 17 | (c + ((d & a | ~d & b) + x[14] - 1502002290)) >>> 15); /* 15  */
		b = c + ((b + ((c & d | ~c & a) + x[15] + 1236535329)) << 22 | (b + ((c & d | ~c & a) + x[15] + 1236535329)) >>> 10); /* 16  */

		/* Round 2 */
		a = b + ((a + ((b & d | c & ~d) + x[1] - 165796510)) << 5 | (a + ((b & d | c & ~d) + x[1] - 165796510)) >>> 27); /* 17  */
		// Round 2 selects with (b & d) | (c & ~d), rotates by 5, 9, 14, 20, and visits words
		// stepping by 5 mod 16 from 1: 1, 6, 11, 0, 5, and so on.
		d = a + ((d + ((a & c | b & ~c) + x[6] - 1069501632)) << 9 | (d + ((a & c | b & ~c) + x[6] - 1069501632)) >>> 23); /* 18  */
		c = d + ((c + ((d & b | a & ~b) + x[11] + 643717713)) << 14 | (c + ((d & b | a & ~b) + x[11] + 643717713)) >>> 18); /* 19  */
		b = c + ((b + ((c & a | d & ~a) + x[0] - 373897302)) << 20 | (b + ((c & a | d & ~a) + x[0] - 373897302)) >>> 12); /* 20  */
		a = b + ((a + ((b & d | c & ~d) + x[5] - 701558691)) << 5 | (a + ((b & d | c & ~d) + x[5] - 701558691)) >>> 27); /* 21  */
		d = a + ((d + ((a & c | b & ~c) + x[10] + 38016083)) << 9 | (d + ((a & c | b & ~c) + x[10] + 38016083)) >>> 23); /* 22  */
		c = d + ((c + ((d & b | a & ~b) + x[15] - 660478335)) << 14 | (c + ((d & b | a & ~b) + x[15] - 660478335)) >>> 18); /* 23  */
		b = c + ((b + ((c & a | d & ~a) + x[4] - 405537848)) << 20 | (b + ((c & a | d & ~a) + x[4] - 405537848)) >>> 12); /* 24  */
		a = b + ((a + ((b & d | c & ~d) + x[9] + 568446438)) << 5 | (a + ((b & d | c & ~d) + x[9] + 568446438)) >>> 27); /* 25  */
		d = a + ((d + ((a & c | b & ~c) + x[14] - 1019803690)) << 9 | (d + ((a & c | b & ~c) + x[14] - 1019803690)) >>> 23); /* 26  */
		c = d + ((c + ((d & b | a & ~b) + x[3] - 187363961)) << 14 | (c + ((d & b | a & ~b) + x[3] - 187363961)) >>> 18); /* 27  */
		b = c + ((b + ((c & a | d & ~a) + x[8] + 1163531501)) << 20 | (b + ((c & a | d & ~a) + x[8] + 1163531501)) >>> 12); /* 28  */
		a = b + ((a + ((b & d | c & ~d) + x[13] - 1444681467)) << 5 | (a + ((b & d | c & ~d) + x[13] - 1444681467)) >>> 27); /* 29  */
		d = a + ((d + ((a & c | b & ~c) + x[2] - 51403784)) << 9 | (d + ((a & c | b & ~c) + x[2] - 51403784)) >>> 23); /* 30  */
		c = d + ((c + ((d & b | a & ~b) + x[7] + 1735328473)) << 14 | (c + ((d & b | a & ~b) + x[7] + 1735328473)) >>> 18); /* 31  */
		b = c + ((b + ((c & a | d & ~a) + x[12] - 1926607734)) << 20 | (b + ((c & a | d & ~a) + x[12] - 1926607734)) >>> 12); /* 32  */

		/* Round 3 */
		a = b + ((a + ((b ^ c ^ d) + x[5] - 378558)) << 4 | (a + ((b ^ c ^ d) + x[5] - 378558)) >>> 28); /* 33  */
		// Round 3 uses the XOR of the other three words, shifts 4, 11, 16, 23, and words stepping
		// by 3 from 5: 5, 8, 11, 14, 1, and so on.
		d = a + ((d + ((a ^ b ^ c) + x[8] - 2022574463)) << 11 | (d + ((a ^ b ^ c) + x[8] - 2022574463)) >>> 21); /* 34  */
		c = d + ((c + ((d ^ a ^ b) + x[11] + 1839030562)) << 16 | (c + ((d ^ a ^ b) + x[11] + 1839030562)) >>> 16); /* 35  */
		b = c + ((b + ((c ^ d ^ a) + x[14] - 35309556)) << 23 | (b + ((c ^ d ^ a) + x[14] - 35309556)) >>> 9); /* 36  */
		a = b + ((a + ((b ^ c ^ d) + x[1] - 1530992060)) << 4 | (a + ((b ^ c ^ d) + x[1] - 1530992060)) >>> 28); /* 37  */
		d = a + ((d + ((a ^ b ^ c) + x[4] + 1272893353)) << 11 | (d + ((a ^ b ^ c) + x[4] + 1272893353)) >>> 21); /* 38  */
		c = d + ((c + ((d ^ a ^ b) + x[7] - 155497632)) << 16 | (c + ((d ^ a ^ b) + x[7] - 155497632)) >>> 16); /* 39  */
		b = c + ((b + ((c ^ d ^ a) + x[10] - 1094730640)) << 23 | (b + ((c ^ d ^ a) + x[10] - 1094730640)) >>> 9); /* 40  */
		a = b + ((a + ((b ^ c ^ d) + x[13] + 681279174)) << 4 | (a + ((b ^ c ^ d) + x[13] + 681279174)) >>> 28); /* 41  */
		d = a + ((d + ((a ^ b ^ c) + x[0] - 358537222)) << 11 | (d + ((a ^ b ^ c) + x[0] - 358537222)) >>> 21); /* 42  */
		c = d + ((c + ((d ^ a ^ b) + x[3] - 722521979)) << 16 | (c + ((d ^ a ^ b) + x[3] - 722521979)) >>> 16); /* 43  */
		b = c + ((b + ((c ^ d ^ a) + x[6] + 76029189)) << 23 | (b + ((c ^ d ^ a) + x[6] + 76029189)) >>> 9); /* 44  */
		a = b + ((a + ((b ^ c ^ d) + x[9] - 640364487)) << 4 | (a + ((b ^ c ^ d) + x[9] - 640364487)) >>> 28); /* 45  */
		d = a + ((d + ((a ^ b ^ c) + x[12] - 421815835)) << 11 | (d + ((a ^ b ^ c) + x[12] - 421815835)) >>> 21); /* 46  */
		c = d + ((c + ((d ^ a ^ b) + x[15] + 530742520)) << 16 | (c + ((d ^ a ^ b) + x[15] + 530742520)) >>> 16); /* 47  */
		b = c + ((b + ((c ^ d ^ a) + x[2] - 995338651)) << 23 | (b + ((c ^ d ^ a) + x[2] - 995338651)) >>> 9); /* 48  */

		/* Round 4 */
		a = b + ((a + ((c ^ (b | ~d)) + x[0] - 198630844)) << 6 | (a + ((c ^ (b | ~d)) + x[0] - 198630844)) >>> 26); /* 49  */
		// Round 4 uses c ^ (b | ~d) in rotated form, shifts 6, 10, 15, 21, and words stepping by 7
		// from 0: 0, 7, 14, 5, and so on.
		d = a + ((d + ((b ^ (a | ~c)) + x[7] + 1126891415)) << 10 | (d + ((b ^ (a | ~c)) + x[7] + 1126891415)) >>> 22); /* 50  */
		c = d + ((c + ((a ^ (d | ~b)) + x[14] - 1416354905)) << 15 | (c + ((a ^ (d | ~b)) + x[14] - 1416354905)) >>> 17); /* 51  */
		b = c + ((b + ((d ^ (c | ~a)) + x[5] - 57434055)) << 21 | (b + ((d ^ (c | ~a)) + x[5] - 57434055)) >>> 11); /* 52  */
		a = b + ((a + ((c ^ (b | ~d)) + x[12] + 1700485571)) << 6 | (a + ((c ^ (b | ~d)) + x[12] + 1700485571)) >>> 26); /* 53  */
		d = a + ((d + ((b ^ (a | ~c)) + x[3] - 1894986606)) << 10 | (d + ((b ^ (a | ~c)) + x[3] - 1894986606)) >>> 22); /* 54  */
		c = d + ((c + ((a ^ (d | ~b)) + x[10] - 1051523)) << 15 | (c + ((a ^ (d | ~b)) + x[10] - 1051523)) >>> 17); /* 55  */
		b = c + ((b + ((d ^ (c | ~a)) + x[1] - 2054922799)) << 21 | (b + ((d ^ (c | ~a)) + x[1] - 2054922799)) >>> 11); /* 56  */
		a = b + ((a + ((c ^ (b | ~d)) + x[8] + 1873313359)) << 6 | (a + ((c ^ (b | ~d)) + x[8] + 1873313359)) >>> 26); /* 57  */
		d = a + ((d + ((b ^ (a | ~c)) + x[15] - 30611744)) << 10 | (d + ((b ^ (a | ~c)) + x[15] - 30611744)) >>> 22); /* 58  */
		c = d + ((c + ((a ^ (d | ~b)) + x[6] - 1560198380)) << 15 | (c + ((a ^ (d | ~b)) + x[6] - 1560198380)) >>> 17); /* 59  */
		b = c + ((b + ((d ^ (c | ~a)) + x[13] + 1309151649)) << 21 | (b + ((d ^ (c | ~a)) + x[13] + 1309151649)) >>> 11); /* 60  */
		a = b + ((a + ((c ^ (b | ~d)) + x[4] - 145523070)) << 6 | (a + ((c ^ (b | ~d)) + x[4] - 145523070)) >>> 26); /* 61  */
		d = a + ((d + ((b ^ (a | ~c)) + x[11] - 1120210379)) << 10 | (d + ((b ^ (a | ~c)) + x[11] - 1120210379)) >>> 22); /* 62  */
		c = d + ((c + ((a ^ (d | ~b)) + x[2] + 718787259)) << 15 | (c + ((a ^ (d | ~b)) + x[2] + 718787259)) >>> 17); /* 63  */
		b = c + ((b + ((d ^ (c | ~a)) + x[9] - 343485551)) << 21 | (b + ((d ^ (c | ~a)) + x[9] - 343485551)) >>> 11); /* 64  */

		// Adding back wraps modulo 2^32, so each block's result builds on every earlier block.
		ctx.state[0] += a;
		ctx.state[1] += b;
		ctx.state[2] += c;
		ctx.state[3] += d;
		System.gc();
		
	}

	/**
	 * MD5 block update operation.
	 */
	private void update(Md5Context ctx, byte[] input, int inputOffset, int inputLen) {
		int i, index, partLen;

		// New input invalidates any stored final result.
		result = null;

		// Ensure all bytes passed to update were real
		if (inputLen > input.length) {
			inputLen = input.length;
		}

		// Compute number of bytes mod 64 of workspace
		index = (int) (ctx.count & 0x3f);
		// count is a running byte total across calls. index, taken before the add, is how many
		// bytes already wait in buffer; count 70 gives index 6.
		ctx.count += inputLen;
		// partLen is the number of bytes needed to complete the buffered block, 58 in that
		// example.
		partLen = 64 - index;

		// Transform as many times as possible
		if (inputLen >= partLen) {
			int x[] = new int[16];
			// An empty buffer needs no copy or extra transform; partLen 0 lets the loop below take
			// whole blocks straight from input.
			if (partLen == 64) {
				partLen = 0;
			} else {
				// Fills the rest of the buffer from the front of input and mixes the now-complete
				// block.
				for (i = 0; i < partLen; i++) {
					ctx.buffer[i + index] = input[i];
				}
				transform(ctx, ctx.buffer, 0, x);
			}
			i = partLen;

			// The test i + 63 < inputLen ensures bytes i through i + 63 exist. Example: index 10
			// and inputLen 100 give partLen 54, no further full block, and 46 bytes left over.
			while (i + 63 < inputLen) {
				transform(ctx, input, i, x);
				i += 64;
			}
			index = 0;
		} else {
			// Too few bytes to finish a block, so everything is appended after the bytes already
			// buffered.
			i = 0;
		}

		// Buffer remaining input
		if (i < inputLen) {
			// The tail is shorter than 64 - index, so it always fits in buffer from index onward.
			int start = i;
			while (i < inputLen) {
				ctx.buffer[index + i - start] = input[i++];
			}
		}
	}

	/**
	 * Converts an array of 32 bit integers (little endian) to a packed byte array.
	 */
	static final private byte[] intsToBytes(int[] ints, int byteLen) {
		// Writes each word little-endian. byteLen is a byte count and should be a multiple of 4,
		// e.g. 4 state words give 16 bytes.
		int ip = 0;
		byte[] b = new byte[byteLen];
		for (int i = 0; i < byteLen; i += 4) {
			b[i] = (byte) (ints[ip]);
			b[i + 1] = (byte) (ints[ip] >>> 8);
			b[i + 2] = (byte) (ints[ip] >>> 16);
			b[i + 3] = (byte) (ints[ip] >>> 24);
			ip++;
		}
		return b;
	}

	/**
	 * A non-null array is hashed into a fresh context. With null, state keeps the context made by
	 * its field initializer.
	 */
	private Md5Hasher(byte[] in) {
		if (in != null) {
			state = new Md5Context();
			update(state, in, 0, in.length);
		}
	}
	
	/**
	 * getBytes uses the platform default encoding, so non-ASCII text may hash differently between
	 * platforms. A null s throws NullPointerException here.
	 */
	public final static String md5Hex(String s) {
		Md5Hasher checksum = new Md5Hasher(s.getBytes());
		int bitsLen[];
		byte[] bits;
		int index, padLen;
		// Finalization works on ctx, built from the running state, and the outcome is stored in
		// result.
		if (checksum.result == null) {
			Md5Context ctx = new Md5Context(checksum.state);

			/* Save number of bits */
			bitsLen = new int[] { (int) (ctx.count << 3), (int) (ctx.count >> 29) };
			// Stores the length in bits as two little-endian words, low then high; 3 bytes give 24
			// and 0. It is taken before padding changes count.
			bits = intsToBytes(bitsLen, 8);

			// Pad out to 56 mod 64
			index = (int) (ctx.count & 0x3f);
			// Padding brings count to 56 mod 64, leaving room for the 8 length bytes. Index 3 pads
			// 53 bytes for a total of 64 (one block); index 60 pads 120 - 60 = 60 for a total of
			// 128. padLen runs from 1 to 64, within the PADDING array.
			padLen = (index < 56) ? (56 - index) : (120 - index);
			checksum.update(ctx, PADDING, 0, padLen);

			// Append length (before padding)
			checksum.update(ctx, bits, 0, 8);

			// The length bytes complete the last block, so the state words of ctx now form the
			// digest.
			checksum.result = ctx;

		}
		// The four state words become 16 bytes, lowest byte of state[0] first.
		byte[] digest = intsToBytes(checksum.result.state, 16);
		char[] res = new char[digest.length << 1];
		int i, j;
		for (i = 0, j = 0; i < digest.length; i++) {
			// Writes the high nibble first. Masking with 0x0f drops the sign bits of a negative
			// byte, so byte 0xAB gives 'a' then 'b'.
			res[j++] = HEX_DIGITS[(digest[i] >>> 4) & 0x0f];
			res[j++] = HEX_DIGITS[digest[i] & 0x0f];
		}
		return new String(res);
	}
}
