package panda.keyboard.emoji.commercial.api;

/**
 * A server reply's status and message.
 */
public class ApiResult<T> {
    public int code;
    public String message;
}
