/*
 * Callback that receives a new location as a single string.
 */
package solnevio.com.voice.controller;

public interface LocationViewListener {
    void onreceiveNewLocation(String param);
}
