package zennotec.launcher.scifi.utils;

import android.graphics.drawable.Drawable;

/**
 * One entry of the icon pack picker; the package is an icon pack or "Default_APP".
 */
public class IconPackList {
    private Drawable appImage;
    private String packName, packPakage;

    public Drawable getAppImage() {
        return appImage;
    }

    public void setAppImage(Drawable appImage) {
        this.appImage = appImage;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getPackPakage() {
        return packPakage;
    }

    public void setPackPakage(String packPakage) {
        this.packPakage = packPakage;
    }
}
