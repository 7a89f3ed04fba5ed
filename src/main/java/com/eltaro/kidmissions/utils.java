/*
 * Converts lists of mission parts to and from newline-separated strings, the form used both for
 * shared preferences and the text editor. Also builds the default action and location lists from
 * string resources. Both conversions pass through cleanedUp, which normalizes spaces and line
 * breaks, so text typed by the user is tidied whenever it is parsed or joined.
 */
package com.eltaro.kidmissions;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

class utils {
    private static final String delimeter = "\n";

    /**
     * Cleans the text, splits it on newlines and removes empty entries. An empty input splits into
     * one empty string, which the loop removes, giving an empty list.
     */
    static ArrayList<String> ListFrom(String str) {
        String flatList = cleanedUp(str);
        ArrayList<String> listing = new ArrayList<>(Arrays.asList(flatList.split(delimeter)));
        for (int i = 0; i < listing.size(); i++) {
            if (listing.get(i).isEmpty())
                listing.remove(i);
        }
        return listing;
    }

    /**
     * Joins the items with newlines; a null or empty list gives an empty string. The result is
     * cleaned too, so an item containing runs of spaces is stored with single spaces.
     */
    static String stringFrom(ArrayList<String> list) {
        StringBuilder builder = new StringBuilder();
        if (list != null && list.size() > 0) {
            builder = new StringBuilder(list.get(0));
            for (int i = 1; i < list.size(); i++) {
                builder.append(delimeter);
                builder.append(list.get(i));
            }
        }
        return cleanedUp(builder.toString());
    }

    // collapses repeated spaces and blank lines and trims trailing whitespace
    private static String cleanedUp(String str) {
        // Only space characters count here; tabs are left as they are.
        str = str.replaceAll("[ ]{2,}", " ");
        // Line breaks at the very end are removed first.
        str = str.replaceAll("[\n\r]+$", "");
        // A run of \n, of \r or of \r\n pairs becomes one \n; a single \r\n is left as it is.
        str = str.replaceAll("(\n{2,})|(\r{2,})|((\r\n){2,})", "\n");
        // A line holding only spaces is removed with the line break before it: "a\n \nb" becomes
        // "a\nb".
        str = str.replaceAll("([\n]|[\r])([ ]*)(?=[\n]|[\r])", "");
        str = str.replaceAll("([ ]*)$", "");
        // Removes one final line break together with any spaces before it, or a final \r. For
        // example, "a \n " is "a \n" after the previous step and "a" after this one.
        str = str.replaceAll("(([ ]*)([\n])|([\r]))$","");
        return str;
    }

    /**
     * Returns the default locations in a fixed order as one newline-joined string, the form
     * ListFrom parses and the preferences store.
     */
    static String initialLocationsList(Context context) {
        ArrayList<String> list = new ArrayList<>();
        list.add(context.getString(R.string.living_room));
        list.add(context.getString(R.string.dining_room));
        list.add(context.getString(R.string.kitchen));
        list.add(context.getString(R.string.hall));
        list.add(context.getString(R.string.bed_room));
        list.add(context.getString(R.string.fridge));
        list.add(context.getString(R.string.microwave));
        list.add(context.getString(R.string.computer));
        list.add(context.getString(R.string.couch));
        list.add(context.getString(R.string.under_bed));
        list.add(context.getString(R.string.near_mom));
        list.add(context.getString(R.string.behind_mom));
        list.add(context.getString(R.string.near_dad));
        list.add(context.getString(R.string.behind_dad));
        list.add(context.getString(R.string.behind_friend));
        list.add(context.getString(R.string.near_friend));
        list.add(context.getString(R.string.in_doorway));
        list.add(context.getString(R.string.wherever));
        list.add(context.getString(R.string.near_window));
        list.add(context.getString(R.string.in_closet));
        list.add(context.getString(R.string.quietly));
        list.add(context.getString(R.string.slowly));
        list.add(context.getString(R.string.eyes_closed));
        list.add(context.getString(R.string.hands_in_air));
        list.add(context.getString(R.string.under_table));
        return stringFrom(list);
    }

    /**
     * Default actions, built the same way as the locations; list order here is the order shown to
     * the user.
     */
    static String initialActionsList(Context context) {
        ArrayList<String> list = new ArrayList<>();
        list.add(context.getString(R.string.dance));
        list.add(context.getString(R.string.sing));
        list.add(context.getString(R.string.hop));
        list.add(context.getString(R.string.crawl));
        list.add(context.getString(R.string.wiggle));
        list.add(context.getString(R.string.tap_feet));
        list.add(context.getString(R.string.run_in_place));
        list.add(context.getString(R.string.beep_nose));
        list.add(context.getString(R.string.spin));
        list.add(context.getString(R.string.count_five));
        list.add(context.getString(R.string.sit_up));
        list.add(context.getString(R.string.jump_jacks));
        list.add(context.getString(R.string.sit_floor));
        list.add(context.getString(R.string.clap_hands));
        list.add(context.getString(R.string.brush_hair));
        list.add(context.getString(R.string.wiggle_fingers));
        list.add(context.getString(R.string.touch_toes));
        list.add(context.getString(R.string.wiggle_toes));
        list.add(context.getString(R.string.play_instrument));
        list.add(context.getString(R.string.walk_backwards));
        list.add(context.getString(R.string.roll_on_floor));
        list.add(context.getString(R.string.lie_down));
        list.add(context.getString(R.string.pretend_animal));
        list.add(context.getString(R.string.hug_knees));
        list.add(context.getString(R.string.silly_face));
        list.add(context.getString(R.string.hug_toy));

        return stringFrom(list);
    }


}
