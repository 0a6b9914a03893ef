/*
 * Declares a single callback, onAppClosed, which takes no arguments and returns nothing.
 */
package solnevio.com.voice.controller;

public interface ActivityStatus {

    public void onAppClosed();
}
