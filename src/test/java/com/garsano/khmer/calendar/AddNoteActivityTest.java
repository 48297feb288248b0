/*
 * Robolectric tests for the note editor. One test adds an event from the main screen and checks it
 * in the database and the bottom sheet. Another checks that a day offset moves the date field. The
 * third follows an image from pick through crop and save to the event list. Each test drives real
 * views and then checks rows through a fresh TaskDatabase.
 */
package com.garsano.khmer.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddNoteActivityTest {
    private static AddNoteActivity start(Intent intent) {
        // setup() runs create, start and resume, so the views are ready to use.
        return Robolectric.buildActivity(AddNoteActivity.class, intent).setup().get();
    }

    private static AddNoteActivity startNew() {
        // This is the same action the main screen's add button sends; it opens the editor for a
        // new event.
        return start(new Intent(RuntimeEnvironment.getApplication(), AddNoteActivity.class).setAction("addeventaction"));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void addedEventIsSavedAndShownInMainSheet() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper lets the work queued during startup finish before the button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.floatingActionButton).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(44, started.requestCode);
        assertEquals("addeventaction", started.intent.getAction());

        TaskDatabase db = new TaskDatabase(main);
        // The count is taken first, and the test checks for one more row instead of a fixed
        // number.
        long count = db.countTasks();
        AddNoteActivity add = start(started.intent);
        add.findViewById(R.id.addNoteButton).performClick();
        // A blank note shows the blankerror toast and leaves the editor open.
        assertEquals(add.getString(R.string.blankerror), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        type(add, R.id.noteEditText, "Trip");
        type(add, R.id.dateEditText, "15/3/2030");
        ((Switch) add.findViewById(R.id.remindswitch)).setChecked(true);
        // The except radio stores count option "1", and spinner position 2 stores list id 2, as
        // the asserts below show.
        add.findViewById(R.id.radio_except).performClick();
        ((Spinner) add.findViewById(R.id.spList)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.addNoteButton).performClick();
        assertTrue(add.isFinishing());
        assertEquals(count + 1, db.countTasks());
        // The month is passed zero-based, so "2" selects March 2030.
        List<KhmerDay> march = db.getTasksByMonth("2", "2030");
        assertEquals("Trip", march.get(0).getTitle());
        assertEquals(1, march.get(0).getReminded());
        assertEquals("1", march.get(0).getCountOption());
        assertEquals(2, march.get(0).getListId());

        // Passing the editor's result back to the main screen makes it reload its sheet.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup sheet = main.findViewById(R.id.bottom_sheet);
        // The new event is the second-to-last child of the sheet. Its second child holds the title
        // followed by a newline.
        ViewGroup row = (ViewGroup) sheet.getChildAt(sheet.getChildCount() - 2);
        assertTrue(((TextView) row.getChildAt(1)).getText().toString().startsWith("Trip\n"));
    }

    @Test
    public void dayOffsetIsAddedToBaseDate() {
        AddNoteActivity add = startNew();
        EditText date = add.findViewById(R.id.dateEditText);
        // The pattern is dd/M/yyyy, and Locale.US keeps the digits Latin so they match the
        // editor's text.
        SimpleDateFormat format = new SimpleDateFormat("dd/M/yyyy", Locale.US);
        Calendar day = Calendar.getInstance();
        String today = format.format(day.getTime());
        day.add(Calendar.DATE, 10);
        type(add, R.id.dayEditText, "1");
        // Typing "10" after "1" replaces the earlier offset instead of adding to it, so the date
        // ends up ten days from today.
        type(add, R.id.dayEditText, "10");
        assertEquals(format.format(day.getTime()), date.getText().toString());
        type(add, R.id.dayEditText, "");
        assertEquals(today, date.getText().toString());
        // A number too large for an int leaves the date at today, just as an empty field does.
        type(add, R.id.dayEditText, "99999999999");
        assertEquals(today, date.getText().toString());
    }

    @Test
    public void pickedImageIsCroppedSavedAndShownInList() throws Exception {
        // FileProvider caches its roots statically, while Robolectric gives every test new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Runs async tasks on the calling thread, so the crop result and image save finish before
        // the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AddNoteActivity add = startNew();
        add.findViewById(R.id.imageButton).performClick();
        IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick request uses request code 10.
        assertEquals(10, pick.requestCode);

        File picked = new File(add.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Writes a 480 by 360 PNG as the image the picker returns.
            Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // Creating the crop activity is enough to produce its result code and intent, which are
        // then fed back to the editor.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadowOf(add).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(add.findViewById(R.id.imageButton).getBackground() instanceof BitmapDrawable);

        type(add, R.id.noteEditText, "Photo");
        add.findViewById(R.id.addNoteButton).performClick();
        // Passing -1 returns events from all lists. The saved image file name is resolved under
        // the app's external files folder.
        File file = new File(add.getExternalFilesDir(null), new TaskDatabase(add).getTasksByList(-1).get(0).getImageName());
        assertTrue(file.exists());
        AddNoteActivity next = startNew();
        type(next, R.id.noteEditText, "Plain");
        next.findViewById(R.id.addNoteButton).performClick();
        // An event saved without an image stores "na" as its image name.
        assertEquals("na", new TaskDatabase(add).getTasksByList(-1).get(1).getImageName());

        EventListActivity list = Robolectric.buildActivity(EventListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.eventlist);
        View row = rows.getAdapter().getView(0, null, rows);
        Bitmap icon = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap();
        // Robolectric records a bitmap's source in its description, so this shows the icon was
        // loaded through the FileProvider URI of the saved file.
        assertEquals("Bitmap for " + FileProvider.getUriForFile(list, "com.garsano.khmer.calendar", file),
                shadowOf(icon).getDescription());
    }
}
