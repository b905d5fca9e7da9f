package panda.keyboard.emoji.commercial.utils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Coin counts as US-grouped numbers ("12,345") and as US dollars; 10,000 coins make one dollar.
 */
public class CoinFormatter {
    public static final int COINS_PER_DOLLAR = 10000;

    public static String formatNumber2US(int number) {
        return NumberFormat.getIntegerInstance(Locale.US).format(number);
    }

    public static String formatCoinsToUsd(int coins) {
        return String.format(Locale.US, "%.2f", coins / (double) COINS_PER_DOLLAR);
    }

    /** Reads a number written as formatNumber2US writes it; 0 when it is not one. */
    public static Number formatCharSequence2Number(String text) {
        try {
            return NumberFormat.getNumberInstance(Locale.US).parse(text);
        } catch (ParseException e) {
            return 0;
        }
    }
}
