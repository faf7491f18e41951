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
	 * An empty native-order direct buffer of length floats, the only kind GL's pointer calls take.
	 */
	public static FloatBuffer directbuffer(int length) {
		// Four bytes per float: 12 floats take 48 bytes.
		return ByteBuffer.allocateDirect(length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * Copies floats into a new direct buffer at position 0.
	 */
	public static FloatBuffer directbuffer(float[] values) {
		FloatBuffer buffer = directbuffer(values.length);
		buffer.put(values);
		// put leaves the position at the end, and GL reads from the position, so the buffer is
		// rewound first.
		buffer.position(0);
		return buffer;
	}
}
