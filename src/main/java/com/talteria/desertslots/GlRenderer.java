/*
 * Runs the slot machine on a GLSurfaceView. When the surface is created it sets up depth-tested,
 * smooth-shaded GL state and uploads five bitmaps as textures, and it publishes the blurred-reel
 * and sand texture names through static fields that SlotMachine reads while drawing. Each frame it
 * passes the other three texture names to the SlotMachine and has it draw. It then advances the
 * machine's physics in fixed steps of 25 per second, measured by wall-clock time. startrolling
 * starts a spin, and onSurfaceChanged sets the viewport and a fixed-aspect perspective.
 */
package com.talteria.desertslots;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderer implements GLSurfaceView.Renderer {
	/**
	 * One machine per renderer, so credits and reel state last as long as this renderer.
	 */
	SlotMachine slotmachine = new SlotMachine();
	private Context context;
	private IntBuffer texturesBuffer;
	/**
	 * Texture name of the blurred reel, set in onSurfaceCreated and bound by SlotMachine.draw for
	 * any reel whose velocity is positive; being static, it holds the name from the latest surface
	 * creation.
	 */
	public static int thereelblur;
	/**
	 * Texture name of the tiling sand image, bound by SlotMachine.drawSandOverlay.
	 */
	public static int sandOverlay;

	public GlRenderer(final Context context) {
		this.context = context;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearColor(0.0f,0.0f,0.0f,0.0f);
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
				GL10.GL_NICEST);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		// Names are filled in this order: background, reel, font, blurred reel, sand; onDrawFrame
		// depends on indices 0 to 2 keeping that order.
		texturesBuffer = IntBuffer.allocate(5);
		gl.glGenTextures(5, texturesBuffer);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texturesBuffer.get(0));
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);
		Bitmap texture = Utils.getTextureFromBitmapResource(context,
				R.drawable.background);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);
		// GLUtils.texImage2D has copied the pixels into GL, so the Bitmap can be released at once.
		texture.recycle();
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texturesBuffer.get(1));
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);
		texture = Utils.getTextureFromBitmapResource(context,
				R.drawable.thereely);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);
		texture.recycle();
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texturesBuffer.get(2));
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);
		texture = Utils.getTextureFromBitmapResource(context,
				R.drawable.myfonty);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);
		texture.recycle();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texturesBuffer.get(3));
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);
		texture = Utils.getTextureFromBitmapResource(context,
				R.drawable.thereelyblurr);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);
		texture.recycle();

		thereelblur=texturesBuffer.get(3);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texturesBuffer.get(4));
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		// Unlike the other four textures, this one repeats, so the sand keeps tiling as
		// drawSandOverlay shifts its coordinates past 0..1.
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_REPEAT);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_REPEAT);
		texture = Utils.getTextureFromBitmapResource(context,
				R.drawable.desert5);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);
		texture.recycle();

		sandOverlay=texturesBuffer.get(4);

	}
	/**
	 * Asks the machine to spin; SlotMachine.roll ignores the request while any reel still moves.
	 */
	void startrolling()
	{
	slotmachine.roll();	
	}

	/**
	 * Time of the last physics step in milliseconds; 0 means no frame has run yet.
	 */
	long lasttime=0;
	public void onDrawFrame(GL10 gl) {

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// The names are pushed every frame, so the machine always uses the current surface's
		// textures.
		slotmachine.setbacktexture(texturesBuffer.get(0));
		slotmachine.setreeltexture(texturesBuffer.get(1));
		slotmachine.setfonttexture(texturesBuffer.get(2));

		slotmachine.draw(gl);
		
		if(lasttime!=0)
			{
			long elapsed=System.currentTimeMillis()-lasttime;
			//run the physics 25 times per second
			int numphysi=(int)((float)elapsed/1000*25.0f);
			for(int ctr=0;ctr<numphysi;++ctr)
				{
				slotmachine.physicsproc();
				// lasttime moves only when a step runs, so short frames add up until 40 ms have
				// passed; it is then set to now, which drops the fractional rest (10 ms in the 90
				// ms case).
				lasttime=System.currentTimeMillis();
				}
			}
			else
			{
			// The first frame only starts the clock.
			lasttime=System.currentTimeMillis();
			}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Keeps the viewport at least one pixel tall.
		if (height == 0) {
			height = 1;
		}

		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// The aspect is fixed at 1.33, not width/height, so the scene is stretched to whatever
		// shape the viewport has.
		GLU.gluPerspective(gl, 60.0f, 1.33f, 0.1f, 100.0f);
	}
}
