/*
 * Gesture callbacks: drag deltas, a fling's start point with its velocities, and a scale factor
 * with its focus point.
 */
package com.example.ec_service.imageUtil;

public interface OnGestureListener {
	void onDrag(float dx, float dy);
	void onFling(float startX, float startY, float velocityX, float velocityY);
	void onScale(float scaleFactor, float fx, float fy);
}
