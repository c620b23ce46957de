/*
 * A mutable data holder for one contact: display name, image string, lookup key, numeric id,
 * starred value and contact count, each with a plain getter and setter. The setters store values
 * exactly as given, with no checks.
 */
package zennotec.launcher.scifi.utils;

public class ContactsSingle {
    /**
     * Strings stay null until set.
     */
    private String CONTACT_NAME, CONTACT_IMAGE,LOOK_UP_KEY;
private long CONTACT_ID;
    /**
     * The numeric fields, including CONTACT_ID above, start at 0 until set.
     */
    private int STARRED, TIMES_CONTACTED;

    public String getCONTACT_NAME() {
        return CONTACT_NAME;
    }

    public void setCONTACT_NAME(String CONTACT_NAME) {
        this.CONTACT_NAME = CONTACT_NAME;
    }

    public String getCONTACT_IMAGE() {
        return CONTACT_IMAGE;
    }

    public void setCONTACT_IMAGE(String CONTACT_IMAGE) {
        this.CONTACT_IMAGE = CONTACT_IMAGE;
    }

    public long getCONTACT_ID() {
        return CONTACT_ID;
    }

    public void setCONTACT_ID(long CONTACT_ID) {
        this.CONTACT_ID = CONTACT_ID;
    }

    public int getSTARRED() {
        return STARRED;
    }

    public void setSTARRED(int STARRED) {
        this.STARRED = STARRED;
    }

    public int getTIMES_CONTACTED() {
        return TIMES_CONTACTED;
    }

    public void setTIMES_CONTACTED(int TIMES_CONTACTED) {
        this.TIMES_CONTACTED = TIMES_CONTACTED;
    }

    public String getLOOK_UP_KEY() {
        return LOOK_UP_KEY;
    }

    public void setLOOK_UP_KEY(String LOOK_UP_KEY) {
        this.LOOK_UP_KEY = LOOK_UP_KEY;
    }
}
