/* Stand-in for the JPush client SDK (not served): only the members this app calls. */
package cn.jpush.android.api;

public class NotificationMessage {
    public String msgId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{" + msgId + ", " + notificationTitle + ", " + notificationContent + ", " + notificationExtras + "}";
    }
}
