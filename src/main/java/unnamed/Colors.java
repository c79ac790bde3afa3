/*
 * Holds shared int arrays of packed RGB colour values that callers pass whole as colour lists, as
 * ResultPanel does with RED_GREEN and RED_PAIR when it builds its MessageBox rows.
 */
package unnamed;

public final class Colors {
   public static final int[] WHITE_YELLOW = new int[]{16777215, 16776960};
   public static final int[] RED_PAIR = new int[]{16711680, 16711680};
   public static final int[] WHITE_PAIR = new int[]{16777215, 16777215};
   public static final int[] BROWN_WHITE = new int[]{4333835, 16777215};
   /**
    * CHECKER_A and CHECKER_B repeat the same two values in pairs and differ only in length, 10
    * entries against 12.
    */
   public static final int[] CHECKER_A = new int[]{16777215, 16777215, 16776960, 16776960, 16777215, 16777215, 16776960, 16776960, 16777215, 16777215};
   public static final int[] CHECKER_B = new int[]{16777215, 16777215, 16776960, 16776960, 16777215, 16777215, 16776960, 16776960, 16777215, 16777215, 16776960, 16776960};
   public static final int[] DARK_RED_YELLOW_GREEN = new int[]{9830400, 16776960, '\uff00', '\uff00'};
   public static final int[] BROWN_DARK_RED_MIXED = new int[]{4333835, 16777215, 9830400, 16776960, 4333835, 16777215, '\uff00', '\uff00'};
   public static final int[] RED_GREEN = new int[]{16711680, 16711680, '\uff00', '\uff00'};
   public static final int[] DARK_RED_YELLOW = new int[]{9830400, 16776960};
   public static final int[] DARK_RED_YELLOW_BROWN_WHITE = new int[]{9830400, 16776960, 4333835, 16777215};
}
