/*
 * Holds a gallery item's storage path plus its video and selection flags.
 */
package solnevio.com.voice.model;

public class CustomGallery {
	public String sdcardPath;
	public boolean isVideo = false;
	public boolean isSeleted = false;
	
	public CustomGallery()
	{

	}
}
