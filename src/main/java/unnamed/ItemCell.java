/*
 * A fixed 50×50 grid cell for an item packet. paint draws a rounded box, yellow when focused, with
 * the item's image centred; that image arrives later, when loadImageFromPacket calls back into
 * this cell. The constructors differ in what they keep beside the image: a caller-supplied
 * sub-item plus a built description, a ValueItem made from fields 75 to 77, or a plain description
 * string.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemCell extends MenuItem {
  
  private MenuItem subItem;
  
  public ItemCell(TlvSet itemDetail, MenuItem subItem) { 
    super(itemDetail.getString(51), itemDetail, (MessageBox)null);
    this.subItem = subItem;
    String header;
    String nameSuffix;
    // Tags 41 and 44 are headed "Avatar"; other items put field 74 before the expiry text.
    if (itemDetail.tag == 41 || itemDetail.tag == 44) {
      header = "Avatar";
      nameSuffix = " - HSD đến ";
    } else {
      header = "Vật phẩm";
      nameSuffix = new StringBuffer()
        .append(' ')
        .append(itemDetail.getString(74))
        .append(" - HSD đến ")
        .toString();
    }
    // Description segments: heading, field 75, " Giá ", the field 84 price with "$", the suffix,
    // then the date from field 83.
    this.content = new MessageBox(
      new String[] {
        new StringBuffer().append(header).append(' ').toString(),
        itemDetail.getString(75),
        " Giá ",
        new StringBuffer().append(itemDetail.getInt(84)).append("$").toString(),
        nameSuffix,
        FormatUtil.formatTimeOrDate(itemDetail.getLong(83))
      },
      Colors.CHECKER_B);
    ImageResources.loadImageFromPacket(itemDetail, this);
  }

  public ItemCell(TlvSet itemDetail) { 
    super(itemDetail.getString(51), itemDetail, (MessageBox)null);
    this.subItem = new ValueItem(itemDetail.getString(75), itemDetail.getInt(76), itemDetail.getInt(77));
    ImageResources.loadImageFromPacket(itemDetail, this);
  }

  public ItemCell(TlvSet itemDetail, String description) { 
    this(itemDetail);
    this.content = new MessageBox(description, Colors.WHITE_PAIR);
  }

  public final MenuItem getSubItem() { 
    return this.subItem;
  }

  public ItemCell() { 
  }
  
  public final void paint(Graphics g) { 
    g.setColor(this.focused ? 16776960 : 16777065);
    g.fillRoundRect(this.x + 1, this.y + 1, this.width - 1, this.height - 1, 8, 8);
    g.setColor(this.focused ? 16711680 : 11711081);
    g.drawRoundRect(this.x, this.y, this.width, this.height, 8, 8);
    if (this.image != null) {
      // Anchor 3 is HCENTER | VCENTER, so the image's centre lands on the cell's centre.
      g.drawImage(this.image, this.x + (this.width >> 1), this.y + (this.height >> 1), 3);
    }
  }

  public final MessageBox getDescription() { 
    return this.content;
  }

  protected final int measure(int cacheKey) { 
    int cellWidth;
    int cellHeight;
    if (this.isChanged(cacheKey)) { 
      cellWidth = cellHeight = 50;
      // Packed as width << 16 | height; both are 50 whatever the key.
      this.measuredSize = cellWidth << 16 | cellHeight;
      this.setCacheKey(cacheKey);
    }
    return this.measuredSize;
  }
  
}
