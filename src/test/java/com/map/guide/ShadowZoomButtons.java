package com.map.guide;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric's zoom buttons have no controls and no window; osmdroid's MapView sets their state
 * and shows them on touch, which here does nothing.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtons extends ShadowZoomButtonsController {

	@Implementation
	protected void setZoomInEnabled(boolean enabled) {
	}

	@Implementation
	protected void setZoomOutEnabled(boolean enabled) {
	}

	/**
	 * Showing on touch also does nothing, so taps in the map tests never reach the missing window.
	 */
	@Implementation
	protected void setVisible(boolean visible) {
	}
}
