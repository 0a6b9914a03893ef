package solnevio.com.voice.controller;

public interface IwebseriveManager {

    /**
     * Called when a web service call finishes, passing the request type, the reply body and the
     * request's tag.
     */
    void onFinish(int type, String result, Object tag);

}
