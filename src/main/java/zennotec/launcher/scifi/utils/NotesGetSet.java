package zennotec.launcher.scifi.utils;

/**
 * One note. Saved with Gson, so the field names are the stored JSON keys.
 */
public class NotesGetSet {
    private String tittle, time, desc;

    public NotesGetSet(String tittle, String time, String desc) {
        this.tittle = tittle;
        this.time = time;
        this.desc = desc;
    }

    public String getTittle() {
        return tittle;
    }

    public String getTime() {
        return time;
    }

    public String getDesc() {
        return desc;
    }
}
