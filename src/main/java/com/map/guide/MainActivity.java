/*
 * Start screen: restores the saved language, reads the locally stored routes, then checks the
 * server for newer packages or, without a connection, offers to continue or close. UpdateDataCheck
 * fetches a JSON object of versions; if any of content, images, videos, audio or version is above
 * the matching Utils value, updateData starts one UpdateData per newer package, unless only mobile
 * data is available, when existing routes open directly or, with none, the user is asked first.
 * Each UpdateData downloads, unpacks and deletes a zip, and the shared downloads counter lets only
 * the last one to end reload and open the routes. Opening follows one rule throughout: more than
 * one route shows the list, exactly one shows its details through the static
 * RoutesListActivity.route, and none opens nothing.
 */
package com.map.guide;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.map.guide.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Set from the server's reply in UpdateDataCheck.onPostExecute; updateData reads it, and the
     * only dialog that calls updateData is shown after it is set.
     */
    private JSONObject jsonObject;
    /** The update's downloads that have not ended yet */
    private int downloads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Kept in the shared Utils field; the playing-state logo below is set on it.
        Utils.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(Utils.toolbar);

        if(Utils.isPlaying){
            Utils.toolbar.setLogo(android.R.drawable.ic_media_pause);
            Utils.setToolbarLogoViewStop(Utils.toolbar);
        }

        // Language index saved under "lng", 0 when none has been saved.
        SharedPreferences sharedPref = getSharedPreferences("myPref", MODE_PRIVATE);
        Utils.LANGUAGE = sharedPref.getInt("lng", 0);

        // The local routes are read first, because the no-connection branch chooses its dialog by
        // whether any exist.
        Utils.routesArray = new ArrayList<>();
        Utils.readData();

        // With routes the user may continue (type 1); without them the only choice closes this
        // screen (type 2).
        if(!Utils.hasMobileInternet(this) && !Utils.hasWiFiInternet(this)) {
            if(Utils.routesArray.size() > 0) {
                myAlertDialog(this, getString(R.string.no_internet), getString(R.string.not_possible_check), getString(R.string.continue_), "", 1);
            } else {
                myAlertDialog(this, getString(R.string.no_internet), getString(R.string.not_possible_download), "Ок",  "", 2);
            }
        } else {
            new UpdateDataCheck().execute();
        }
    }

    /**
     * The type picks the buttons' actions: 1 opens the routes, 2 closes this screen, 3 reruns the
     * check or, on the negative button, opens the routes, 4 starts the downloads or, on the
     * negative button, closes this screen.
     */
    private void myAlertDialog(Context ctx, String title, String message, String positiveBtnLabel, String negativeBtnLabel, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(positiveBtnLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                if(type == 1) {
                    // With zero routes the dialog just closes and this screen stays.
                    if(Utils.routesArray.size() > 1) {
                        Intent intent = new Intent(MainActivity.this, RoutesListActivity.class);
                        startActivity(intent);
                        finish();
                    } else if(Utils.routesArray.size() == 1) {
                        RoutesListActivity.route = Utils.routesArray.get(0);
                        Intent intent = new Intent(MainActivity.this, RouteDetailsActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                if(type == 2) {
                    finish();
                }
                if(type == 3) {
                    new UpdateDataCheck().execute();
                }
                if(type == 4) {
                    updateData();
                }
            }
        });

        builder.setNegativeButton(negativeBtnLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                if(type == 3) {
                    if(Utils.routesArray.size() > 1) {
                        Intent intent = new Intent(MainActivity.this, RoutesListActivity.class);
                        startActivity(intent);
                        finish();
                    } else if(Utils.routesArray.size() == 1) {
                        RoutesListActivity.route = Utils.routesArray.get(0);
                        Intent intent = new Intent(MainActivity.this, RouteDetailsActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                if(type == 4) {
                    finish();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both items start a new instance of this activity, which reruns the read and the update
        // check; this one is not finished.
        if (id == R.id.action_routes) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        if (id == R.id.action_update) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        if(id == R.id.action_language) {
            Utils.languageDialog(this);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts one download for each package whose server version is above the local one; with
     * server content 2.0 and local 1.0 it runs ("2.0", "1", "Content"), saving Content_v2.0.zip. A
     * missing key throws at getDouble, which skips the later checks while downloads already
     * started keep running.
     */
    private void updateData() {
        try {
            if(jsonObject.getDouble("content") > Utils.ContentVersion) {
                new UpdateData().execute(String.valueOf(jsonObject.getDouble("content")), "1", "Content");
            }
            if(jsonObject.getDouble("images") > Utils.ImagesVersion) {
                new UpdateData().execute(String.valueOf(jsonObject.getDouble("images")), "2", "Images");
            }
            if(jsonObject.getDouble("videos") > Utils.VideosVersion) {
                new UpdateData().execute(String.valueOf(jsonObject.getDouble("videos")), "3",   "Videos");
            }
            if(jsonObject.getDouble("audio") > Utils.AudioVersion) {
                new UpdateData().execute(String.valueOf(jsonObject.getDouble("audio")), "4", "Audio");
            }
            if(jsonObject.getDouble("version") > Utils.Version) {
                new UpdateData().execute(String.valueOf(jsonObject.getDouble("version")), "0", "Configuration");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Back is ignored, so the screen is left only through the dialogs or the opened routes.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Takes the version, the package type and the folder name, and returns the zip's file name or
     * null on failure.
     */
    public class UpdateData extends AsyncTask< String, Void, String > {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // Raised on the UI thread as each task starts, so all tasks from one updateData call
            // are counted before any of them ends.
            downloads++;
            dialog = new ProgressDialog(MainActivity.this);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.update_data));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... args)  {
            try {
                // Unlike the admin download, both the version and the type are sent to the server.
                URL url = new URL("http://content.example/Publish/DownloadGuide?version=" + args[0] + "&type=" + args[1]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                try {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                    File fmd = new File( Environment.getExternalStorageDirectory() + "/GuideResources/" + args[2]);
                    fmd.mkdirs();

                    // For ("3.0", "2", "Images") this is GuideResources/Images/Images_v3.0.zip.
                    File path = new File( Environment.getExternalStorageDirectory() + "/GuideResources/" + args[2] + "/" + args[2] + "_v" + args[0] + ".zip");

                    OutputStream output = new FileOutputStream(path);

                    byte data[] = new byte[1024];
                    int count;
                    while ((count = in.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    in.close();

                    // the folder's old files go only once its new package is here
                    Utils.deleteAllBut(fmd, path);

                    String result = args[2] + "_v" + args[0] + ".zip";

                    // The text before the first underscore is the folder name, e.g. "Images" from
                    // "Images_v3.0.zip".
                    Utils.unpackZip(result, new File( Environment.getExternalStorageDirectory() + "/GuideResources/" + result.substring(0, result.indexOf("_"))));
                    path.delete();
                    return result;
                } catch(Exception exception) {
                    exception.printStackTrace();
                } finally {
                    urlConnection.disconnect();
                }
            } catch(Exception exception){
                exception.printStackTrace();
            }
            // A failed task still reaches onPostExecute and lowers the counter.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // the guide opens once, when the last of the update's downloads has ended
            if (--downloads > 0) {
                return;
            }
            // Reached only by the last task to end; the routes are opened without finishing this
            // activity, which stays below them.
            Utils.routesArray = new ArrayList<>();
            Utils.readData();
            if(Utils.routesArray.size() > 1) {
                Intent intent = new Intent(MainActivity.this, RoutesListActivity.class);
                startActivity(intent);
            } else if(Utils.routesArray.size() == 1) {
                RoutesListActivity.route = Utils.routesArray.get(0);
                Intent intent = new Intent(MainActivity.this, RouteDetailsActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Takes no arguments and returns the server's reply as one string, or null when the request
     * fails.
     */
    private class UpdateDataCheck extends AsyncTask< String, Void, String > {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(MainActivity.this);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.check_update_data));
            dialog.show();
        }

        @Override
        protected String doInBackground( String... args )  {
            String resultText = null;

            try {
                // Waits two seconds, with the check dialog shown, before asking the server.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                URL url = new URL("http://content.example/Publish/CheckForGuideUpdate");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                try {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    // Lines are joined without separators, which the JSON parse does not need.
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    StringBuilder buf= new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        buf.append(line);
                    }
                    br.close();
                    resultText = buf.toString();
                } catch (Exception exception) {
                } finally {
                    urlConnection.disconnect();
                }
            } catch(Exception exception){

            }
            // Failures are caught above without output, so any of them returns null.
            return resultText;
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()){
                dialog.dismiss();
            }

            // Without a reply the local data is read and opened, with no update attempt.
            if(result != null) {
                boolean isUpdate = false;
                try {
                    // A missing key or malformed reply throws here and is caught below, leaving
                    // this screen open with nothing started.
                    jsonObject = new JSONObject(result);

                    // An update is needed when any single server version is above its local one.
                    if(jsonObject.getDouble("content") > Utils.ContentVersion || jsonObject.getDouble("images") > Utils.ImagesVersion ||
                       jsonObject.getDouble("videos") > Utils.VideosVersion || jsonObject.getDouble("audio") > Utils.AudioVersion ||
                       jsonObject.getDouble("version") > Utils.Version) {
                        isUpdate = true;
                    }
                    if(!isUpdate) {
                        Utils.readData();

                        if(Utils.routesArray.size() > 1) {
                            Intent intent = new Intent(MainActivity.this, RoutesListActivity.class);
                            startActivity(intent);
                            finish();
                        } else if(Utils.routesArray.size() == 1) {
                            RoutesListActivity.route = Utils.routesArray.get(0);
                            Intent intent = new Intent(MainActivity.this, RouteDetailsActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else if(Utils.hasMobileInternet(MainActivity.this) && !Utils.hasWiFiInternet(MainActivity.this)) {
                        if(Utils.routesArray.size() == 0){
                            myAlertDialog(MainActivity.this, getString(R.string.only_mobile), getString(R.string.download_data), getString(R.string.yes), getString(R.string.no), 4);
                        } else {
                            if(Utils.routesArray.size() > 1) {
                                Intent intent = new Intent(MainActivity.this, RoutesListActivity.class);
                                startActivity(intent);
                                finish();
                            } else if(Utils.routesArray.size() == 1) {
                                RoutesListActivity.route = Utils.routesArray.get(0);
                                Intent intent = new Intent(MainActivity.this, RouteDetailsActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        // Wi-Fi is available, so the downloads start without asking.
                        updateData();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                Utils.readData();
                if(Utils.routesArray.size() > 1) {
                    Intent intent = new Intent(MainActivity.this, RoutesListActivity.class);
                    startActivity(intent);
                    finish();
                } else if(Utils.routesArray.size() == 1) {
                    RoutesListActivity.route = Utils.routesArray.get(0);
                    Intent intent = new Intent(MainActivity.this, RouteDetailsActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }
}
