/* Stand-in for the JPush client SDK (not served): only the members this app calls. */
package cn.jpush.android.api;

public class JPushMessage {
    public String alias;
    public int errorCode;
    public int sequence;
}
