/*
 * Keeps a list of strings in the default SharedPreferences as one JSON array string per key.
 * saveArray writes it and getArray reads it back. Without a context, saving does nothing and
 * reading gives an empty list.
 */
package zennotec.launcher.scifi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ArrayHelper {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Context context;

    public ArrayHelper(Context context) {
        this.context = context;
        if (context != null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            editor = prefs.edit();
        }
    }

    /**
     * Stores the list as JSON text, for example the list a, b becomes ["a","b"]. commit writes
     * synchronously, and its success result is ignored.
     */
    public void saveArray(String key, ArrayList<String> names) {
        JSONArray array = new JSONArray(names);
        if (prefs != null) {
            editor.remove(key);
            editor.putString(key, array.toString());
            editor.commit();
        }
    }

    public ArrayList<String> getArray(String key) {
        if (prefs != null) {
            ArrayList<String> names = new ArrayList<>();

            // The sentinel default marks a missing key. Because it contains no regex
            // metacharacters, matches acts as an exact whole-string comparison.
            String raw = prefs.getString(key, "NOPREFSAVED");
            if (raw.matches("NOPREFSAVED")) return getDefaultArray();

            try {
                JSONArray array = new JSONArray(raw);
                for (int i = 0; i < array.length(); i++) {
                    names.add(array.getString(i));
                }
                return names;
            } catch (JSONException e) {
                return getDefaultArray();
            }
        } else {
            return getDefaultArray();
        }
    }

    /**
     * Returns a new list on each call, so callers can change it freely.
     */
    private ArrayList<String> getDefaultArray() {
        return new ArrayList<>();
    }

}
