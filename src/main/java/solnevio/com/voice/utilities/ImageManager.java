/*
 * Keeps in-memory bitmap and drawable caches: three keyed by String id (profile pictures, location
 * images, video thumbnails), two by int file id (low and high resolution), and two by resource id
 * for decoded app resources. Put methods and resource lookups do nothing or return null while
 * mActive is false, so a caller can shut the cache off by calling setActive(false) before the
 * clear and recycle methods. Those methods recycle or unbind the cached objects, so any reference
 * handed out earlier must not be drawn afterwards.
 */
package solnevio.com.voice.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import solnevio.com.voice.R;

import java.util.HashMap;
import java.util.Map;

public class ImageManager {

	private HashMap<String, Bitmap> profilePictures = new HashMap<String, Bitmap>();
	private HashMap<String, Bitmap> locationImages = new HashMap<String, Bitmap>();
	private HashMap<String, Bitmap> videoThumnail = new HashMap<String, Bitmap>();

	private SparseArray<Bitmap> lowResolutionImages = new SparseArray<Bitmap>();
	private SparseArray<Bitmap> HighResolutionImages = new SparseArray<Bitmap>();

	private SparseArray<Bitmap> mBitmaps = new SparseArray<Bitmap>();
	private SparseArray<Drawable> mDrawables = new SparseArray<Drawable>();

	private Context mContext;

	/**
	 * Starts true. While false, put calls are ignored and getBitmap and getDrawable return null;
	 * reads from the keyed maps still work.
	 */
	private boolean mActive = true;

	public ImageManager(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Never returns null while active: an unknown key falls back to a cached default resource,
	 * group or single, loaded through getBitmap. If the manager is inactive, that fallback is
	 * null.
	 */
	public synchronized Bitmap getProfilePicture(String key, boolean isgroup) {
		Bitmap b = profilePictures.get(key);
		if (b == null) {
			if (isgroup) {
				b = getBitmap(R.drawable.default_group);
			} else {
				b = getBitmap(R.drawable.picture_unknown);
			}
		}
		return b;
	}

	public void putPrfilePicture(String key, Bitmap b) {

		if (mActive) {

			// Both branches end with key mapped to b; the remove first has the same effect as a
			// plain put.
			if (!profilePictures.containsKey(key)) {
				profilePictures.put(key, b);
			} else {
				profilePictures.remove(key);
				profilePictures.put(key, b);
			}
		}
	}

	public synchronized Bitmap getvideoThumbnailImage(String remoteId) {
		Bitmap b = videoThumnail.get(remoteId);
		return b;
	}

	public void putVideoThumbnailImage(String remoteId, Bitmap b) {
		if (mActive) {

			if (!videoThumnail.containsKey(remoteId)) {
				videoThumnail.put(remoteId, b);
			} else {
				videoThumnail.remove(remoteId);
				videoThumnail.put(remoteId, b);
			}
		}
	}

	public synchronized Bitmap getLocationImage(String remoteId) {
		Bitmap b = locationImages.get(remoteId);
		return b;
	}

	public void putLocationImage(String remoteId, Bitmap b) {
		if (mActive) {
			if (!locationImages.containsKey(remoteId)) {
				locationImages.put(remoteId, b);
			} else {
				locationImages.remove(remoteId);
				locationImages.put(remoteId, b);
			}
		}
	}

	public synchronized Bitmap getLowResolutionImage(int fileId) {
		return lowResolutionImages.get(fileId);
	}

	public void putLowResolutionImage(int fileId, Bitmap bitmap) {
		if (mActive) {
			lowResolutionImages.put(fileId, bitmap);
		}
	}

	public synchronized Bitmap getHighResolutionImage(int fileId) {
		return HighResolutionImages.get(fileId);
	}

	public void putHighResolutionImage(int fileId, Bitmap bitmap) {
		if (mActive) {
			HighResolutionImages.put(fileId, bitmap);
		}
	}

	public Bitmap getContactBitmapIfFound(final String profileId) {
		Bitmap b = profilePictures.get(profileId);
		return b;
	}

	/**
	 * Decodes a resource only the first time it is asked for and caches it by id; both branches
	 * store the result the same way. Later calls return the same Bitmap object until
	 * recycleBitmaps clears the cache.
	 */
	public synchronized Bitmap getBitmap(int res) {
		if (mActive) {
			Bitmap bitmap = mBitmaps.get(res);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(),
						res);
				if (res == R.drawable.picture_unknown) {
					mBitmaps.put(res, bitmap);
				} else {
					mBitmaps.put(res, bitmap);
				}
			}
			return bitmap;
		}
		return null;
	}

	/**
	 * Loads each drawable once per resource id and afterwards returns the cached instance, so
	 * every caller shares one Drawable object.
	 */
	public Drawable getDrawable(int res) {
		if (mActive) {
			if (mDrawables.get(res) == null) {
				mDrawables.put(
						res,
						mContext.getResources().getDrawable(res));
			}

			return mDrawables.get(res);
		}
		return null;
	}

	/**
	 * Only the low-resolution cache is cleared. Recycled bitmaps become invalid, so views still
	 * showing one must be given a new bitmap first.
	 */
	public void clearImages() {
		for (int i = 0; i < lowResolutionImages.size(); i++) {
			int key = lowResolutionImages.keyAt(i);
			Bitmap image = lowResolutionImages.get(key);
			if (image != null)
				image.recycle();
		}
		lowResolutionImages.clear();
	}

	public void clearvideoThumb() {
		for (Map.Entry<String, Bitmap> b : videoThumnail.entrySet()) {
			Bitmap image = b.getValue();
			if (image != null) {
				image.recycle();
				// Setting the entry to null before clear() drops the map's reference even if the
				// clear order changes.
				b.setValue(null);
			}
		}
		videoThumnail.clear();
	}

	public void recycleBitmaps() {
		for (int i = 0; i < mBitmaps.size(); i++) {
			int key = mBitmaps.keyAt(i);
			Bitmap image = mBitmaps.get(key);
			if (image != null)
				image.recycle();
		}
		mBitmaps.clear();
	}

	/**
	 * Clearing each callback detaches the shared drawables from the views that last used them, and
	 * clear() then drops the cached references.
	 */
	public void unbindDrawable() {
		for (int i = 0; i < mDrawables.size(); i++) {
			int key = mDrawables.keyAt(i);
			Drawable image = mDrawables.get(key);
			if (image != null)
				image.setCallback(null);
		}
		mDrawables.clear();
	}

	/**
	 * Returns this so a call such as setActive(false) can be chained with the clear methods.
	 */
	public ImageManager setActive(boolean active) {
		mActive = active;
		return this;
	}

	public boolean isActive() {
		return mActive;
	}

}
