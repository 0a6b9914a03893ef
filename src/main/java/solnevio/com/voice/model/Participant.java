/*
 * Base fields shared by chat participants and extended by Contact; the int flags start at -1,
 * meaning not set.
 */
package solnevio.com.voice.model;

public class Participant {
	public boolean isGroup = false;
	public String jid;
	public String name;
	public String lastMessage;
	public boolean archivedMessagesCalled = false;
	public boolean hasNotification = false;
	public int muteNotification = -1;
	public int muteInternalNotification = -1;
	public int isPrivate = -1;
	public String InChatBackground;

}
