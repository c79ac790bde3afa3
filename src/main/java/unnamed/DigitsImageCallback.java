/*
 * Forwards a loaded image to ResultScreen.setDigitsImage together with the screen that created
 * this callback.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class DigitsImageCallback implements ImageCallback {
    private final ResultScreen owner;

    DigitsImageCallback(ResultScreen owner) {
        this.owner = owner;
    }

    public final void onImageLoaded(Image image) { ResultScreen.setDigitsImage(owner, image); }
}
