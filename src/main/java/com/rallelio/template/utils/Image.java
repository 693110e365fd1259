package com.rallelio.template.utils;

import android.content.Context;

public class Image {

	/**
	 * The drawable id of image img_number, 0 where there is none.
	 */
	public static int getImageSRC(Context context, int number) {
		return context.getResources()
				.getIdentifier("img_" + number, "drawable", context.getPackageName());
	}
}
