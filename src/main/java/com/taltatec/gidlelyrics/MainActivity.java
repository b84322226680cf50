/*
 * Launcher list built from two parallel resource arrays: activity_000_titles supplies the rows,
 * and the class name at the same index goes to Navigator.openItem on a tap.
 */
package com.taltatec.gidlelyrics;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher screen: lists the app's items by title and opens the one tapped.
 */
public class MainActivity extends ListActivity {
    private String[] classNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must match activity_000_titles in length and order; a tapped row with no class entry
        // throws ArrayIndexOutOfBoundsException.
        classNames = getResources().getStringArray(R.array.activity_000_classes);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.activity_000_titles)));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // A null page means the started activity gets no NAVIGATION_PAGE extra.
        Navigator.openItem(this, classNames[position], null);
    }
}
