package solnevio.com.voice.utilities.text;

/**
 * Extension of {@link TransformationMethodCompat} that adds the ability to disallow length
 * changes.
 */
public interface TransformationMethodCompat2 extends TransformationMethodCompat {
    /**
     * Sets whether or not length changes of the transformation will be allowed.
     */
    public void setLengthChangesAllowed(boolean allowLengthChanges);
}
