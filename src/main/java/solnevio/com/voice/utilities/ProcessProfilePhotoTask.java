/*
 * Builds a downsampled, upright Bitmap from an image file off the main thread. It first reads the
 * image bounds, then picks a power-of-two sample size from requiredSize, decodes at that size and
 * rotates the result by the EXIF orientation. requiredSize must be set before execute(). An
 * IOException or an undecodable file gives a null result.
 */
package solnevio.com.voice.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ProcessProfilePhotoTask extends AsyncTask<String, Void, Bitmap> {

    public static final String TAG = "ProcessProfilePhotoTask";
    public static final String ExceptionTag = TAG + " , Exception==> ";
    public int hight, width;
    public int direction;
    public int position;
    public int requiredSize;

    public ProcessProfilePhotoTask() {

    }

    @SuppressWarnings("deprecation")
    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            // Only the first parameter, the file path, is read.
            String fileLocation = params[0];

            Bitmap returnValue;
            //decode image size before loading
            File imageFile = new File(fileLocation);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the decode only fills outWidth and outHeight and
            // allocates no pixels. The stream is then reopened for the real decode.
            opts.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(imageFile);
            BitmapFactory.decodeStream(boundsStream, null, opts);
            boundsStream.close();

            //find the largest power-of-two scale keeping both sides at least requiredSize
            int scale = 1;
            // Example: 4000x3000 with requiredSize 500 doubles to scale 2, then 4. At scale 4 the
            // next halving gives a 375 height, which is below 500, so the decode yields 1000x750.
            while (opts.outWidth / scale / 2 >= requiredSize
                    && opts.outHeight / scale / 2 >= requiredSize) {
                scale *= 2;
            }
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = scale;
            sampleOptions.inDither = false;
            sampleOptions.inPurgeable = true;
            sampleOptions.inInputShareable = true;
            FileInputStream imageStream = new FileInputStream(imageFile);
            returnValue = BitmapFactory.decodeStream(imageStream, null, sampleOptions);
            imageStream.close();


            // If EXIF cannot be read, the failure is logged and the image is treated as
            // orientation undefined, with no rotation.
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(fileLocation);
            } catch (IOException e) {
                Log.d("com.solneVio", ExceptionTag, e);
            }

            int orientation = exif != null ? exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED) : ExifInterface.ORIENTATION_UNDEFINED;


            Matrix matrix = new Matrix();
            // Mirrored orientations are left unrotated.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }

            // An unsupported or corrupt file decodes to null, and this returns null instead of
            // passing it to createBitmap.
            if (returnValue == null)
                return null;

            // The matrix is the identity when no rotation applies. For 90 or 270 the output's
            // width and height are swapped.
            return Bitmap.createBitmap(returnValue, 0, 0, returnValue.getWidth(), returnValue.getHeight(), matrix, true);


        } catch (IOException e) {
            Log.d("com.solneVio", "Exception", e);
        }
        return null;
    }


}
