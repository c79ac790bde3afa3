/*
 * Menu cell showing the "Bạn bè" heading on a black fill.
 */
package unnamed;

public final class FriendCell extends MenuItem {
    
  public FriendCell() {
    super(new MessageBox("Bạn bè", Colors.WHITE_YELLOW));
    fillColor = 0;
    new TitledList(0);
  }
}
