/*
 * Shows one POI's media as swipeable pages: its audio clips for the current language first, then
 * its videos, then its images. Every page inflates the same gallery_view layout and shows or hides
 * the video view, play buttons, fullscreen button and image view to suit its media kind. Audio
 * play and stop go through static state in Utils (isPlaying, playAudioVideo, stopAudioVideo),
 * which is shared across pages. Videos play inside the page and can move to
 * FullscreenVideoActivity. Images are decoded as sampled bitmaps and open in
 * FullscreenImageActivity when tapped. getCount and instantiateItem both read Utils.LANGUAGE, so
 * the page-to-media mapping depends on it.
 */
package com.map.guide.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.map.guide.FullscreenImageActivity;
import com.map.guide.FullscreenVideoActivity;
import com.map.guide.R;
import com.map.guide.models.Audios;
import com.map.guide.models.Images;
import com.map.guide.models.POI;
import com.map.guide.models.Videos;
import com.map.guide.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * Adapter class for POIs
 * 
 */
public class POIDetailsFragmentAdapter extends PagerAdapter 
{
	/**
	 * Used to inflate pages, read resources and start the fullscreen activities.
	 */
	private Context context;

	private ArrayList<Images> arrImages;
	/**
	 * Outer list is indexed by Utils.LANGUAGE; only that language's inner list is paged.
	 */
	private ArrayList<ArrayList<Audios>> arrAudios;
	private ArrayList<Videos> arrVideos; 
	
	/**
	 * Keeps the POI's own list references rather than copying them.
	 */
	public POIDetailsFragmentAdapter(Context ctx, POI poi)
	{ 
		context = ctx;
		arrImages = poi.getImagesArray();
		arrVideos = poi.getVideosArray();
		arrAudios = poi.getAudiosArray(); 
	}

	@Override
	public int getCount() 
	{
		// Page count sums the three groups; for example, 2 audios, 1 video and 3 images give 6
		// pages.
		return arrImages.size() + arrVideos.size() + arrAudios.get(Utils.LANGUAGE).size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) 
	{
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return arg0 == arg1;
	}

	@SuppressLint("NewApi")
	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View view = inflater.inflate(R.layout.gallery_view, null);

	    ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
	    final VideoView videoView = (VideoView) view.findViewById(R.id.video_view); 
	    
	    final ImageButton playButton = (ImageButton) view.findViewById(R.id.play_btn);
	    final ImageButton playBkg = (ImageButton) view.findViewById(R.id.play_bkg_btn);
	    
	    final ImageButton fullscreen = (ImageButton) view.findViewById(R.id.fullscreen);  

	    // Pages are ordered: audios first, then videos, then images
	    if(position < arrAudios.get(Utils.LANGUAGE).size())
	    {  
			// Audio pages reuse the VideoView as the anchor for the media controller; no image or
			// fullscreen button is shown.
			videoView.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);

			//play background image
			playButton.setBackgroundDrawable(context.getResources().getDrawable(android.R.drawable.ic_media_play));  

			playBkg.setVisibility(View.VISIBLE);
			
			fullscreen.setVisibility(View.GONE);
			
			imageView.setVisibility(View.GONE); 
			
			// Audios come first, so position indexes the audio list directly.
			final String uriPathVideo = Environment.getExternalStorageDirectory() + "/GuideResources/Audio/" + arrAudios.get(Utils.LANGUAGE).get(position).getFileName();
			final Uri uriVideo = Uri.parse(uriPathVideo);

			//Create a media controller
			final MediaController mediaControllerVideo = new MediaController(context) { 
				@Override
				public void show() {
					// show(0) keeps the controller visible until hide() is called, instead of the
					// default timeout.
					show(0);
				} 
			};

			playBkg.setBackgroundResource(R.drawable.icons_audio); 

			playButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Utils.isPlaying is global, so a tap here stops audio that another page may
					// have started.
					if (Utils.isPlaying) 
					{  
				        Utils.stopAudioVideo(); 
				        //Change button image back to play
			        	playButton.setBackgroundDrawable(context.getResources().getDrawable(android.R.drawable.ic_media_play));  
				    }  
					else
				    {   
				        Utils.playAudioVideo(uriVideo, context, Utils.toolbar);
					    mediaControllerVideo.setMediaPlayer(videoView);
						// Shows the controller for 5000 ms.
						mediaControllerVideo.show(5000); 
					    videoView.setMediaController(mediaControllerVideo);
						//Change button image to stop
						playButton.setBackgroundDrawable(context.getResources().getDrawable(android.R.drawable.ic_media_pause));   
				    }
					
					
				} 
			});  
			
	    }
	    else
	    { 
	        int size = arrVideos.size();
	        // Video pages cover positions from audioCount to audioCount + videoCount - 1; with 2
	        // audios and 1 video, position 2 is video 0.
	        if(position < arrAudios.get(Utils.LANGUAGE).size() + size)
	        {
	
				videoView.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.VISIBLE);
	
				playBkg.setVisibility(View.VISIBLE);
				
				imageView.setVisibility(View.GONE); 
				
				fullscreen.setVisibility(View.GONE);
				 
				// Subtracts the audio count to get the video index.
				final String uriPathVideo = Environment.getExternalStorageDirectory() + "/GuideResources/Videos/" + arrVideos.get(position - arrAudios.get(Utils.LANGUAGE).size()).getFileName();
				final Uri uriVideo = Uri.parse(uriPathVideo);
	
				//Create a media controller
				final MediaController mediaControllerVideo = new MediaController(context) {
					@Override
					public void show() {
						show(0);
					} 
				};
				
				playBkg.setBackgroundResource(R.drawable.icons_video); 
	
				playButton.setOnClickListener(new View.OnClickListener() 
				{
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) 
					{ 
						      // The URI is only set on tap, so nothing is loaded until the user
						      // presses play.
						      videoView.setVideoURI(uriVideo); 
						      videoView.requestFocus();
						      videoView.start(); 
							    mediaControllerVideo.setMediaPlayer(videoView);
								// Shows the controller for 33000 ms.
								mediaControllerVideo.show(33000);  
							    videoView.setMediaController(mediaControllerVideo);
							    
							    
								// While playing, the play overlay is hidden and only the
								// fullscreen button is offered.
								playButton.setVisibility(View.GONE);
								playBkg.setVisibility(View.GONE); 
								
								fullscreen.setVisibility(View.VISIBLE);
					}
				});  
				
				fullscreen.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{   
						// Stops in-page playback and restores the play overlay before handing the
						// same path to the fullscreen activity.
						videoView.stopPlayback();
				        playButton.setVisibility(View.VISIBLE);
						playBkg.setVisibility(View.VISIBLE); 
						fullscreen.setVisibility(View.GONE);
						
						Intent intent = new Intent(context, FullscreenVideoActivity.class);
						intent.putExtra("uriPathVideo", uriPathVideo); 
						context.startActivity(intent);
					} 
				});
	        }
	        else{ 
	        	// Image pages: every position past the audios and videos.
	        	videoView.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
	
				playBkg.setVisibility(View.GONE);  
				
				fullscreen.setVisibility(View.GONE);  
				
				imageView.setVisibility(View.VISIBLE); 
				 
				//Build the images path
		        Images img = arrImages.get(position - (arrAudios.get(Utils.LANGUAGE).size() + arrVideos.size()));
		        // Image index is position minus audios and videos; with 2 audios and 1 video,
		        // position 4 is image 1.
		        final File filePath = new File( Environment.getExternalStorageDirectory() + File.separator + "GuideResources" + 
		        		File.separator + "Images" + File.separator + img.getFileName());  

			    BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inJustDecodeBounds = false;
			    // RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory.
			    options.inPreferredConfig = Bitmap.Config.RGB_565;
			    options.inDither = true;
			    // The sample size comes from Utils and is based on the file and the screen's
			    // display metrics, so large images are decoded scaled down.
			    options.inSampleSize = Utils.inSampleSize(filePath.getAbsolutePath(), context.getResources().getDisplayMetrics());
				Bitmap myBitmap = null;
				try
				{
			        // decodeFile returns null for a missing or unreadable file, which leaves the
			        // image view empty.
			        myBitmap = BitmapFactory.decodeFile(filePath.getAbsolutePath(), options);
					imageView.setImageBitmap(myBitmap);
				}
				catch (Exception e) 
				{
					// Any exception is only printed; the page still shows, without an image.
					e.printStackTrace();
				}  

	        	imageView.setOnClickListener(new View.OnClickListener() 
				{ 
					@Override
					public void onClick(View v) 
					{ 
						// The fullscreen activity gets the same absolute path under the key
						// AbsolutePath.
						Intent intent = new Intent(context, FullscreenImageActivity.class); 
						// Pass the image path to the fullscreen activity.
						intent.putExtra("AbsolutePath", filePath.getAbsolutePath()); 

						// Start fullscreen activity
						context.startActivity(intent);
					} 
				});    
	        }  
	    }  
		 
	    // Hide the text
		TextView textView = (TextView) view.findViewById(R.id.textview);
		// The text and button in the shared layout are not used on media pages.
		textView.setVisibility(View.GONE); 
		// Hide the button 
		ImageButton button = (ImageButton)view.findViewById(R.id.button);
		button.setVisibility(View.GONE);  
	
		((ViewPager)container).addView(view, 0);
		// The view is added to the pager at index 0 and returned as this page's key.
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
