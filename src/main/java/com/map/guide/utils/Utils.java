/*
 * Static helpers for a guide that reads route and point-of-interest data from external storage,
 * plus map, media and connectivity tools. readData parses the configuration JSON once into the
 * shared routesArray and version fields. getInfo reads per-item HTML with a language suffix picked
 * from LANGUAGE, which languageDialog sets and saves. unpackZip extracts archives into a folder
 * and the delete helpers clear folders. The media helpers share the static mediaPlayer, isPlaying
 * and toolbar state, with the toolbar logo, found through getToolbarLogoIcon, acting as a stop
 * button.
 */
package com.map.guide.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.map.guide.R;
import com.map.guide.RoutesListActivity;
import com.map.guide.models.Audios;
import com.map.guide.models.Config;
import com.map.guide.models.Images;
import com.map.guide.models.POI;
import com.map.guide.models.Route;
import com.map.guide.models.Trail;
import com.map.guide.models.Videos;
import com.map.guide.models.Waypoints;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.MapView;

/**
 * Holds only static members; the mutable static fields below are process-wide state shared by the
 * readers, dialogs and media helpers, and nothing here synchronizes access to them.
 */
public class Utils {
	public  static final String URL_CHECK_UPDATE_DATA = "http://guide.example/Publish/CheckForGuideUpdate";
	public  static final String URL_UPDATE_DATA = "http://guide.example/Publish/DownloadGuide";

	public  static final String URL_UPDATE_DATA_DEBUG = "http://guide.example/Publish/DownloadGuideDebug";

	/**
	 * These paths are relative to external storage; the configuration JSON read by readData sits
	 * at PATH_CONFIGURATION + PATH_CONF + "/configuration.mobile.json".
	 */
	public  static final String PATH_CONFIGURATION = "/GuideResources";
	public  static final String PATH_ROUTES = "/Content/routes";
	public  static final String PATH_POI = "/Content/poi";
	public  static final String PATH_IMAGES = "/Images";	
	public  static final String PATH_VIDEOS = "/Videos";	
	public  static final String PATH_AUDIO = "/Audio";	
	public  static final String UPDATE_FILENAME = "Guide.apk";
	public  static final String UPDATE_MAP_URL = "https://guide.example/Files/Download?id=Maps.zip&version=";
	public  static final String UPDATE_URL = "https://guide.example/Files/Download?id=Guide.apk&version=";
	public  static final String PATH_CONF = "/Configuration";
	public  static final String MAP_FILENAME = "Maps.zip";
	public  static final String MAP_VERSION_FILENAME = "version.txt";
	/**
	 * getVersionMap reads MAP_VERSION_FILENAME inside this directory under external storage.
	 */
	public  static final String MAP_PATH = "/osmdroid/Tiles/Mapnik";
	public  static final String URL = "http://guide.example";
	public  static final String FILE_ROUTES = "/route_";
	public  static final String FILE_POI = "/poi_";
	/**
	 * readData replaces this with the configuration's AdminPass value when that key exists and
	 * keeps the current value otherwise.
	 */
	public static String exitCode = "asd"; 
	public static int versionCode;	
	public static int versionMap = 0;
	
	/**
	 * These five are filled from the configuration JSON by readData and stay 0 until it reads
	 * them.
	 */
	public  static double Version = 0;
	public  static double ContentVersion = 0;
	public  static double ImagesVersion = 0;
	public  static double VideosVersion = 0;
	public  static double AudioVersion = 0;
	
	public static int minTime = 1100;
	public static int minDistance = 5;
	
	/**
	 * Filled by readData. While this list is non-empty readData does nothing, so it acts as a
	 * once-loaded cache and must be cleared before a reload.
	 */
	public static ArrayList<Route> routesArray = new ArrayList<Route>();
	
	/**
	 * stopAudioVideo uses this field rather than a parameter, so it must be assigned before
	 * playback is stopped through that method.
	 */
	public static Toolbar toolbar;
	
	/**
	 * The values 0, 1 and 2 select Bulgarian, English and Russian in languageDialog, no suffix,
	 * ".en" and ".ru" in getInfo, and the label index in getMarkerPOIInfo.
	 */
	public static int LANGUAGE = 0;
	
	public static int poiRadius = 20;
	
	public static int deviationMeters = 50;
	
	/**
	 * isPlaying and mediaPlayer are shared by playAudioVideo, stopAudioVideo and the logo click
	 * handlers; one player is kept, and the previous one is released before a new one is created.
	 */
	public static boolean isPlaying = false;
	
	public static MediaPlayer mediaPlayer = null;
	
	/**
	 * Builds the path from external storage + path + id + language suffix + ".html". For example,
	 * path "/x/poi_", id 7 and LANGUAGE 1 give "/x/poi_7.en.html", while LANGUAGE 0 or any other
	 * value adds no suffix. Lines are joined without line breaks, and a missing or unreadable file
	 * yields the empty string.
	 */
	public static String getInfo(String path, int id) {
		  String s = "";
		  
		  try {
			String lng = "";
			if(LANGUAGE == 1) {
				lng = ".en";
			}
			if(LANGUAGE == 2) {
				lng = ".ru";
			}
			File filePath = new File(Environment.getExternalStorageDirectory() + path + id + lng + ".html");

			InputStream io = new FileInputStream(filePath);
			BufferedReader br = new BufferedReader(new InputStreamReader(io));
			StringBuilder buf = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				buf.append(line);
			}
			br.close();
			s = buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		  
		  return s;
	  }
	
	/**
	 * Reports whether the GPS provider is switched on in settings, not whether a position fix is
	 * available.
	 */
	public static boolean checkGPS(Context ctx)
	{
	    LocationManager locationManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
	    if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
	    {
	        return true;
	    }
	    else
	    {
	        return false;

	    }
	}
	
	/**
	 * Extracts path/zipname into path, creating subfolders as needed. It returns false on the
	 * first IOException, leaving any files already written in place, and true once every entry has
	 * been read.
	 */
	public static boolean unpackZip(String zipname, File path)
    {      
         InputStream is;
         ZipInputStream zis;
         try 
         {
             String filename;
             is = new FileInputStream(path + "/" + zipname);
             zis = new ZipInputStream(new BufferedInputStream(is));          
             ZipEntry ze;
             // Each entry is copied in chunks of up to 1024 bytes; count holds how many bytes the
             // last read returned.
             byte[] buffer = new byte[1024];
             int count;
             while ((ze = zis.getNextEntry()) != null) 
             {
                 // Backslash separators become slashes, so archives built with them still map onto
                 // subfolders and the containment check below sees the real path.
                 filename = ze.getName().replace("\\", "/");

                 // skip entries that would be written outside the target directory
                 if (!new File(path, filename).getCanonicalPath().startsWith(path.getCanonicalPath() + File.separator))
                 {
                    continue;
                 }

                 // Directory entries only create the folder. File entries also create their parent
                 // folder below, since an archive need not list a directory before the files
                 // inside it.
                 if (ze.isDirectory()) 
                 {
                    File fmd=new File(path+ "/" +filename);
                    fmd.mkdirs();
                    continue;
                 }
                 File newFile =new File (path + File.separator + filename);
                 new File(newFile.getParent()).mkdirs(); 
                 FileOutputStream fout = new FileOutputStream(path + "/" +filename);             

                 while ((count = zis.read(buffer)) != -1) 
                 {
                     fout.write(buffer, 0, count);             
                 }

                 fout.close();               
                 // closeEntry moves the stream past the current entry so that getNextEntry returns
                 // the following one.
                 zis.closeEntry();
             }
             zis.close();
         } 
         catch(IOException e)
         {
             e.printStackTrace();
             return false;
         }

         return true;
    }
	
	/**
	 * Parses the configuration JSON into the version fields and routesArray. Media and POI entries
	 * are first collected into maps keyed by Id, so that routes, POIs and waypoints can refer to
	 * them by number; an image, video or audio id that is absent adds null to the list. Any
	 * exception not caught locally stops parsing and keeps the fields already set.
	 */
	public static void readData() {
		try {
			
			// Runs only when no routes are loaded yet; routes are appended, never replaced.
			if(routesArray.size() == 0) {
				File path = new File(Environment.getExternalStorageDirectory() + PATH_CONFIGURATION + PATH_CONF + "/configuration.mobile.json");
				
				InputStream io = new FileInputStream(path);
				BufferedReader br = new BufferedReader(new InputStreamReader(io));
				StringBuilder buf = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					buf.append(line);
				}
				br.close();
				String json = buf.toString();
				
				JSONObject jsonObject = new JSONObject(json);
				
				Version = jsonObject.getDouble("Version");
				ContentVersion = jsonObject.getDouble("ContentVersion");
				ImagesVersion = jsonObject.getDouble("ImagesVersion");
				VideosVersion = jsonObject.getDouble("VideosVersion");
				AudioVersion = jsonObject.getDouble("AudioVersion");
				// AdminPass is optional; a missing key leaves exitCode unchanged.
				try {
					exitCode = jsonObject.getString("AdminPass");
				} catch (Exception e) {
				}
				
				JSONArray JSONArrayPOI = jsonObject.getJSONArray("POI");
				JSONObject jsonObjectGalery = jsonObject.getJSONObject("Gallery");
				JSONArray JSONArrayImages = jsonObjectGalery.getJSONArray("Images");
				JSONArray JSONArrayVideos = jsonObjectGalery.getJSONArray("Videos");
				JSONArray JSONArrayAudios = jsonObjectGalery.getJSONArray("Audio");
				
				Map<Integer, Images> mapImages = new HashMap<Integer, Images>();
				Map<Integer, Videos> mapVideos = new HashMap<Integer, Videos>();
				Map<Integer, Audios> mapAudios = new HashMap<Integer, Audios>();
				Map<Integer, POI> mapPOI = new HashMap<Integer, POI>();
				
				int i = 0;
				for(i = 0; i < JSONArrayImages.length(); i++) {
					JSONObject jsonImages = JSONArrayImages.getJSONObject(i);
					Images images = new Images();
					images.setId(jsonImages.getInt("Id"));
					images.setName(jsonImages.getString("Name"));
					images.setFileName(jsonImages.getString("FileName"));
					images.setContentType(jsonImages.getString("ContentType"));
					mapImages.put(jsonImages.getInt("Id"), images);
				}
				
				for(i = 0; i < JSONArrayVideos.length(); i++) {
					JSONObject jsonVideos = JSONArrayVideos.getJSONObject(i);
					Videos videos = new Videos();
					// ThumbnailFileName is optional and becomes the empty string when absent.
					try {
						videos.setThumbnailFileName(jsonVideos.getString("ThumbnailFileName"));
					} catch (Exception e) {
						videos.setThumbnailFileName("");
					}
					
					videos.setId(jsonVideos.getInt("Id"));
					videos.setName(jsonVideos.getString("Name"));
					videos.setFileName(jsonVideos.getString("FileName"));
					videos.setContentType(jsonVideos.getString("ContentType"));
					mapVideos.put(jsonVideos.getInt("Id"), videos);
				}
				
				for(i = 0; i < JSONArrayAudios.length(); i++) {
					JSONObject jsonAudios = JSONArrayAudios.getJSONObject(i);
					Audios audios = new Audios();
					audios.setId(jsonAudios.getInt("Id"));
					audios.setName(jsonAudios.getString("Name"));
					audios.setFileName(jsonAudios.getString("FileName"));
					mapAudios.put(jsonAudios.getInt("Id"), audios);
				}
				
				for(i = 0; i < JSONArrayPOI.length(); i++) {
					JSONObject jsonPOI = JSONArrayPOI.getJSONObject(i);
					POI poi = new POI();
					
					poi.setId(jsonPOI.getInt("Id"));
					
					// A missing or malformed Position is logged, and the POI is kept without a
					// position.
					try {
						JSONArray jsonArrayPosition = jsonPOI.getJSONArray("Position");
						Location location = new Location("");
						location.setLatitude(jsonArrayPosition.getDouble(0));
						location.setLongitude(jsonArrayPosition.getDouble(1));
						poi.setPosition(location);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					JSONArray jsonArrayLabelPhrases = jsonPOI.getJSONArray("LabelPhrases");
					ArrayList<String> labelPhrasesArray = new ArrayList<String>();
					for(int j = 0; j < jsonArrayLabelPhrases.length(); j++) {
						labelPhrasesArray.add(jsonArrayLabelPhrases.getString(j));
					}
					poi.setLabelPhrasesArray(labelPhrasesArray);
					
					JSONArray jsonArrayImages = jsonPOI.getJSONArray("Images");
					ArrayList<Images> imagesArray = new ArrayList<Images>();
					
					for(int j = 0; j < jsonArrayImages.length(); j++) {
						imagesArray.add(mapImages.get(jsonArrayImages.getInt(j)));
					}
					poi.setImagesArray(imagesArray);
					
					JSONArray jsonArrayVideos = jsonPOI.getJSONArray("Videos");
					ArrayList<Videos> videosArray = new ArrayList<Videos>();
					
					for(int j = 0; j < jsonArrayVideos.length(); j++) {
						videosArray.add(mapVideos.get(jsonArrayVideos.getInt(j)));
					}
					poi.setVideosArray(videosArray);
					
					JSONArray jsonArrayAudios = jsonPOI.getJSONArray("Audio");
					ArrayList<ArrayList<Audios>> audiosArray = new ArrayList<ArrayList<Audios>>();
					
					// Audio is a list of id lists, kept in order. A POI with none gets three
					// entries, all the same empty list object, so indexes 0 to 2 can still be
					// read.
					if(jsonArrayAudios.length() > 0) {
						for(int j = 0; j < jsonArrayAudios.length(); j++) {
							ArrayList<Audios> audiosArrayTmp = new ArrayList<Audios>();
							JSONArray jsonArray = jsonArrayAudios.getJSONArray(j);
							
							for(int k = 0; k < jsonArray.length(); k++) {
								audiosArrayTmp.add(mapAudios.get(jsonArray.getInt(k)));
							}
							audiosArray.add(audiosArrayTmp);
						}
					} else {
						ArrayList<Audios> audiosArrayTmp = new ArrayList<Audios>();
						audiosArray.add(audiosArrayTmp);
						audiosArray.add(audiosArrayTmp);
						audiosArray.add(audiosArrayTmp);
					}
					poi.setAudiosArray(audiosArray);
					
					mapPOI.put(jsonPOI.getInt("Id"), poi);
				}
				
				
				JSONArray jsonArrayRoutes = jsonObject.getJSONArray("Routes");
				
				for(i = 0; i < jsonArrayRoutes.length(); i++) {
					JSONObject jsonRoutes = jsonArrayRoutes.getJSONObject(i);
					Route route = new Route();
					
					route.setId(jsonRoutes.getInt("Id"));
					
					try {
						// Duration is in minutes and becomes hours,minutes with two-digit minutes:
						// 135 gives "2,15", 125 gives "2,05" and 120 gives "2". Duration and
						// Distance share this try, so a bad Duration also leaves Distance unset.
						int res = Integer.parseInt(jsonRoutes.getString("Duration"));
						
						int hours = res / 60;
						int minutes = (res % 60);
						
						if(minutes > 0) {
							String tmp = String.valueOf(minutes);
							if(minutes < 10) {
								tmp = "0" + minutes;
							}
							route.setDuration(hours + "," + tmp);
						} else {
							route.setDuration(hours + "");
						}
						
						// Distance is in metres and becomes kilometres with one truncated decimal:
						// 2350 gives "2,3", 2050 gives "2,0" and 2000 gives "2".
						int resTmp = Integer.parseInt(jsonRoutes.getString("Distance"));
						
						int km = resTmp / 1000;
						int meters = resTmp % 1000;
						
						if(meters > 0) {
							// one decimal of the kilometres
							route.setDistance(km + "," + String.valueOf(meters / 100));
						} else {
							route.setDistance(km + "");
						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Image holds an id as a string; a non-numeric value throws and ends readData
					// through the outer catch.
					route.setImage(mapImages.get(Integer.parseInt(jsonRoutes.getString("Image"))));
					
					JSONArray jsonArrayLabelPhrases = jsonRoutes.getJSONArray("LabelPhrases");
					ArrayList<String> labelPhrasesArray = new ArrayList<String>();
					for(int j = 0; j < jsonArrayLabelPhrases.length(); j++) {
						labelPhrasesArray.add(jsonArrayLabelPhrases.getString(j));
					}
					route.setLabelPhrasesArray(labelPhrasesArray);
					
					JSONObject jsonTrail = jsonRoutes.getJSONObject("Trail");
					Trail trail = new Trail();
					JSONArray jsonArrayPoints = jsonTrail.getJSONArray("Points");
					ArrayList<Location> pointsArray = new ArrayList<Location>();
					
					// Each trail point is a [latitude, longitude] array.
					for(int j = 0; j < jsonArrayPoints.length(); j++) {
						JSONArray jsonArray = jsonArrayPoints.getJSONArray(j);
						Location location = new Location("");
						location.setLatitude(jsonArray.getDouble(0));
						location.setLongitude(jsonArray.getDouble(1));
						pointsArray.add(location);
					}
					trail.setPointsArray(pointsArray);
					
					JSONObject jsonObjectConfig = jsonTrail.getJSONObject("Config");
					Config config = new Config();
					config.setColor(jsonObjectConfig.getString("Color"));
					config.setOpacity(jsonObjectConfig.getInt("Opacity"));
					config.setWeight(jsonObjectConfig.getInt("Weight"));
					trail.setConfig(config);
					
					route.setTrail(trail);
					
					JSONArray jsonArrayPOI = jsonRoutes.getJSONArray("POI");
					
					ArrayList<POI> poiArray = new ArrayList<POI>();
					for(int j = 0; j < jsonArrayPOI.length(); j++) {
						// Route POI ids with no matching entry are dropped here instead of adding
						// null.
						if(mapPOI.get(jsonArrayPOI.getInt(j)) != null) {
							poiArray.add(mapPOI.get(jsonArrayPOI.getInt(j)));
						}
					}
					
					route.setPoiArray(poiArray);
					
					JSONArray jsonArrayWaypoints = jsonRoutes.getJSONArray("Waypoints");
					ArrayList<Waypoints> waypointsArray = new ArrayList<Waypoints>();
					
					for(int j = 0; j < jsonArrayWaypoints.length(); j++) {
						JSONObject jsonWaypoints = jsonArrayWaypoints.getJSONObject(j);
						Waypoints waypoints = new Waypoints();
						
						waypoints.setId(jsonWaypoints.getInt("Id"));
						
						JSONArray jsonArrayPosition = jsonWaypoints.getJSONArray("Position");
						Location location = new Location("");
						location.setLatitude(jsonArrayPosition.getDouble(0));
						location.setLongitude(jsonArrayPosition.getDouble(1));
						
						waypoints.setPosition(location);
						
						ArrayList<String> labelPhrasesArrayWaypoints = new ArrayList<String>();
						
						
						// Waypoint LabelPhrases is optional; without it, three empty strings are
						// stored.
						try {
							JSONArray jsonArrayLabelPhrasesWaypoints = jsonWaypoints.getJSONArray("LabelPhrases");
							for(int k = 0; k < jsonArrayLabelPhrasesWaypoints.length(); k++) {
								labelPhrasesArrayWaypoints.add(jsonArrayLabelPhrasesWaypoints.getString(k));
							}
						} catch (Exception e) {
							for(int k = 0; k < 3; k++) {
								labelPhrasesArrayWaypoints.add("");
							}
						}
						
						waypoints.setLabelPhrasesArray(labelPhrasesArrayWaypoints);
						
						// POI is optional on a waypoint: a missing key leaves the waypoint without
						// one, and an unknown id sets null.
						try {
							waypoints.setPoi(mapPOI.get(jsonWaypoints.getInt("POI")));
						} catch (Exception e) {
						}
						
						waypointsArray.add(waypoints);
					}
					
					route.setWaypointsArray(waypointsArray);
					
					// A route is added only after it is fully built, so a failure mid-route drops
					// that route and keeps the earlier ones.
					routesArray.add(route);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks only the Wi-Fi network, the same test as hasWiFiInternet; mobile data is not
	 * considered.
	 */
	public static boolean checkInternetConnection(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnected()) {
            return true;
        }
        return false;
    }
	
	/**
	 * Shows a message box that back presses and outside taps cannot close; only OK dismisses it.
	 */
	public static void alertDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Reads the tile set's version file and parses its joined lines as an int; a missing file or
	 * non-numeric text is logged, and 0 is returned.
	 */
	public static int getVersionMap() {
		int i = 0;
		try {
			File filePath = new File(Environment.getExternalStorageDirectory() + MAP_PATH + "/" + MAP_VERSION_FILENAME);

			InputStream io = new FileInputStream(filePath);
			BufferedReader br = new BufferedReader(new InputStreamReader(io));
			StringBuilder buf = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				buf.append(line);
			}
			br.close();
			String json = buf.toString();
			
			i = Integer.parseInt(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}
	
	/**
	 * Walks the overlays from index 1 upward, skipping index 0, and returns the first whose title
	 * equals the waypoint POI's label for the current LANGUAGE. A non-Marker overlay, an index
	 * past the end or a waypoint without a POI ends in the catch and returns null.
	 */
	public static Marker getMarkerPOIInfo(MapView map, Waypoints waypoint, Context ctx) {
		Marker marker = null;
		try {
			int j = 1;
			for (@SuppressWarnings("unused") Iterator<?> iterator = map.getOverlays().iterator(); iterator.hasNext(); ) {
				marker = (Marker) map.getOverlays().get(j);
				if(marker.getTitle().equals(waypoint.getPoi().getLabelPhrasesArray().get(Utils.LANGUAGE))) {
					return marker;
				}
				j++;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			marker = null;
		}
		return marker;
	}
	
	/**
	 * The power of two that a picture is decoded smaller by, while it still covers the screen.
	 */
	public static int inSampleSize(String path, DisplayMetrics screen) {
		// Reads only the picture's size first, then doubles the factor while halving once more
		// would still leave both sides at least the screen size. For a 4000x3000 picture on a
		// 1000x700 screen, 2 passes (2000x1500) and 4 passes (1000x750), but 8 would give 500
		// wide, so 4 is returned. A picture not at least twice the screen in both directions gets
		// 1.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int inSampleSize = 1;
		while (bounds.outWidth / (inSampleSize * 2) >= screen.widthPixels && bounds.outHeight / (inSampleSize * 2) >= screen.heightPixels) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
	
	/**
	 * Deletes children before their directory, since a directory must be empty to be deleted;
	 * failures are not reported.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	    	for (File child : fileOrDirectory.listFiles())
	    		deleteRecursive(child);

	    fileOrDirectory.delete();
	}
	
	/**
	 * Deletes every direct child of folder except the one equal to kept. File.equals compares
	 * paths, so kept must be written the way the folder's listing yields it, for example new
	 * File(folder, name).
	 */
	public static void deleteAllBut(File folder, File kept) {
		for (File old : folder.listFiles()) {
			if (!old.equals(kept)) {
				deleteRecursive(old);
			}
		}
	}
	
	/** 
	 * Distance in meters from loc3 to the segment between loc1 and loc2.
	 */
	public static float distanceToLine(Location loc1, Location loc2, Location loc3) {
		// Treats the three geodesic distances as sides of a flat triangle. If the angle at loc1 or
		// loc2 is right or obtuse, that end is the nearest point of the segment and its distance
		// is returned. Otherwise the height comes from Heron's formula, h^2 = 16*area^2 /
		// (4*length^2). For a 4 m segment with loc3 3 m above its middle, the squares are 13, 13
		// and 16, and (1170 - 594) / 64 = 9, giving 3 m.
		float[] outValue = new float[1];
		
		Location.distanceBetween(loc3.getLatitude(), loc3.getLongitude(), loc1.getLatitude(), loc1.getLongitude(), outValue);
	    float toStartSquared = outValue[0]; toStartSquared *= toStartSquared; // square it
	    Location.distanceBetween(loc3.getLatitude(), loc3.getLongitude(), loc2.getLatitude(), loc2.getLongitude(), outValue);
	    float toEndSquared = outValue[0]; toEndSquared *= toEndSquared; // square it
	    Location.distanceBetween(loc1.getLatitude(), loc1.getLongitude(), loc2.getLatitude(), loc2.getLongitude(), outValue);
	    float lengthSquared = outValue[0]; lengthSquared *= lengthSquared; // square it

	    // With toStart 3, segment 4 and toEnd 5, 9 + 16 <= 25, so 3 is returned. A zero-length
	    // segment also passes this test, which avoids dividing by zero below.
	    if (toStartSquared + lengthSquared <= toEndSquared) { // obtuse?
	        return (float) Math.sqrt(toStartSquared);
	    }

	    if (toEndSquared + lengthSquared <= toStartSquared) { // obtuse
	       return  (float) Math.sqrt(toEndSquared);
	    }
		
		return (float) Math.sqrt(( 2*(toStartSquared*toEndSquared + toEndSquared*lengthSquared + lengthSquared*toStartSquared) - ( toStartSquared*toStartSquared + toEndSquared*toEndSquared + lengthSquared*lengthSquared )) / ( 4*lengthSquared));
	}
	
	/**
	 * Reports whether the mobile data network is connected, regardless of Wi-Fi.
	 */
	public static boolean hasMobileInternet(Context ctx) {
		ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(mMobile.isConnected()) {
        	return true;
        } else {
        	return false;
        }
	}
	
	public static boolean hasWiFiInternet(Context ctx) {
		ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(mWifi.isConnected()) {
        	return true;
        } else {
        	return false;
        }
	}
	
	/**
	 * Opens a radio-button dialog preselected from LANGUAGE. OK applies the chosen locale to the
	 * default Locale and to ctx's resources, stores the index under "lng" in the "myPref"
	 * preferences and starts RoutesListActivity. Cancel only closes the dialog.
	 */
	public static void languageDialog(final Context ctx) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.language_dialog, null);
		
		final RadioGroup lngR = (RadioGroup) view.findViewById(R.id.lng);
		
		final RadioButton bg = (RadioButton) view.findViewById(R.id.bg);
		final RadioButton en = (RadioButton) view.findViewById(R.id.en);
		final RadioButton ru = (RadioButton) view.findViewById(R.id.ru);
		
		if(LANGUAGE == 0) {
			bg.setChecked(true);
		} else if(LANGUAGE == 1) {
			en.setChecked(true);
		} else if(LANGUAGE == 2) {
			ru.setChecked(true);
		}
		
		
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				
				if(lngR.getCheckedRadioButtonId() == bg.getId()) {
					Locale locale = new Locale("bg"); 
					Locale.setDefault(locale);
					Configuration config = new Configuration();
					config.locale = locale;
					ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
					LANGUAGE = 0;
				}
				
				if(lngR.getCheckedRadioButtonId() == en.getId()) {
					Locale locale = new Locale("en"); 
					Locale.setDefault(locale);
					Configuration config = new Configuration();
					config.locale = locale;
					ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
					LANGUAGE = 1;
				}
				
				if(lngR.getCheckedRadioButtonId() == ru.getId()) {
					Locale locale = new Locale("ru"); 
					Locale.setDefault(locale);
					Configuration config = new Configuration();
					config.locale = locale;
					ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
					LANGUAGE = 2;
				}
				
				// The current LANGUAGE is written synchronously with commit() before the activity
				// is started.
				SharedPreferences sharedPref = ctx.getSharedPreferences("myPref", Context.MODE_PRIVATE);

		    	SharedPreferences.Editor editor = sharedPref.edit();
		    	
		    	editor.putInt("lng", LANGUAGE);
				editor.commit();
				
				Intent intent = new Intent(ctx, RoutesListActivity.class);
				ctx.startActivity(intent);
			}
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		
		final AlertDialog dialog = builder.create();
		// The inflated layout is attached after create() and before show().
		dialog.setView(view);
		dialog.show();
	}
	
	/**
	 * Releases any previous player, then creates and starts one for the URI, sets isPlaying and
	 * turns the toolbar logo into a pause icon whose click stops playback and removes the logo.
	 */
	public static void playAudioVideo(Uri uriVideo, Context context, final Toolbar toolbar) {
		if(mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create(context, uriVideo);
		mediaPlayer.start();
		isPlaying = true;
		toolbar.setLogo(android.R.drawable.ic_media_pause);
		
		// The logo view can only be looked up after setLogo, since it is found through its content
		// description.
		View view = Utils.getToolbarLogoIcon(toolbar);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				mediaPlayer.stop();
				isPlaying = false;
				toolbar.setLogo(null);
			}
		});
	}
	
	/**
	 * Does nothing unless isPlaying is set. It stops the player but keeps it, and playAudioVideo
	 * releases it on the next call.
	 */
	public static void stopAudioVideo() {
		if(isPlaying) {
			if(mediaPlayer != null) {
				mediaPlayer.stop();
				isPlaying = false;
				toolbar.setLogo(null);
			}
		}
	}
	
	/**
	 * Reattaches the stop-and-hide click handler to the toolbar's current logo view. The handler
	 * calls mediaPlayer directly, so a player must exist when the logo is clicked.
	 */
	public static void setToolbarLogoViewStop(final Toolbar toolbar) {
		View view = Utils.getToolbarLogoIcon(toolbar);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				mediaPlayer.stop();
				isPlaying = false;
				toolbar.setLogo(null);
			}
		});
	}
	
	/**
	 * Finds the logo view by matching its content description; a temporary description is set when
	 * none exists and removed afterwards. Returns null when no view matches.
	 */
	public static View getToolbarLogoIcon(Toolbar toolbar){
	    //check if contentDescription previously was set
	    boolean hadContentDescription = TextUtils.isEmpty(toolbar.getLogoDescription());
	    String contentDescription = String.valueOf(!hadContentDescription ? toolbar.getLogoDescription() : "logoContentDescription");
	    toolbar.setLogoDescription(contentDescription);
	    ArrayList<View> potentialViews = new ArrayList<View>();
	    //find the view based on it's content description, set programatically or with android:contentDescription
	    toolbar.findViewsWithText(potentialViews, contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
	    View logoIcon = null;
	    if (potentialViews.size() > 0){
	        logoIcon = potentialViews.get(0);
	    }
	    //Clear content description if not previously present
	    if(hadContentDescription)
	        toolbar.setLogoDescription(null);
	    return logoIcon;
	}
}
