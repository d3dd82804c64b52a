/*
 * Draws its image clipped to a circle centred in the view and, when border_thickness is positive,
 * adds two concentric ring strokes around it. The attributes are read once in the constructor,
 * while onDraw rebuilds the clip path on every pass from the current size.
 */
package com.example.ec_service.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.ec_service.R;

/**
 * 圆形ImageView(头像): 图片裁成圆形; border_thickness 大于0时, 外圈画 border_outside_color、
 * 内圈画 border_inside_color 两道边框。
 */
public class RoundImageView extends ImageView {

	private int mBorderThickness;
	private int mBorderInsideColor;
	private int mBorderOutsideColor;
	private Path mClipPath = new Path();
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		// Stroke width equals the border thickness; the colour is switched between the outer and
		// inner ring on each draw.
		mBorderPaint.setStrokeWidth(mBorderThickness);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Worked case: a 100x80 view with thickness 4 gives radius 40 and a clip circle of 32. The
		// outer ring is centred at 38 and covers 36 to 40, and the inner ring is centred at 34 and
		// covers 32 to 36, so the rings sit flush against the image.
		float radius = Math.min(cx, cy);
		mClipPath.reset();
		mClipPath.addCircle(cx, cy, radius - mBorderThickness * 2, Path.Direction.CW);
		// save/restore limits the clip to the image, so the rings drawn afterwards are not cut
		// off.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderThickness > 0) {
			mBorderPaint.setColor(mBorderOutsideColor);
			canvas.drawCircle(cx, cy, radius - mBorderThickness / 2f, mBorderPaint);
			mBorderPaint.setColor(mBorderInsideColor);
			canvas.drawCircle(cx, cy, radius - mBorderThickness * 3 / 2f, mBorderPaint);
		}
	}
}
