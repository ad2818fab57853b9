package com.map.guide.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.map.guide.R;
import com.map.guide.RouteDetailsActivity;
import com.map.guide.listeners.GpsListener;
import com.map.guide.utils.Utils;

/**
 * Foreground service that owns the GPS subscription and forwards each fix to one registered
 * listener.
 */
public class GPSService extends Service {

    /**
     * This class handles the other Activities that bind to Server object.
     */
    public class LocalBinder extends Binder {
        public GPSService getService() {
            return GPSService.this;
        }
    }

    /**
     * LocationListener類對象，實作定位變化事件的監聽器
     */
    private LocationListener locationListener;
    /**
     * LocationManager類對象，該類控制GPS與定位事件監聽器執行。
     */
    private LocationManager locationManager;
    /**
     * 綁定時返回給客戶端的Binder
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * GpsListener 类型变量
     */
    private GpsListener gpsListener;

    public void onCreate() {
        super.onCreate();

        Intent notificationIntent = new Intent(this, RouteDetailsActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.icon)  // the status icon
                .setContentTitle(getString(R.string.app_name))  // the label of the entry
                .setContentText(getString(R.string.app_name))  // the contents of the entry
                .setContentIntent(pendingIntent)  // the intent to send when the entry is clicked
                .build();
        // Notification ID cannot be 0.
        startForeground(1, notification);

        // Runs after startForeground so updates are requested only once the service is in the
        // foreground.
        startGps();
    }

    public void onDestroy() {
        // super.onDestroy is not called here; removeUpdates runs against whichever listener
        // startGps registered last.
        locationManager.removeUpdates(locationListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void addListener(GpsListener listener) {
        this.gpsListener = listener;
    }

    /**
     * Start或者重启gps以及监听器
     */
    public void startGps(){
        // A restart first removes the listener that the previous call registered.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if(locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = new MyLocationListener();
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Utils.minTime, Utils.minDistance, locationListener);

    }

    /**
     * 定位事件實作類別，當GPS定位訊號發生改變時，會呼叫此類別
     */
    public class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location loc) {
            // A fix that comes before addListener has been called reaches no one.
            if(loc != null && gpsListener != null) {
                gpsListener.locationChangedNotification(loc);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }



}
