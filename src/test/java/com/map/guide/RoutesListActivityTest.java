/*
 * Checks the routes list screen: one row per route with its name, duration, distance and picture,
 * and a row click that opens the route. It also covers the update and back actions and the
 * language dialog. Each test starts from Device.reset and a freshly installed guide in the default
 * language 0, whose dialog radio button is R.id.bg.
 */
package com.map.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.map.guide.utils.Utils;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoutesListActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.reset();
		Device.installGuide();
	}

	/**
	 * Reads a TextView from the list's child at position; getChildAt counts only laid-out
	 * children, so this relies on the rows being on screen.
	 */
	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void eachRouteHasARowThatOpensIt() {
		RoutesListActivity activity = Robolectric.buildActivity(RoutesListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview);

		// The guide holds two routes; duration and distance are shown as read, with a decimal
		// comma and a space before each unit string.
		assertEquals(2, list.getCount());
		assertEquals("Старият център", rowText(list, 0, R.id.textView1));
		assertEquals("2,05 " + activity.getString(R.string.hours) + " / 4,5 " + activity.getString(R.string.km), rowText(list, 0, R.id.textView2));
		assertEquals("1 " + activity.getString(R.string.hours) + " / 3 " + activity.getString(R.string.km), rowText(list, 1, R.id.textView2));
		// the route's own picture, else its first POI's first picture
		String[] pictures = {"cathedral.png", "garden.png"};
		for (int i = 0; i < pictures.length; i++) {
			ImageView image = (ImageView) list.getChildAt(i).findViewById(R.id.imageView1);
			assertTrue(shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getDescription().contains("/Images/" + pictures[i]));
		}

		// Clicking row 1 opens the route screen with RoutesListActivity.route set to the second
		// route.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Device.started(RouteDetailsActivity.class);
		assertSame(Utils.routesArray.get(1), RoutesListActivity.route);
	}

	@Test
	public void updateRestartsTheAppAndBackGoesHome() {
		RoutesListActivity activity = Robolectric.buildActivity(RoutesListActivity.class).setup().get();
		// The update menu item starts MainActivity.
		shadowOf(activity).clickMenuItem(R.id.action_update);
		Device.started(MainActivity.class);

		// Back starts a home intent instead of finishing the list.
		activity.onBackPressed();
		Intent home = Device.nextActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aChosenLanguageIsKeptAndShown() {
		RoutesListActivity activity = Robolectric.buildActivity(RoutesListActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.action_language);
		AlertDialog dialog = Device.dialog();
		assertTrue(((RadioButton) dialog.findViewById(R.id.bg)).isChecked());

		((RadioGroup) dialog.findViewById(R.id.lng)).check(R.id.en);
		// Choosing en and confirming sets Utils.LANGUAGE to 1, the default locale to en and the
		// lng preference to 1, then starts a new list that shows the English route name.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertEquals(1, Utils.LANGUAGE);
		assertEquals("en", Locale.getDefault().getLanguage());
		assertEquals(1, activity.getSharedPreferences("myPref", Context.MODE_PRIVATE).getInt("lng", 0));
		RoutesListActivity list = Device.start(Device.nextActivity());
		assertEquals("The old centre", rowText((ListView) list.findViewById(R.id.listview), 0, R.id.textView1));

		// With LANGUAGE reset to 0 and no network, a fresh MainActivity brings LANGUAGE back to 1,
		// the value stored above.
		Utils.LANGUAGE = 0;
		Device.network(false, false);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, Utils.LANGUAGE);
	}

	@Test
	public void cancelKeepsTheLanguage() {
		RoutesListActivity activity = Robolectric.buildActivity(RoutesListActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.action_language);
		AlertDialog dialog = Device.dialog();
		((RadioGroup) dialog.findViewById(R.id.lng)).check(R.id.ru);
		// Cancel after picking ru leaves the language at 0, writes no lng preference and starts no
		// activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.idle();

		assertEquals(0, Utils.LANGUAGE);
		assertFalse(activity.getSharedPreferences("myPref", Context.MODE_PRIVATE).contains("lng"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
