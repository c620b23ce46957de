/*
 * Checks that ArrayHelper writes a list under a key in the default shared preferences, reads it
 * back, and returns an empty list when nothing is saved or the stored text is not JSON.
 */
package zennotec.launcher.scifi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArrayHelperTest {

    @Test
    public void savedListReadsBackAndUnsavedOrBrokenIsEmpty() {
        ArrayHelper helper = new ArrayHelper(RuntimeEnvironment.getApplication());
        // Nothing is saved under the key yet, so an empty list, not null, is expected.
        assertTrue(helper.getArray("home_array").isEmpty());
        helper.saveArray("home_array", new ArrayList<>(Arrays.asList("a.b//a.b.Main", "c.d//c.d.Start")));
        // A fresh helper gets the same list in the same order, so the list is read from
        // preferences and not held by the instance.
        assertEquals(Arrays.asList("a.b//a.b.Main", "c.d//c.d.Start"), new ArrayHelper(RuntimeEnvironment.getApplication()).getArray("home_array"));
        // Overwrites the key with non-JSON text; commit writes it before the next read.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("home_array", "not json").commit();
        assertTrue(helper.getArray("home_array").isEmpty());
    }
}
