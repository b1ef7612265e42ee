/*
 * Single-method callback that delivers one String message.
 */
package callbacks;

public interface StringCallback {
    void onMessage(String stringMessage);
}
