/* Stand-in for the JPush client SDK (not served): only the members this app calls. */
package cn.jpush.android.api;

public class CustomMessage {
    public String messageId;
    public String message;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{" + messageId + ", " + message + ", " + extra + "}";
    }
}
