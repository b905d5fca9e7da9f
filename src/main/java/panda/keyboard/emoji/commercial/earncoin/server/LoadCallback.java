package panda.keyboard.emoji.commercial.earncoin.server;

/**
 * Result of a rewards server call, parsed: the value, or an error code (the reply's status, the
 * HTTP status, or -1 when the server could not be reached or the reply could not be read).
 */
public interface LoadCallback<T> {
    void onLoadSuccess(T result);

    void onLoadError(int code);
}
