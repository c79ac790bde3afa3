package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Central repository for image and font resources used throughout the
 * application. Manages loading of sprite sheets, HUD elements, and
 * images fetched on demand, with a two-tier cache.
 */
public final class ImageResources {

    // ----- Client used to send resource requests -----

    public static NetworkClient loader;

    // ----- Cache structures -----

    /** Tracks pending listener callbacks per resource ID. */
    private static IntHashtable pendingRequests = new IntHashtable(32);

    /** Holds the raw bytes of images that have already been loaded. */
    private static IntHashtable dataCache = new IntHashtable(32);

    // ----- HUD image fields -----

    public static Image centerImage;
    public static Image bottomImage;
    public static Image overlayTile;
    public static Image sdotImage;
    public static Image bdotImage;

    // ----- UI element images -----

    public static Image shadowImage;
    public static Image menuImage;
    public static Image frameImage;
    public static Image arrowImage;
    public static Image bulletImage;
    public static Image notifyImage;
    public static Image titleImage;
    public static Image backgroundImage;
    public static Image cursorImage;
    public static Image signImage;
    public static Image thumbImage;
    public static Image highlightImage;
    public static Image tabImage;
    public static Image selectImage;
    public static Image iconImage;
    public static Image starImage;
    public static Image crossImage;
    public static Image borderImage;
    public static Image keyImage;
    public static Image pinImage;
    public static Image lockImage;
    public static Image moneyImage;

    // ----- Font objects -----

    public static GlyphFont titleFont;
    public static GlyphFont smallFont;
    public static GlyphFont boldFont;
    public static GlyphFont normalFont;
    public static GlyphFont numberFont;

    /** Images decoded from the sprite sheet, keyed by their resource keys. */
    private static IntHashtable imageCache = new IntHashtable(256);

    // ----- Game names (Vietnamese) -----

    static {
        String[] gameNames = {
            "Tiến lên MN",
            "Phỏm",
            "Xâm",
            "Mậu binh",
            "Xì tố",
            "Xì dzách",
            "Bài cào",
            "Tam cúc"
        };
    }

    // ======================================================================
    // Image loading API
    // ======================================================================

    /**
     * Loads an image by its resource key, without a version slot (-1).
     *
     * @param resourceKey unique identifier for the image resource
     * @param callback    invoked once the image bytes are decoded
     */
    public static void loadImage(int resourceKey, ImageCallback callback) {
        // A slot of -1 sends loadImageWithFallback down the expiry-check path rather than the
        // slot-comparison path.
        loadImageWithFallback(resourceKey, -1, callback);
    }

    /**
     * Extracts the image resource key and version slot from a protocol packet
     * and delegates to the standard two-level cache loading path.
     *
     * @param resourceInfo packet containing resource location metadata
     * @param callback     invoked once the image bytes are decoded
     */
    public static void loadImageFromPacket(TlvSet resourceInfo, ImageCallback callback) {
        // A packet without tag 91 is ignored, and the callback is never invoked.
        if (resourceInfo.has(91)) {
            int resourceKey = resourceInfo.getInt(91);
            int slot = resourceInfo.getInt(90);
            loadImageWithFallback(resourceKey, slot, callback);
        }
    }

    /**
     * Loads an image through the cache hierarchy:
     * 1. Memory hash table (createImage directly from cached bytes)
     * 2. Persistent record store (createImage from stored bytes)
     * 3. Network listener queue (deferred callback until the server responds)
     *
     * When the stored record is outdated, a request is sent through the
     * network loader and the callback is enqueued for later invocation.
     *
     * @param resourceKey the resource identifier to load
     * @param slot        the version slot (negative when none is given)
     * @param callback    invoked once the image bytes are decoded into an Image
     */
    public static void loadImageWithFallback(int resourceKey, int slot,
                                             ImageCallback callback) {
        // A hit here decodes synchronously on the caller's thread and never touches the record
        // store or the network.
        byte[] cachedData = (byte[]) dataCache.get(resourceKey);

        if (cachedData != null) {
            // Hash table hit -- decode and deliver immediately
            while (true) {
                try {
                    callback.onImageLoaded(Image.createImage(
                            cachedData, 0, cachedData.length));
                } catch (OutOfMemoryError oom) {
                    // Clear the data cache to free memory, then retry once; a second failure
                    // leaves the loop without the callback.
                    if (dataCache.size() > 0) {
                        dataCache.clear();
                        System.gc();
                        continue;
                    }
                } catch (Throwable t) {
                    // Any other failure is printed, the callback is not invoked, and the loop
                    // exits through the break below.
                    t.printStackTrace();
                }
                break;
            }
        } else {
            // No hash table hit -- check whether a request is already in flight
            ObjectQueue pendingCallbacks =
                    (ObjectQueue) pendingRequests.get(resourceKey);

            // A non-null queue means a request for this key is already outstanding, so no second
            // request is sent.
            if (pendingCallbacks == null) {
                ByteBuffer cachedBuffer;

                // With a negative slot, freshness is decided by GameStore.isExpired instead of by
                // comparing slots.
                if (slot < 0) {
                    // No slot given: request a refresh if the stored record expired
                    if (GameStore.isExpired(resourceKey)) {
                        // The request is only enqueued here. The callback is registered before the
                        // stored record is read, so if a record exists the callback fires now with
                        // the stored image and again from storeImageBytes.
                        queueImageRequest(resourceKey);
                        pendingCallbacks = new ObjectQueue(4);
                        pendingCallbacks.add(callback);
                        pendingRequests.put(resourceKey, pendingCallbacks);
                    }
                    cachedBuffer = GameStore.loadRecord(resourceKey);
                } else {
                    // Versioned key: verify the slot, then load
                    if (slot != GameStore.getRecordSlot(resourceKey, (byte) 2)) {
                        TlvSet request = new TlvSet(6);
                        request.putInt(91, resourceKey);
                        request.putLong(90,
                                GameStore.getRecordSlot(resourceKey, (byte) 2));
                        // Unlike queueImageRequest, this path sends immediately. The packet
                        // carries the stored slot so the server can decide whether to send newer
                        // bytes.
                        loader.sendNow(request);

                        pendingCallbacks = new ObjectQueue(4);
                        pendingCallbacks.add(callback);
                        pendingRequests.put(resourceKey, pendingCallbacks);
                    }
                    cachedBuffer = GameStore.loadRecordOfType(resourceKey, (byte) 2);
                }

                // If nothing is stored and no request was registered above, the callback is never
                // invoked.
                if (cachedBuffer != null) {
                    // Decode bytes, deliver to callback, and cache the raw data
                    callback.onImageLoaded(Image.createImage(cachedBuffer.buffer,
                            cachedBuffer.getPosition(),
                            cachedBuffer.remaining()));
                    // Cached after delivery, so later calls for this key take the dataCache
                    // branch.
                    dataCache.put(resourceKey, cachedBuffer.toArray());
                }
            } else {
                // Request already in flight -- piggyback on the listener queue
                pendingCallbacks.add(callback);
            }
        }
    }

    /**
     * Called when a network response provides the requested image bytes.
     * Caches the raw data, decodes it, and fires every registered callback.
     *
     * @param resourceKey the resource that was loaded
     * @param rawData     the raw image bytes received from the network
     * @return {@code true} if the resource was awaited and could be handled,
     *         {@code false} if it was not awaited or failed to decode
     */
    public static boolean storeImageBytes(int resourceKey, byte[] rawData) {
        // Removed before anything else, so a second response for the same key finds no queue and
        // returns false.
        ObjectQueue pendingCallbacks =
                (ObjectQueue) pendingRequests.remove(resourceKey);

        if (pendingCallbacks != null) {
            // With null bytes the queue has already been dropped: no callback runs, yet the method
            // still returns true.
            if (rawData != null) {
                // Cache the raw bytes, then decode and deliver
                dataCache.put(resourceKey, rawData);
                Image decodedImage = null;
                try {
                    decodedImage = Image.createImage(
                            rawData, 0, rawData.length);
                } catch (Throwable t) {
                    t.printStackTrace();
                    // The queue is already removed at this point, so its callbacks are lost on a
                    // decode failure; the bytes leave the cache, so a later load asks again.
                    dataCache.remove(resourceKey);
                    return false;
                }
                // Fan out to all queued callbacks
                ImageCallback current;
                // Every waiting callback receives the same Image instance.
                while ((current = (ImageCallback) pendingCallbacks.poll()) != null) {
                    current.onImageLoaded(decodedImage);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns an image decoded from the sprite sheet,
     * or {@code null} if it has not been loaded.
     *
     * @param resourceKey the image resource identifier
     * @return the cached Image instance, or null
     */
    public static Image getCachedImage(int resourceKey) {
        // Only loadSpriteSheet fills imageCache, so this returns null until that method has run.
        return (Image) imageCache.get(resourceKey);
    }

    // ======================================================================
    // Font initialization
    // ======================================================================

    /**
     * Creates the normal bitmap font from the given buffer, falling back
     * to the bundled font resource. Also sizes the soft-key bar and creates
     * a semi-transparent overlay image.
     *
     * @param legacyFontBuffer buffer containing the raw font data, or null
     */
    public static void initNormalFont(ByteBuffer legacyFontBuffer) {
        // Attempt to create the font from the supplied buffer
        normalFont = GlyphFont.createFont(legacyFontBuffer, -1468288762);

        // The font is retried from the bundled resource with the same font id.
        if (normalFont == null) {
            // Fall back to the bundled font resource
            normalFont = GlyphFont.createFont(
                    openResource("/fnt/normal.hana"), -1468288762);
        }

        // Example: with a font height of 14, the bar height is 21, or 26 when
        // GameEngine.isPointerSupported() is true.
        int fontHeight = normalFont.getHeight();

        // Soft-key bar height is 1.5 font heights, plus 5 when the engine flag is set
        SoftKeyScreen.barHeight =
                (GameEngine.isPointerSupported() ? 5 : 0) + ((fontHeight * 3) >> 1);
        // Must follow the barHeight assignment because it is derived from it.
        SoftKeyScreen.screenHeight =
                SoftKeyScreen.baseSize - SoftKeyScreen.barHeight;

        MenuItem.createGradients();

        // Example: a font height of 14 gives a bottomY of 21.
        SoftKeyScreen.bottomY = fontHeight + 7;

        // Create a semi-transparent overlay image
        int[] pixelData = new int[80 * 80];
        for (int i = 0; i < pixelData.length; i++) {
            // The colour is ARGB, so an alpha of 0xB2 makes the overlay about 70% opaque.
            pixelData[i] = 0xB2640000;
        }
        // Passing true makes the alpha in the pixels take effect. Each call replaces overlayTile.
        overlayTile = Image.createRGBImage(pixelData, 80, 80, true);
    }

    /**
     * Loads the core HUD images from the classpath and initializes the
     * primary font from the on-device record store (if available).
     */
    public static void loadHudImages() {
        // Load HUD element images from the classpath
        notifyImage   = createImageFromPath("notify");
        // createImageFromPath returns null for a missing PNG, so any of these fields may be null.
        bottomImage   = createImageFromPath("bottom");
        centerImage   = createImageFromPath("center");
        sdotImage     = createImageFromPath("sdot");
        bdotImage     = createImageFromPath("bdot");

        // Prefer the on-device record store copy of the font; fall back to bundled
        ByteBuffer fontBuffer = GameStore.loadRecord(-1468288762);
        // The record key is the same id that initNormalFont passes to createFont. initNormalFont
        // falls back to the bundled font a second time if createFont yields null.
        if (fontBuffer == null) {
            fontBuffer = openResource("/fnt/normal.hana");
        }
        initNormalFont(fontBuffer);
    }

    /**
     * Obtains additional GlyphFont instances by their numeric identifiers.
     */
    public static void loadFonts() {
        smallFont  = GlyphFont.getById(-140758234);
        numberFont = GlyphFont.getById(-604407158);
    }

    // ======================================================================
    // Sprite sheet loading
    // ======================================================================

    /**
     * Decodes the main sprite sheet and extracts individual UI element
     * images and fonts into their respective fields.  Each sprite entry
     * is stored in the internal {@code imageCache} hash table and also
     * exposed as a public static field for direct access.
     *
     * <p>The sprite sheet record (ID {@code -840228975}) is decoded and then
     * read as a count followed by a sequence of length-prefixed image blobs,
     * each keyed by an integer resource ID.
     */
    public static void loadSpriteSheet() {
        // Because menuImage is assigned inside this block, it acts as a run-once guard. If the
        // sheet has no entry for that key, the whole sheet is decoded again on the next call.
        if (menuImage == null) {
            // Load the sprite sheet record and decode its data
            ByteBuffer spriteSheet = GameStore.loadRecord(-840228975);
            byte[] compressedData = spriteSheet.buffer;
            // The buffer now wraps the decoded bytes instead of the stored record bytes. All reads
            // below come from the decoded data.
            spriteSheet.wrap(PaletteDecoder.decode(compressedData));

            // Read the number of sub-images in the sheet
            int imageCount = spriteSheet.readShort();

            // Iterate through each embedded image and register it by its resource key
            while (--imageCount >= 0) {
                // Each entry consists of an int key, a short byte length, and then that many image
                // bytes.
                int spriteKey    = spriteSheet.readInt();
                int pngByteCount = spriteSheet.readShort();

                // Decode this sub-image and store it in the sprite cache
                imageCache.put(spriteKey,
                        Image.createImage(spriteSheet.buffer,
                                spriteSheet.getPosition(), pngByteCount));

                // createImage reads by offset and does not move the buffer position, so the skip
                // is what advances to the next entry.
                spriteSheet.skip(pngByteCount);
            }

            // Route each decoded sprite to its named static field
            tabImage         = (Image) imageCache.get(-94630996);
            selectImage      = (Image) imageCache.get(-99341);
            iconImage        = (Image) imageCache.get(-3327275);
            starImage        = (Image) imageCache.get(-49);
            crossImage       = (Image) imageCache.get(-50);
            moneyImage       = (Image) imageCache.get(-401578309);
            shadowImage      = (Image) imageCache.get(-97604824);
            frameImage       = (Image) imageCache.get(-3029869);
            arrowImage       = (Image) imageCache.get(-108386723);
            bulletImage      = (Image) imageCache.get(-104079552);
            cursorImage      = (Image) imageCache.get(-3551);
            signImage        = (Image) imageCache.get(-109935);
            thumbImage       = (Image) imageCache.get(-3365);
            highlightImage   = (Image) imageCache.get(-110414);
            borderImage      = (Image) imageCache.get(-3347807);
            menuImage        = (Image) imageCache.get(-3466);
            keyImage         = (Image) imageCache.get(-3154);
            pinImage         = (Image) imageCache.get(-975628804);

            lockImage         = (Image) imageCache.get(-116765);
            titleImage        = getCachedImage(-3739);
            backgroundImage   = getCachedImage(-1194824568);

            titleFont  = GlyphFont.getById(-469286940);
            boldFont   = GlyphFont.getById(-682751353);
        }
    }

    // ======================================================================
    // Network image request
    // ======================================================================

    /**
     * Queues a single image fetch from the server.  The request packet
     * identifies the resource key and its version slot so the server
     * can decide whether to send updated bytes.
     *
     * @param resourceKey the resource to fetch
     */
    public static void queueImageRequest(int resourceKey) {
        TlvSet request = new TlvSet(6);
        request.putInt(91, resourceKey);
        // This uses the slot of record type 1, while the versioned path in loadImageWithFallback
        // compares type 2.
        request.putLong(90, GameStore.getRecordSlot(resourceKey, (byte) 1));
        request.putByte(93, 1);
        // The request is only enqueued, not sent immediately as in loadImageWithFallback.
        loader.enqueue(request);
    }

    // ======================================================================
    // Resource I/O helpers
    // ======================================================================

    /**
     * Opens a classpath resource and wraps its InputStream in a ByteBuffer.
     *
     * @param resourcePath absolute path beginning with "/"
     * @return a ByteBuffer wrapping the resource stream, or null on failure
     */
    public static ByteBuffer openResource(String resourcePath) {
        try {
            // The path starts with "/", so it is absolute and does not depend on which class
            // resolves it. Only IOException is caught.
            return new ByteBuffer(
                    pendingRequests.getClass().getResourceAsStream(resourcePath));
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes and returns the image located at the given classpath
     * path under the "/img/" directory.
     *
     * @param imageName the base image name (extension ".png" is appended)
     * @return the decoded Image, or null if the resource is missing
     */
    public static Image createImageFromPath(String imageName) {
        try {
            // Example: "notify" resolves to "/img/notify.png".
            return Image.createImage("/img/" + imageName + ".png");
        } catch (IOException ioe) {
            // A missing resource throws IOException, so it yields null here instead of an
            // exception.
            return null;
        }
    }

    // ======================================================================
    // Code lookup
    // ======================================================================

    /**
     * Maps the game ids 20 to 23 to their image keys; any other id
     * yields a default key.
     *
     * @param gameId the game id
     * @return the image key for that game
     */
    public static final int getGameImageKey(int gameId) {
        // Only the games 20 to 23 have their own keys; every other value, including negatives,
        // gets the default.
        switch (gameId) {
            case 20:
                return -1048382522;
            case 21:
                return -370862818;
            case 22:
                return -711485626;
            case 23:
                return -1106584453;
            default:
                return -486489272;
        }
    }
}
