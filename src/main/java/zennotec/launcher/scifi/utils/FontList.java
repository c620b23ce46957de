/*
 * Plain data holder for one font-picker row: the sample string to display, the Typeface to draw it
 * with, the name to store when it is picked, and a boolean flag. Fields start as null or false,
 * and the setters store values without any checks.
 */
package zennotec.launcher.scifi.utils;

import android.graphics.Typeface;

/**
 * One entry of the font picker: sample text, typeface and the font name Constants stores.
 */
public class FontList {
    private String string, font_name;
    private Typeface typeface;
    private boolean checkPrime;

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public String getFont_name() {
        return font_name;
    }

    public void setFont_name(String font_name) {
        this.font_name = font_name;
    }

    public void setCheckPrime(boolean checkPrime) {
        this.checkPrime = checkPrime;
    }
}
