/*
 * Shows a rating dialog built from the rate_dialog layout, with three buttons that each dismiss it
 * first: one just closes it, one opens the app's store page, and one starts a mail chooser with a
 * fixed recipient and a subject from string resources. The activity passed in supplies the dialog
 * context, resources and startActivity for both intents.
 */
package com.garsano.khmer.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.Toast;

class RateDialog {
    private final Activity activity;

    public RateDialog(Activity activity) {
        this.activity = activity;
    }


    /**
     * The mailto: data with ACTION_SENDTO limits handlers to mail apps; if none exists, the
     * exception is only logged and nothing is shown.
     */
    private void sendEmail(String[] emails, String title) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        Intent chooserIntent = Intent.createChooser(emailIntent, title);
        try {
            activity.startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    private void openPlayStore()
    {


        // If no app can open the https link, a long toast replaces the page.
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID"));
            activity.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }
    public void showRateDialog(){
        final Dialog dialog  = new Dialog(activity);
        // The layout must be set before the findViewById calls below, or they return null.
        dialog.setContentView(R.layout.rate_dialog);

        Button btnothank = dialog.findViewById(R.id.btnothank);
        btnothank.setOnClickListener(view -> {
            dialog.dismiss();
        });

        Button btok = dialog.findViewById(R.id.btok);
        btok.setOnClickListener(view -> {
            dialog.dismiss();
            openPlayStore();
        });
        Button btdislike = dialog.findViewById(R.id.btdislike);
        btdislike.setOnClickListener(view -> {
            dialog.dismiss();
            sendEmail(new String[]{"support@mail.example"}, activity.getResources().getString(R.string.sugtext));
        });
        dialog.show();
    }
}
