/*
 * Adds two settable values, a channel match flag and a priority, to every message that is shown;
 * nothing in this class reads them.
 */
package unnamed;

/**
 * A downstream message that is shown to the user.
 */
public abstract class BaseNotificationMessage extends Message {
    private boolean channelMatch;
    private int priority;

    public void setChannelMatch(boolean channelMatch) {
        this.channelMatch = channelMatch;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
