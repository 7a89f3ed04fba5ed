/*
 * Tests the checklist that shows every item of one list with its active items checked. It reads
 * the "all" and "active" preference keys and writes the active key back as items are tapped. start
 * is package-visible because EditingActivityTest also uses it to check that a saved list appears
 * here. The tests follow the hand-offs too: taps feed the missions MainActivity builds, the menu
 * opens EditingActivity for the same list, and an empty list opens the editor by itself.
 */
package com.eltaro.kidmissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SelectingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Starts the checklist as MainActivity does. */
    static SelectingActivity start(String editWhat) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectingActivity.class);
        intent.putExtra("editWhat", editWhat);
        intent.putExtra("resetting", false);
        return Robolectric.buildActivity(SelectingActivity.class, intent).setup().get();
    }

    /**
     * Renders the check state as one character per row, x for checked and a dot otherwise, so
     * ".x." means only the middle of three rows is checked.
     */
    private static String checked(ListView list) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++)
            marks.append(list.isItemChecked(i) ? 'x' : '.');
        return marks.toString();
    }

    @Test
    public void showsEveryItemWithActiveOnesChecked() {
        prefs.edit().putString("allActions", "Hop\nSpin\nSing").putString("activeActions", "Spin").commit();
        SelectingActivity actions = start("Actions");
        ListView list = actions.findViewById(R.id.actListView);
        assertEquals("Sing", list.getItemAtPosition(2));
        assertEquals(".x.", checked(list));
        String heading = ((TextView) actions.findViewById(R.id.heading)).getText().toString();
        // The heading is the list's heading string, a space, then the instructions string.
        assertEquals(app.getString(R.string.action_heading) + " "
                + app.getString(R.string.selecting_activity_instructions), heading);

        SelectingActivity locations = start("Locations");
        ListView builtIn = locations.findViewById(R.id.actListView);
        // With nothing saved for locations, the built-in list is shown and every item is checked.
        assertEquals(utils.ListFrom(utils.initialLocationsList(app)).size(), builtIn.getCount());
        assertEquals(app.getString(R.string.living_room), builtIn.getItemAtPosition(0));
        assertTrue(checked(builtIn).matches("x+"));
        heading = ((TextView) locations.findViewById(R.id.heading)).getText().toString();
        assertTrue(heading, heading.startsWith("Are these all places"));
    }

    @Test
    public void tapTogglesItemAndMissionsUseActiveOnes() {
        prefs.edit().putString("allActions", "Hop\nSpin").putString("activeActions", "Hop\nSpin")
                .putString("activeLocations", "outside").putBoolean("remindMe", false).commit();
        ListView list = start("Actions").findViewById(R.id.actListView);
        // Unchecking Hop leaves only Spin in the active list, and that list is written at once.
        list.performItemClick(null, 0, 0);
        assertEquals("Spin", prefs.getString("activeActions", null));
        assertEquals(".x", checked(list));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button button = main.findViewById(R.id.missionButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // With Spin the only active action and outside the only location, the mission text has
        // just one possible value.
        assertEquals("Spin outside", button.getText().toString());

        list.performItemClick(null, 0, 0);
        // Re-checking appends Hop at the end, so the active list follows tap order rather than the
        // order of the full list.
        assertEquals("Spin\nHop", prefs.getString("activeActions", null));
        assertEquals("xx", checked(list));
    }

    @Test
    public void resetModeKeepsEveryItemAndLaterEdits() {
        prefs.edit().putString("allActions", "Hop").putString("activeActions", "Hop").commit();
        // With resetting true, the screen shows the built-in list instead of the saved "Hop" and
        // stores it in full under the all key.
        Intent intent = new Intent(app, SelectingActivity.class).putExtra("editWhat", "Actions")
                .putExtra("resetting", true);
        ActivityController<SelectingActivity> controller =
                Robolectric.buildActivity(SelectingActivity.class, intent).setup();
        ListView list = controller.get().findViewById(R.id.actListView);
        int builtIn = utils.ListFrom(utils.initialActionsList(app)).size();
        assertEquals(builtIn, list.getCount());
        // Unchecking one item keeps the row count and the full list's size, and drops one item
        // from the active list.
        list.performItemClick(null, 0, 0);
        assertEquals(builtIn, list.getCount());
        assertEquals(builtIn, utils.ListFrom(prefs.getString("allActions", "")).size());
        assertEquals(builtIn - 1, utils.ListFrom(prefs.getString("activeActions", "")).size());

        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.editTextButton));
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        EditingActivity editor = Robolectric.buildActivity(EditingActivity.class, next).setup().get();
        ((TextView) editor.findViewById(R.id.textBlock)).setText("Sing\nSpin");
        // The save method is called directly with a null view. After pause and resume, the
        // checklist shows the two saved items, both checked.
        editor.actSaveClicked(null);
        controller.pause().resume();
        assertEquals(2, list.getCount());
        assertEquals("xx", checked(list));
    }

    @Test
    public void menuOpensEditorForSameList() {
        SelectingActivity activity = start("Locations");
        // Runs pending looper work so the toolbar menu exists before the item is invoked.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertTrue(bar.getMenu().performIdentifierAction(R.id.editTextButton, 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Locations", next.getStringExtra("editWhat"));
    }

    @Test
    public void emptyListOpensEditorOnce() {
        prefs.edit().putString("allActions", "").commit();
        SelectingActivity activity = start("Actions");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditingActivity.class.getName(), next.getComponent().getClassName());
        // A second lookup finds nothing, so the empty list starts the editor just once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void upIsHandled() {
        assertTrue(shadowOf(start("Actions")).clickMenuItem(android.R.id.home));
    }
}
