/*
 * Lists saved events, filtered either by calendar list or by one chosen day, with title search,
 * clipboard copy of the Khmer date text, and CSV export and import. onCreate wires the views, the
 * list spinner and the buttons. loadEvents fills events from the database and copies the rows to
 * show into displayedEvents, which the adapter and the search filter share. Export writes
 * displayedEvents to event_notes.csv in the app's external files directory and then offers that
 * file through a share chooser. Import reads a chosen CSV, inserts rows whose id is not stored
 * yet, and reloads the list.
 */
package com.garsano.khmer.calendar;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import com.obsez.android.lib.filechooser.ChooserDialog;

import java.io.File;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventListActivity extends AppCompatActivity {
    private TextView dateText;
    private TaskDatabase database;
    private ListView eventList;
    /**
     * Holds the last database result. displayedEvents is the shown subset, rebuilt in place by
     * loadEvents and the search listener; the same list object goes to each adapter, so
     * notifyDataSetChanged sees the changes.
     */
    private List<KhmerDay> events;
    private Handler handler;
    private List<String[]> rows;
    private List<KhmerDay> displayedEvents;
    private EventListAdapter adapter;
    private AdView adView;
    /**
     * Path of the last file picked for import.
     */
    private String csvPath = "";
    private Spinner spinner;

    /**
     * Copies whatever dateText shows; that text is filled only in the single-day view.
     */
    private void copyDate() {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            // Creates a new text clip to put on the clipboard
            ClipData clip = ClipData.newPlainText("date in kh", dateText.getText().toString());

            // Set the clipboard's primary clip.
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, getString(R.string.toastcopy), Toast.LENGTH_SHORT).show();
        } catch (Exception c) {
            c.printStackTrace();
        }
    }

    /**
     * A date that fails to parse falls back to the current time. remind must be numeric.
     */
    private KhmerDay addEntry(String id, String title, String dateString, String remind) {
        // Same pattern as formatDate, so the Date column written by updateCsv is read back by this
        // parser.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd/M/yyyy", Locale.US);
        Date date = Calendar.getInstance().getTime();
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);


        KhmerDay model = new KhmerDay(calendar, title
        );
        model.setEventId(id);
        model.setWidgetKey(dateString);
        model.setReminded(Integer.parseInt(remind));
        // Stored 0-based, as Calendar.MONTH gives it, like every other saved event.
        model.setMonth(String.valueOf(calendar.get(Calendar.MONTH)));
        model.setYear(String.valueOf(calendar.get(Calendar.YEAR)));
        return model;

    }


    /**
     * Writes a header, then one row per shown event. The column order must match the indexes
     * importCsv reads, from 0 for Id through 10 for LNG. FileWriter replaces any earlier file, and
     * any failure is only logged.
     */
    private void updateCsv() {
        File outFile = new File(getExternalFilesDir(null), "event_notes.csv");
        try {

            CsvWriter writer = new CsvWriter(new FileWriter(outFile));
            writer.writeLine(new String[]{"Id",
                    "Note", "Date", "Hour", "Image", "Remind", "COption", "IsFinish", "ListID", "LAT", "LNG"});


            // Only displayedEvents is exported, so an active search or list selection narrows the
            // file.
            for (KhmerDay note : displayedEvents) {
                writer.writeLine(new String[]{note.getEventId(),
                        note.getTitle(),
                        formatDate(note.getCalendar().getTime()), note.getHour(),
                        note.getImageName(),

                        String.valueOf(note.getReminded()),
                        note.getCountOption(),

                        String.valueOf(note.getFinished()),
                        String.valueOf(note.getListId()),
                        note.getLatitude(),
                        note.getLongitude()});
            }


            writer.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The stored int is turned into hex and parsed again. For example, opaque black becomes
     * "ff000000", then "#ff000000", which yields the same color.
     */
    private int getBackgroundColor(SharedPreferences sp) {
        return Color.parseColor("#" + Integer.toHexString(sp.getInt("bg_color",
                getResources().getColor(R.color.black))));
    }

    @Override
    public void onResume() {
        super.onResume();


        // The list chosen in the spinner is loaded again; its first entry, "-1", is all lists.
        loadEvents(((CalendarListItem) spinner.getSelectedItem()).getId());

        // INVISIBLE hides the empty date text but keeps its space in the layout.
        if (dateText.getText().toString().isEmpty()) {
            dateText.setVisibility(View.INVISIBLE);
        }


    }

    private static String formatDate(Date date) {
        Locale locale = Locale.getDefault();
        String datePattern;

        datePattern = "dd/M/yyyy";

        SimpleDateFormat dateFormat;

        dateFormat = new SimpleDateFormat(datePattern, locale);

        return dateFormat.format(date);
    }

    private int getClockColor(SharedPreferences sp) {
        return Color.parseColor("#" + Integer.toHexString(sp.getInt("clock_color", Color.WHITE)));
    }

    /**
     * Called only from the single-day branch of loadEvents, so the banner is requested only in
     * that view.
     */
    private void loadAd() {
        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder()

                    .build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);

        RelativeLayout bg = findViewById(R.id.bg);

        spinner = findViewById(R.id.spList);

        database = new TaskDatabase(this);
        eventList = findViewById(R.id.eventlist);
        dateText = findViewById(R.id.txtKhDate);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        dateText.setTextColor(getClockColor(sp));
        handler = new Handler();
        displayedEvents = new ArrayList<>();
        events = new ArrayList<>();
        // Posting shareCsv lets it run after this click handler returns; the CSV is already
        // written and closed by then.
        Handler handler2 = new Handler();
        bg.setBackgroundColor(getBackgroundColor(sp));

        ImageButton exportButton = findViewById(R.id.downfile);
        exportButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The emptiness check looks at events, the full last result, not at the filtered
                // displayedEvents.
                if (events != null && events.size() > 0) {

                    updateCsv();
                    handler2.post(() -> EventListActivity.this.shareCsv());
                } else {
                    Toast.makeText(EventListActivity.this,
                            getString(R.string.noeventex), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageButton importButton = findViewById(R.id.upfile);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                importCsv();

            }
        });

        setupToolbar();
        // Entries come from getListEntriesWithAll. Android also fires onItemSelected for the
        // initial selection, so loadEvents can run from both onResume and this listener.
        List<CalendarListItem> listNames = database
                .getListEntriesWithAll();
        TaskListAdapter listAdapter = new TaskListAdapter(EventListActivity.this, R.layout.sp_item, R.id.txt_listname, listNames);
        spinner.setAdapter(listAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                CalendarListItem listName = listNames.get(i);
                loadEvents(listName.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        adView = findViewById(R.id.adView);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyDate();
            }
        });

    }

    /**
     * Picks one of three sources. An intent with "viewlistaction" together with id "-1" shows the
     * day in the parcelable extra and hides the spinner. A non-empty id loads that list. An empty
     * string loads getTasksByMonth("", ""). If the action matches but the extra is not a KhmerDay,
     * the lists stay as they were.
     */
    private void loadEvents(String listName) {
        try {
            Intent intent = getIntent();
            if (intent != null && intent.getAction() != null && intent.getAction().equals("viewlistaction")
                    && listName.equals("-1")) {

                Object extra = intent.getParcelableExtra("event");
                if (extra instanceof KhmerDay) {

                    KhmerDay event = (KhmerDay) extra;

                    Calendar selectedDate = event.getCalendar();
                    KhmerCalendar khmerCalendar = new KhmerCalendar(this);
                    // Adds one to the 0-based Calendar month before handing it to seekToDate.
                    khmerCalendar.seekToDate(selectedDate.get(Calendar.DAY_OF_MONTH),
                            selectedDate.get(Calendar.MONTH) + 1,
                            selectedDate.get(Calendar.YEAR)
                    );
                    String dateKh = khmerCalendar.getLongDescription() + "\n" + getString(R.string.equalto) + " " + khmerCalendar.getFullDate();
                    dateText.setText(dateKh);

                    // The day query uses English month names, for example "05 March" and the year,
                    // regardless of the device locale.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
                    String dateString = dateFormat.format(selectedDate.getTime());

                    events = database
                            .getTasksByStateDate(dateString);

                    displayedEvents.clear();
                    displayedEvents.addAll(events);
                    spinner.setVisibility(View.GONE);
                    loadAd();

                }
            } else if (!listName.equals("")) {
                displayedEvents.clear();
                events = database.getTasksByList(Integer.parseInt(listName));
                // The rows are filtered again here by list id.
                if (Integer.parseInt(listName) >= 0) {
                    for (KhmerDay note : events) {
                        if (note.getListId() == Integer.parseInt(listName)) {

                            displayedEvents.add(note);
                        }
                    }
                } else {
                    displayedEvents.addAll(events);
                }

            } else {
                events = database
                        .getTasksByMonth("", "");

                displayedEvents.clear();
                displayedEvents.addAll(events);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error=", e.getMessage());
        }
        // A new adapter is created on each call but wraps the same displayedEvents list. The toast
        // below tests events, which keeps its old value if the query threw.
        adapter = new EventListAdapter(EventListActivity.this, R.layout.list_layout, R.id.txt_note, displayedEvents);
        eventList.setAdapter(adapter);

        if (events != null && events.size() == 0) {

            Toast.makeText(EventListActivity.this, getString(R.string.noevent), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the toolbar title; a missing action bar is caught instead of crashing.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);


            try {
                androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
                actionBar.setDisplayShowTitleEnabled(false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Removes every double quote, including any inside a field's text.
     */
    private String stripQuotes(String in) {
        return in.replace("\"", "");
    }

    /**
     * Opens a csv-only file chooser at the root of external storage. The read and the inserts run
     * later through handler, created in onCreate on the main thread. A row that throws, for
     * example on a missing column or a non-numeric number, stops the loop: earlier rows stay
     * inserted and the error toast appears.
     */
    private void importCsv() {
        ChooserDialog chooserDialog = new ChooserDialog();
        chooserDialog.with(EventListActivity.this);
        chooserDialog.withFilter(false, false, "csv");
        chooserDialog.withStartFile(Environment.getExternalStorageDirectory().toString());
        chooserDialog.withResources(R.string.title_choose, R.string.title_choose, R.string.dialog_cancel);
        chooserDialog.withChosenListener((filePath, isDirectory) -> {
            csvPath = filePath;
            rows = new ArrayList<>();
            CsvReader csvReader = new CsvReader(csvPath);

            handler.post(() -> {
                try {
                    rows = csvReader.readRows();

                    for (int x = 0; x < rows.size(); x++) {
                        String id = stripQuotes(rows.get(x)[0]);
                        // Rows whose id already exists are skipped, so importing the same file
                        // twice adds nothing new.
                        if (!database.taskExists(id)) {
                            String title = stripQuotes(rows.get(x)[1]);
                            String dateString = stripQuotes(rows.get(x)[2]);
                            String hour = stripQuotes(rows.get(x)[3]);
                            String imageName = stripQuotes(rows.get(x)[4]);
                            String remind = stripQuotes(rows.get(x)[5]);
                            String countOption = stripQuotes(rows.get(x)[6]);
                            String isFinish = stripQuotes(rows.get(x)[7]);
                            String listID = stripQuotes(rows.get(x)[8]);
                            String latitude = stripQuotes(rows.get(x)[9]);
                            String longitude = stripQuotes(rows.get(x)[10]);

                            // Column 5 (Remind) becomes the reminder flag.
                            KhmerDay eventNote = addEntry(id, title, dateString, remind);
                            eventNote.setHour(hour);
                            eventNote.setImageName(imageName);
                            eventNote.setCountOption(countOption);
                            eventNote.setFinished(Integer.parseInt(isFinish));
                            eventNote.setListId(Integer.parseInt(listID));
                            eventNote.setLatitude(latitude);
                            eventNote.setLongitude(longitude);

                            database.insertTask(eventNote);

                        }

                    }
                    // Reloads with "", showing the full month query whatever the spinner shows.
                    loadEvents("");

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(EventListActivity.this,
                            getString(R.string.errorimprt), Toast.LENGTH_LONG).show();
                }
            });


        });
        chooserDialog.build();
        chooserDialog.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.list_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.searchview);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {


                return false;
            }

            // Keeps events whose title contains the query, ignoring case; empty text matches every
            // event.
            @Override
            public boolean onQueryTextChange(String newText) {

                displayedEvents.clear();

                for (KhmerDay note : events) {

                    if (note.getTitle().toLowerCase().contains(newText.toLowerCase())) {
                        displayedEvents.add(note);
                    }

                }
                adapter.notifyDataSetChanged();
                return false;
            }

        });
        try {


            // Tints the appcompat search button, close button and text white; failures are only
            // logged.
            ImageView searchViewIcon = searchView.findViewById(R.id.search_button);

            searchViewIcon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);

            ImageView closeButtonImage = searchView.findViewById(R.id.search_close_btn);
            closeButtonImage.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
            EditText searchText = searchView.findViewById(R.id.search_src_text);
            searchText.setTextColor(Color.WHITE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Shares the exported file through a FileProvider content URI with read and write grants; if
     * the file is missing, a toast is shown instead.
     */
    private void shareCsv() {
        File csvFile = new File(getExternalFilesDir(null), "event_notes.csv");
        if (csvFile.exists()) {
            Uri mediaFile = FileProvider.getUriForFile(this, "com.garsano.khmer.calendar", csvFile);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            sendIntent.putExtra(Intent.EXTRA_STREAM, mediaFile);
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    /* Create the Intent */
            Intent shareIntent = Intent.createChooser(sendIntent, "Share csv file");

            try {
                startActivity(shareIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(EventListActivity.this, this.getString(R.string.fnotfound), Toast.LENGTH_SHORT).show();
        }
    }

}
