package unnamed;

import javax.microedition.lcdui.Image;

final class ImageCallback2 implements ImageCallback {
    private final ResultScreen owner;

    ImageCallback2(ResultScreen owner) {
        this.owner = owner;
    }

    /**
     * Passes the loaded image to the owning screen as its digits image.
     */
    public final void onImageLoaded(Image image) { ResultScreen.setDigitsImage(owner, image); }
}
