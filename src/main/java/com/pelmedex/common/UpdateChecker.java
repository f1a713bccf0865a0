/*
 * Run with execute(address). doInBackground fetches the JSON on a background thread, and any fetch
 * error becomes null. onPostExecute compares the answer's versionCode with the installed package's
 * on the main thread.
 */
package com.pelmedex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

/**
 * Fetches the update information (JSON versionCode, versionName, url) from the given address and,
 * when it names a newer version than the installed one, offers its download in a dialog.
 */
public class UpdateChecker extends AsyncTask<String, Void, JSONObject> {
    private Activity activity;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(String... urls) {
        try {
            return Util.fetchJson(urls[0]);
        } catch (Exception e) {
            Log.d("UpdateChecker", "no update information: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(final JSONObject update) {
        try {
            int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // A null answer, or a versionCode at or below the installed one, ends quietly; with 12
            // installed, an answer of 12 shows nothing and 13 shows the dialog.
            if (update == null || update.getInt("versionCode") <= installed) {
                return;
            }
            // getString throws when url is missing, and the catch below only logs it, so no dialog
            // appears without an address; a missing versionName only blanks the version in the
            // message.
            final String url = update.getString("url");
            new AlertDialog.Builder(activity)
                    .setMessage("发现新版本 " + update.optString("versionName"))
                    .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_VIEW leaves the download to whichever app handles the
                            // address.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    })
                    .show();
        } catch (Exception e) {
            Log.d("UpdateChecker", "no update offered: " + e);
        }
    }
}
