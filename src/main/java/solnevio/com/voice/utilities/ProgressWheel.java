package solnevio.com.voice.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The circular progress of a media download.
 */
public class ProgressWheel extends View {

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
