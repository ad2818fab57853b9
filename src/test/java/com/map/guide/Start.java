package com.map.guide;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.map.guide.models.ViewDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the guide's server stand-in and the app under Robolectric as the launcher
 * does, on Wi-Fi, and prints the screen it settles on. Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Device.reset();
		Device.server();
		// This matches the launcher start on Wi-Fi described above.
		Device.network(true, false);
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();

		// Robolectric only records the screen MainActivity asks for, so it is started here by
		// hand.
		Activity screen = Device.start(Device.nextActivity());
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " " + screen.getTitle());
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// The screen it settles on may have no list; then only its name and title are printed.
		for (int i = 0; list != null && i < list.getCount(); i++) {
			ViewDataModel row = (ViewDataModel) list.getItemAtPosition(i);
			System.out.println("  " + row.name + ": " + row.moreInfo);
		}
	}
}
