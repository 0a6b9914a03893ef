/*
 * Declares three no-argument callbacks: an address-book refresh, and a sync's start and finish.
 */
package solnevio.com.voice.controller;

public interface AddressBookViewListener {

	public void onAddressBookRefreshed();
	public void onSyncStarted();
	public void onSyncFinised();
	
}
