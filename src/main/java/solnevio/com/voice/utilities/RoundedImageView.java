/*
 * Clips the image to a circle by scaling its bitmap to the view size and painting a shader-filled
 * rounded rect with radius half the shorter side. A 200×100 view gets radius 50, a pill shape.
 * Non-bitmap drawables, and a view with no size yet, use the plain ImageView drawing.
 */
package solnevio.com.voice.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its bitmap inside a circle.
 */
public class RoundedImageView extends ImageView {

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		// Scaling to the exact view size lets the clamped shader cover the whole rect, so the
		// aspect ratio and scaleType are ignored. A new bitmap is made on every draw.
		Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), getWidth(), getHeight(), true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, paint);
	}
}
