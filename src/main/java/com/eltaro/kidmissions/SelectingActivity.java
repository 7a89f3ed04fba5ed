/*
 * Shows one list, actions or locations as named by the editWhat extra, as a multiple-choice list
 * whose checked items are the active ones. Each tap toggles an item and immediately saves both the
 * full and the active list to shared preferences. The menu opens EditingActivity to edit the list
 * as text. Both lists are reloaded on every resume, so text saved by the editor appears here on
 * return. The resetting extra makes the lists load from defaults until the first save removes it.
 */
package com.eltaro.kidmissions;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectingActivity extends AppCompatActivity {

    /**
     * Taken from the editWhat extra and expected to be "Actions" or "Locations", since it selects
     * the defaults, the heading and the preference key suffix.
     */
    private String editWhat;
    boolean resettingLists = false;
    ArrayList<String> allItems = new ArrayList<>();
    ArrayList<String> activeItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecting);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initialize();
        // An empty list sends the user straight to the text editor, once.
        if (allItems == null || allItems.size() == 0)
            editMissionText();

    }

    @Override
    protected void onResume() {
        // Running initialize on resume picks up text edits made in EditingActivity. It also runs
        // after onCreate, which is why the editor is opened from onCreate alone.
        initialize();
        super.onResume();
    }

    private void initialize() {
        retrieveIntentExtras();
        retrieveSharedPrefs();
        populateListView();

        // Any editWhat other than "Actions" gets the locations heading.
        String headingText = editWhat.equals("Actions") ? getString(R.string.action_heading) : "Are these all places where your agent can operate?";
        TextView headerView = findViewById(R.id.heading);
        headerView.setText(headingText + " " + getString(R.string.selecting_activity_instructions));
    }

    private void retrieveIntentExtras() {
        Intent intent = getIntent();
        editWhat = intent.getStringExtra("editWhat");
        resettingLists = intent.getBooleanExtra("resetting", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.selecting_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving first means the editor, which reads the stored full list, starts from the current
        // one.
        storePrefs();
        switch (item.getItemId()) {
            case R.id.editTextButton: {
                editMissionText();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void editMissionText() {
        Log.i("Note:", "edit action text");
        Intent intent = new Intent(this, EditingActivity.class);
        intent.putExtra("editWhat", editWhat);
        intent.putExtra("resetting", resettingLists);
        startActivity(intent);
    }

    /**
     * Binds allItems to a multiple-choice ListView, then sets each checkbox from activeItems.
     */
    private void populateListView() {
        final ListView listView = findViewById(R.id.actListView);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, allItems);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        checkBoxesIfActive(listView);
    }


    private void checkBoxesIfActive(final ListView listView) {

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Checks go by string value, so equal entries in allItems are checked or cleared together.
        for (int i = 0; i < allItems.size(); i++) {
            if (activeItems.contains(allItems.get(i)))
                listView.setItemChecked(i, true);
            else
                listView.setItemChecked(i, false);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Unchecking removes every copy of the item from activeItems, and j-- keeps the
                // index on the element that slid into the freed slot. With active ["hop", "hop",
                // "spin"], tapping hop leaves ["spin"].
                if (activeItems.contains(allItems.get(i))) {
                    for (int j = 0; j < activeItems.size(); j++) {
                        if (activeItems.get(j).equals(allItems.get(i)))
                            activeItems.remove(j--);
                    }
                    listView.setItemChecked(i, false);
                } else {
                    // Checked items are appended, so activeItems follows tap order, not list
                    // order.
                    activeItems.add(allItems.get(i));
                    listView.setItemChecked(i, true);

                }
                storePrefs();
            }
        });


    }

    private void storePrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("all" + editWhat, utils.stringFrom(allItems));
        editor.putString("active" + editWhat, utils.stringFrom(activeItems));
        editor.apply();
        // The stored lists now hold the reset, so later resumes read them, not the defaults.
        getIntent().removeExtra("resetting");
    }

    private void retrieveSharedPrefs() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultlist;
        if (editWhat.equals("Actions"))
            defaultlist = utils.initialActionsList(this);
        else
            defaultlist = utils.initialLocationsList(this);

        // On a reset, both lists become the defaults, so every default item starts checked.
        if (resettingLists) {
            allItems = utils.ListFrom(defaultlist);
            activeItems = utils.ListFrom(defaultlist);
        } else {
            allItems = utils.ListFrom(preferences.getString("all" + editWhat, defaultlist));
            activeItems = utils.ListFrom(preferences.getString("active" + editWhat, defaultlist));
        }
    }
}
