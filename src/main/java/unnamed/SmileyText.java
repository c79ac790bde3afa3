/*
 * Lays out text that mixes words and smiley codes into width-limited line runs, and loads the
 * smiley data this needs. loadSmileys must run first: it builds the trie in smileyRoot from
 * SMILEY_CODES and reads per-smiley widths and the smiley image from a stored record. wrapText
 * splits on newlines, and wrapParagraph walks the trie to split each paragraph at matched codes
 * and at spaces. measureWord cuts words wider than a line. All state is static and shared by every
 * caller.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SmileyText {
	
	// width of each smiley image
	public static byte[] charWidths;
	public static byte smileyHeight, maxCharWidth;
	/**
	 * Prefix sums of charWidths: entry i is the total width of smileys 0 to i-1. For example,
	 * widths 12, 14, 10 give 0, 12, 26.
	 */
	public static int[] charOffsets;
	static Image smileyImage;
	
	public static final String[] SMILEY_CODES = { ":)",  ":(",  ";)", ":D", ":X", ":\">", ":P", ":-*", "=((", ":-O", "X(", ":>", ":-S", "#:-S", ">:)", ":((", ":))",
	  ":|", "/:)", "=;", ":-H", "I-)", "8-)", ":-&", ":-$", "(:|", "=P~", "#-O", "@-)", ":-M", ":-Q", ":O3",
	  ":@)", "~:>", "@};", "(~~)", "~O)", ":-L", ">-)", "(*)" };
	private static byte SMILEY_COUNT = (byte) SMILEY_CODES.length;
	
	// trie of the smiley codes
	private static SmileyNode smileyRoot = new SmileyNode();

	/**
	 * Each newline-separated paragraph adds one or more runs to lines. A blank or whitespace-only
	 * paragraph adds a single empty run, so "a\n\nb" yields a run for a, an empty run, then a run
	 * for b.
	 */
	public static void wrapText(String str, int lineWidth, ObjectList lines)
	{
		String para;
		int i_iter, length;
		
		i_iter = 0;
		do {
			length = str.indexOf('\n', i_iter); 
			if ((para = str.substring(i_iter, (length == -1 ? str.length(): length) )) == null || para.trim().length() <= 0)
				lines.add(new RunSegment());
			else wrapParagraph(para, lineWidth, lines);
			if (length == -1)
				break;
			i_iter = length + 1;
		} while (true);
	}

	// splits one paragraph into line runs of words and smileys
	private static void wrapParagraph(String paragraph, int lineWidth, ObjectList lines) {
		// node is the trie position reached so far; pending counts the characters matched along
		// that path.
		SmileyNode node = smileyRoot;
		final StringBuffer sb = new StringBuffer();
		RunSegment run = new RunSegment();
		int pending = 0;
		final int strLength = paragraph.length();
		for (int pos = 0; pos < strLength; pos++) {
			final char ch = paragraph.charAt(pos);
			// Lookup uses the upper-case character while sb keeps the original, so ":p" matches
			// the ":P" code.
			final SmileyNode next = node.findChild(Character.toUpperCase(ch));
			sb.append(ch);
			SmileyNode matched = null;
			if (next == null) {
				// The path so far ends a smiley, but this character cannot extend it. Only the
				// current character is stepped back, so it is read again from the root.
				if (node.smileyIndex != -1) {
					matched = node;
					pending = 1;
				}
				// step back so the unmatched characters are read again
				if (pending > 0) {
					// Example: for ":-z" with ":-" matched, pending is 2. sb drops "-z" and pos
					// moves back to the colon, which the loop increment then passes. The colon
					// stays literal text, and scanning restarts at the dash.
					sb.setLength(sb.length() - pending);
					pos -= pending;
				}
				pending = 0;
				node = smileyRoot;
			} else {
				pending++;
				node = next;
				if (next.smileyIndex != -1 && pos == strLength - 1) {
					matched = node;
				}
			}
			// Text is flushed when a smiley completes or the paragraph ends. On a match, sb holds
			// the preceding text plus the code, so cutting smileyLength leaves only the text.
			if (matched != null || pos == strLength - 1) {
				if (matched != null && matched.smileyIndex != -1) {
					sb.setLength(sb.length() - matched.smileyLength);
				}
				final String text = sb.toString();
				sb.setLength(0);
				int start = 0;
				while (true) {
					final int blank;
					final String word;
					if ((blank = text.indexOf(' ', start)) == -1) {
						word = text.substring(start, text.length());
					} else {
						word = text.substring(start, blank);
					}
					if (ImageResources.normalFont.getTextWidth(word) > lineWidth) {
						// word wider than a line: break it over several lines
						if (run.size > 0) {
							lines.add(run);
						}
						run = new RunSegment();
						int from = 0;
						while (true) {
							final int count = measureWord(word, from, lineWidth);
							final String part = word.substring(from, from + count);
							// Only the last piece of a split word gets a trailing space, and only
							// when a space followed the word.
							final String tail = blank != -1 && from + count == word.length() ? " " : "";
							run.addItem(new StringBuffer().append(part).append(tail).toString(),
									ImageResources.normalFont.getTextWidth(new StringBuffer().append(part).append(tail).toString()));
							if (from + count == word.length()) {
								break;
							}
							lines.add(run);
							run = new RunSegment();
							from += count;
						}
					} else {
						// flushIfFull receives the word width, the line width and lines; the run
						// it returns is the one the word is added to.
						run = run.flushIfFull(ImageResources.normalFont.getTextWidth(word), lineWidth, lines);
						final String tail = blank == -1 ? "" : " ";
						run.addItem(new StringBuffer().append(word).append(tail).toString(),
								ImageResources.normalFont.getTextWidth(new StringBuffer().append(word).append(tail).toString()));
					}
					if (blank == -1) {
						break;
					}
					start = blank + 1;
				}
				// The smiley is placed after its preceding text, as one item with its width from
				// charWidths.
				if (matched != null && matched.smileyIndex != -1) {
					pending = 0;
					(run = run.flushIfFull(charWidths[matched.smileyIndex], lineWidth, lines)).addItem(matched, charWidths[matched.smileyIndex]);
				}
			}
		}
		// Adds the trailing run unless it is already the last entry in lines.
		if (lines.last() != run) {
			lines.add(run);
		}
	}
	
	// number of characters of w, from i, that fit into lineLength
	private static int measureWord(final String w, final int i, final int lineLength) {
		// Sums character advances from i and returns how many characters fit. With advances of 6
		// and a limit of 20 it returns 3, since the fourth character brings the total to 24. If
		// all fit, it returns the rest of the word.
		int length = 0, sm;
		for (int len = w.length(), k = i; k < len; ++k) {
			if ((length += ImageResources.normalFont.getCharAdvance(w.charAt(k))) > lineLength) {
				sm = k - i;
				return sm;
			}
		}
		return w.length() - i;
	}
	
	public static void loadSmileys() {
		// A loaded image means the trie and widths were already built, so later calls return at
		// once.
		if (smileyImage != null) return;
		
		SmileyNode cmd, child;
		int k, i;
		// Codes are inserted last to first, so a longer code can build a path before its prefix
		// does. ":))" (16) creates three nodes first; later ":)" (0) reaches the existing second
		// node and sets its index there.
		for (int smiley = SmileyText.SMILEY_CODES.length; --smiley >= 0; ) {
		  
			k = SmileyText.SMILEY_CODES[smiley].length();
			cmd = SmileyText.smileyRoot;
			for (int j = 0; j < k; ++j) {
				final char cpChar = SmileyText.SMILEY_CODES[smiley].charAt(j);
				final byte index = (byte)(j == k - 1 ? smiley : -1);
				
				// find the child for this character or append a new one
				for (i = 0; ; ++i) {
					if (i >= cmd.childCount) {
						final SmileyNode[] old = cmd.children;
						cmd.children = new SmileyNode[cmd.childCount + 1];
						if (old != null)
							System.arraycopy(old, 0, cmd.children, 0, cmd.childCount);
						cmd.children[cmd.childCount++] = child = new SmileyNode(cpChar, index);
						break;
					}
					if (cmd.children[i].symbol != cpChar)
						continue;
					// An index already set is kept; only an unmarked node takes the new one.
					if (cmd.children[i].smileyIndex == -1) {
						cmd.children[i].smileyIndex = index;
						if (index != -1) cmd.children[i].smileyLength = (byte)SmileyText.SMILEY_CODES[index].length();
					}
					child = cmd.children[i];
					break;
				}
				cmd = child;
			}
		}
		
		// The record holds one width byte per smiley, followed by the image bytes, and is read in
		// that order.
		ByteBuffer in = GameStore.loadRecord(-796466488);
		final byte[] charWidths = (SmileyText.charWidths = new byte[SMILEY_COUNT]);
		for (i = 0; i < SMILEY_COUNT; ++i) {
			charWidths[i] = in.readByte();
		}
		final int[] charOffsets = (SmileyText.charOffsets = new int[SMILEY_COUNT]);
		SmileyText.maxCharWidth = charWidths[0];
		for (i = 1; i < SMILEY_COUNT; ++i) {
			charOffsets[i] = charOffsets[i - 1] + charWidths[i - 1];
			// maxCharWidth ends as the widest smiley, starting from the first entry.
			maxCharWidth = (byte) Math.max(charWidths[i], maxCharWidth);
		}
		final Image smileys = (smileyImage = Image.createImage(in.buffer
				, in.getPosition(), in.remaining()));
		SmileyText.smileyHeight = (byte) smileys.getHeight();
	}
}
