/*
 * A RemoteViews that accepts call events through CallViewListener. Every callback is empty, so it
 * only holds the layout passed to its constructor.
 */
package solnevio.com.voice.utilities;

import android.widget.RemoteViews;

import solnevio.com.voice.controller.CallViewListener;
import solnevio.com.voice.model.Call;

public class MyRemoteView extends RemoteViews implements CallViewListener {

    public MyRemoteView(String packageName, int layoutId) {
        super(packageName, layoutId);
    }

    @Override
    public void onCallInitiated(Call call) {
    }

    @Override
    public void onCallStarted(Call call) {
    }

    @Override
    public void onCallRinging(Call call) {
    }

    @Override
    public void onCallEnded(Call call) {
    }

    @Override
    public void updateDuration(String duration) {
    }

    @Override
    public void onIncomingCall(Call call) {
    }
}
