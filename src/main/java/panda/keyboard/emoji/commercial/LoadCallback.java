package panda.keyboard.emoji.commercial;

/**
 * Result of a request to the rewards server: the reply's body, or an error code (the HTTP status,
 * or -1 when the server could not be reached). Called on the main thread.
 */
public interface LoadCallback {
    void onLoadSuccess(String json);

    void onLoadError(int code);
}
