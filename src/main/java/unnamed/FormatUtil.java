package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Formatting and string/image utility methods.  Handles date/time
 * formatting relative to a cached "today" window, thousands-grouped
 * number display, name validation, dash-delimited string splitting,
 * image scaling, and pixel-distance checks.
 *
 * <p>The cached day window ({@code dayStart} / {@code dayEnd}) is
 * populated once on class-load and moved forward only when a timestamp
 * falls beyond the current day boundary, avoiding repeated calendar
 * arithmetic for the common "today" case.</p>
 */
public final class FormatUtil {

    /** UNIX epoch second marking the start of the cached "today" window. */
    private static long dayStart;

    /** UNIX epoch second marking the end of the cached "today" window (start + 86 400). */
    private static long dayEnd;

    /** Shared calendar instance reused for off-today date formatting. */
    private static HybridCalendar calendar = new HybridCalendar();

    // ------------------------------------------------------------------
    // Static initializer -- set the initial day window to "now"
    // ------------------------------------------------------------------
    static {
        dayStart = System.currentTimeMillis() / 1000L;
        // Rounds down to a multiple of 86400 with no timezone offset, so the window starts at UTC
        // midnight. Example: 1000000 gives dayStart 950400 and dayEnd 1036800.
        dayStart -= dayStart % 86400L;
        dayEnd = dayStart + 86400L;
    }

    // ------------------------------------------------------------------
    // Core formatting helpers
    // ------------------------------------------------------------------

    /**
     * Formats a UNIX-time-like value into a human-readable string.
     *
     * <ul>
     *   <li>From the cached day start up to one day after the cached day end:
     *       shows {@code "H:M"} (no zero padding)</li>
     *   <li>Otherwise: shows {@code "DayOfMonth/Month"}</li>
     * </ul>
     *
     * @param unixSeconds the inbound timestamp in seconds
     * @return the formatted time or date string
     */
    public static String formatTimeOrDate(long unixSeconds) {
        // The clock format covers two days, from dayStart up to dayEnd + 86400. Anything before or
        // after that range is shown as a date.
        if (unixSeconds < dayStart || unixSeconds > dayEnd + 86400L) {
            calendar.setTimeInMillis(unixSeconds * 1000L);
            return new StringBuffer()
                    .append(calendar.get(5))
                    .append("/")
                    .append(calendar.get(2) + 1)
                    .toString();
        } else {
            // A time in the following day moves the window forward one day. Example: with dayStart
            // 950400, the value 1040000 moves dayStart to 1036800, giving a delta of 3200 and the
            // output "0:53".
            if (unixSeconds > dayEnd) {
                dayStart = dayEnd;
                dayEnd = dayStart + 86400L;
            }
            long delta = unixSeconds - dayStart;
            // No zero padding is applied, so 9 hours and 5 minutes prints as "9:5".
            long minutes = delta / 60L % 60L;
            long hours = delta / 3600L % 24L;
            return new StringBuffer()
                    .append(hours)
                    .append(":")
                    .append(minutes)
                    .toString();
        }
    }

    /**
     * Validates a username: must be at least 5 characters
     * from {@code [0-9a-zA-Z_]}.
     *
     * @param username the string to validate
     * @return {@code 0} if valid, {@code 1} if null or too short, {@code 2} if invalid character
     */
    public static int checkName(String username) {
        // A null or empty name returns 1. A length of exactly 5 passes this check.
        if (username == null || username.length() < 5) {
            return 1;
        }
        for (int i = 0; i < username.length(); i++) {
            char ch = username.charAt(i);
            // Only ASCII is accepted, so any accented letter returns 2.
            if ((ch < '0' || ch > '9') &&
                (ch < 'a' || ch > 'z') &&
                (ch < 'A' || ch > 'Z') &&
                ch != '_') {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Formats a count as a dot-separated decimal string
     * with automatic {@code K} (thousands) and {@code M} (millions)
     * suffixes.
     *
     * @param value  the numeric value to format
     * @param space  unused
     * @return the formatted string (e.g. {@code "1.234M"})
     */
    public static String formatCount(long value, boolean space) {
        // Zero and all negative values print as "0".
        if (value <= 0L) {
            return "0";
        }

        // The largest long divided by 1000000 has 13 digits, which with 4 dots and a suffix fits
        // in 25 chars.
        char[] buf = new char[25];
        int pos = 25;

        // Examples: 1234567890 becomes 1234 and prints "1.234M"; 1500000 becomes 1500 and prints
        // "1.500K".
        if (value >= 1000000000L) {
            // --- billions and above --------------------------------------------
            pos--;
            buf[24] = 'M';
            value /= 1000000L;
        } else if (value >= 1000000L) {
            // --- millions through billions -------------------------------------
            pos--;
            buf[24] = 'K';
            value /= 1000L;
        }

        // Emit digit groups separated by dots every 3 digits
        int groupCounter = 4;
        while (value > 0L) {
            if (--groupCounter == 0) {
                groupCounter = 3;
                pos--;
                buf[pos] = '.';
            }
            pos--;
            buf[pos] = (char) ('0' + (int) (value % 10L));
            value /= 10L;
        }

        return new String(buf, pos, 25 - pos);
    }

    // ------------------------------------------------------------------
    // Formatting
    // ------------------------------------------------------------------

    /**
     * Formats a numeric string into groups of three digits separated
     * by dots, e.g. {@code "1234567"} becomes {@code "1.234.567"}.
     * When the screen is at most 240 pixels wide only the first two
     * groups are kept, followed by {@code K} (thousands) or
     * {@code M} (millions).
     *
     * @param raw the numeric string
     * @return the formatted display string
     */
    public static String formatGrouped(String raw) {
        if (raw == null) {
            return null;
        }
        int len = raw.length();
        StringBuffer out = new StringBuffer(len << 1);
        // The leading group is 1 to 3 digits. Example: "1234567" starts with "1". An empty string
        // gives an offset of 3 and substring throws.
        int offset = len % 3;
        if (offset == 0) {
            offset = 3;
        }
        out.append(raw.substring(0, offset));
        // Strings of up to 3 characters are returned as they are.
        if (len > 3) {
            out.append('.');
            out.append(raw.substring(offset, offset + 3));
            // On narrow screens, "1234567" becomes "1.234K" and "1234567890" becomes "1.234M".
            // Wider screens give "1.234.567".
            if (SoftKeyScreen.screenWidth <= 240) {
                if (len > 9) {
                    out.append('M');
                } else if (len > 6) {
                    out.append('K');
                }
            } else {
                int end = offset + 6;
                while (end <= len) {
                    out.append('.');
                    out.append(raw.substring(end - 3, end));
                    end += 3;
                }
            }
        }
        return out.toString();
    }

    // ------------------------------------------------------------------
    // String splitting at dashes
    // ------------------------------------------------------------------

    /**
     * Returns the substring before the first dash in the given string.
     *
     * @param line the dash-delimited string
     * @return the prefix before the first dash
     */
    public static String getPrefix(String line) {
        // The line must contain a dash; otherwise indexOf returns -1 and substring throws.
        return line.substring(0, line.indexOf('-'));
    }

    /**
     * Returns the substring between the first and last dash.
     * Used to extract the middle token from a "PREFIX-MIDDLE-SUFFIX"
     * triplet.
     *
     * @param line the dash-delimited string with at least two dashes
     * @return the middle token
     */
    public static String getMiddle(String line) {
        // Needs two separate dashes, or substring throws. Example: "a-b-c-d" gives "b-c".
        return line.substring(
                line.indexOf('-') + 1,
                line.lastIndexOf('-'));
    }

    /**
     * Returns the substring after the last dash.
     * Used to extract the suffix from a "PREFIX-DATA-SUFFIX" triplet.
     *
     * @param line the dash-delimited string
     * @return the suffix after the last dash
     */
    public static String getSuffix(String line) {
        // With no dash, lastIndexOf returns -1 and the whole line is returned.
        return line.substring(line.lastIndexOf('-') + 1);
    }

    // ------------------------------------------------------------------
    // Image scaling
    // ------------------------------------------------------------------

    /**
     * Scales a source image to the given width by nearest-neighbour
     * sampling.  The height is the given width multiplied by the
     * integer ratio of source height to source width.
     *
     * @param src          the source image
     * @param columns      the width of the result in pixels
     * @return a new image whose width equals {@code columns}
     *         and whose height equals {@code rows}
     */
    public static Image scaleImage(Image src, int columns) {
        int srcH = src.getHeight();
        int srcW = src.getWidth();
        // Integer ratio, e.g. a 20x100 source with 10 columns gives 50 rows. A source wider than
        // tall gives 0 rows, and srcH / rows below then throws.
        int rows = (srcH / srcW) * columns;
        int[] srcRgb = new int[srcH * srcW];
        src.getRGB(srcRgb, 0, srcW, 0, 0, srcW, srcH);

        int[] dstRgb = new int[columns * rows];
        // Example: srcW 20, 10 columns, srcH 100, 50 rows. Each row advances 20 by stepping plus a
        // stride base of 20, which moves two source rows per output row.
        int srcStrideBase = (srcH / rows) * srcW - srcW;
        int srcExcess = srcH % rows;
        int stepX = srcW / columns;
        int stepXRemainder = srcW % columns;
        int srcIdx = 0;
        int dstIdx = 0;
        int immediateSkip = 0;
        for (int row = rows; row > 0; row--) {
            int regulator = 0;
            for (int col = columns; col > 0; col--) {
                dstRgb[dstIdx++] = srcRgb[srcIdx];
                srcIdx += stepX;
                // Spreads the srcW % columns remainder across the row so that one row advances
                // exactly srcW. Example: srcW 25 with 10 columns steps 2 and adds 1 on every
                // second column.
                regulator += stepXRemainder;
                if (regulator >= columns) {
                    regulator -= columns;
                    srcIdx++;
                }
            }
            srcIdx += srcStrideBase;
            // Spreads the srcH % rows remainder across rows in the same way, skipping one extra
            // source row when it overflows.
            immediateSkip += srcExcess;
            if (immediateSkip >= rows) {
                immediateSkip -= rows;
                srcIdx += srcW;
            }
        }

        // Passing true keeps the source alpha in the result.
        return Image.createRGBImage(dstRgb, columns, rows, true);
    }

    // ------------------------------------------------------------------
    // Pixel hit-test
    // ------------------------------------------------------------------

    /**
     * Checks whether two 2D points are within a fixed 6-pixel
     * threshold of each other horizontally and vertically.
     *
     * @param x1 first point X
     * @param y1 first point Y
     * @param x2 second point X
     * @param y2 second point Y
     * @return {@code true} if the points are closer than 6 pixels
     *         in both axes
     */
    public static boolean isClose(int x1, int y1, int x2, int y2) {
        // The comparison is strict: (0,0) and (5,5) are close, but (0,0) and (6,0) are not.
        return Math.abs(x1 - x2) < 6 &&
               Math.abs(y1 - y2) < 6;
    }
}
