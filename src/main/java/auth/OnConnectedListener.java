/*
 * Callback interface with one no-argument method, onConnected.
 */
package auth;

public interface OnConnectedListener {
    void onConnected();
}
