package com.talteria.desertslots;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Utils {
	/**
	 * Decodes a drawable resource for upload as a texture.
	 */
	public static Bitmap getTextureFromBitmapResource(Context context, int resourceId) {
		return BitmapFactory.decodeResource(context.getResources(), resourceId);
	}
}
