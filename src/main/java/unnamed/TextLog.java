/*
 * An on-screen log: when enabled is set, paintLog draws up to ten queued strings from scrollIndex
 * onward, one font height apart, in the current text colour. The scroll methods keep that window
 * inside the queue, clearLog empties it and rewinds, and setWhite, setBlue and setBlack pick the
 * colour.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLog { 
  
  static boolean enabled = false;
  private static final ObjectQueue log = new ObjectQueue(50);
  private static final Font font = Font.getFont(0, 0, 8);
  private static final int lineHeight = font.getHeight();
  
  private static int textColor;

  private static int scrollIndex = 0;

  static void clearLog() { 
    log.clear();
    scrollIndex = 0;
  }

  static void scrollDown() { 
    // Stops at size - 10 so that a full ten-line window stays visible; with 25 entries the top
    // index can reach 15.
    if (scrollIndex < log.size() - 10) scrollIndex++;
  }

  static void scrollUp() { 
    if (scrollIndex > 0) scrollIndex--;
  }

  public static synchronized void reset() { 
  }

  static synchronized void paintLog(Graphics g) { 
    if (!enabled) { 
      return;
    }
    g.setFont(font);
    g.setColor(textColor);
    int end = Math.min(scrollIndex + 10, log.size());
    int lineY = 1;

    for (int i = scrollIndex; i < end; i++) { 
      // Anchor 20 is TOP | LEFT.
      g.drawString((String)log.get(i), 1, lineY, 20);
      lineY += lineHeight;
    }
  }

  static void setWhite() { 
    textColor = 0xFFFFFF;
  }

  static void setBlue() { 
    textColor = 0xFF;
  }

  static void setBlack() { 
    textColor = 0x000000;
  }

}
