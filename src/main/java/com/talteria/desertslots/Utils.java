package com.talteria.desertslots;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Utils {
	/**
	 * Decodes a drawable resource for upload as a texture.
	 */
	public static Bitmap getTextureFromBitmapResource(Context context, int resourceId) {
		return BitmapFactory.decodeResource(context.getResources(), resourceId);
	}

	/**
	 * Copies floats into a native-order direct buffer at position 0, the only kind GL's pointer calls take.
	 */
	public static FloatBuffer directbuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}
}
