/*
 * Plain mutable holder for one notification's title, text, icon, post time and package name, with
 * one getter and setter per field and no checks, so unset fields stay null, or 0 for postTime.
 */
package zennotec.launcher.scifi.utils;

import android.graphics.drawable.Drawable;

public class NotificationCustomList {

    private String notificationTitle;
    private String notificationText;
    private Drawable notificationIcon;
    /**
     * Stores whatever long the caller sets; nothing here converts or validates it.
     */
    private long postTime;
    private String pName;

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public Drawable getNotificationIcon() {
        return notificationIcon;
    }

    public void setNotificationIcon(Drawable notificationIcon) {
        this.notificationIcon = notificationIcon;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }
}
