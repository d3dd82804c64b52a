/*
 * Contract for a touch handler that turns MotionEvents into gesture callbacks on an
 * OnGestureListener.
 */
package com.example.ec_service.imageUtil;

import android.view.MotionEvent;

public interface GestureDetector {
	boolean onTouchEvent(MotionEvent ev);
	boolean isScaling();
	void setOnGestureListener(OnGestureListener listener);
}
