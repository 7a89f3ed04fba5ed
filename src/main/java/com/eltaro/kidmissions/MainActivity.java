/*
 * Runs the main screen. Each tap on a large button picks a random active action and a random
 * active location, joins them into a mission and reveals it through one of three short animations.
 * The lists, mission count, last mission and tips flag live in the default shared preferences.
 * They are read on create and on every resume, and written on stop, before any menu action and on
 * each accepted tap. The menu opens SelectingActivity for actions or locations, whose
 * "all"/"active" keys match the ones used here. While the tips flag is set, a pop-up replaces the
 * button until it is dismissed.
 */
package com.eltaro.kidmissions;

import android.animation.Animator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "Note:";
    /**
     * Count of missions generated; it wraps to 1 after 9999999 and is persisted with the other
     * settings.
     */
    private int numberOfMissions;
    /**
     * Passed to SelectingActivity as the resetting extra; when true, retrieveSharedPreferences
     * loads defaults instead of stored values.
     */
    boolean resettingLists = false;
    ArrayList<String> allActions = new ArrayList<>();
    ArrayList<String> activeActions = new ArrayList<>();
    ArrayList<String> allLocations = new ArrayList<>();
    ArrayList<String> activeLocations = new ArrayList<>();
    String missionText = "";
    /**
     * Time of the last doubleClick call, in milliseconds since boot as given by
     * SystemClock.elapsedRealtime.
     */
    private long mLastClickTime;
    /**
     * Base animation length in milliseconds; the two-stage animations spend half of it, 125 ms, on
     * each stage.
     */
    private long LEN = 250;
    /**
     * When true, the tips pop-up shows on create, and onResume leaves the layout untouched.
     */
    private boolean remindMe;

    public void buttonPressed(View view) {
        // Any tap less than 500 ms after the previous one stops here without producing a mission.
        if (doubleClick()) return;

        numberOfMissions++;
        if (numberOfMissions > 9999999) {
            numberOfMissions = 1;
        }
        // Settings are stored before the new mission is generated, so the saved missionText stays
        // the previous one until the next store, such as in onStop.
        storeSettings();
        // When an active list is empty, this opens an editor and returns an empty string, and the
        // animation then shows that empty text.
        missionText = generateMissionText();
        final Button button = (Button)view;


        Random random = new Random();
        // nextInt(3) gives 0 to 2, so r is 1, 2 or 3, and each animation is picked with equal
        // chance.
        int r = random.nextInt(3) + 1;
        switch (r) {
            case 1:
                animationOne(button);
                break;
            case 2:
                animationTwo(button);
                break;
            case 3:
                animationThree(button);
                break;
        }
        Log.i(TAG, numberOfMissions + " missions");
    }

    /**
     * Squeezes the button to zero width, then widens it back; the text is swapped as the second
     * stage starts, while the button is still flat, so the change is hidden.
     */
    private void animationOne(final Button button) {
        button.animate()
                .scaleX(0)
                .setDuration(LEN / 2)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Starting the growing stage from onAnimationEnd makes it begin only after
                        // the button has reached zero width.
                        button.animate()
                                .scaleX(1)
                                .setDuration(LEN / 2)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator resumingAnimator) {
                                        // Animator.pause() and resume() exist only from API 19,
                                        // hence the version check. The text change sits between
                                        // them; older versions just set the text.
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                            resumingAnimator.pause();
                                            button.setText(missionText);
                                            resumingAnimator.resume();
                                            resumingAnimator.removeAllListeners();
                                        } else {
                                            button.setText(missionText);
                                        }

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                });
                        animator.removeAllListeners();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .start();
    }

    /**
     * Spins the button one full turn over LEN; the text changes at the start of the spin, not
     * midway.
     */
    private void animationTwo(final Button button) {
        button.animate()
                .rotationBy(360)
                .setDuration(LEN)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        button.setText(missionText);

                        animator.removeAllListeners();
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .start();
    }

    /**
     * Same two-stage pattern as animationOne, but it squeezes vertically with scaleY.
     */
    private void animationThree(final Button button) {
        button.animate()
                .scaleY(0)
                .setDuration(LEN / 2)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        button.animate()
                                .scaleY(1)
                                .setDuration(LEN / 2)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator resumingAnimator) {
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                            resumingAnimator.pause();
                                            button.setText(missionText);
                                            resumingAnimator.resume();
                                            resumingAnimator.removeAllListeners();
                                        } else {
                                            button.setText(missionText);
                                        }

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                });
                        animator.removeAllListeners();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .start();
    }

    /**
     * Writes every in-memory setting with apply, which commits asynchronously. The list keys match
     * those the editor screens build from "all" or "active" plus "Actions" or "Locations".
     */
    private void storeSettings() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("missionText", missionText);
        editor.putString("allActions", utils.stringFrom(allActions));
        editor.putString("activeActions", utils.stringFrom(activeActions));
        editor.putString("allLocations", utils.stringFrom(allLocations));
        editor.putString("activeLocations", utils.stringFrom(activeLocations));
        editor.putInt("numberOfMissions", numberOfMissions);
        editor.putBoolean("remindMe", remindMe);
        Log.i(TAG, "stored " + missionText);
        editor.apply();
    }

    /**
     * Picks one active action and one active location independently and joins them with a space;
     * with 3 actions and 4 locations there are 12 possible missions. Actions are checked first, so
     * when both lists are empty only the actions editor opens.
     */
    private String generateMissionText() {
        Random r = new Random();
        if (activeActions != null && activeActions.size() > 0) {
            int i = r.nextInt(activeActions.size());
            if (activeLocations != null && activeLocations.size() > 0) {
                int j = r.nextInt(activeLocations.size());
                return activeActions.get(i) + " " + activeLocations.get(j);
            } else {
                editLocations();
                return "";
            }
        } else {
            editActions();
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TextView gotItButton = findViewById(R.id.gotItButton);
        // Raises the got-it button above its siblings in drawing order.
        gotItButton.bringToFront();
        retrieveSharedPreferences();

        if (remindMe)
            showTips();
    }

    /**
     * Shows the pop-up and its got-it button and hides the mission button and footer; resizeButton
     * reverses these visibility changes.
     */
    private void showTips() {
        ConstraintLayout popUpLayout = findViewById(R.id.popUpLayout);
        TextView gotitButton = findViewById(R.id.gotItButton);
        Button missionButton = findViewById(R.id.missionButton);
        popUpLayout.setVisibility(View.VISIBLE);
        gotitButton.setVisibility(View.VISIBLE);
        missionButton.setVisibility(View.INVISIBLE);
        TextView footerView = findViewById(R.id.footerTextView);
        footerView.setVisibility(View.INVISIBLE);
        Log.i(TAG, "showing tips");
    }

    @Override
    protected void onStop() {
        // Saving here keeps the counter and the last mission when the screen is left.
        storeSettings();
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Rereading on every resume picks up list changes that the editor screens saved while this
        // screen was stopped.
        retrieveSharedPreferences();
        super.onResume();
        Log.i(TAG, "resumed " + missionText);
        // While tips are showing, the layout is left as it is; begin calls resizeButton once they
        // are dismissed.
        if (!remindMe) {
            resizeButton();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings are saved before any item is handled, including items passed to the superclass,
        // so the editor screens read current values.
        storeSettings();
        switch (item.getItemId()) {
            case R.id.actionsButton: {
                editActions();
                return true;
            }
            case R.id.locationsButton: {
                editLocations();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void editLocations() {
        goToPage("Locations");
    }

    private void editActions() {
        goToPage("Actions");
    }

    /**
     * The page name becomes editWhat in SelectingActivity and forms its preference keys, so it
     * must be "Actions" or "Locations" to match the keys stored here.
     */
    private void goToPage(String page) {
        Log.i(TAG, "edit " + page);
        Intent intent = new Intent(this, SelectingActivity.class);
        intent.putExtra("editWhat", page);
        intent.putExtra("resetting", resettingLists);
        startActivity(intent);
    }

    /**
     * Each stored value falls back to the built-in list or a fixed default when absent; remindMe
     * defaults to true, so a first launch shows the tips.
     */
    private void retrieveSharedPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A reset rebuilds all four lists from defaults, zeroes the counter and turns tips back
        // on, but leaves missionText as it was.
        if (resettingLists) {
            allActions = utils.ListFrom(utils.initialActionsList(this));
            activeActions = utils.ListFrom(utils.initialActionsList(this));
            allLocations = utils.ListFrom(utils.initialLocationsList(this));
            activeLocations = utils.ListFrom(utils.initialLocationsList(this));
            numberOfMissions = 0;
            remindMe = true;
        } else {
            missionText = preferences.getString("missionText", getString(R.string.initial_button_text));
            allActions = utils.ListFrom(preferences.getString("allActions", utils.initialActionsList(this)));
            activeActions = utils.ListFrom(preferences.getString("activeActions", utils.initialActionsList(this)));
            allLocations = utils.ListFrom(preferences.getString("allLocations", utils.initialLocationsList(this)));
            activeLocations = utils.ListFrom(preferences.getString("activeLocations", utils.initialLocationsList(this)));
            numberOfMissions = preferences.getInt("numberOfMissions", 0);
            remindMe = preferences.getBoolean("remindMe", true);
        }
    }

    /**
     * Makes the mission button a centered square at 80% of the shorter usable side, and switches
     * from the tips view to the mission view.
     */
    private void resizeButton() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Usable height excludes the action bar. On a 1080 by 1920 screen with a 168 px bar, the
        // height is 1752, the screen counts as portrait and the side is 0.8 × 1080 = 864 px.
        // Turned to 1920 by 1080, the height is 912 and the side is 729.6, cast to 729.
        int height = displayMetrics.heightPixels - actionBarHeight();
        int width = displayMetrics.widthPixels;
        boolean isPortrait = height > width;
        // the button is a square sized by the shorter side
        double dimension = isPortrait ? 0.8 * width : 0.8 * height;

        Button button = findViewById(R.id.missionButton);
        button.setVisibility(View.VISIBLE);
        ConstraintLayout popUpLayout = findViewById(R.id.popUpLayout);
        popUpLayout.setVisibility(View.GONE);
        Button gotItButton = findViewById(R.id.gotItButton);
        gotItButton.setVisibility(View.GONE);
        Button remindMeButton = findViewById(R.id.remindMeButton);
        remindMeButton.setVisibility(View.GONE);
        TextView footerView = findViewById(R.id.footerTextView);
        footerView.setVisibility(View.VISIBLE);

        ConstraintLayout.LayoutParams pars = (ConstraintLayout.LayoutParams) button.getLayoutParams();
        pars.height = (int) dimension;
        pars.width = pars.height;
        // Biases of 0.5 center the button between its constraints on both axes.
        pars.verticalBias = 0.5f;
        pars.horizontalBias = 0.5f;

        // In landscape, qTextView, aTextView and the footer are hidden, leaving the square button
        // alone on screen.
        if (!isPortrait) {
            TextView qTextView = findViewById(R.id.qTextView);
            TextView aTextView = findViewById(R.id.aTextView);
            qTextView.setVisibility(View.GONE);
            aTextView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        }
        button.setText(missionText);
    }

    /**
     * Returns the theme's action bar height in pixels, or 0 when the theme does not resolve
     * actionBarSize.
     */
    private int actionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        return actionBarHeight;
    }

    /**
     * Spins the given view three full turns while fading it out over 500 ms; when that ends,
     * resizeButton shows the mission layout.
     */
    public void begin(View view) {
        view.animate()
                .rotationBy(1080)
                .setDuration(500)
                .alpha(0f)
                .scaleX(1)
                .scaleY(1)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        resizeButton();
                        animator.removeAllListeners();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .start();
    }

    public void doNotRemindMe(View view) {
        // Stored at once, so later launches and resumes skip the tips.
        remindMe = false;
        storeSettings();
        begin(view);
    }

    private boolean doubleClick(int millis) {
        //if a double click is detected within number of milliseconds, return true
        boolean rapidFire = SystemClock.elapsedRealtime() - mLastClickTime < millis;
        // The timestamp updates on every call, accepted or not: taps at 1000, 1300 and 1900 ms
        // give gaps of 300 (ignored) and 600 (accepted). The field starts at 0 and elapsedRealtime
        // counts from boot, so a first tap is accepted unless the device booted less than 500 ms
        // earlier.
        mLastClickTime = SystemClock.elapsedRealtime();
        return rapidFire;
    }

    private boolean doubleClick() {
        return doubleClick(500);
    }
}
