package solnevio.com.voice.controller;

public interface IwebseriveManager {

    /**
     * Called when a web service call finishes, passing mode, number and an untyped object.
     */
    void onFinish(int mode, String virtualNumber, Object object);

}
