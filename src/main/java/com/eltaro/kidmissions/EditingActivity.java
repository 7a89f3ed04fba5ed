/*
 * Lets the user edit one list, actions or locations as named by the editWhat extra, as free text
 * with one item per line. It loads the stored list, or the built-in defaults, into the text box.
 * Save writes the text back and returns. Restore refills the box with defaults without saving.
 * Cancel returns without writing anything.
 */
package com.eltaro.kidmissions;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class EditingActivity extends AppCompatActivity {

    private String editWhat;
    private ArrayList<String> allItems;
    private TextView textBlock;
    /**
     * True only while defaults should replace the stored list; it comes from the resetting extra,
     * and Restore sets it briefly.
     */
    private boolean resettingLists = false;

    public void actSaveClicked(View view) {
        saveChanges();
        onBackPressed();
    }

    public void actRestoreClicked(View view) {
        // The flag makes retrieveSharedPrefs load the defaults; clearing it right after lets later
        // reads use stored data again.
        resettingLists = true;
        retrieveSharedPrefs();
        textBlock.setText(utils.stringFrom(allItems));
        resettingLists = false;
    }

    public void actCancelClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editing);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Extras are read first because retrieveSharedPrefs needs editWhat and the reset flag.
        retrieveIntentExtras();
        retrieveSharedPrefs();

        textBlock = findViewById(R.id.textBlock);
        textBlock.setText(utils.stringFrom(allItems));
    }

    private void retrieveIntentExtras() {
        Intent intent = getIntent();
        editWhat = intent.getStringExtra("editWhat");
        resettingLists = intent.getBooleanExtra("resetting", false);
    }

    private void retrieveSharedPrefs() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String alternative;
        // Any editWhat other than "Actions" falls back to the location defaults.
        if (editWhat.equals("Actions"))
            alternative = utils.initialActionsList(this);
        else
            alternative = utils.initialLocationsList(this);

        if (resettingLists) {
            allItems = utils.ListFrom(alternative);
        } else {
            allItems = utils.ListFrom(preferences.getString("all" + editWhat, alternative));
        }
    }

    private void saveChanges() {
        String text = textBlock.getText().toString();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The same text goes to both keys, so every item in the saved list becomes active. The raw
        // text is stored and is only cleaned when ListFrom parses it.
        editor.putString("all" + editWhat, text);
        editor.putString("active" + editWhat, text);
        editor.apply();
    }
}
