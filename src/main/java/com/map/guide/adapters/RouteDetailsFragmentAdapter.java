/*
 * Pages through the POIs of a route, one page per POI, using the shared gallery_view layout with
 * its video controls hidden. Each page shows the POI's first image, its label in the current
 * language, and a button. Tapping the image or the button stores that POI in the static
 * RoutesListActivity.poi and then starts POIDetailsActivity; the intent carries no extras, so the
 * POI is handed over only through that field.
 */
package com.map.guide.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.map.guide.POIDetailsActivity;
import com.map.guide.R;
import com.map.guide.RoutesListActivity;
import com.map.guide.models.Images;
import com.map.guide.models.POI;
import com.map.guide.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * Adapter class for the routes
 *
 */
public class RouteDetailsFragmentAdapter extends PagerAdapter 
{
	private Context context;

	/**
	 * Public and read by position on each call; under the PagerAdapter contract, changes to it
	 * need notifyDataSetChanged.
	 */
	public ArrayList<POI> arrPOI;
	
	public RouteDetailsFragmentAdapter(Context ctx, ArrayList<POI> arrPOI)
	{
		context = ctx; 
		this.arrPOI = arrPOI;
	}

	@Override
	public int getCount() 
	{
	    return arrPOI.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) 
	{
	    return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.gallery_view, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);

		// A POI with no images leaves the image view empty, but it is still clickable.
		if (arrPOI.get(position).getImagesArray().size() > 0)
		{
			//Build the images path
	        Images img = arrPOI.get(position).getImagesArray().get(0);
	        final File filePath = new File(Environment.getExternalStorageDirectory() + File.separator + "GuideResources" + 
	        		File.separator + "Images" + File.separator + img.getFileName());  

		    BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = false;
		    options.inPreferredConfig = Bitmap.Config.RGB_565;
		    options.inDither = true;
		    // Same sampled RGB_565 decoding as the media pages, based on the screen's display
		    // metrics.
		    options.inSampleSize = Utils.inSampleSize(filePath.getAbsolutePath(), context.getResources().getDisplayMetrics());
			Bitmap myBitmap = null;
			try
			{
		        myBitmap = BitmapFactory.decodeFile(filePath.getAbsolutePath(), options);
				imageView.setImageBitmap(myBitmap);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
		}
		imageView.setOnClickListener(new View.OnClickListener() 
		{ 
			@Override
			public void onClick(View v) 
			{  
				// Sets the static field before starting the activity, since the intent itself
				// carries no POI.
				RoutesListActivity.poi = arrPOI.get(position);
				Intent intent = new Intent(context, POIDetailsActivity.class); 

				// Start details activity
				context.startActivity(intent);
			} 
		});
		
	   // Display text desc for when scrolling through the routes for each POI
		TextView textView = (TextView) view.findViewById(R.id.textview);
		// Label for Utils.LANGUAGE, trimmed and uppercased; " old town " becomes "OLD TOWN".
		textView.setText(arrPOI.get(position).getLabelPhrasesArray().get(Utils.LANGUAGE).trim().toUpperCase()); 

		//Assign a unique id to the button
		final int buttonId = arrPOI.get(position).getId();
		ImageButton button = (ImageButton)view.findViewById(R.id.button);
		// The button's view id is replaced by the POI id, so R.id.button no longer finds it in
		// this page after this line.
		button.setId(buttonId); 
		button.setOnClickListener(new View.OnClickListener() 
		{ 
			@Override
			public void onClick(View v) 
			{  
				RoutesListActivity.poi = arrPOI.get(position);
				Intent intent = new Intent(context, POIDetailsActivity.class); 

				// Start details activity
				context.startActivity(intent);
			} 
		});
		
		// Hide all video components 
		final VideoView videoView = (VideoView) view.findViewById(R.id.video_view); 
		
		final ImageButton playButton = (ImageButton) view.findViewById(R.id.play_btn);

		ImageButton playBkg = (ImageButton) view.findViewById(R.id.play_bkg_btn);
		
		final ImageButton fullscreen = (ImageButton) view.findViewById(R.id.fullscreen); 

		// gallery_view also serves media pages, so its video parts are hidden here.
		videoView.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);

		playBkg.setVisibility(View.GONE); 
		
		fullscreen.setVisibility(View.GONE);  
		
		((ViewPager)container).addView(view, 0);


		// The view is added to the pager at index 0 and returned as the page key for
		// isViewFromObject.
		return view;
	}

	/**
	 * Removes the page's view, which is its key object.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) 
	{
		((ViewPager)container).removeView((View) object);

	}

}
