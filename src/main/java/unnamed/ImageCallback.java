package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Receives an image once it is loaded from the store or the server.
 */
public interface ImageCallback {
    void onImageLoaded(Image image);
}
