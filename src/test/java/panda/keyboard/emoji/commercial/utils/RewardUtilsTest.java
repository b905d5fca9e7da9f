/*
 * Checks three reward helpers under Robolectric: the rights check refuses when nothing was
 * granted, coins format with US grouping and convert at 10,000 coins per dollar, and a formatted
 * string resource colours only its inserted argument.
 */
package panda.keyboard.emoji.commercial.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import panda.keybaord.emoji.commercial.R;

@RunWith(RobolectricTestRunner.class)
public class RewardUtilsTest {

    @Test
    public void theRightsCheckRefusesWhatNothingGranted() {
        assertFalse(RightsChecker.isRight());
    }

    @Test
    public void coinsAreGroupedAndTenThousandMakeADollar() {
        assertEquals("1,234,567", CoinFormatter.formatNumber2US(1234567));
        assertEquals(12345, CoinFormatter.formatCharSequence2Number("12,345").intValue());
        // Text that can't be parsed gives 0 instead of throwing.
        assertEquals(0, CoinFormatter.formatCharSequence2Number("none").intValue());
        // 12345 / 10000 = 1.2345, shown as 1.23.
        assertEquals("1.23", CoinFormatter.formatCoinsToUsd(12345));
    }

    @Test
    public void theFormattedArgumentIsTheStyledPart() {
        Spannable text = SpannableUtil.getSpannable(RuntimeEnvironment.getApplication(), R.string.coins_money, "0.50", 1.2f, 0xFFFF8001);
        assertEquals("= $0.50", text.toString());
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        // "= $" is three characters, so the argument starts at index 3.
        assertEquals(3, text.getSpanStart(span));
        assertEquals(0xFFFF8001, span.getForegroundColor());
    }
}
