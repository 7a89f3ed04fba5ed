/*
 * Drives the text editor for one list through Robolectric. Each test seeds the default shared
 * preferences, launches the activity through start with the extras the checklist sends, and then
 * reads or taps views by id or by their place in the layout. Save, Restore and Cancel are judged
 * by what ends up under the "all" and "active" keys, and by whether the activity finishes.
 */
package com.eltaro.kidmissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EditingActivityTest {
    /**
     * Both fields use the Robolectric application, so preferences written here are the ones the
     * activity reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Starts the editor as SelectingActivity does. */
    private static EditingActivity start(String editWhat) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditingActivity.class);
        intent.putExtra("editWhat", editWhat);
        intent.putExtra("resetting", false);
        return Robolectric.buildActivity(EditingActivity.class, intent).setup().get();
    }

    private static TextView textBlock(EditingActivity activity) {
        return activity.findViewById(R.id.textBlock);
    }

    /** Taps the layout's Save (0), Restore (1) or Cancel (2) button. */
    private static void tap(EditingActivity activity, int button) {
        // Relies on the layout's shape: the text block's parent holds the button row as its second
        // child. Any change to that order breaks every tap.
        ViewGroup screen = (ViewGroup) textBlock(activity).getParent();
        ((ViewGroup) screen.getChildAt(1)).getChildAt(button).performClick();
    }

    @Test
    public void showsListOneItemALine() {
        prefs.edit().putString("allLocations", "outside\nupstairs").commit();
        assertEquals("outside\nupstairs", textBlock(start("Locations")).getText().toString());
    }

    @Test
    public void saveStoresCleanedListAndChecklistShowsIt() {
        EditingActivity activity = start("Actions");
        // Blank lines and runs of spaces are typed in on purpose. The asserts below expect two
        // items with inner spaces collapsed to one, so "Spin   around  " becomes "Spin around".
        textBlock(activity).setText("Hop\n \nSpin   around  \n\n");
        tap(activity, 0);
        assertTrue(activity.isFinishing());
        // Save writes the cleaned list under both keys, so every saved item starts out active.
        for (String key : new String[]{"allActions", "activeActions"})
            assertEquals(Arrays.asList("Hop", "Spin around"), utils.ListFrom(prefs.getString(key, null)));

        // Opens the checklist in the same test to show that the saved text reaches it, with the
        // second item checked.
        ListView list = SelectingActivityTest.start("Actions").findViewById(R.id.actListView);
        assertEquals(2, list.getCount());
        assertEquals("Spin around", list.getItemAtPosition(1));
        assertTrue(list.isItemChecked(1));
    }

    @Test
    public void restoreBringsBackBuiltInListWithoutSaving() {
        prefs.edit().putString("allActions", "Hop").commit();
        EditingActivity activity = start("Actions");
        tap(activity, 1);
        assertEquals(utils.initialActionsList(app), textBlock(activity).getText().toString());
        // The stored list is still "Hop", so Restore changes only the text on screen and leaves
        // the activity open.
        assertEquals("Hop", prefs.getString("allActions", null));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelClosesWithoutSaving() {
        EditingActivity activity = start("Locations");
        textBlock(activity).setText("outside");
        tap(activity, 2);
        assertTrue(activity.isFinishing());
        assertNull(prefs.getString("allLocations", null));
    }

    @Test
    public void upIsHandled() {
        assertTrue(shadowOf(start("Actions")).clickMenuItem(android.R.id.home));
    }
}
