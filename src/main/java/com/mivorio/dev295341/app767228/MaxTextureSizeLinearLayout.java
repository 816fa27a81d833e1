package com.mivorio.dev295341.app767228;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout
{
	public MaxTextureSizeLinearLayout(Context context,
			AttributeSet attrs)
	{
		super(context, attrs);
		// Needed so onDraw runs at all for a layout.
		setWillNotDraw(false);
	}
	
	public MaxTextureSizeLinearLayout(Context context,
			AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		
		setWillNotDraw(false);		

	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Make sure we are on Api level 14 or later
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated())
		{
			// A hardware-accelerated canvas reports the device's texture size limits; software
			// draws leave BitmapLimits as they were.
			BitmapLimits.maxWidth = canvas.getMaximumBitmapWidth();
			BitmapLimits.maxHeight = canvas.getMaximumBitmapHeight();
		}

		// Drawing stops after the first pass, whether or not the limits were read.
		setWillNotDraw(true); //No need to use this view to draw anything else
	}
}
