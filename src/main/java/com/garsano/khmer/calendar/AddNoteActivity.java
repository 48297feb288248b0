/*
 * Lets the user create or edit a dated event, either from inside the app or as the configuration
 * screen of a countdown home-screen widget. onCreate picks the mode from the launching intent: an
 * "editnote" action fills the form from a passed event, a valid widget id looks up that widget's
 * stored event, and otherwise the form starts blank. Every save runs parseDateInput and then
 * buildEventFromForm in that order, writes the event through TaskDatabase and may schedule a
 * reminder. The widget path also stores the chosen colors in shared preferences and broadcasts a
 * widget update. A picked image is cropped, downsampled and written in the background, and the
 * static imagefileName carries its name into saved events.
 */
package com.garsano.khmer.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddNoteActivity extends AppCompatActivity {

    private Switch remindSwitch;
    /**
     * True when the activity was launched with extras and without the "editnote" action; it sends
     * the main save button to the widget branch and shows the event-list button.
     */
    private boolean fromWidget=false;
    /**
     * Set when an event was chosen on the list screen (request 44), so a save for a new widget
     * updates that event by eventKey instead of inserting a new one.
     */
    private boolean fromListEvent=false;
    /**
     * Set by parseDateInput from the date field and read by buildEventFromForm; it stays null
     * until the first parse, and then today is used.
     */
    private Calendar calendar;
    private TaskDatabase dbHelper;
    private AdView adView;
    /**
     * Static, so every instance and SaveImageTask share it; "na" means no image. onCreate resets
     * it, loadImageBitmap overwrites it with whatever name it is given, and a finished crop sets a
     * fresh one.
     */
    private static String imagefileName="na";
    /**
     * Set once the ads SDK initialization task has run; being static, it outlives this activity.
     */
    static boolean adsInitialized;
    private SharedPreferences preferences;
    private EditText timeEditText,noteEditText,dateEditText;
    private Button imageButton,backgroundButton,numberButton,textColorButton,addNewButton;
    private ConstraintLayout backgroundLayout;
    private Uri imageUri;
    private TextView settingLabel;
    private RadioButton allDaysRadio,exceptRadio;
    /**
     * Counting choice: "0" for the all-days radio, "1" for the except radio; it is stored with the
     * event and in the widget setting string.
     */
    private String countOption="0";
    /**
     * Hour text, copied from the time field just before each save; the picker writes only the
     * hour, 0 to 23.
     */
    private String timeText="";
    private Spinner listSpinner;
    private CheckBox finishCheckBox;
    /**
     * True when the form shows an existing event, from the "editnote" intent or from a widget that
     * already has one; the main button then updates instead of inserting, and the add-new button
     * acts.
     */
    private Boolean editMode=false;
    /**
     * Id of the event being edited; it is empty until the form is populated, and the update and
     * reminder paths check it before use.
     */
    private  String eventKey="";
    /**
     * Spinner position, stored as the event's list id and restored with setSelection, so list ids
     * and spinner positions must stay in the same order.
     */
    private int listIndex=0;
    private int finishFlag=0;
    /**
     * Id of the widget being configured. Because 0 equals AppWidgetManager.INVALID_APPWIDGET_ID,
     * it stays invalid outside the widget flow and the widget-only steps skip it. It also forms
     * the keys "<id>_wid" and "<id>key".
     */
    private int widgetId=0;
    /**
     * Cleared when the widget already has a stored event, which switches the widget save from
     * insert to update.
     */
    private boolean isNewWidget=true;
    /**
     * Date first shown in the date field; the days-offset field counts from this value, not from
     * the current field text.
     */
    private String baseDate;


    /**
     * Builds the form, works out the mode from the intent, wires the listeners and starts the ads
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        // Reset because the static field may still hold the name left by an earlier instance.
        imagefileName="na";
        backgroundLayout=findViewById(R.id.bg);
        preferences= PreferenceManager.getDefaultSharedPreferences(this);
        dbHelper=new TaskDatabase(this);
        Button addNoteButton=findViewById(R.id.addNoteButton);
        addNewButton=findViewById(R.id.addNewButton);
        adView=findViewById(R.id.adView);
        timeEditText=findViewById(R.id.timeEditText);
        remindSwitch=findViewById(R.id.remindswitch);
        imageButton=findViewById(R.id.imageButton);
        settingLabel=findViewById(R.id.lblwsetting);
        backgroundButton=findViewById(R.id.backgroundButton);
        numberButton=findViewById(R.id.numberButton);
        textColorButton=findViewById(R.id.texButton);
        noteEditText=findViewById(R.id.noteEditText);
        dateEditText=findViewById(R.id.dateEditText);
        RadioGroup radioGroup=findViewById(R.id.rgroup);
        Button listEventButton=findViewById(R.id.listEventButton);
        allDaysRadio=findViewById(R.id.radio_alldays);
        allDaysRadio.setChecked(true);
        exceptRadio=findViewById(R.id.radio_except);
        finishCheckBox=findViewById(R.id.chfinish);
        listSpinner=findViewById(R.id.spList);
        // The date field and every parse in this class use the pattern dd/M/yyyy in the US locale,
        // so day 5 of month 3 shows as 05/3 followed by the year.
        dateEditText.setText(formatDate(Calendar.getInstance().getTime()));
        baseDate=dateEditText.getText().toString();

        // List names come from the database in the order the spinner shows them, and position i
        // becomes listIndex.
        ArrayList<String> arrayList=dbHelper.getListNames();
        ArrayAdapter<String> arrayAdapter=new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,arrayList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listSpinner.setAdapter(arrayAdapter);
        listSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                listIndex=i;


                }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        EditText daysEditText=findViewById(R.id.dayEditText);
        daysEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The offset is always added to the date captured in onCreate, not to the current
                // field text, so typing 1, then 10, yields base+10 rather than base+11. An empty
                // field counts as 0; a non-numeric entry such as "-" leaves the date as it is.
                addDaysToDate(baseDate, s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Intent viewEventIntent=getIntent();
        // An "editnote" action passes an existing event as the "event" parcelable. editMode is set
        // even when that extra is not a KhmerDay, and then the form stays blank.
        if (viewEventIntent!=null && viewEventIntent.getAction()!=null && viewEventIntent.getAction().equals("editnote")){
            Parcelable parcelable=viewEventIntent.getParcelableExtra("event");
            editMode=true;
            if (parcelable instanceof KhmerDay)
                populateFromEvent((KhmerDay)parcelable);

        }else if (viewEventIntent != null ){
            // Any other intent counts as a widget launch until its extras show otherwise.
            fromWidget = true;
            Bundle extras = viewEventIntent.getExtras();
            if (extras != null) {
                widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
                // The result is set to cancelled with the widget id first, so leaving without
                // saving tells the host not to add the widget; saveWidgetAndFinish later replaces
                // it with RESULT_OK.
                Intent cancelIntent = new Intent();
                cancelIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                setResult(RESULT_CANCELED, cancelIntent);
                isNewWidget=true;
                if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID){
                    // A widget's event is looked up by the key "<widgetId>_wid", the same value
                    // buildEventFromForm stores as the widget key, so a saved widget finds its own
                    // event again on reopen.
                    KhmerDay fetchedNote = dbHelper.getTaskByWidgetKey(widgetId + "_wid");
                    if (fetchedNote != null){
                        editMode=true;
                        isNewWidget=false;
                        fromWidget=true;
                        noteEditText.setText(fetchedNote.getTitle());
                        dateEditText.setText(formatDate(fetchedNote.getCalendar().getTime()));
                        timeText=fetchedNote.getHour();
                        timeEditText.setText(timeText);
                        if(fetchedNote.getReminded()==1){
                            remindSwitch.setChecked(true);
                        } else {
                            remindSwitch.setChecked(false);
                        }
                        eventKey= fetchedNote.getEventId();
                        countOption=fetchedNote.getCountOption();
                        if(countOption.equals("0")){
                            allDaysRadio.setChecked(true);
                        }else{
                            exceptRadio.setChecked(true);
                        }
                        // The widget's image name comes from its WidgetConfig, not from the stored
                        // event, and loadImageBitmap copies it into imagefileName so a resave
                        // keeps it.
                        Bitmap bm=loadImageBitmap(getImageFileName(widgetId));
                        if (bm != null) setImageButtonBackground(bm);
                        finishFlag=fetchedNote.getFinished();
                        if (finishFlag==1){
                            finishCheckBox.setChecked(true);
                        } else finishCheckBox.setChecked(false);
                        listIndex =fetchedNote.getListId();
                        listSpinner.setSelection(listIndex);
                    }
                }
            } else {
                fromWidget = false;
                editMode=false;
            }
        }

        // The button for picking an existing event is shown only in the widget flow.
        if (fromWidget){
            listEventButton.setVisibility(View.VISIBLE);
        }else listEventButton.setVisibility(View.GONE);

        listEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEventList();
            }
        });

        // The add-new button acts only in edit mode. There it inserts the form as a further event
        // through saveEvent, leaves the edited event unchanged and closes with the new event as
        // the result.
        addNewButton.setOnClickListener(v->{
            if (editMode){
                if (noteEditText.getText().toString().trim().isEmpty()
                        || dateEditText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(AddNoteActivity.this, getString(R.string.blankerror), Toast.LENGTH_SHORT).show();
                } else {
                    timeText=timeEditText.getText().toString().trim();
                    saveEvent();
                }
            }
        });

        addNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both the note field and the date field must be non-blank, or nothing is saved.
                if (noteEditText.getText().toString().trim().isEmpty()
                        || dateEditText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(AddNoteActivity.this,getString(R.string.blankerror), Toast.LENGTH_SHORT).show();
                } else {
                    timeText=timeEditText.getText().toString().trim();
                    if (fromWidget) {
                        try {
                            //when user add edit event from widget
                            String backgroundColor = String.valueOf(((ColorDrawable) backgroundButton.getBackground()).getColor());
                            // The casts expect each color button's background to be a
                            // ColorDrawable; any other drawable throws into the catch below and
                            // shows the save-failure toast.
                            String numberColor = String.valueOf(((ColorDrawable) numberButton.getBackground()).getColor());
                            String textColorS = String.valueOf(((ColorDrawable) textColorButton.getBackground()).getColor());
                            // The colors of background, number and text, the image name, the count
                            // option and the hour are joined with underscores, e.g.
                            // "-16777216_-1_-1_na_0_8". onResume reads back only the first three
                            // fields by position, so this order must stay fixed.
                            final String SAVED_SETTING = backgroundColor + "_" + numberColor + "_" + textColorS + "_" + imagefileName + "_" + countOption + "_" + timeText;
                            saveWidgetSettings(widgetId, SAVED_SETTING);
                            // A widget without a stored event inserts a new one, unless an event
                            // was chosen from the list; that event is then updated under its own
                            // key.
                            if (isNewWidget){
                                parseDateInput();
                                KhmerDay taskEvent=buildEventFromForm();
                                if (!fromListEvent){
                                    dbHelper.insertTask(taskEvent);
                                    fromListEvent=false;
                                } else {
                                    if (!eventKey.isEmpty()) dbHelper.updateTask(taskEvent, eventKey);
                                }
                                if (taskEvent.getReminded() == 1) {
                                    String title = taskEvent.getTitle();
                                    String daysText = formatDaysRemaining(DateUtils.daysBetween(Calendar.getInstance(),taskEvent.getCalendar()),AddNoteActivity.this);
                                    ReminderHelper.scheduleReminder(AddNoteActivity.this, AlarmReceiver.class, taskEvent.getCalendar().getTime(), title, daysText, false);
                                }
                            } else{
                                // A widget that already had an event updates it under the eventKey
                                // loaded in onCreate or from the list.
                                parseDateInput();
                                KhmerDay taskEvent=buildEventFromForm();
                                dbHelper.updateTask(taskEvent, eventKey);
                                if (taskEvent.getReminded() == 1 && !eventKey.isEmpty()) {
                                    String title = taskEvent.getTitle();
                                    String daysText = formatDaysRemaining(DateUtils.daysBetween(Calendar.getInstance(),taskEvent.getCalendar()),AddNoteActivity.this);
                                    ReminderHelper.scheduleReminder(AddNoteActivity.this, AlarmReceiver.class, taskEvent.getCalendar().getTime(), title, daysText, false);
                                }
                            }
                            // Reminders are scheduled only when the event's reminder is set; the widget is
                            // refreshed and the activity closes after either branch.
                            saveWidgetAndFinish();
                        } catch (Exception e) {
                            // A date that does not parse stops the save here, as it does outside the
                            // widget flow.
                            Toast.makeText(AddNoteActivity.this, getString(R.string.savefail), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Outside the widget flow a new event is inserted and returned to the
                        // caller, while an edited one is updated in place and the activity stays
                        // open.
                        if (!editMode) saveEvent();
                        else {
                            try {
                                parseDateInput();
                                KhmerDay taskEvent = buildEventFromForm();
                                if (taskEvent.getReminded() == 1 && !eventKey.isEmpty()) {
                                    String title = taskEvent.getTitle();
                                    String daysText = formatDaysRemaining(DateUtils.daysBetween(Calendar.getInstance(),taskEvent.getCalendar()),AddNoteActivity.this);
                                    ReminderHelper.scheduleReminder(AddNoteActivity.this, AlarmReceiver.class, taskEvent.getCalendar().getTime(), title, daysText, false);
                                }
                                // The return of updateTask is read as a row count: above 0 shows
                                // the edited toast, otherwise the error toast.
                                long retint = dbHelper.updateTask(taskEvent, eventKey);
                                (retint > 0 ? Toast.makeText(AddNoteActivity.this, getString(R.string.editevent), Toast.LENGTH_SHORT) : Toast.makeText(AddNoteActivity.this, getString(R.string.editerr), Toast.LENGTH_SHORT)).show();
                            } catch (Exception e) {
                                // Any failure, including a date that does not parse, shows the
                                // exception's message.
                                Toast.makeText(AddNoteActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });

        // The three color buttons share one picker, and each keeps its chosen color as its own
        // background, which the widget save reads back.
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker((Button)v);
            }
        });

        numberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker((Button)v);
            }
        });

        textColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker((Button)v);
            }
        });

        imageButton.setOnClickListener(v-> pickImage());

        radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> {
            switch (i){
                case R.id.radio_alldays:
                    countOption="0";
                    break;
                case R.id.radio_except:
                    countOption="1";
                    break;
                default:
                    break;
            }
        });

        // Focusing the time field opens an hour-only picker limited to 0 through 23; the chosen
        // hour replaces the field text as a plain number, e.g. 14.
        timeEditText.setOnFocusChangeListener((view, b) -> {
            if (b) {
                final TimePickerDialog mTimepickerDialog = TimePickerDialog.newInstance(null, false);
                mTimepickerDialog.setMaxTime(23, 0, 0);
                mTimepickerDialog.setMinTime(0, 0, 0);
                mTimepickerDialog.enableMinutes(false);
                mTimepickerDialog.enableSeconds(false);
                mTimepickerDialog.dismissOnPause(true);
                mTimepickerDialog.setCancelText(getString(R.string.cancel));
                mTimepickerDialog.setOkText(getString(R.string.ok));
                mTimepickerDialog.setAccentColor(getBackgroundColor(preferences));
                mTimepickerDialog.show(getSupportFragmentManager(), "Select hour");
                mTimepickerDialog.setOnTimeSetListener((view1, hourOfDay, minute, second) -> timeEditText.setText(String.valueOf(hourOfDay)));
            }
        });
        initAds();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent that later getIntent calls return; the form set up in onCreate is
        // left as it is.
        setIntent(intent);
    }

    /**
     * Stores the widget's setting string under "<id>_wid"; nothing is written for the invalid id 0
     * or when preferences are null.
     */
    private void saveWidgetSettings(int widgetId,String value){
        if (preferences != null && widgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
            preferences.edit().putString(widgetId + "_wid", value).apply();
    }

    /**
     * A null bitmap sets the placeholder image only in the widget flow; elsewhere the button keeps
     * its current background.
     */
    private void setImageButtonBackground(Bitmap bitmap) {
        if (bitmap != null){
            imageButton.setBackground(new BitmapDrawable(getResources(), bitmap));
        }else if (fromWidget){
            Bitmap defaultPhoto= BitmapFactory.decodeResource(getResources(),R.drawable.noimage);
            imageButton.setBackground(new BitmapDrawable(getResources(),defaultPhoto));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the three color buttons are restored from the stored widget setting.
        // Fields 0 to 2 are signed ARGB ints, so "-1" parses to opaque white.
        if (widgetId!=AppWidgetManager.INVALID_APPWIDGET_ID){
            String stringOnPreferences = preferences.getString(widgetId + "_wid", null);
            if (stringOnPreferences != null) {
                String[] colors = stringOnPreferences.split("_");
                backgroundButton.setBackgroundColor(Integer.parseInt(colors[0]));
                numberButton.setBackgroundColor(Integer.parseInt(colors[1]));
                textColorButton.setBackgroundColor(Integer.parseInt(colors[2]));
            }
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Recolors the layout and labels from the app's theme preferences; a missing view or a bad
        // stored color is caught and only logged.
        try {
            backgroundLayout.setBackgroundColor(getBackgroundColor(preferences));
            int clockColor=getClockColor(preferences);
            settingLabel.setTextColor(clockColor);
            TextView textViewNote=findViewById(R.id.lblNote);
            textViewNote.setTextColor(clockColor);
            TextView textViewDate=findViewById(R.id.lblDate);
            textViewDate.setTextColor(clockColor);
            TextView textViewDay=findViewById(R.id.lblday);
            textViewDay.setTextColor(clockColor);
            TextView textViewRemind=findViewById(R.id.lblremind);
            textViewRemind.setTextColor(clockColor);
            TextView textViewCounting=findViewById(R.id.lblcounting);
            textViewCounting.setTextColor(clockColor);
            finishCheckBox.setTextColor(clockColor);
            TextView textViewList=findViewById(R.id.txtAddToList);
            textViewList.setTextColor(clockColor);
            TextView textViewTime=findViewById(R.id.lbltime);
            textViewTime.setTextColor(clockColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the form as a new event and returns it to the caller.
     */
    private void saveEvent(){
        // The parse must come first, since buildEventFromForm reads the calendar that
        // parseDateInput sets. The new event goes back under "result" with RESULT_OK, and any
        // failure shows the save-failure toast and keeps the activity open.
        try {
            parseDateInput();
            KhmerDay note=buildEventFromForm();
            dbHelper.insertTask(note);
            Intent i=new Intent();
            i.putExtra("result",note);
            setResult(RESULT_OK,i);
            finish();
        } catch (Exception exception) {
            Toast.makeText(AddNoteActivity.this,getString(R.string.savefail), Toast.LENGTH_SHORT).show();
        }
    }

    private void pickImage(){
        // Opens the gallery picker; its result comes back to onActivityResult with request code
        // 10, which then starts the crop.
        Intent intent=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent,10);
    }

    /**
     * Shared logic to capture the date typed by the user.
     */
    private void parseDateInput() {
        if (!dateEditText.getText().toString().trim().isEmpty()) {
            // SimpleDateFormat is lenient by default, so an out-of-range day rolls over: 32/1
            // becomes 1/2 of the same year. The single M accepts both "3" and "03".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/M/yyyy", Locale.US);
            Date date = null;
            try {
                date = simpleDateFormat.parse(dateEditText.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If parsing failed, date is null and setTime throws here; every caller catches it and
            // shows its failure toast. On a blank field the previous calendar, or
            // today, is used by buildEventFromForm.
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        } else {
            Toast.makeText(AddNoteActivity.this, "Date can't be blank.", Toast.LENGTH_SHORT).show();
        }
    }

    private KhmerDay buildEventFromForm() {
        // Falls back to today when no date has been parsed yet.
        if (calendar == null) calendar = Calendar.getInstance();
        Log.e("my=", calendar.getTime().toString() + "/" + calendar.get(Calendar.MONTH));
        KhmerDay newEvent = new KhmerDay(calendar, noteEditText.getText().toString());
        newEvent.setImageName(imagefileName);
        newEvent.setCountOption(countOption);
        newEvent.setHour(timeText);
        // Each built event gets a fixed value of 3 for its days to remind.
        newEvent.setDaysRemind(3);
        newEvent.setListId(listIndex);
        newEvent.setFinished(finishFlag);
        if (remindSwitch.isChecked()) {
            newEvent.setReminded(1);
        } else {
            newEvent.setReminded(0);
        }
        if (finishCheckBox.isChecked()) {
            newEvent.setFinished(1);
        } else {
            newEvent.setFinished(0);
        }
        // The month is stored as Calendar's zero-based value, so the third month is stored as "2".
        newEvent.setMonth(String.valueOf(calendar.get(Calendar.MONTH)));
        newEvent.setYear(String.valueOf(calendar.get(Calendar.YEAR)));
        // The widget key is set on every event; outside the widget flow widgetId is 0, which gives
        // "0_wid".
        newEvent.setWidgetKey(widgetId + "_wid");
        return newEvent;
    }

    private void saveWidgetAndFinish() {
        // Marks the widget as configured by storing its id under "<id>key", then asks the provider
        // to redraw before closing.
        preferences.edit().putString(widgetId+"key", String.valueOf(widgetId)).apply();
        sendWidgetUpdate();
        Intent resultValue = new Intent(this, CountdownAppWidgetProvider.class);
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // RESULT_OK with the widget id confirms the configuration to the host and replaces the
        // cancelled result set in onCreate.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    private void sendWidgetUpdate() {
        // An explicit broadcast to CountdownAppWidgetProvider that carries the update action and
        // this widget's id.
        Intent updateWidget = new Intent(this, CountdownAppWidgetProvider.class);
        updateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        sendBroadcast(updateWidget);
    }

    private void openEventList(){
        // The list screen returns the chosen event under "result" with request code 44.
        Intent intent=new Intent(this,WListActivity.class);
        intent.setAction("viewlistaction");
        startActivityForResult(intent,44);
    }

    private void showColorPicker(Button button){
        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(this,4);
        builder.setTitle(getString(R.string.pcolor));
        // The preference name lets the picker library keep its own state under that name between
        // openings.
        builder.setPreferenceName("WColorPickerDialog");
        builder.setPositiveButton(getString(R.string.dialog_ok), new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                // Only the button that opened the picker takes the chosen color, alpha included.
                button.setBackgroundColor(envelope.getColor());
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.attachAlphaSlideBar(true);
        builder.attachBrightnessSlideBar(true);
        builder.show();
    }

    private String getImageFileName(int widgetId){
        // Reads the image name kept in the widget's WidgetConfig.
        return new WidgetConfig(this,widgetId).getImageName();
    }

    private int getBackgroundColor(SharedPreferences preferences) {
        // The stored color int, which defaults to the black resource, is turned into "#" plus its
        // hex digits and parsed back; an opaque 0xFF112233 becomes "#ff112233".
        return Color.parseColor("#" + Integer.toHexString(preferences.getInt("bg_color", getResources().getColor(R.color.black))));
    }

    @SuppressLint("ResourceType")
    private int getClockColor(SharedPreferences preferences){
        // Same round trip as getBackgroundColor, but the default is white.
        return Color.parseColor("#" + Integer.toHexString(preferences.getInt("clock_color",Color.WHITE)));
    }

    /**
     * Uses the same dd/M/yyyy pattern that parseDateInput and addDaysToDate parse, so formatted
     * text parses back to the same day.
     */
    private static String formatDate(Date date) {
        return new SimpleDateFormat("dd/M/yyyy", Locale.US).format(date);
    }

    /**
     * Describes a day count relative to today; counts of a week or more
     * also show the number of weeks and remaining days.
     */
    private String formatDaysRemaining(long days, Context context) {
        // Short cases return early: 3 gives "3 " plus the until text, 0 gives the today text, and
        // -2 gives "2 " plus the since text.
        int suffixRes;
        if (days > 0) {
            if (days < 7) {
                return days + " " + context.getString(R.string.until);
            }
            suffixRes = R.string.un;
        } else {
            if (days == 0) {
                return context.getString(R.string.today);
            }
            days = Math.abs(days);
            if (days < 7) {
                return days + " " + context.getString(R.string.since);
            }
            suffixRes = R.string.sin;
        }
        // From 7 days on, weeks and leftover days are added. 10 gives 10, the open bracket, "1 ",
        // the weeks text, " 3", the close bracket and the suffix; 14 has no remainder and uses the
        // close text instead.
        int totalDays = (int) days;
        int weeks = totalDays / 7;
        int remainder = totalDays % 7;
        if (remainder == 0) {
            return days + context.getString(R.string.openbr) + weeks + " " + context.getString(R.string.weeks)
                    + context.getString(R.string.close) + context.getString(suffixRes);
        }
        return days + context.getString(R.string.openbr) + weeks + " " + context.getString(R.string.weeks)
                + " " + remainder + context.getString(R.string.closebr) + context.getString(suffixRes);
    }

    private boolean isNetworkConnected(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself connected.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    private void loadAd() {
        if (adView!=null){
            Bundle extras = new Bundle();
            // "npa" set to "1" asks AdMob for non-personalized ads.
            extras.putString("npa", "1");
            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            adView.loadAd(adRequest);
        }
    }

    private void initAds(){
        adView = findViewById(R.id.adView);
        try {
            // The SDK is initialized off the main thread and the ad request is then posted back to
            // it, only when a network is connected. The single-thread pool is shut down once the
            // task is handed over, so its thread ends when the task does.
            ExecutorService pool = Executors.newFixedThreadPool(1);
            pool.execute(() -> {
                MobileAds.initialize(AddNoteActivity.this);
                adsInitialized = true;
                runOnUiThread(() -> {
                    if (isNetworkConnected()) loadAd();
                });
            });
            pool.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 44 means an event was chosen from the list, 10 means an image was picked from
        // the gallery, and the crop library's code means a crop has finished.
        if (requestCode == 44 && resultCode == Activity.RESULT_OK) {
            //when user choose an item to modify at the list
            KhmerDay eventNote = data.getParcelableExtra("result");
            fromListEvent = true;
            populateFromEvent(eventNote);
        } else if (requestCode == 10 && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            imageUri = data.getData();
            startImageCrop();
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    // The crop result is decoded down toward 120 by 120 pixels before it is shown
                    // and saved.
                    Bitmap bm = decodeSampledBitmap(getContentResolver().openInputStream(resultUri), 120, 120, resultUri);
                    if (bm!=null){
                        setImageButtonBackground(bm);
                        // The name is set here, before the task starts, so a save right after the
                        // crop already carries it; the millisecond stamp keeps names from repeating
                        // between picks.
                        imagefileName = System.currentTimeMillis() + "image.png";
                        new SaveImageTask(this).execute(bm);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error is only logged; the image and its name stay unchanged.
                Exception error = result.getError();
                if (error != null) Log.e("error", error.getMessage());
            }
        }
    }

    /**
     * Fills the form fields with values from an existing event.
     */
    private void populateFromEvent(KhmerDay event) {
        // eventKey is taken from the event so later updates and reminders target it.
        eventKey = event.getEventId();
        noteEditText.setText(event.getTitle());
        dateEditText.setText(formatDate(event.getCalendar().getTime()));
        // loadImageBitmap also copies the event's image name into imagefileName, even when no
        // bitmap can be loaded, so a later save keeps the same name.
        Bitmap bm = loadImageBitmap(event.getImageName());
        if (bm != null) setImageButtonBackground(bm);
        if (event.getReminded() == 1) {
            remindSwitch.setChecked(true);
        } else {
            remindSwitch.setChecked(false);
        }
        timeText = event.getHour();
        timeEditText.setText(timeText);
        countOption = event.getCountOption();
        if (countOption.equals("0")) {
            allDaysRadio.setChecked(true);
        } else {
            exceptRadio.setChecked(true);
        }
        // Shows the add-new button, which acts only while editMode is set.
        addNewButton.setVisibility(View.VISIBLE);
        finishFlag = event.getFinished();
        if (finishFlag == 1) {
            finishCheckBox.setChecked(true);
        } else {
            finishCheckBox.setChecked(false);
        }
        listIndex = event.getListId();
        // Restores the spinner by position, matching how listIndex is saved.
        listSpinner.setSelection(listIndex);
    }

    /**
     * Loads a bitmap by file name from the app's external files, falling back to its internal files.
     */
    private Bitmap loadImageBitmap(String fileName) {
        imagefileName = fileName;
        // Null, empty and "na" all mean no image and return null without touching storage.
        if (imagefileName == null || imagefileName.equals("na") || imagefileName.isEmpty()) {
            return null;
        }
        // The copy in the external app-files directory wins; the internal one is tried only when
        // the external file is absent.
        File externalFile = new File(getExternalFilesDir(null) + File.separator + imagefileName);
        File sourceFile = externalFile;
        if (!sourceFile.exists()) {
            sourceFile = new File(getFilesDir() + File.separator + imagefileName);
        }
        // The authority has to match a FileProvider configured for the app and covering the file's
        // directory, or getUriForFile throws IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(this, "com.garsano.khmer.calendar", sourceFile);
        try {
            // An unreadable file is logged and yields null.
            return MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Updates the date field when the user changes the day offset value.
     */
    private void addDaysToDate(String baseDateText, CharSequence rawDays) {
        String startDate = baseDateText;
        // An empty base date falls back to today.
        if (startDate.isEmpty()) {
            startDate = formatDate(Calendar.getInstance().getTime());
        }
        String daysInput = rawDays.toString().trim();
        if (daysInput.isEmpty()) {
            daysInput = "0";
        }
        SimpleDateFormat format = new SimpleDateFormat("dd/M/yyyy", Locale.US);
        try {
            // For example, base 30/1 plus 3 gives 2/2 of the same year, and "-3" moves the date
            // back. Non-digits or a number too large for an int leave the date unchanged.
            int daysToAdd = Integer.parseInt(daysInput);
            Date parsedDate = format.parse(startDate);
            Calendar targetCal = Calendar.getInstance();
            targetCal.setTime(parsedDate);
            targetCal.add(Calendar.DATE, daysToAdd);
            dateEditText.setText(formatDate(targetCal.getTime()));
        } catch (ParseException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches the crop activity for the selected image.
     */
    private void startImageCrop() {
        // Crop guidelines are shown, and the result arrives in onActivityResult under CropImage's
        // request code.
        CropImage.ActivityBuilder imageCrop = CropImage.activity(imageUri);
        imageCrop.setGuidelines(CropImageView.Guidelines.ON);
        imageCrop.start(this);
    }

    /**
     * Saves a bitmap to external storage.
     */
    private boolean saveBitmapToFile(Bitmap bitmap, String fileName) {
        FileOutputStream out = null;
        try {
            // Writes to the app's external files directory, the first place loadImageBitmap looks.
            File outputFile = new File(getExternalFilesDir(null) + File.separator + fileName);
            out = new FileOutputStream(outputFile);
            // PNG is lossless, so the quality value has no effect. The method returns true once
            // compress returns, and false only if opening or writing throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decode using inSampleSize to decrease bitmap size during decoding if possible.
     *
     * @param data input stream to decode.
     */
    private Bitmap decodeSampledBitmap(InputStream data, int reqWidth, int reqHeight, Uri uri) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes at full size.
        int inSampleSize = 1;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(data, null, options);

        // Calculate inSampleSize
        int height = options.outHeight;
        int width = options.outWidth;
        // A 1000 by 600 image gives ratios 8 and 5, and the smaller one, 5, is taken so neither
        // side falls below the requested 120; the decoder may round this down to a power of two,
        // here 4. An image already within 120 by 120 keeps 1.
        if (reqWidth < width || reqHeight < height) {
            int widthRatio = Math.round((float) width / reqWidth);
            int heightRatio = Math.round((float) height / reqHeight);
            inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;

        // The first stream was consumed reading the bounds, so it is closed and the image is
        // decoded from a fresh stream on the same uri, closed in turn.
        try (InputStream fresh = this.getContentResolver().openInputStream(uri)) {
            data.close();
            return BitmapFactory.decodeStream(fresh, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static class SaveImageTask extends AsyncTask<Bitmap, Integer, Void> {
        /**
         * A weak reference keeps the background write from holding a finished activity; if the
         * activity is gone, nothing is written.
         */
        private final WeakReference<AddNoteActivity> activityRef;
        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs on the
         * main thread after doInBackground returns.
         */
        boolean saved = false;

        SaveImageTask(AddNoteActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Bitmap... bitmaps) {
            // The file name was set before the task started, so later saves store this name even
            // when the write fails.
            AddNoteActivity activity = activityRef.get();
            if (activity != null) saved = activity.saveBitmapToFile(bitmaps[0], imagefileName);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Success is only logged; a failed write produces no message.
            if (saved) {
                Log.e("filewrite=", "write successfully");
            }
        }
    }
}
