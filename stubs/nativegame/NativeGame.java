/*
 * Stand-in: the native game library (the Cocos2d-x engine and the C++ game), which is not in the tree.
 * NativeUtil's engine callbacks reach it: each call is logged and recorded so that runs and tests can read it.
 * The engine getters answer from state it keeps; a run or test sets that state with set().
 */
package nativegame;

import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NativeGame {
    private static final String TAG = "NativeGame";

    /** Each callback as "name(arg1, arg2, ...)", in the order the Java side made them. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    private static final Map<String, Object> sState = new ConcurrentHashMap<>();

    private NativeGame() {
    }

    public static void call(String name, Object... args) {
        String line = name + "(" + Arrays.deepToString(args).replaceAll("^\\[|\\]$", "") + ")";
        calls.add(line);
        Log.i(TAG, line);
    }

    public static void set(String name, Object value) {
        sState.put(name, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String name, T def) {
        Object v = sState.get(name);
        return v == null ? def : (T) v;
    }

    /** The last recorded call of that name, or null. */
    public static String last(String name) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).startsWith(name + "(")) return calls.get(i);
        }
        return null;
    }

    public static void reset() {
        calls.clear();
        sState.clear();
    }
}
