/*
 * Loads tasks from TaskDatabase into a list, narrows them by the list chosen in a spinner and by a
 * title search, and sets the tapped task as the activity result. loadEvents refills
 * displayedEvents in place and keeps the unfiltered query in queryResults. The search listener
 * rebuilds displayedEvents from queryResults, and the item click indexes displayedEvents. The
 * adapter, the search and the click therefore all depend on displayedEvents staying the same list
 * object the adapter wraps.
 */
package com.garsano.khmer.calendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one event from a list, with a list-name filter and title search. The chosen
 * KhmerDay is returned to the calling activity as the "result" extra.
 */
public class WListActivity extends AppCompatActivity {
    /**
     * displayedEvents is what the list shows and what clicks index; queryResults is the last
     * unfiltered query, replaced by each loadEvents.
     */
    private List<KhmerDay> displayedEvents, queryResults;
    private ListView eventListView;
    private TaskDatabase eventDb;
    private EventAdapter eventAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_list);

        RelativeLayout bg = findViewById(R.id.bg);
        Spinner listNameSpinner = findViewById(R.id.spList);
        eventDb = new TaskDatabase(this);
        eventListView = findViewById(R.id.eventlist);
        eventListView.setOnItemClickListener((parent, view, position, id) -> {
            // position lines up with displayedEvents because the adapter wraps that very list.
            KhmerDay selected = displayedEvents.get(position);
            Intent i = new Intent();
            i.putExtra("result", selected);
            setResult(RESULT_OK, i);
            finish();
        });

        displayedEvents = new ArrayList<>();
        queryResults = new ArrayList<>();
        // The colour comes from the bg_color preference, read through the framework preference
        // manager.
        bg.setBackgroundColor(getBackgroundColor(PreferenceManager.getDefaultSharedPreferences(this)));
        setupToolbar();

        List<CalendarListItem> listNames = eventDb.getListEntriesWithAll();
        listNameSpinner.setAdapter(new TaskListAdapter(this, R.layout.sp_item, R.id.txt_listname, listNames));
        listNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner entry's id string drives the load; see loadEvents for how it is
                // read.
                loadEvents(listNames.get(i).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * args is a list id as text. An empty string loads via getTasksByMonth with empty arguments. A
     * negative id shows every returned task. An id of 0 or more keeps only tasks whose list id
     * equals it.
     */
    private void loadEvents(String args) {
        try {
            if(!args.equals("")) {
                displayedEvents.clear();
                // parseInt throws for non-numeric text; the catch below only logs it, and
                // displayedEvents has already been cleared, so an empty list is shown.
                queryResults = eventDb.getTasksByList(Integer.parseInt(args));
                // Example: id "3" keeps only the tasks with list id 3 from what getTasksByList(3)
                // returns; id "-1" shows everything getTasksByList(-1) returns.
                if(Integer.parseInt(args) >= 0) {
                    for(KhmerDay n: queryResults) {
                        if(n.getListId() == Integer.parseInt(args)) displayedEvents.add(n);
                    }
                } else displayedEvents.addAll(queryResults);
            } else {
                queryResults = eventDb.getTasksByMonth("", "");
                displayedEvents.clear();
                displayedEvents.addAll(queryResults);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A new adapter is built on each load, and the search listener notifies whichever one was
        // set last.
        eventAdapter = new EventAdapter(this, R.layout.wlist_layout, R.id.txt_note, displayedEvents);
        eventListView.setAdapter(eventAdapter);
        // The toast fires when the query itself returns nothing, not when the list-id filter
        // leaves the list empty.
        if(null != queryResults && queryResults.size() == 0) {
            Toast.makeText(this, getString(R.string.noevent), Toast.LENGTH_SHORT).show();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if(null != toolbar) {
            setSupportActionBar(toolbar);
            try {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private int getBackgroundColor(SharedPreferences preferences) {
        // The stored int becomes hex text and is parsed back; opaque black, -16777216, becomes
        // "ff000000" and parses as #ff000000.
        return Color.parseColor("#"+ Integer.toHexString(preferences.getInt("bg_color", getResources().getColor(R.color.black))));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.list_menu, menu);
        MenuItem search = menu.findItem(R.id.searchview);
        // The cast needs the menu item's action view to be the AndroidX SearchView.
        SearchView searchView = (SearchView) search.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filtering restarts from queryResults on each change, by case-insensitive
                // substring, so deleting characters brings matches back and an empty query matches
                // every title.
                displayedEvents.clear();
                for(KhmerDay n: queryResults) {
                    if (n.getTitle().toLowerCase().contains(s.toLowerCase())) {
                        displayedEvents.add(n);
                    }
                }
                eventAdapter.notifyDataSetChanged();
                return false;
            }
        });

        // The inner search views are looked up by their appcompat ids and tinted white; a missing
        // view throws here and is only logged, so the menu still appears.
        try {
            ImageView searchicon = searchView.findViewById(R.id.search_button);
            searchicon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
            ImageView iconClose = searchView.findViewById(R.id.search_close_btn);
            iconClose.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);

            EditText txtSearch = searchView.findViewById(R.id.search_src_text);
            txtSearch.setTextColor(Color.WHITE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the list chosen in the spinner is loaded again; its first entry, "-1",
        // loads all tasks without the list-id filter.
        Spinner listNameSpinner = findViewById(R.id.spList);
        loadEvents(((CalendarListItem) listNameSpinner.getSelectedItem()).getId());
    }
}
