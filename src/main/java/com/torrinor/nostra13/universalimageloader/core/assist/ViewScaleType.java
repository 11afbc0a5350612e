package com.torrinor.nostra13.universalimageloader.core.assist;

import android.widget.ImageView;

/**
 * Defines scale type for {@link android.view.View view}.
 */
public enum ViewScaleType {
	/** Scale the image down inside the {@link android.view.View view} bounds (if need) */
	FIT_INSIDE,
	/** Scale the image to fill the {@link android.view.View view} bounds */
	CROP;

	/** Defines appropriate scale type for incoming {@link android.widget.ImageView} */
	public static ViewScaleType fromImageView(ImageView imageView) {
		// MATRIX and any scale type not listed below fall through to CROP; only the FIT_* types
		// and CENTER_INSIDE keep the whole image inside the view.
		switch (imageView.getScaleType()) {
			case FIT_CENTER:
			case FIT_XY:
			case FIT_START:
			case FIT_END:
			case CENTER_INSIDE:
				return FIT_INSIDE;
			case CENTER:
			case CENTER_CROP:
			case MATRIX:
			default:
				return CROP;
		}
	}
}
