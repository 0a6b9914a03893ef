/*
 * Callback fired once a location image has finished downloading.
 */
package solnevio.com.voice.controller;

public interface MyLocationListener {

	 void onLocationImageDownloaded();
}
