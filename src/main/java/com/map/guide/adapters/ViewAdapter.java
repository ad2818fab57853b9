/*
 * Backs a list of routes with rows built once, in the constructor, from Utils.routesArray. Each
 * row model holds the route, its id, its label in Utils.LANGUAGE, a duration and distance line,
 * and a 65x65 thumbnail. getView inflates a header layout for models with id -1 and a route row
 * layout for all others. Later changes to Utils.routesArray are not reflected until the rows are
 * rebuilt.
 */
package com.map.guide.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.map.guide.R;
import com.map.guide.models.Route;
import com.map.guide.models.ViewDataModel;
import com.map.guide.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewAdapter extends BaseAdapter 
{
	private final Context context;

    /**
     * Filled once by getViewDataRoute; getItem and getRoute share its positions.
     */
    private List<ViewDataModel> viewDataModelList;
    
    public ViewAdapter(Context context)
    {
    	this.context = context;
    	// All thumbnails are decoded here, on the thread that creates the adapter.
    	viewDataModelList = getViewDataRoute();    	
    }     

	@Override
	public int getCount()
	{
		return viewDataModelList.size() ;
	}

	@Override
	public ViewDataModel getItem(int position)
	{
		return viewDataModelList.get(position) ;
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView;
		// convertView is not reused; each call inflates a new row.
		ViewDataModel viewDataModel = viewDataModelList.get(position); 
		// An id of -1 marks a header row
		if(viewDataModel.id == -1)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.view_data2, parent, false);  
			rowView.setOnClickListener(null);
			TextView name = (TextView) rowView.findViewById(R.id.textView11);  
			// Header rows show only the moreInfo text.
			name.setText(viewDataModel.moreInfo);
		}
		else
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.view_data, parent, false); 
			TextView name = (TextView) rowView.findViewById(R.id.textView1);
			TextView moreInfo = (TextView) rowView.findViewById(R.id.textView2);
			ImageView image = (ImageView) rowView.findViewById(R.id.imageView1);
			
			try
		    {
				name.setText(viewDataModel.name);
				moreInfo.setText(viewDataModel.moreInfo);
				// image may be null if its decode failed; the row then shows no picture.
				image.setImageBitmap(viewDataModel.image);
		    }catch (Exception e)
		    {
		    	e.printStackTrace();
		    }
		}
	    
	    return rowView;
	}
	
	/**
	 * Builds a fresh list each call, decoding every route image again.
	 */
	public List<ViewDataModel> getViewDataRoute()
	{
	    List<ViewDataModel> viewDataModelList = new ArrayList<ViewDataModel>();
	    
	    ViewDataModel viewDataModel; 
	    Route route;
	    
	    File filePath;  
	    BitmapFactory.Options options ;
	    
	    for (int i=0 ; i < Utils.routesArray.size() ; i++)
		{
			viewDataModel = new ViewDataModel();
			
			route = Utils.routesArray.get(i);
			viewDataModel.route = route;
			viewDataModel.id = route.getId();
			viewDataModel.name = route.getLabelPhrasesArray().get(Utils.LANGUAGE);
			// For duration 2 and distance 5 this gives "2 <hours> / 5 <km>", using the localized
			// strings.
			viewDataModel.moreInfo = route.getDuration() + " " + context.getString(R.string.hours) + " / " + 
					route.getDistance() + " " + context.getString(R.string.km);
			
			// Use the route image, or else the first image of its first POI
			filePath = null ;
			// Prefers the route's own image, then the first image of its first POI, and otherwise
			// falls back to the default icon below.
			if( route.getImage() != null )
		        filePath = new File( Environment.getExternalStorageDirectory() + File.separator + "GuideResources" + 
		        		File.separator + "Images" + File.separator + route.getImage().getFileName());
			else if (route.getPoiArray() != null && route.getPoiArray().size() > 0  
					&& route.getPoiArray().get(0).getImagesArray() != null && route.getPoiArray().get(0).getImagesArray().size() > 0) 
			{
		        filePath = new File( Environment.getExternalStorageDirectory() + File.separator + "GuideResources" + 
		        		File.separator + "Images" + File.separator + route.getPoiArray().get(0).getImagesArray().get(0).getFileName());
			}  

			if( filePath != null )
			{
			    options = new BitmapFactory.Options();
			    options.inJustDecodeBounds = false;
			    options.inPreferredConfig = Bitmap.Config.RGB_565;
			    options.inDither = true;
			    // Sample size from Utils, based on the file and the screen's display metrics, to
			    // limit decode size.
			    options.inSampleSize = Utils.inSampleSize(filePath.getAbsolutePath(), context.getResources().getDisplayMetrics());
			    try
			    {
			        // If decodeFile returns null, createScaledBitmap throws, the catch prints it,
			        // and image stays null.
			        viewDataModel.image = BitmapFactory.decodeFile(filePath.getAbsolutePath(), options);
			        // Scales to a fixed 65x65 without keeping the aspect ratio and without
			        // filtering.
			        viewDataModel.image = Bitmap.createScaledBitmap(viewDataModel.image, 65, 65, false); 
			    }catch (Exception e)
			    {
			    	e.printStackTrace();
			    }
			}
			else
			{
				// Routes with no image at all get the default map icon, scaled to the same 65x65.
				viewDataModel.image = BitmapFactory.decodeResource(context.getResources(), R.drawable.icons_map_default); 
				viewDataModel.image = Bitmap.createScaledBitmap(viewDataModel.image, 65, 65, false); 
			}
			
			viewDataModelList.add(viewDataModel);
		}  
	    return viewDataModelList;
	}

	public Route getRoute(int position)
	{
		// Looks up the route by the same position as getItem.
		return viewDataModelList.get(position).route;
	}
}
