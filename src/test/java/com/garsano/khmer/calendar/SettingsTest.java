/*
 * Drives the preference screen of MyPreferenceActivity. Preferences are clicked by key, the
 * dialogs they open are operated, and the tests check what is saved or launched: colors on
 * MainActivity, the 24-hour option on TimeCalculatorActivity, the rate dialog's three buttons, and
 * the share and calculator links.
 */
package com.garsano.khmer.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import app.colorpicker.ColorPickerIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final MyPreferenceActivity activity = Robolectric.setupActivity(MyPreferenceActivity.class);
    /**
     * The settings screen is read as the first fragment in the activity's fragment manager.
     */
    private final PreferenceFragmentCompat settings =
            (PreferenceFragmentCompat) activity.getSupportFragmentManager().getFragments().get(0);
    private final ShadowActivity shadow = shadowOf(activity);

    /**
     * Idling lets the dialog the preference opens be shown. The latest dialog is returned, and
     * callers that only check started activities ignore it.
     */
    private Dialog click(String key) {
        settings.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void pickSwatch(String key, int position) {
        Dialog dialog = click(key);
        ((GridView) dialog.findViewById(ColorPickerIds.color_grid)).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private String started() {
        return shadow.getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void colorsPersistAndShowOnMainScreen() {
        // Position 5 gives 0xFFC70000 and position 13 gives 0xFFFFEB3B, as the main-screen checks
        // below expect.
        pickSwatch("bg_color", 5);
        pickSwatch("clock_color", 13);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The background color goes to both the toolbar and the bottom sheet, and the clock color
        // to the khdate text.
        assertEquals(0xFFC70000, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(0xFFC70000, ((ColorDrawable) main.findViewById(R.id.bottom_sheet).getBackground()).getColor());
        assertEquals(0xFFFFEB3B, ((TextView) main.findViewById(R.id.khdate)).getCurrentTextColor());
    }

    @Test
    public void twentyFourHourFormatHidesAmPm() {
        ((AlertDialog) click("timeformat")).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        TimeCalculatorActivity calc = Robolectric.setupActivity(TimeCalculatorActivity.class);
        for (int id : new int[]{R.id.from_am, R.id.to_am, R.id.scalc_from_am}) {
            assertEquals(View.GONE, calc.findViewById(id).getVisibility());
        }
    }

    @Test
    public void rateDialogButtons() {
        Dialog dialog = click("rate");
        // OK dismisses the dialog and starts an ACTION_VIEW intent for the store page.
        dialog.findViewById(R.id.btok).performClick();
        assertFalse(dialog.isShowing());
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=YOUR_APP_ID", store.getDataString());

        click("rate").findViewById(R.id.btdislike).performClick();
        // Dislike starts a chooser whose EXTRA_INTENT wraps a mailto intent.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());

        dialog = click("rate");
        dialog.findViewById(R.id.btnothank).performClick();
        assertFalse(dialog.isShowing());
        // getNextStartedActivity removes what it returns, and both earlier launches were already
        // read. A null here therefore means "no thanks" started nothing.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void shareAndCalculatorLinks() {
        click("shareapp");
        // Share also starts a chooser, wrapping a plain-text ACTION_SEND intent.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        click("calage");
        assertEquals(AgeCalculatorActivity.class.getName(), started());
        click("caltime");
        assertEquals(TimeCalculatorActivity.class.getName(), started());
    }
}
