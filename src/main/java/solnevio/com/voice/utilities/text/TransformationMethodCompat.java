package solnevio.com.voice.utilities.text;

import android.graphics.Rect;
import android.view.View;

/**
 * Same two methods and parameter lists as Android's TransformationMethod, so implementations can
 * follow that interface's contract.
 */
public interface TransformationMethodCompat {
    /**
     * Returns the transformed version of the text.
     *
     * @param source the CharSequence that is the original text
     * @param view the view that is requesting the transformation
     * @return the transformed CharSequence
     */
    public CharSequence getTransformation(CharSequence source, View view);

    /**
     * Notifies this TransformationMethodCompat of changes in focus.
     */
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused,
            int direction, Rect previouslyFocusedRect);
}
