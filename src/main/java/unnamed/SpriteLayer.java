package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Screen that holds a scene cell inside a list manager and builds
 * user lists from linked chains of entries.
 */
public final class SpriteLayer extends SoftKeyScreen {

    /** The scene cell registered with the list manager. */
    private FriendCell scene;

    /** Manages layout and scrolling of child display items. */
    private TitledList spriteManager;

    /**
     * Constructs the layer with a default scene cell and sprite manager.
     */
    public SpriteLayer() {
        // Allocated but not kept
        new Hashtable(100);

        // Create the scene cell
        this.scene = new FriendCell();

        // Create a menu list for managing display items
        this.spriteManager = new TitledList(10);

        // Register the scene cell with the sprite manager
        this.spriteManager.addItem(scene);
    }

    /**
     * Builds a user list from a linked chain of entries.
     *
     * @param nodesToSort head of the chain; the entries follow its {@code next} link
     */
    public final void buildFromNodes(TlvSet nodesToSort) {
        // The head node itself is never converted, because the walk begins at its next link. An
        // empty chain still produces a TitledList.
        TlvSet nodeList = nodesToSort;

        // Create a list large enough to hold all nodes
        ObjectList userItems = new ObjectList(100);

        // Walk the node chain converting each entry into a UserItem
        for (TlvSet currentNode = nodeList.next; currentNode != null; currentNode = currentNode.next) {
            int elementType = currentNode.getInt(72);

            // Resolve the overlay image based on element type
            Image avatarOverlay = null;
            // Element types other than 0 and 2 get a null overlay.
            if (elementType == 0) {
                avatarOverlay = ImageResources.thumbImage;
            } else if (elementType == 2) {
                avatarOverlay = ImageResources.highlightImage;
            }

            // Build a UserItem with the node, its string value 20 and the overlay
            UserItem item = new UserItem(
                    currentNode,
                    currentNode.getString(20),
                    avatarOverlay);

            userItems.add(item);
        }

        // Create a titled list from the item collection
        new TitledList(userItems);
    }

    public final void onEvent(byte eventType, int src, int handler) {
    }

    public final boolean onKey(int keyCode) {
        return false;
    }
}
