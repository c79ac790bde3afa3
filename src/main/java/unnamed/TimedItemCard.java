/*
 * Draws a card beside a Board showing an image or board piece, a name, a grouped money total, a
 * level badge, a countdown bar and an mm:ss clock, with message and note bubbles and floating
 * amount texts painted over it. The card is built from a TlvSet. readTurn starts the bar's
 * countdown and records tags, and applyUpdate with one of those tags stops it and reads a new
 * clock time. Placement depends on SoftKeyScreen.sizeClass and layoutMode, and computeLayout runs
 * again when an image arrives through onImageLoaded. All timing reads GameEngine.getLastFrameTime,
 * so the blink and expiry logic advance only as paint and paintEffects are called each frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class TimedItemCard extends Sprite implements ImageCallback {
    /**
     * Static and shared by all cards: setImage overwrites both with the latest image's size, and
     * layout, painting and hit tests all read them.
     */
    static int imageWidth = 48;
    private static int imageHeight = 48;
    String label;
    private TextPanel messageBox;
    private SpeechBubble noteBox;
    /**
     * The money total is kept as decimal text so addMoney can parse it and add to it.
     */
    private String moneyText = "0";
    private String shortLabel;
    private String formattedMoney;
    private int level;
    private int iconIndex;
    /**
     * In mode 1, non-host cards draw the arrow image; in other modes only the host gets the frame.
     */
    byte mode;
    boolean isHost;
    boolean running;
    /**
     * duration is the bar's full length in ms and deadline is the frame time at which the bar
     * reaches zero.
     */
    private int duration;
    private long deadline;
    /**
     * Frame times until which the note and message bubbles stay visible; a text arriving before
     * then is appended.
     */
    private long nextNoteTime;
    private long nextMessageTime;
    private long effectEnd;
    ObjectList fadeOutList;
    private ObjectList fadeInList;
    /**
     * Tags recorded by readTurn; an update carrying any of them stops the timer.
     */
    private IntStack stopTags = new IntStack(3);
    private int textX;
    private int textY;
    /**
     * drawRegion transform for the image; 2 mirrors it for the right-hand card on the smallest
     * layout.
     */
    private int transform = 0;
    private int noteCount;
    private int messageCount;
    private int maxWidth;
    private int imageKey;
    /**
     * Set to -1 when the data has no tag 90.
     */
    private int layoutMode;
    private Board parentGrid;
    private AnimatedIconItem overlay;
    int side;
    /**
     * The clock counts down from remainingMillis starting at startMillis; a value of -1 hides the
     * clock.
     */
    private long startMillis;
    private int remainingMillis = -1;
    /**
     * Frame counter for the bar's blink; see paint.
     */
    private int blinkPhase;

    TimedItemCard(TlvSet data, Board board) {
        this.parentGrid = board;
        // Adds to the initial "0", so the total starts at the value of tag 251.
        this.addMoney(data.getLong(251));
        this.level = data.getInt(250);
        // A stored 0 becomes -1, which hides the lock icon.
        this.iconIndex = data.getInt(255) - 1;
        this.mode = (byte)data.getInt(252);
        this.isHost = data.isPositive(300);
        this.label = data.getString(20);
        // On screens narrower than 480, names longer than 10 characters are cut to 7 plus "..", so
        // "abcdefghijk" becomes "abcdefg..". The label must be present, since its length is read.
        this.shortLabel = SoftKeyScreen.screenWidth < 480 && this.label.length() > 10 ? (new StringBuffer()).append(this.label.substring(0, 7)).append("..").toString() : this.label;
        this.messageBox = new TextPanel();
        ((TextPanel)this.messageBox).color = 16777140;
        this.fadeOutList = new ObjectList(6);
        this.fadeInList = new ObjectList(3);
        this.imageKey = data.getInt(91);
        this.noteBox = new SpeechBubble();
        ((SpeechBubble)this.noteBox).color = 16777215;
        this.side = data.getInt(253);
        this.layoutMode = data.has(90) ? data.getInt(90) : -1;
        this.readTimer(data);
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setIconIndex(int index) {
        this.iconIndex = index;
    }

    final void setLayoutMode(int newMode) {
        int previousMode = this.layoutMode;
        this.layoutMode = newMode;
        // If no image has been set by the time the call returns, layout is computed here for a
        // card without an image; a later callback lays the card out again through setImage.
        ImageResources.loadImageWithFallback(this.imageKey, previousMode, this);
        if (this.image == null) {
            this.computeLayout();
        }

    }

    final void setOverlay(AnimatedIconItem item) {
        this.overlay = item;
        // The overlay lasts 4 s from this frame, but paintEffects extends the window until the
        // overlay has an image.
        this.effectEnd = GameEngine.getLastFrameTime() + 4000L;
    }

    /**
     * On sizeClass 0 the card sits at the top, at a quarter of the width for layoutMode 0 and at
     * three quarters, mirrored, otherwise. Other size classes put it in the column left of the
     * grid, low for mode 0 and high otherwise, shifted up by half the image height.
     */
    private void computeLayout() {
        if (SoftKeyScreen.sizeClass == 0) {
            if (this.layoutMode == 0) {
                this.x = SoftKeyScreen.screenWidth >> 2;
            } else {
                this.x = (SoftKeyScreen.screenWidth >> 2) * 3;
                this.transform = 2;
            }

            this.y = 1;
            this.anchor = 17;
            this.textX = this.x;
            this.textY = this.y + 6;
            this.maxWidth = SoftKeyScreen.screenWidth / 3;
        } else {
            if (SoftKeyScreen.sizeClass == 2) {
                // Subtraction binds before the shift, so width 640 and baseSize 480 give x = 40.
                this.x = SoftKeyScreen.screenWidth - SoftKeyScreen.baseSize >> 2;
                this.y = (this.layoutMode != 0 ? SoftKeyScreen.screenHeight >> 2 : SoftKeyScreen.screenHeight * 3 / 4) - imageHeight / 2;
                this.anchor = 20;
                this.textX = 0;
                this.textY = this.y + 6;
                this.maxWidth = this.parentGrid.x;
            } else {
                // The lower bound keeps the level badge, which is drawn to the left of the image,
                // on screen.
                this.x = Math.max(ImageResources.menuImage.getWidth() + imageWidth / 2 + 1, this.parentGrid.x >> 1);
                this.y = (this.layoutMode != 0 ? (SoftKeyScreen.screenHeight >> 2) + 4 : (SoftKeyScreen.screenHeight * 3 >> 2) - 4) - imageHeight / 2;
                this.anchor = 20;
                this.textX = 0;
                this.textY = this.y + 6;
                this.maxWidth = Math.min(this.parentGrid.x - 4, imageWidth << 1);
            }

            // These trailing assignments set the final text origin and anchor for both non-zero
            // size classes.
            this.textX = this.x;
            this.textY = this.y + 6;
            this.anchor = 17;
        }
    }

    final void addMoney(long amount) {
        // For example, "1500" plus 250 becomes "1750"; formattedMoney is the grouped form painted
        // under the name.
        this.moneyText = String.valueOf(Long.parseLong(this.moneyText) + amount);
        this.formattedMoney = FormatUtil.formatGrouped(this.moneyText);
    }

    final void showMessage(String text) {
        if (text != null) {
            long now;
            String previous;
            // While the box is still visible, append; after three lines the oldest one is dropped
            if ((now = GameEngine.getLastFrameTime()) < this.nextMessageTime) {
                previous = this.messageBox.getLabel();
                ++this.messageCount;
                // Trace: the first text is A; a second text within the window gives "A\nB", a
                // third gives "A\nB\nC", and a fourth gives "B\nC\nD".
                text = (new StringBuffer()).append(this.messageCount < 3 ? previous : previous.substring(previous.indexOf(10) + 1)).append('\n').append(text).toString();
            } else {
                this.messageCount = 0;
            }

            // Each new text restarts the 5 s window.
            this.nextMessageTime = now + 5000L;
            this.messageBox.setText(text);
            int width = this.messageBox.getMeasuredWidth(this.maxWidth);
            int height = this.messageBox.getMeasuredHeight(this.maxWidth);
            // The box is measured against maxWidth and placed around textX and textY according to
            // the card's anchor.
            this.messageBox.setBounds(this.textX + Tokenizer.horizontalOffset(this.anchor, 0, width), this.textY + Tokenizer.verticalOffset(this.anchor, 0, height), width, height);
        }

    }

    final void showNote(String text) {
        if (text != null) {
            long now;
            String previous;
            if ((now = GameEngine.getLastFrameTime()) < this.nextNoteTime) {
                previous = this.noteBox.getText();
                ++this.noteCount;
                text = (new StringBuffer()).append(this.noteCount < 3 ? previous : previous.substring(previous.indexOf(10) + 1)).append('\n').append(text).toString();
            } else {
                this.noteCount = 0;
            }

            // Uses the same scheme as showMessage, with a 2.5 s window and the speech bubble.
            this.nextNoteTime = now + 2500L;
            this.noteBox.setText(text);
            int width = this.noteBox.getMeasuredWidth(this.maxWidth);
            int height = this.noteBox.getMeasuredHeight(this.maxWidth);
            this.noteBox.setBounds(this.textX + Tokenizer.horizontalOffset(this.anchor, 0, width), this.textY + Tokenizer.verticalOffset(this.anchor, 0, height), width, height);
        }

    }

    public final void onImageLoaded(Image image) {
        setImage(image);
    }

    public final void setImage(Image newImage) {
        if (newImage != null) {
            imageWidth = newImage.getWidth();
            imageHeight = newImage.getHeight();
        }

        // On the smallest layout, when the space above the grid cannot hold the image plus two
        // text lines, the image is not stored, the shared size shrinks to about one piece cell,
        // and the lock icon is hidden.
        if (SoftKeyScreen.sizeClass == 0 && this.parentGrid.y < imageHeight + (ImageResources.normalFont.getHeight() << 1)) {
            imageHeight = this.parentGrid.pieceStrip.getWidth() + 2;
            imageWidth = this.parentGrid.pieceStrip.getWidth() + 4;
            this.iconIndex = -1;
        } else {
            this.image = newImage;
        }

        this.computeLayout();
    }

    final void applyUpdate(TlvSet update) {
        // Only a tag recorded by readTurn stops the countdown; the list is then emptied, so later
        // updates are ignored until the next turn.
        if (this.stopTags.contains(update.tag)) {
            this.running = false;
            this.deadline = 0L;
            this.stopTags.clear();
            this.readTimer(update);
        }

    }

    final void readTimer(TlvSet data) {
        // If tag 504 is absent, the previous clock value is kept.
        if (data.has(504)) {
            this.remainingMillis = data.getInt(504);
        }

    }

    void readTurn(TlvSet data) {
        byte[] tags = data.getBytes(503);
        ConstantEntry timer = data.getTlv(502);
        int index;
        if (tags != null) {
            // Each entry is a big-endian 16-bit value
            for(index = 0; index < tags.length; index += 2) {
                // Bytes 0x01 and 0x2C give 300; the low byte is masked with 255 so it is not
                // sign-extended.
                this.stopTags.push(tags[index] << 8 | tags[index + 1] & 255);
            }
        }

        if (timer != null) {
            // The bar length comes from the entry's value, and the deadline is its high part added
            // to the current frame time; startMillis anchors the clock.
            this.duration = timer.getValue();
            this.deadline = GameEngine.getLastFrameTime() + (long)timer.getHigh();
            this.running = true;
            this.startMillis = GameEngine.getLastFrameTime();
        }

    }

    final FloatingText createFloating(long amount) {
        FloatingText floating;
        (floating = new FloatingText((new StringBuffer()).append("+").append(amount).toString())).setDrawPosition(this.x, this.y);
        floating.setImage(ImageResources.bulletImage);
        return floating;
    }

    final void addFadeIn(FloatingText floating) {
        // Fade-in texts start at the bottom of the image.
        floating.setPosition(this.x, this.y + imageHeight);
        this.fadeInList.add(floating);
    }

    final void addFadeOut(FloatingText floating) {
        this.fadeOutList.add(floating);
        // Sets the draw position at the image bottom and the position at the card origin.
        floating.setDrawPosition(this.x, this.y + imageHeight);
        floating.setPosition(this.x, this.y);
    }

    public final void paint(Graphics graphics) {
        if (this.mode == 1) {
            // Anchor 20 is TOP|LEFT, so the frame or arrow starts at the right edge of the image,
            // whose centre is x.
            graphics.drawImage(this.isHost ? ImageResources.frameImage : ImageResources.arrowImage, this.x + imageWidth / 2, this.y, 20);
        } else if (this.isHost) {
            graphics.drawImage(ImageResources.frameImage, this.x + imageWidth / 2, this.y, 20);
        }

        Graphics badgeGraphics = graphics;
        TimedItemCard card = this;
        if (card.level > 0) {
            int lockHeight = ImageResources.lockImage.getHeight();
            // The badge sits below the lock icon when one is shown, 5 px down when there is an
            // image, and otherwise at the card top.
            int badgeY = card.y + (card.iconIndex >= 0 ? lockHeight + 3 : (card.image == null ? 0 : 5));
            // Addition binds before the shift, so imageWidth 48 gives x - 25; with anchor 24
            // (TOP|RIGHT) the badge ends left of the image.
            int badgeX = card.x - (2 + imageWidth >> 1);
            int menuHalfHeight = ImageResources.menuImage.getHeight() >> 1;
            int menuWidth = ImageResources.menuImage.getWidth();
            // menuImage holds two badge backgrounds stacked vertically; levels of 20 and above use
            // the lower one.
            badgeGraphics.drawRegion(ImageResources.menuImage, 0, card.level >= 20 ? menuHalfHeight : 0, menuWidth, menuHalfHeight, 0, badgeX, badgeY, 24);
            ImageResources.titleFont.drawText((new StringBuffer()).append("").append(card.level).toString(), badgeX - (menuWidth + 2 >> 1), badgeY + 5, 17, badgeGraphics);
            if (card.iconIndex >= 0) {
                // lockImage is a strip of three icons side by side, and iconIndex picks one.
                int lockWidth = ImageResources.lockImage.getWidth() / 3;
                badgeGraphics.drawRegion(ImageResources.lockImage, card.iconIndex * lockWidth, 0, lockWidth, lockHeight, 0, badgeX - (menuWidth >> 1), badgeY - 3, 33);
            }
        }

        // pieceStrip is a column of square cells as wide as the strip; side picks the row.
        int cellSize = this.parentGrid.pieceStrip.getWidth();
        // The image and piece are skipped while an overlay with a loaded image plays over the
        // card.
        if (this.overlay == null || !this.overlay.hasImage()) {
            graphics.setColor(16776960);
            if (this.image != null) {
                graphics.drawRegion(this.image, 0, 0, imageWidth, imageHeight, this.transform, this.x, this.y, 17);
                // With anchor 36 (BOTTOM|LEFT) the piece sits just right of the image, 2 px above
                // its bottom; the outline below marks the same square.
                graphics.drawRegion(this.parentGrid.pieceStrip, 0, this.side * cellSize, cellSize, cellSize, 0, this.x + imageWidth / 2, this.y + imageHeight - 2, 36);
                if (this.parentGrid.outlinedSide == this.side) {
                    graphics.drawRect(this.x + (imageWidth >> 1), this.y + imageHeight - (cellSize + 2), cellSize, cellSize);
                }
            } else {
                // Without an image, the piece is drawn centred on x at the card top.
                graphics.drawRegion(this.parentGrid.pieceStrip, 0, this.side * cellSize, cellSize, cellSize, 0, this.x, this.y, 17);
                if (this.parentGrid.outlinedSide == this.side) {
                    graphics.drawRect(this.x - (imageWidth >> 1), this.y, cellSize, cellSize);
                }
            }

            if (this.parentGrid.arrowSide == this.side) {
                graphics.drawImage(ImageResources.titleImage, this.x - (imageWidth >> 1), this.y + imageHeight, 36);
            }
        }

        graphics.setColor(this.running ? 65297 : 16776960);
        ImageResources.normalFont.drawText(this.shortLabel, this.x, this.y + imageHeight + 2, 17, graphics);
        ImageResources.titleFont.drawText(this.formattedMoney, this.x, this.y + imageHeight + ImageResources.normalFont.getHeight() + 4, 17, graphics);
        int timeLeft;
        if (this.running) {
            int barWidth = imageWidth;
            Graphics barGraphics = graphics;
            TimedItemCard timerCard = this;
            // remaining goes negative after the deadline; the fill is then skipped but the frame
            // is still drawn.
            int remaining = (int)(timerCard.deadline - GameEngine.getLastFrameTime());
            int phase = 0;
            // The bar blinks during the last quarter of the duration
            if (remaining <= timerCard.duration >> 2) {
                // Trace: blinkPhase falls 0, -1 … -6, then jumps to 6 and falls again, so the bar
                // shows for 7 frames (6 down to 0) and hides for 6. Before the last quarter, phase
                // is reset to 0 and the bar always shows.
                if (timerCard.blinkPhase <= -6) {
                    phase = 6;
                } else {
                    phase = timerCard.blinkPhase - 1;
                }
            }

            timerCard.blinkPhase = phase;
            if (timerCard.blinkPhase >= 0) {
                int barX = timerCard.x - (barWidth >> 1);
                barWidth -= 2;
                barGraphics.setColor(1573634);
                barGraphics.fillRect(barX + 1, timerCard.y, barWidth, 6);
                // The post-increment draws the left edge at barX and moves the fill one pixel in.
                barGraphics.drawLine(barX, timerCard.y + 1, barX++, timerCard.y + 6 - 2);
                barGraphics.drawLine(barX + barWidth, timerCard.y + 1, barX + barWidth, timerCard.y + 6 - 2);
                if (remaining > 0) {
                    // The fill is proportional to the time left: duration 20000, remaining 5000
                    // and barWidth 46 give 11, which is not above 46 >> 2, so the third colour is
                    // used.
                    int fill = remaining * barWidth / timerCard.duration;
                    barGraphics.setColor(fill > barWidth >> 1 ? 65292 : (fill > barWidth >> 2 ? 16776960 : 16711680));
                    barGraphics.fillRect(barX, timerCard.y + 1, fill, 4);
                }
            }

            // While the timer runs, the clock counts remainingMillis down from startMillis and
            // stops at 0.
            timeLeft = Math.max((int)(timerCard.remainingMillis + timerCard.startMillis - GameEngine.getLastFrameTime()), 0);
            graphics.setColor(16777215);
        } else {
            timeLeft = this.remainingMillis;
            graphics.setColor(0);
        }

        // A value of -1 hides the clock; 125000 ms shows "02:05".
        if (this.remainingMillis >= 0) {
            int minutes = timeLeft / 60000;
            int seconds = timeLeft / 1000 % 60;
            String clock = (new StringBuffer()).append(minutes > 9 ? "" : "0").append(minutes).append(":").append(seconds > 9 ? "" : "0").append(seconds).toString();
            // The clock goes above the grid on the smallest layout and in the left column
            // otherwise, with layoutMode choosing which quarter.
            if (SoftKeyScreen.sizeClass == 0) {
                if (this.layoutMode == 0) {
                    ImageResources.normalFont.drawText(clock, SoftKeyScreen.screenWidth >> 1, this.parentGrid.y * 3 >> 2, 3, graphics);
                } else {
                    ImageResources.normalFont.drawText(clock, SoftKeyScreen.screenWidth >> 1, this.parentGrid.y >> 2, 3, graphics);
                }
            } else if (this.layoutMode == 0) {
                ImageResources.normalFont.drawText(clock, this.parentGrid.x * 3 >> 2, SoftKeyScreen.baseSize >> 1, 3, graphics);
            } else {
                ImageResources.normalFont.drawText(clock, this.parentGrid.x >> 2, SoftKeyScreen.baseSize >> 1, 3, graphics);
            }
        }

    }

    final void paintEffects(Graphics graphics) {
        TimedItemCard card = this;
        long now = GameEngine.getLastFrameTime();
        if (card.nextMessageTime >= now) {
            card.messageBox.paint(graphics);
        }

        int index;
        FloatingText floating;
        if (card.effectEnd >= now) {
            // An overlay without an image keeps pushing effectEnd 4 s ahead, so its full time
            // starts once the image exists.
            if (card.overlay.hasImage()) {
                card.overlay.drawFrame(graphics, card.x, card.y + imageHeight / 2);
            } else {
                card.effectEnd = GameEngine.getLastFrameTime() + 4000L;
            }
        } else {
            // The overlay is dropped once its time is over.
            card.overlay = null;
        }

        if (card.nextNoteTime >= now) {
            card.noteBox.paint(graphics);
        }

        Graphics listGraphics = graphics;
        index = card.fadeOutList.getSize();

        // Walking backwards lets removeAt drop an entry without skipping the next one.
        while(--index >= 0) {
            (floating = (FloatingText)card.fadeOutList.get(index)).paint(listGraphics);
            if (!floating.update()) {
                card.fadeOutList.removeAt(index);
            }
        }

        index = card.fadeInList.getSize();

        while(--index >= 0) {
            (floating = (FloatingText)card.fadeInList.get(index)).paint(listGraphics);
            if (!floating.update()) {
                card.fadeInList.removeAt(index);
                // A finished fade-in text is handed to the fade-out list, which repositions it.
                card.addFadeOut(floating);
            }
        }

    }

    final boolean containsPoint(int px, int py) {
        // Edges count as inside; the box spans the image width centred on x and the image height
        // down from y.
        if (this.x - (imageWidth >> 1) <= px && this.x + (imageWidth >> 1) >= px && this.y <= py && this.y + imageHeight >= py) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Debug form with the name, level and raw money text.
     */
    public String toString() {
        return (new StringBuffer()).append(this.label).append(" l:").append(this.level).append(" m:").append(this.moneyText).toString();
    }
}
