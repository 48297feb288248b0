/*
 * Shows the preference screen from R.xml.fragment_preference and wires five preference keys to
 * actions. The actions are a rate dialog, two calculator activities, a share chooser and the
 * publisher's store listing. Each listener returns false, so the preference's own click handling
 * still runs afterwards.
 */
package com.garsano.khmer.calendar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.fragment_preference, rootKey);
        // findPreference returns null when a key is absent from the XML. Each key used here must
        // therefore exist, or setOnPreferenceClickListener throws NullPointerException.
        Preference rateApp = findPreference("rate");
        rateApp.setOnPreferenceClickListener(preference -> {
            requestRate();
            return false;
        });
        Preference calculateAge = findPreference("calage");
        calculateAge.setOnPreferenceClickListener(preference -> {
            openAgeCalculator();
            return false;
        });
        Preference calculateTime = findPreference("caltime");
        calculateTime.setOnPreferenceClickListener(preference -> {
            openTimeCalculator();
            return false;
        });
        Preference shareApp = findPreference("shareapp");
        shareApp.setOnPreferenceClickListener(preference -> {
            shareApp();
            return false;
        });

        Preference apps = findPreference("myapps");
        apps.setOnPreferenceClickListener(preference -> {
            openDeveloperPage();
            return false;
        });
    }

    private void requestRate() {
        RateDialog dialog = new RateDialog(getActivity());
        dialog.showRateDialog();
    }

    private void openDeveloperPage() {
        // Tries the store app's market URI first. When no app handles it,
        // ActivityNotFoundException is thrown and the same publisher search opens as a web page
        // instead.
        try {
            Intent appLink = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://search?q=pub:SamplePublisher"));
            startActivity(appLink);
        } catch (ActivityNotFoundException anfe) {
            Intent webLink = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/developer?id="
                            + "SamplePublisher"));
            startActivity(webLink);
        }
    }

    private void openAgeCalculator() {
        try {
            // An explicit Intent to an activity in this app. If the activity is not declared,
            // ActivityNotFoundException is thrown and only its stack trace is printed.
            Intent intent = new Intent(getActivity(), AgeCalculatorActivity.class);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    private void openTimeCalculator() {
        try {
            Intent intent = new Intent(getActivity(), TimeCalculatorActivity.class);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    private void shareApp() {
        String subject = "ប្រតិទិនខ្មែរ Khmer Calendar";
        String body = "https://play.google.com/store/apps/details?id="
                + "com.example.khmer.calendar";
        // Shares the app's store link as plain text. createChooser makes the user pick the
        // receiving app on every share.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(sharingIntent,
                "Share via"));
    }
}
