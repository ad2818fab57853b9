/*
 * Lists the routes from ViewAdapter. Tapping a route stores it in the static route field and opens
 * RouteDetailsActivity, and the other activities then read route and poi from these static fields.
 * The routes menu item opens AdminActivity only after three taps, and back goes to the home screen
 * instead of closing the list.
 */
package com.map.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.map.guide.adapters.ViewAdapter;
import com.map.guide.models.POI;
import com.map.guide.models.Route;
import com.map.guide.utils.Utils;

public class RoutesListActivity extends AppCompatActivity {

    /**
     * The route chosen in the list, read as shared state by the detail activities.
     */
    public static Route route;
    /**
     * The POI whose details are shown; POIDetailsActivity both reads it and reassigns it.
     */
    public static POI poi;
    /**
     * Counts consecutive taps on the routes menu item.
     */
    int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.routes_list);

        Utils.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(Utils.toolbar);

        if (Utils.isPlaying) {
            Utils.toolbar.setLogo(android.R.drawable.ic_media_pause);
            Utils.setToolbarLogoViewStop(Utils.toolbar);
        }

        final ViewAdapter viewListAdapter = new ViewAdapter(this);
        final ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(viewListAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                route = viewListAdapter.getRoute(arg2);
                // A null route from the adapter opens nothing.
                if (route != null) {
                    Intent intent = new Intent(RoutesListActivity.this, RouteDetailsActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Reset on pause, so all three taps must happen during one stay on this screen.
        counter = 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (RouteDetailsActivity.isBoundGps) {
            Utils.alertDialog(RoutesListActivity.this, getString(R.string.auto_route_info));
        } else {
            if (id == R.id.action_routes) {
                // Taps one and two return early; the third makes the counter 3, resets it to 0 and
                // opens AdminActivity.
                counter++;
                if (counter < 3)
                    return true;

                counter = 0;
                Intent intent = new Intent(RoutesListActivity.this, AdminActivity.class);
                startActivity(intent);
            }

            if (id == R.id.action_update) {
                Intent intent = new Intent(RoutesListActivity.this, MainActivity.class);
                startActivity(intent);
            }

            if (id == R.id.action_language) {

                Utils.languageDialog(RoutesListActivity.this);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back launches the home screen as a new task, leaving this activity in place instead of
        // finishing it.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
