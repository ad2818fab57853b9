/*
 * Lets the user force a fresh download of chosen guide packages (configuration, content, images,
 * videos, audio), each checked box starting its own background task with version "0". Each task
 * saves a zip in its package folder under external storage, deletes the folder's other files,
 * unpacks the zip, deletes it and reloads the shared route list in Utils. The downloads counter is
 * raised in onPreExecute and lowered in onPostExecute, both on the UI thread, so only the last
 * task to end reloads the routes and opens the routes list, and only when some route was read.
 * Declining or pressing back opens the routes list.
 */
package com.map.guide;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.map.guide.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class AdminActivity extends Activity {
    /** The downloads that have not ended yet */
    private int downloads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin);

        // Only a warning: the screen stays usable and the buttons can still start downloads.
        if(!Utils.hasMobileInternet(this) && !Utils.hasWiFiInternet(this)) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }

        final CheckBox checkConfiguration = (CheckBox) findViewById(R.id.check_Configuration);
        final CheckBox checkContent = (CheckBox) findViewById(R.id.check_Content);
        final CheckBox checkImages = (CheckBox) findViewById(R.id.check_Images);
        final CheckBox checkVideos = (CheckBox) findViewById(R.id.check_Videos);
        final CheckBox checkAudio = (CheckBox) findViewById(R.id.check_Audio);

        Button buttonYes = (Button) findViewById(R.id.yes_button);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Arguments are the version used in the zip's file name, the package type sent to
                // the server, and the folder name under GuideResources; Images, for example, is
                // saved as GuideResources/Images/Images_v0.zip.
                if(checkContent.isChecked()) {
                    new UpdateData().execute("0", "1", "Content");
                }
                if(checkImages.isChecked()) {
                    new UpdateData().execute("0", "2", "Images");
                }
                if(checkVideos.isChecked()) {
                    new UpdateData().execute("0", "3", "Videos");
                }
                if(checkAudio.isChecked()) {
                    new UpdateData().execute("0", "4", "Audio");
                }
                if(checkConfiguration.isChecked()){
                    new UpdateData().execute("0", "0", "Configuration");
                }
            }
        });

        Button buttonNo = (Button) findViewById(R.id.no_button);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(AdminActivity.this, RoutesListActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Back leads to the routes list and closes this screen instead of returning to the previous
     * one.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, RoutesListActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Expects three arguments (version, type, folder name) and returns the zip's file name, or
     * null when any step fails.
     */
    private class UpdateData extends AsyncTask< String, Void, String > {

        /**
         * Each task owns its dialog, so overlapping tasks each show and dismiss their own.
         */
        private final ProgressDialog dialog = new ProgressDialog(AdminActivity.this);

        @Override
        protected void onPreExecute() {
            // execute runs onPreExecute at once on the UI thread, so every task started in one
            // click is counted before any of them can reach onPostExecute.
            downloads++;
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.update_data));
            dialog.show();
        }

        @Override
        protected String doInBackground( String... args ) {
            try {
                // Only the type goes to the server; the version is used only in local file names.
                URL url = new URL("http://content.example/Publish/DownloadGuideDebug?type=" + args[1]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                try {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                    File fmd = new File( Environment.getExternalStorageDirectory() + "/GuideResources/" + args[2]);
                    fmd.mkdirs();

                    // For ("0", "3", "Videos") this is GuideResources/Videos/Videos_v0.zip.
                    File path = new File( Environment.getExternalStorageDirectory() + "/GuideResources/" + args[2] + "/" + args[2] + "_v" + args[0] + ".zip");

                    OutputStream output = new FileOutputStream(path);

                    byte data[] = new byte[1024];
                    int count;
                    // read returns -1 at the end of the stream and may fill fewer than 1024 bytes,
                    // so only count bytes are written each pass.
                    while ((count = in.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    in.close();

                    // the folder's old files go only once its new package is here
                    Utils.deleteAllBut(fmd, path);

                    String result = args[2] + "_v" + args[0] + ".zip";

                    // The text before the first underscore is the folder name, so "Audio_v0.zip"
                    // unpacks into GuideResources/Audio.
                    Utils.unpackZip(result, new File( Environment.getExternalStorageDirectory() + "/GuideResources/" + result.substring(0, result.indexOf("_"))));
                    path.delete();
                    // The shared list is replaced with an empty one before readData is called
                    // again.
                    Utils.routesArray = new ArrayList<>();
                    Utils.readData();
                    return result;
                } catch(Exception exception) {
                    exception.printStackTrace();
                } finally {
                    urlConnection.disconnect();
                }
            } catch(Exception exception) {
                exception.printStackTrace();
            }
            // A failed task still reaches onPostExecute, so it still lowers the counter.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // the routes open once, when the last download has ended and no other reads the guide
            if (--downloads > 0) {
                return;
            }
            // With three boxes checked the counter goes 3, 2, 1, 0, and only the task that brings
            // it to 0 gets here, whatever the others returned.
            Utils.routesArray = new ArrayList<>();
            Utils.readData();
            // When no route was read, this screen stays open.
            if(Utils.routesArray.size() > 0) {
                Intent intent = new Intent(AdminActivity.this, RoutesListActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
}
