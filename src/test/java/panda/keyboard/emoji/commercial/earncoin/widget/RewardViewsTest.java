/*
 * Builds the module's custom widgets as an inflater would, with empty attributes, inside a host
 * Activity's scrolling column, then checks what they draw, how they animate and how they react.
 * Native graphics mode renders into real bitmaps, so drawsSomething can look for any pixel that is
 * not transparent. setUp pauses the Choreographer, so animations move only as idle() advances the
 * main looper in 16 ms steps. add() attaches a view with dp-sized params and runs 20 ms. field()
 * reads private state by reflection to check animator listeners.
 */
package panda.keyboard.emoji.commercial.earncoin.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.ClickEvents;
import panda.keyboard.emoji.commercial.RedDotImageView;
import panda.keyboard.emoji.commercial.RewardSdk;
import panda.keyboard.emoji.commercial.RewardsExample;
import panda.keyboard.emoji.commercial.earncoin.AdEarnCoinMainActivity;
import panda.keyboard.emoji.commercial.earncoin.mvp.presenter.view.FontTextView;

/** The module's views, each built as a host's layout inflater builds it, laid out in a host screen and drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardViewsTest {
    /**
     * An empty attribute set, as when a view is inflated with no attributes of its own.
     */
    private final AttributeSet attrs = Robolectric.buildAttributeSet().build();
    private RewardsExample.HostEnv env;
    private Activity host;
    private LinearLayout column;

    @Before
    public void setUp() {
        // Kept for dp conversion and for the click events it records, read in the reward card
        // test.
        env = new RewardsExample.HostEnv(RuntimeEnvironment.getApplication());
        RewardSdk.init(env);
        // Frames come as the clock moves, as on a device, rather than all at once.
        ShadowChoreographer.setPaused(true);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        column = new LinearLayout(host);
        column.setOrientation(LinearLayout.VERTICAL);
        // The column sits in a ScrollView, so views with a WRAP_CONTENT height are measured
        // without a height limit.
        ScrollView screen = new ScrollView(host);
        screen.addView(column);
        host.setContentView(screen);
    }

    /** Adds the view to the host's layout, sized in dp (or MATCH_PARENT/WRAP_CONTENT), and lays it out. */
    private <T extends View> T add(T view, int widthDp, int heightDp) {
        // Negative sizes are the layout constants MATCH_PARENT (-1) and WRAP_CONTENT (-2) and are
        // passed as they are; any other value is in dp, so 40 becomes env.dp2px(40) pixels.
        column.addView(view, new LinearLayout.LayoutParams(widthDp < 0 ? widthDp : env.dp2px(widthDp),
                heightDp < 0 ? heightDp : env.dp2px(heightDp)));
        // 20 ms is one 16 ms step and one 4 ms step, enough for a layout pass and first frames.
        idle(20);
        return view;
    }

    /** Lets the clock run, frame by frame. */
    private static void idle(long millis) {
        // Steps of at most 16 ms; idle(40) runs 16, 16 and then 8, so the total is exactly millis.
        for (long t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(Math.min(16, millis - t), TimeUnit.MILLISECONDS);
        }
    }

    private static Bitmap draw(View view) {
        // createBitmap throws on a zero width or height, so call this only on a view that has been
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Scans column by column and returns on the first pixel with nonzero alpha; a fully
     * transparent view gives false.
     */
    private static boolean drawsSomething(View view) {
        Bitmap bitmap = draw(view);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * getDeclaredField finds only fields declared on the exact class given, so type must be the
     * class that declares the field.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Black text so the text shows up as opaque pixels on the transparent bitmap.
     */
    private static <T extends TextView> T text(T view, String text) {
        view.setText(text);
        view.setTextColor(Color.BLACK);
        return view;
    }

    @Test
    public void eachViewDrawsInAHostLayout() {
        RedDotImageView dot = add(new RedDotImageView(host, attrs), 40, 40);
        dot.setImageResource(R.drawable.ic_ad_coin);
        CounterTimeTextView counter = add(text(new CounterTimeTextView(host, attrs), ""), -1, -2);
        // 125 s is 2 min 5 s, shown as "02:05" below.
        counter.setTimeText(125, null);
        RotateImageView rotate = new RotateImageView(host, attrs);
        rotate.canDoAnimator(true);
        rotate.setImageResource(R.drawable.earn_coin_coin);
        add(rotate, 40, 40);
        VerticalListLinearLayout list = add(new VerticalListLinearLayout(host, attrs), -1, -2);
        list.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, Arrays.asList("one", "two")));
        HighlightTextView highlight = new HighlightTextView(host, attrs);
        highlight.canDoAnimator(true);
        add(text(highlight, "Get"), 120, 40);
        NewsRewardSuccessView news = add(new NewsRewardSuccessView(host, attrs), -2, -2);
        news.setWinCoinCount(500);
        DollarTextView dollar = add(text(new DollarTextView(host, attrs), "$1.00"), -1, -2);
        RollingView rolling = new RollingView(host, attrs);
        // Called by hand because a view built with its constructor gets no onFinishInflate from an
        // inflater.
        rolling.onFinishInflate();
        add(rolling, -1, 40);
        rolling.setAdapter(new RollingView.AccountAdapter(Arrays.asList("Ann", "Bob")));
        rolling.play();
        FontTextView font = add(text(new FontTextView(host, attrs), "1,200"), -1, -2);
        // Two seconds of frames lets the animations move before each view is drawn.
        idle(2000);

        assertEquals("02:05", counter.getText().toString());
        assertEquals(2, list.getChildCount());
        assertEquals("500", ((TextView) news.findViewById(R.id.tv_current_coin_count)).getText().toString());
        // A typeface other than the default shows that the widget applied its own font.
        assertNotEquals(Typeface.DEFAULT, font.getTypeface());
        assertNotEquals(Typeface.DEFAULT, dollar.getTypeface());
        for (View view : new View[]{dot, counter, rotate, list, highlight, news, dollar, rolling, font}) {
            // The width check comes first, so a view that was never laid out fails here instead of
            // throwing in createBitmap.
            assertTrue(view.getClass().getSimpleName() + " draws", view.getWidth() > 0 && drawsSomething(view));
        }
    }

    @Test
    public void theRedDotShowsAtTheTopEndOnlyWhenAsked() {
        RedDotImageView dot = add(new RedDotImageView(host, attrs), 40, 40);
        dot.setImageResource(R.drawable.ic_ad_coin);
        // A point 5 dp in from the top and right edges, where the dot is expected.
        int x = dot.getWidth() - env.dp2px(5);
        int y = env.dp2px(5);
        // Fully transparent before showRedDot and pure red after it.
        assertEquals(0, draw(dot).getPixel(x, y));
        dot.showRedDot(true);
        assertTrue(dot.isRedDotShow());
        assertEquals(Color.RED, draw(dot).getPixel(x, y));
    }

    @Test
    public void theCounterTicksDownAndEndsEmpty() {
        CounterTimeTextView counter = add(new CounterTimeTextView(host, attrs), -1, -2);
        List<Long> heard = new ArrayList<>();
        // 3725 s is 1 h 2 min 5 s, hence "01:02:05"; every value the counter reports is added to
        // heard.
        counter.setTimeText(3725, heard::add);
        assertEquals("01:02:05", counter.getText().toString());
        counter.start();
        // One second of clock takes the shown time down by one second.
        idle(1000);
        assertEquals("01:02:04", counter.getText().toString());
        // Restarting with 2 s and running 3 s lets the count run out: the text ends empty and the
        // last value reported is 0.
        counter.start(2, heard::add);
        idle(3000);
        assertEquals("", counter.getText().toString());
        assertEquals(Long.valueOf(0), heard.get(heard.size() - 1));
    }

    @Test
    public void theRotationRunsOnlyWhileAttached() {
        RotateImageView rotate = new RotateImageView(host, attrs);
        rotate.canDoAnimator(true);
        add(rotate, 40, 40);
        idle(250);
        // Positive once 250 ms have run while attached; after removal another 250 ms leaves it
        // unchanged within 0.01.
        float turned = rotate.getRotation();
        assertTrue(turned > 0);
        column.removeView(rotate);
        idle(250);
        assertEquals(turned, rotate.getRotation(), 0.01f);
    }

    @Test
    public void theListFollowsItsAdapterAndCanRefuseTouches() {
        VerticalListLinearLayout list = add(new VerticalListLinearLayout(host, attrs), -1, -2);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(host, android.R.layout.simple_list_item_1,
                new ArrayList<>(Arrays.asList("one", "two")));
        list.setAdapter(adapter);
        // The adapter's change notice alone rebuilds the children, with no further call on the
        // list.
        adapter.add("three");
        assertEquals(3, list.getChildCount());
        assertEquals("three", ((TextView) list.getChildAt(2)).getText().toString());
        // A down event at (5, 5), used before and after touches are refused.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        assertFalse(list.onInterceptTouchEvent(down));
        list.setTouchable(false);
        assertTrue(list.onInterceptTouchEvent(down));
        // After being detached and attached again, the list still follows the adapter and grows to
        // four rows.
        column.removeView(list);
        column.addView(list);
        adapter.add("four");
        assertEquals(4, list.getChildCount());
        // Setting the adapter again while detached is only required not to throw.
        column.removeView(list);
        list.setAdapter(adapter);
    }

    @Test
    public void theHighlightSweepsOnceAFrameOverItsShape() throws Exception {
        HighlightTextView highlight = new HighlightTextView(host, attrs);
        highlight.canDoAnimator(true);
        add(highlight, 120, 40);
        // Reads the private animator and ValueAnimator's own listener list, which must hold one
        // listener.
        ValueAnimator animator = (ValueAnimator) field(highlight, HighlightTextView.class, "animator");
        assertEquals(1, ((List<?>) field(animator, ValueAnimator.class, "mUpdateListeners")).size());
        // Nothing is drawn before the sweep has run, since the view has no text.
        assertFalse(drawsSomething(highlight));
        idle(1500);
        assertTrue("the sweep shows", drawsSomething(highlight));
        column.removeView(highlight);
        column.addView(highlight);
        // Reattaching must not add a second update listener.
        assertEquals(1, ((List<?>) field(animator, ValueAnimator.class, "mUpdateListeners")).size());
    }

    @Test
    public void theRewardCardPlaysItsCoinsAndItsButtonsWork() {
        NewsRewardSuccessView news = add(new NewsRewardSuccessView(host, attrs), -2, -2);
        news.setWinCoinCount(1500);
        // Half a second lets the coin count appear, fully visible, and the animation view's
        // composition load.
        idle(500);
        TextView count = news.findViewById(R.id.tv_current_coin_count);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals(1f, count.getAlpha(), 0.01f);
        assertNotNull(((LottieAnimationView) news.findViewById(R.id.earn_coin_animation_view)).getComposition());

        // The next-task button opens the main earn screen with "from" set to "3".
        news.findViewById(R.id.btn_next_task).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AdEarnCoinMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra("from"));
        news.findViewById(R.id.btn_earb_coin_ok).performClick();
        // The two buttons log the same click event with actions 1 and 2, in click order.
        assertEquals(Arrays.asList(ClickEvents.CMINPUT_EARN_TASK_COINS_CLICK + " [action, 1]",
                ClickEvents.CMINPUT_EARN_TASK_COINS_CLICK + " [action, 2]"), env.events);
    }

    @Test
    public void theDollarTextCountsItsNumberUpOnlyWithItsAttribute() {
        // The number_animate attribute turns on the count-up; the plain view below has no
        // attributes.
        DollarTextView animated = new DollarTextView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.number_animate, "true").build());
        add(text(animated, "Earn 500 coins"), -1, -2);
        DollarTextView plain = add(text(new DollarTextView(host, attrs), "Earn 500 coins"), -1, -2);
        idle(2000);
        String midway = animated.getText().toString();
        // Two seconds in, the number is partway and the rest of the text is kept; at 3.5 s it
        // reads 500, as the plain text always does.
        assertNotEquals("Earn 500 coins", midway);
        assertTrue(midway, midway.matches("Earn \\d+ coins"));
        idle(1500);
        assertEquals("Earn 500 coins", animated.getText().toString());
        assertEquals("Earn 500 coins", plain.getText().toString());
    }

    @Test
    public void theDollarTextDrawsWithNoNumberAndCountsUpTheFirstOfTwoEqualNumbers() {
        DollarTextView animated = add(new DollarTextView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.number_animate, "true").build()), -1, -2);
        // dispatchOnPreDraw returns true only when a listener cancels the draw, so with no text
        // the view draws normally.
        assertFalse(animated.getViewTreeObserver().dispatchOnPreDraw());
        // Two equal numbers; once the count-up is done the text reads as it was set.
        text(animated, "5 coins, 5 left");
        idle(3500);
        assertEquals("5 coins, 5 left", animated.getText().toString());
    }

    @Test
    public void theWebViewShowsItsBarAgainForTheNextPage() {
        ProgressWebView web = new ProgressWebView(host);
        // A null UI callback must still leave the bar working.
        web.setWebViewUiCallback(null);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The progress bar is the web view's first child.
        View bar = web.getChildAt(0);
        client.onPageStarted(web, "http://rewards.api.example/1", null);
        client.onPageFinished(web, "http://rewards.api.example/1");
        // Hidden once a page finishes and shown again when the next page starts.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        client.onPageStarted(web, "http://rewards.api.example/2", null);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void theRollingLinesScrollUpInTurn() {
        RollingView rolling = new RollingView(host, attrs);
        rolling.onFinishInflate();
        add(rolling, -1, 40);
        // With three accounts, "Bob" is in place right after play.
        rolling.setAdapter(new RollingView.AccountAdapter(Arrays.asList("Ann", "Bob", "Cid")));
        rolling.play();
        assertEquals("Bob", shown(rolling));
        // 2900 ms moves the next row in; another 2600 ms wraps around to the first account.
        idle(1000 + 1600 + 300);
        assertEquals("Cid", shown(rolling));
        idle(2600);
        assertEquals("Ann", shown(rolling));
    }

    /** The account of the row in place (not moved off). */
    private static String shown(ViewGroup rolling) {
        // The row whose translationY is 0 is the one in place; null if every row is moved off.
        for (int i = 0; i < rolling.getChildCount(); i++) {
            View row = rolling.getChildAt(i);
            if (row.getTranslationY() == 0) {
                return ((TextView) row.findViewById(R.id.withdraw_account)).getText().toString();
            }
        }
        return null;
    }
}
