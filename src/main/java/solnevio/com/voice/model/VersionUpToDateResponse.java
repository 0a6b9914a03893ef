/*
 * Data holder for a version check reply, every field kept as text.
 */
package solnevio.com.voice.model;

public class VersionUpToDateResponse {
	public String id;
	public String latestVersion;
	public String forceUpdate;
	public String description;
}
