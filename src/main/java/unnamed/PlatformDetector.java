/*
 * Works out the handset family once, at construction, and then answers key-layout questions from
 * it. Detection first matches the microedition.platform system property. It then probes for vendor
 * classes with Class.forName and for soft-key names through the canvas, returning the first family
 * found or PT_NONE. findLeftSoftKey and findRightSoftKey use that id to choose which key codes to
 * test by name, falling back to -6 and -7. hasNumericKeys checks whether the digit keys are free
 * of game actions.
 */
package unnamed;

final class PlatformDetector {

    /**
     * Contains the phone model name.
     */
    String platformName;

    /**
     * Canvas used only to read key names and game actions.
     */
    private GameCanvas keys;

    /**
     * Contains the ID of the phone platform.
     */
    byte platformId;

    // platform IDs
    static final byte PT_NONE = 0;
    static final byte PT_MOTOROLA = 1;
    private static final byte PT_NOKIA = 2;
    static final byte PT_ERICSSON = 3;
    static final byte PT_SIEMENS = 4;
    static final byte PT_SAMSUNG = 5;
    static final byte PT_LG = 6;
    static final byte PT_PHILIPS = 7;
    static final byte PT_EMULATOR = 8;
    static final byte PT_MAUI = 9;
    static final byte PT_TCL = 10;

    PlatformDetector(GameCanvas keys) {
        // calculate the phone's ID
        this.keys = keys;
        platformId = detectPlatform();
    }

    // get the platform ID
    private byte detectPlatform() {

        try {
            // platformName keeps the raw property even when no check below matches; in that case
            // detection goes on to the class probes.
            String name = platformName = System.getProperty("microedition.platform");

            // The substring checks and exact matches run in this order, so a name holding both
            // "Nokia" and "j2me" counts as PT_NOKIA.
            if (name.indexOf("Nokia") != -1) {
                return PT_NOKIA;
            }
            if (name.equals("MAUI")) {
                return PT_MAUI;
            }
            if (name.indexOf("SonyEricsson") != -1) {
                return PT_ERICSSON;
            }
            if (name.indexOf("SunMicrosystems") != -1 || name.indexOf("j2me") != -1) {
                return PT_EMULATOR;
            }

            if (name.indexOf("intent") != -1) {
                return PT_PHILIPS;
            }
            if (name.equals("TCL")) {
                return PT_TCL;
            }

        } catch (Throwable t) {
            // Reached when the property is missing, since indexOf on a null name throws, or when
            // reading it throws. Only this one class probe is tried here before the common probes
            // below.
            try {
                Class.forName("com.nokia.mid.ui.FullCanvas");
                return PT_NOKIA;
            } catch (Throwable t2) {

            }
        }

        // Each Class.forName succeeds only when the named class is present; a missing class throws
        // and sends control to the next probe.
        try {
            Class.forName("com.samsung.util.Vibration");
            return PT_SAMSUNG;
        } catch (Throwable t) {

            try {
                Class.forName("com.motorola.multimedia.Vibrator");
                return PT_MOTOROLA;
            } catch (Throwable t2) {
                try {
                    Class.forName("com.motorola.graphics.j3d.Effect3D");
                    return PT_MOTOROLA;
                } catch (Throwable t3) {
                    try {
                        Class.forName("com.motorola.multimedia.Lighting");
                        return PT_MOTOROLA;
                    } catch (Throwable t4) {
                        try {
                            Class.forName("com.motorola.multimedia.FunLight");
                            return PT_MOTOROLA;
                        } catch (Throwable t5) {
                            // Motorola soft key names
                            try {
                                // The later key codes are tried only when getKeyName throws for
                                // the earlier one. A name that exists but lacks "SOFT" skips
                                // straight to the class probes below.
                                if (keys.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
                                    return PT_MOTOROLA;
                                }
                            } catch (Throwable t6) {
                                try {
                                    if (keys.getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
                                        return PT_MOTOROLA;
                                    }
                                } catch (Throwable t7) {
                                    try {
                                        if (keys.getKeyName(-20).toUpperCase().indexOf("SOFT") >= 0) {
                                            return PT_MOTOROLA;
                                        }
                                    } catch (Throwable t8) {
                                    }
                                }
                            }

                            try {
                                Class.forName("com.siemens.mp.io.File");
                                return PT_SIEMENS;
                            } catch (Throwable t6) {
                                try {
                                    Class.forName("mmpp.media.MediaPlayer");
                                    return PT_LG;
                                } catch (Throwable t7) {
                                    try {
                                        Class.forName("mmpp.phone.Phone");
                                        return PT_LG;
                                    } catch (Throwable t8) {

                                        try {
                                            Class.forName("mmpp.lang.MathFP");
                                            return PT_LG;
                                        } catch (Throwable t9) {

                                            try {
                                                Class.forName("mmpp.media.BackLight");
                                                return PT_LG;
                                            } catch (Throwable t10) {
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Equal to PT_NONE.
        return 0;
    }

    // whether the name of 'keyCode' looks like a left soft key
    private boolean isLeftSoftKey(int keyCode) {
        try {
            String keyName = keys.getKeyName(keyCode).toUpperCase();
            // Example: "SOFT1" and "LEFT SOFTKEY" pass, while "SOFT2" or a bare "LEFT" fail; any
            // exception from getKeyName also gives false.
            if (keyName.indexOf("SOFT") < 0
                    || (keyName.indexOf("1") < 0 && keyName.indexOf("LEFT") < 0)) {
                return false;
            }

            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    // return the keyCode of the left soft key, or -6 if none found
    final int findLeftSoftKey() {
        switch (platformId) {

            case PT_SIEMENS:
                if (isLeftSoftKey(-1)) {
                    return -1;
                }
                break;

            case PT_NONE:
                // Scans codes -125 to 31, skipping 0. The first code whose name passes is
                // returned, so the lowest matching code wins.
                for (int p = -125; p < 32; p++) {
                    if (p == 0) {
                        p++;
                    }
                    if (isLeftSoftKey(p)) {
                        return p;
                    }
                }
                break;
            case PT_MOTOROLA:
                // Tries -21, then 21, then -20: p is reassigned after each failed test, and the
                // assignment after the third test is never used.
                for (int p = -21, check = 0; check < 3; check++) {
                    if (isLeftSoftKey(p)) {
                        return p;
                    }
                    p = check == 0 ? 21 : -20;
                }
                break;

            case PT_PHILIPS:
                // Fixed code, returned without checking key names.
                return 57345;
        }
        // Families with no case above, and every failed search, get -6.
        return -6;
    }

    // whether the name of 'keyCode' looks like a right soft key
    private boolean isRightSoftKey(int keyCode) {
        try {
            String keyName = keys.getKeyName(keyCode).toUpperCase();
            // Example: "SOFT2", "SOFT4" and "RIGHT SOFT" pass, while "SOFT1" fails.
            if (keyName.indexOf("SOFT") < 0
                    || (keyName.indexOf("2") < 0
                    && keyName.indexOf("4") < 0
                    && keyName
                    .indexOf("RIGHT") < 0)) {
                return false;
            }

            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    // return the keyCode of the right soft key, or -7 if none found
    final int findRightSoftKey() {
        switch (platformId) {

            case PT_NONE:
                for (int p = -125; p < 32; p++) {
                    if (p == 0) {
                        p++;
                    }
                    if (isRightSoftKey(p)) {
                        return p;
                    }
                }
                break;
            case PT_MOTOROLA:
                // Tries 21, then -22, then 22, in the same way as the left-key search.
                for (int p = 21, check = 0; check < 3; check++) {
                    if (isRightSoftKey(p)) {
                        return p;
                    }
                    p = check == 0 ? -22 : 22;
                }
                break;

            case PT_SIEMENS:
                if (isRightSoftKey(-4)) {
                    return -4;
                }
                break;

            case PT_PHILIPS:
                return 57346;
        }
        return -7;
    }

    // true when no digit key 0 ... 9 is mapped to a game action
    final boolean hasNumericKeys() {
        // These two families count as having numeric keys without any check.
        if (platformId == PT_MAUI || platformId == PT_TCL) {
            return true;
        }
        // Codes 48 to 57 are the characters '0' to '9'. getGameAction returns 0 for a code with no
        // game action, so any mapped digit makes this false.
        for (int i = 48; i <= '9'; i++) {
            if (keys.getGameAction(i) != 0) {
                return false;
            }
        }
        return true;
    }
}
