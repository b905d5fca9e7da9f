package panda.keyboard.emoji.commercial.utils;

/**
 * Gate on the gift box's clicks and the withdraw buttons. The rights it checks are granted by
 * nothing in this module, so it refuses; only a test sets them.
 */
public class RightsChecker {
    private static boolean sRight = false;

    public static boolean isRight() {
        return sRight;
    }

    /** For tests only. */
    static void setRight(boolean right) {
        sRight = right;
    }
}
