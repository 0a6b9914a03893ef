/*
 * Detects the soft keyboard during measurement by comparing the window's visible frame bottom with
 * the display height on every onMeasure. When that gap changes, the listener is told whether the
 * keyboard looks shown and how large the gap is. The view must be inflated with an Activity
 * context, because getContext() is cast to Activity.
 */
package solnevio.com.voice.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {

    public interface Listener {
        void onSoftKeyboardShown(boolean isShowing, int heightDiffrence);
    }

    private Listener listener;
    Rect rect = new Rect();
    /**
     * The last reported gap. It starts at 0, so a gap that is 0 from the start is never reported.
     */
    int previousHeight = 0;

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Activity activity = (Activity) getContext();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int currentBottom = rect.bottom;
        int display_height = activity.getWindowManager().getDefaultDisplay().getHeight();

        // space hidden below the visible frame, e.g. by the soft keyboard
        int heightDiff = display_height - currentBottom;

        // A rect.bottom of 0 means no visible frame yet, so nothing is reported. Example: a 1920
        // px display with bottom 1100 reports true with 820.
        if (currentBottom != 0 && previousHeight != heightDiff) {
            previousHeight = heightDiff;
            if (null != listener) {
                listener.onSoftKeyboardShown(heightDiff > 128, heightDiff); // keyboard counts as shown above 128 pixels
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
