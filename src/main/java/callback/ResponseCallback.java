/*
 * Receives the body of a finished web request as one string.
 */
package callback;

public interface ResponseCallback {
    void onResponse(String response);
}
