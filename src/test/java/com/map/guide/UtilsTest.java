/*
 * Tests Utils helpers under Robolectric: reading the guide's data, the distance from a point to a
 * line segment, unpacking a zip into a folder, and reading a POI's text file by language. Only
 * some tests install the guide, and each one starts from Device.reset.
 */
package com.map.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Environment;

import com.map.guide.models.Audios;
import com.map.guide.models.POI;
import com.map.guide.models.Route;
import com.map.guide.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Before
	public void setUp() {
		Device.reset();
	}

	@Test
	public void readDataFormatsRoutesAndFillsWhatTheGuideLeavesOut() throws Exception {
		Device.installGuide();
		Route centre = Utils.routesArray.get(0);
		Route park = Utils.routesArray.get(1);

		assertEquals("2,05", centre.getDuration());
		assertEquals("4,5", centre.getDistance());
		assertEquals("1", park.getDuration());
		assertEquals("3", park.getDistance());
		// Where the park route gives no label phrases, readData fills in three empty strings, one
		// per entry.
		assertEquals(Arrays.asList("", "", ""), park.getWaypointsArray().get(1).getLabelPhrasesArray());
		// the park route names POI 99, which the guide doesn't hold
		assertEquals(2, park.getPoiArray().size());
		POI garden = park.getPoiArray().get(0);
		assertEquals(4, garden.getId());
		// The garden POI gets three empty audio lists in the same way.
		assertEquals(Arrays.asList(new ArrayList<Audios>(), new ArrayList<Audios>(), new ArrayList<Audios>()), garden.getAudiosArray());
	}

	@Test
	public void distanceToLineMeasuresToTheSegmentOrItsNearerEnd() {
		// The segment runs east along latitude 42. A point 0.001 degrees north of its middle is
		// about 111.2 m away, checked to within 1 m.
		Location start = Device.at(42.0, 23.0);
		Location end = Device.at(42.0, 23.01);

		assertEquals(111.2, Utils.distanceToLine(start, end, Device.at(42.001, 23.005)), 1);
		// Points beyond either end are measured to that end, so the result equals the plain
		// distance to start or to end.
		Location before = Device.at(42.0005, 22.99);
		assertEquals(start.distanceTo(before), Utils.distanceToLine(start, end, before), 1);
		Location after = Device.at(41.9995, 23.02);
		assertEquals(end.distanceTo(after), Utils.distanceToLine(start, end, after), 1);
	}

	@Test
	public void unpackZipKeepsFoldersAndSkipsEntriesThatLeaveTheFolder() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "GuideResources/Content");
		assertTrue(folder.mkdirs());
		// The zip holds one nested entry and one entry whose path climbs out of the folder; each
		// entry's body is its own name.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "Content_v2.0.zip")))) {
			for (String name : new String[] {"routes/old/route_1.html", "../outside.html"}) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(name.getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}

		// The nested entry is written with its folders, and the ../ entry leaves no file in the
		// folder's parent.
		assertTrue(Utils.unpackZip("Content_v2.0.zip", folder));
		assertEquals("routes/old/route_1.html", new String(Files.readAllBytes(new File(folder, "routes/old/route_1.html").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(folder.getParentFile(), "outside.html").exists());
	}

	@Test
	public void getInfoReadsTheChosenLanguageAndNothingForAMissingFile() throws Exception {
		Device.installGuide();

		// getInfo reads the prefix plus the id in the current language, first the default 0 and
		// then 2; POI 7 has no file, and that gives an empty string.
		assertTrue(Utils.getInfo("/GuideResources/Content/poi/poi_", 2).contains("Народният театър е открит"));
		Utils.LANGUAGE = 2;
		assertTrue(Utils.getInfo("/GuideResources/Content/poi/poi_", 2).contains("Национальный театр открыт"));
		assertEquals("", Utils.getInfo("/GuideResources/Content/poi/poi_", 7));
	}
}
