/*
 * Callback that receives each new Location passed to its implementer.
 */
package com.map.guide.listeners;

import android.location.Location;

public interface GpsListener {

    /**
     * 当位置发生改变时通知activity的处理接口
     * @param loc
     */
    public void locationChangedNotification(Location loc);
}
