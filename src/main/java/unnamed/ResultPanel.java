/*
 * Shows a statistics card: a title bar with the label picked by the stats' tag 200, five rows
 * built from integer tags 250 and 170 to 173 plus the tag 257 entry, and an image chosen by that
 * same tag 200 value. setSize gives every row the full width and one font line, paint stacks the
 * rows one line apart under the title bar, and measure reports a fixed height of six lines plus
 * padding.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ResultPanel extends MenuItem {
   private MenuItem[] rows;

   public ResultPanel(TlvSet stats) {
      // The widest label plus 10 px is shared by all rows, so every value starts at the same x.
      int labelWidth = ImageResources.normalFont.getTextWidth("Bỏ cuộc: ") + 10;
      int stateId = stats.getInt(200);
      this.label = MenuLabels.getLabel(stateId);
      ConstantEntry progress = stats.getTlv(257);
      // The level row has two text parts: the tag 250 value and the tag 257 entry's high and value
      // in brackets.
      String[] levelText = {": " + stats.getInt(250), " (" + progress.getHigh() + "/" + progress.getValue() + ")"};
      this.rows = new MenuItem[]{
            new MenuItem("Level", new MessageBox(levelText, Colors.RED_GREEN), labelWidth),
            new MenuItem("Th\u1eafng", new MessageBox(": " + stats.getInt(170), Colors.RED_PAIR), labelWidth),
            new MenuItem("Thua", new MessageBox(": " + stats.getInt(171), Colors.RED_PAIR), labelWidth),
            new MenuItem("Hòa", new MessageBox(": " + stats.getInt(172) + "", Colors.RED_PAIR), labelWidth),
            new MenuItem("Bỏ cuộc", new MessageBox(": " + stats.getInt(173) + "", Colors.RED_PAIR), labelWidth)};

      ImageResources.loadImage(ImageResources.getGameImageKey(stateId), this);
      this.rows[0].color = 6553600;
   }

   public final void paint(Graphics graphics) {
      int lineHeight = ImageResources.normalFont.getHeight();
      graphics.setColor(16777110);
      graphics.fillRect(super.x, super.y + lineHeight + 10, super.width, super.height - lineHeight - 10);
      graphics.setColor(14821930);
      graphics.fillRect(super.x, super.y, super.width, lineHeight + 10);
      graphics.setColor(16777215);
      // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the label's top-left sits 5 px inside the
      // title bar.
      ImageResources.normalFont.drawText(this.label, super.x + 5, super.y + 5, 20, graphics);
      int rowY = super.y + lineHeight + 10;
      int rowX = super.x + 10;

      for(int row = 0; row < 5; ++row) {
         this.rows[row].setPosition(rowX, rowY);
         this.rows[row].paintContent(graphics);
         rowY += lineHeight;
      }
      if (super.image != null) {
         // Anchor 10 is Graphics.RIGHT | Graphics.VCENTER: the image's right edge is 10 px inside
         // the panel and its centre one line below the panel's middle.
         graphics.drawImage(super.image, super.x + super.width - 10, super.y + (super.height >> 1) + ImageResources.normalFont.getHeight(), 10);
      }

   }

   public final void setSize(int width, int height) {
      super.setSize(width, height);
      int rowHeight = ImageResources.normalFont.getHeight();

      for(int row = this.rows.length; --row >= 0; this.rows[row].setSize(width, rowHeight)) {}
   }

   protected final int measure(int key) {
      if (this.isChanged(key)) {
         // The key goes in the high 16 bits and the height in the low ones; with a 12 px font the
         // height is 12 * 6 + 14 = 86. Nothing is recomputed while isChanged reports the same key.
         this.measuredSize = key << 16 | ImageResources.normalFont.getHeight() * 6 + 14;
         this.setCacheKey(key);
      }

      return this.measuredSize;
   }
}
