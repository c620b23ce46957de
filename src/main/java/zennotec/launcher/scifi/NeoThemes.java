/*
 * Holds one theme's thumbnail URL, which Firebase fills through its getter and setter.
 */
package zennotec.launcher.scifi;

public class NeoThemes {
    String thumb_url ;

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }
}
