package zennotec.launcher.scifi.utils;

/**
 * One app's package and its total foreground time from usage stats.
 */
public class UsageList {
    private String packName;
    private float totaltime;

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public float getTotaltime() {
        return totaltime;
    }

    public void setTotaltime(float totaltime) {
        this.totaltime = totaltime;
    }
}
