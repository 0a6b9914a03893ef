/*
 * Action strings for single and multiple pick requests.
 */
package solnevio.com.voice.model;

public class Action {

    public static final String ACTION_PICK="luminous.ACTION_PICK";
    public static final String ACTION_MULTIPLE_PICK="luminous.ACTION_MULTIPLE_PICK";

}
