/*
 * Exercises the mission screen that the manifest's launcher entry opens. It covers a first-start
 * tips popup, the square mission button, missions built from one active action and one active
 * location, a stored mission counter, and the menu and empty-list routes to the checklist. Tests
 * seed the default preferences, start the activity through start, and advance the main looper with
 * idle so delayed UI work runs before views or stored values are read. withoutTips sets "remindMe"
 * to false, which skips the popup so the mission button can be tapped straight away.
 */
package com.eltaro.kidmissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Starts the screen that the launcher entry of the manifest names. */
    private ActivityController<MainActivity> start() {
        // Resolves the intent the launcher would send. The assert fails the test if the launcher
        // entry names a different class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    private static void idle(long millis) {
        // Runs main-looper tasks posted within the given time; the tap and popup checks need this
        // before reading views or preferences.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void withoutTips() {
        prefs.edit().putBoolean("remindMe", false).commit();
    }

    @Test
    public void firstStartShowsTips() {
        MainActivity activity = start().get();
        assertEquals(View.VISIBLE, visibility(activity, R.id.popUpLayout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.gotItButton));
        // While the tips show, the button and footer are INVISIBLE rather than GONE, and the
        // button holds the initial text.
        assertEquals(View.INVISIBLE, visibility(activity, R.id.missionButton));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.footerTextView));
        assertEquals(app.getString(R.string.initial_button_text),
                ((Button) activity.findViewById(R.id.missionButton)).getText().toString());
    }

    @Test
    public void gotItShowsSquareButtonAndTipsComeBack() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.gotItButton).performClick();
        idle(600);
        assertEquals(View.GONE, visibility(activity, R.id.popUpLayout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.missionButton));
        assertEquals(View.VISIBLE, visibility(activity, R.id.footerTextView));
        View button = activity.findViewById(R.id.missionButton);
        // The button is a square 0.8 of the screen width. For example, a 480-pixel-wide screen
        // gives 384 for both width and height, with any fraction dropped by the int cast.
        int side = (int) (0.8 * app.getResources().getDisplayMetrics().widthPixels);
        assertEquals(side, button.getLayoutParams().width);
        assertEquals(side, button.getLayoutParams().height);

        // Destroying and starting again brings the popup back, so Got it stores nothing, unlike
        // the remind-me button below.
        controller.pause().stop().destroy();
        assertEquals(View.VISIBLE, visibility(start().get(), R.id.popUpLayout));
    }

    @Test
    public void doNotRemindMeIsSavedAtOnce() {
        MainActivity activity = start().get();
        activity.findViewById(R.id.remindMeButton).performClick();
        // The false value is read back right after the click and before any idle, so the choice is
        // written at once.
        assertEquals(false, prefs.getBoolean("remindMe", true));
        idle(600);
        assertEquals(View.GONE, visibility(activity, R.id.popUpLayout));

        MainActivity next = start().get();
        assertEquals(View.GONE, visibility(next, R.id.popUpLayout));
        assertEquals(View.VISIBLE, visibility(next, R.id.missionButton));
    }

    @Test
    public void landscapeHidesTexts() {
        // The "+land" qualifier switches resources to landscape; there the question, answer and
        // footer texts are gone while the button stays.
        RuntimeEnvironment.setQualifiers("+land");
        withoutTips();
        MainActivity activity = start().get();
        assertEquals(View.GONE, visibility(activity, R.id.qTextView));
        assertEquals(View.GONE, visibility(activity, R.id.aTextView));
        assertEquals(View.GONE, visibility(activity, R.id.footerTextView));
        assertEquals(View.VISIBLE, visibility(activity, R.id.missionButton));
    }

    @Test
    public void tapGivesMissionFromActiveListsAndIgnoresQuickTaps() {
        withoutTips();
        prefs.edit().putString("activeActions", "Hop\nSpin")
                .putString("activeLocations", "near the window\nunder the table").commit();
        MainActivity activity = start().get();
        Button button = activity.findViewById(R.id.missionButton);
        // Lets 600 ms of posted work run before the first tap, as every mission tap in these tests
        // does.
        idle(600);
        button.performClick();
        idle(300);
        String mission = button.getText().toString();
        // A mission is one active action, a space, then one active location, so two of each give
        // these four choices.
        List<String> missions = Arrays.asList("Hop near the window", "Hop under the table",
                "Spin near the window", "Spin under the table");
        assertTrue(mission, missions.contains(mission));
        assertEquals(1, prefs.getInt("numberOfMissions", 0));

        // A second tap with no 600 ms idle in between leaves both the text and the counter
        // unchanged.
        button.performClick();
        idle(300);
        assertEquals(mission, button.getText().toString());
        assertEquals(1, prefs.getInt("numberOfMissions", 0));
    }

    @Test
    public void tapSetsMissionBelowKitKat() {
        withoutTips();
        MainActivity activity = start().get();
        Button button = activity.findViewById(R.id.missionButton);
        int sdk = Build.VERSION.SDK_INT;
        // Lowers the reported SDK level below KitKat so the tap runs as on an older platform. The
        // finally block restores the real level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
        try {
            // Each tap picks one of three animations at random, so a dozen taps reach all of them.
            for (int i = 0; i < 12; i++) {
                // Clearing the text each round means the assert passes only if this tap set it to
                // missionText again.
                button.setText("");
                idle(600);
                button.performClick();
                idle(300);
                assertEquals(activity.missionText, button.getText().toString());
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void counterWrapsToOne() {
        withoutTips();
        // Starting from 9999999, one tap stores 1 rather than 10000000, so the counter wraps back
        // to one at that value.
        prefs.edit().putInt("numberOfMissions", 9999999).commit();
        MainActivity activity = start().get();
        idle(600);
        activity.findViewById(R.id.missionButton).performClick();
        assertEquals(1, prefs.getInt("numberOfMissions", 0));
    }

    @Test
    public void emptyActiveListOpensItsChecklist() {
        withoutTips();
        // With both lists empty, Actions opens first; once an action exists, the empty location
        // list opens Locations.
        prefs.edit().putString("activeActions", "").putString("activeLocations", "").commit();
        assertEmptyListOpens("Actions");
        prefs.edit().putString("activeActions", "Hop").commit();
        assertEmptyListOpens("Locations");
    }

    private void assertEmptyListOpens(String editWhat) {
        MainActivity activity = start().get();
        Button button = activity.findViewById(R.id.missionButton);
        idle(600);
        button.performClick();
        // The tap starts the checklist for the empty list instead of showing a mission, so the
        // button text stays empty.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(editWhat, next.getStringExtra("editWhat"));
        idle(300);
        assertEquals("", button.getText().toString());
    }

    @Test
    public void restartKeepsMissionAndCounter() {
        withoutTips();
        ActivityController<MainActivity> controller = start();
        Button button = controller.get().findViewById(R.id.missionButton);
        idle(600);
        button.performClick();
        idle(300);
        String mission = button.getText().toString();
        controller.pause().stop().destroy();
        // With nothing seeded, the active actions now equal the built-in list, so the defaults
        // were stored during this run.
        assertEquals(utils.initialActionsList(app), prefs.getString("activeActions", null));

        MainActivity next = start().get();
        Button nextButton = next.findViewById(R.id.missionButton);
        // The new instance shows the last mission, and its next tap raises the stored counter to
        // 2.
        assertEquals(mission, nextButton.getText().toString());
        idle(600);
        nextButton.performClick();
        assertEquals(2, prefs.getInt("numberOfMissions", 0));
    }

    @Test
    public void menuOpensEachChecklist() {
        MainActivity activity = start().get();
        // Runs pending main-looper work first, so the toolbar menu is in place before its items
        // are invoked.
        idle(100);
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        int[] items = {R.id.actionsButton, R.id.locationsButton};
        String[] lists = {"Actions", "Locations"};
        for (int i = 0; i < items.length; i++) {
            assertTrue(bar.getMenu().performIdentifierAction(items[i], 0));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(SelectingActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(lists[i], next.getStringExtra("editWhat"));
        }
    }
}
