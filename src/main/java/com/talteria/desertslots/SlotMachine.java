/*
 * Holds the game state for five reels and the credits, and draws the whole scene. Positions are
 * reel rotations in degrees and velocities are degrees per tick. roll starts a spin, and
 * physicsproc advances one tick, brakes the reels from left to right and scores the result through
 * checkwin once all have stopped. Money and wins are kept in cents and shown as dollars by draw,
 * which also renders the background, the scrolling sand, the text and the reels. The texture
 * setters and GlRenderer's static texture fields must be filled before draw runs.
 */
package com.talteria.desertslots;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SlotMachine {
	Reel[] reels = new Reel[5];
	/**
	 * Rotation of each reel in degrees; it never decreases, and it rests on a multiple of 45 once
	 * the reel stops.
	 */
	int[] positions;
	/**
	 * Degrees per tick; 0 means the reel is stopped.
	 */
	int[] velocities;
	int reeltexture;
	int backtexture;
	Texfont thefont;
	/**
	 * Credits in cents: 2000 is $20.00.
	 */
	int money;
	int lastwin;
	/**
	 * Scroll offset of the sand texture, shared by all instances and lowered once per drawn frame.
	 */
	static float textureOffset = 0.0f;

	boolean ismoving()
		{
		return (velocities[0]!=0 || velocities[1]!=0 || velocities[2]!=0 || velocities[3]!=0 || velocities[4]!=0);
		}
		
	/**
	 * Pays only for runs that start at the leftmost reel: five equal pays 20000 cents, the first
	 * four 2500, the first three 500 and the first two 100, and any win starts the cheer sound.
	 * Example: values 3,3,3,6,3 pay 500, because the run breaks at the fourth reel.
	 */
	void checkwin()
		{
		lastwin=0;
		int[] values=new int[]{reels[0].getvalue(positions[0]),
							   reels[1].getvalue(positions[1]),
							   reels[2].getvalue(positions[2]),
							   reels[3].getvalue(positions[3]),
							   reels[4].getvalue(positions[4])};
		
		if(values[0]==values[1] && values[1]==values[2]&& 
		   values[2]==values[3] && values[3]==values[4])
			{
			lastwin=20000;
			money+=lastwin;
			GlApp.cheerAudio.start();
			}
		else if(values[0]==values[1] && values[1]==values[2]&& 
				   values[2]==values[3])
			{
			lastwin=2500;
			money+=lastwin;
			GlApp.cheerAudio.start();
			}
		else if(values[0]==values[1] && values[1]==values[2])
			{
			lastwin=500;
			money+=lastwin;
			GlApp.cheerAudio.start();
			}
		else if(values[0]==values[1])
			{
			lastwin=100;
			money+=lastwin;
			GlApp.cheerAudio.start();
			}
		}
	
	public void physicsproc()
		{
		boolean ismovingatstart=ismoving();
		
		for(int ctr=0;ctr<5;++ctr)
			{
			// Speed is capped per reel at 15 minus its index, so reel 0 moves at most 15 degrees a
			// tick and reel 4 at most 11.
			positions[ctr]+=Math.min(velocities[ctr],15-ctr);
			if(ctr>0 && velocities[ctr-1]>0) continue;//A reel doesn't slow down while the reel to its left is still moving
			// The loop runs left to right, so the neighbour checked above has already been slowed
			// this tick; a reel starts braking in the same tick its left neighbour reaches 0.
			velocities[ctr]--;
			if(velocities[ctr]<0) velocities[ctr]=0;
			// At speed 9 the reel is held at 10 until it lands on a multiple of 45. The remaining
			// ticks then add 9+8+...+1 = 45 degrees, so it stops exactly one slot later, where
			// getvalue reads a whole slot.
			if(velocities[ctr]==9 && positions[ctr]%45!=0)
				{
				velocities[ctr]=10;
				//If we coast to a stop, we may need to nudge it over a bit.
				int randval=(int)(Math.random()*5);
				// Steps of 10 keep the remainder mod 5 unchanged, and 45 is a multiple of 5, so
				// the random extra degree is what changes that remainder and lets alignment
				// happen.
				if(randval==0) positions[ctr]++;
				}
			}
		// Scores only on the tick the last reel stops, so each spin is scored once.
		if(ismovingatstart && !ismoving())
			{
			checkwin();
			}
		}
	
	SlotMachine()
		{
		reels[0]=new Reel();
		reels[1]=new Reel();
		reels[2]=new Reel();
		reels[3]=new Reel();
		reels[4]=new Reel();
		velocities=new int[5];
		positions=new int[5];
		
		positions[0]=0;
		positions[1]=0;
		positions[2]=0;
		positions[3]=0;
		positions[4]=0;

		velocities[0]=0;
		velocities[1]=0;
		velocities[2]=0;
		velocities[3]=0;
		velocities[4]=0;
		
		thefont=new Texfont();
		money=2000;
		lastwin=0;
		}

	void setfonttexture(int ft)
		{
		thefont.settexture(ft);
		}
	
	void setreeltexture(int rt)
		{
		reeltexture=rt;
		}

	void setbacktexture(int bt)
		{
		backtexture=bt;
		}	
	
	/**
	 * Ignored while any reel moves. Each reel gets a speed from 10 to 19, so every reel passes
	 * through the speed-9 alignment step in physicsproc, and a spin costs 25 cents.
	 */
	void roll()
		{
		if(!ismoving())
			{
			for(int ctr=0;ctr<5;++ctr)
				{
				velocities[ctr]=(int)(Math.random()*10+10);
				}
			money-=25;
			lastwin=0;
			}
		}
			
	
	/**
	 * Draws the sand as an alpha-blended quad 0.6 below the background and scrolls it by shifting
	 * the texture matrix.
	 */
	void drawSandOverlay(GL10 gl) {
        gl.glMatrixMode(GL10.GL_TEXTURE);
        // This translate is applied to the texture matrix, which is reset to identity at the end,
        // so each frame's shift is just the current offset.
        gl.glTranslatef(textureOffset, 0.0f, 0.0f);
         gl.glMatrixMode(GL10.GL_MODELVIEW);


         textureOffset-=.01;

        float[] myverts = new float[8];
        myverts[0]=-.77f;myverts[1]=.58f;
        myverts[2]=.77f;myverts[3]=.58f;
        myverts[4]=.77f;myverts[5]=-.58f;
        myverts[6]=-.77f;myverts[7]=-.58f;

        FloatBuffer fb = Utils.directbuffer(myverts);
        float[] mytex = new float[8];
        mytex[0]=0.0f;mytex[1]=1.0f;
        mytex[2]=1.0f;mytex[3]=1.0f;
        mytex[4]=1.0f;mytex[5]=0.0f;
        mytex[6]=0.0f;mytex[7]=0.0f;

        FloatBuffer tfb = Utils.directbuffer(mytex);

        // Replaces the caller's modelview; the two translates rebuild the (0,0,-1) that draw had
        // set, plus the 0.6 drop.
        gl.glLoadIdentity();
        gl.glTranslatef(0, 0, -1.0f);
		gl.glTranslatef(0,-.6f,0);

        gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // White, so the texture is not tinted by a colour left current by earlier drawing.
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, GlRenderer.sandOverlay);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tfb);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, fb);


        gl.glPushMatrix();
        // Stretches the quad's y extent from ±0.58 to about ±1.22 without changing the arrays.
        gl.glScalef(1,2.1f,1);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        gl.glPopMatrix();

        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);


        gl.glDisable(GL10.GL_BLEND);
		// Undoes the drop, leaving the modelview at (0,0,-1) for draw's text and reels.
		gl.glTranslatef(0,+.6f,0);
        gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        
	}
		
	
	void draw(GL10 gl)
		{
		gl.glDisable(GL10.GL_LIGHTING);
		// The reels are placed further back than the background, so depth writes stay off while
		// the flat background and sand are drawn, or they would hide the reels.
		gl.glDepthMask(false);
		
		gl.glTranslatef(0, 0, -1.0f);

		//Draw the background
		//draw a quad
		
		gl.glColor4f(1.0f,1.0f,1.0f,1.0f);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, backtexture);
		float[] myverts = new float[8];
		myverts[0]=-.77f;myverts[1]=.58f;
		myverts[2]=.77f;myverts[3]=.58f;
		myverts[4]=.77f;myverts[5]=-.58f;
		myverts[6]=-.77f;myverts[7]=-.58f;
				
		FloatBuffer fb = Utils.directbuffer(myverts);
		float[] mytex = new float[8];
		mytex[0]=0.0f;mytex[1]=1.0f;
		mytex[2]=1.0f;mytex[3]=1.0f;
		mytex[4]=1.0f;mytex[5]=0.0f;
		mytex[6]=0.0f;mytex[7]=0.0f;
				
		FloatBuffer tfb = Utils.directbuffer(mytex);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tfb);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, fb);
		
		
		gl.glPushMatrix();
		gl.glScalef(1,2.1f,1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
		gl.glPopMatrix();
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	
		
		//Draw the desert overlay
        drawSandOverlay(gl);
        
        //turn z buffer back on, the back is drawn now
		gl.glDepthMask(true);
		
		
		thefont.settopcolor(1.0f,1.0f,0.0f);
		thefont.setbottomcolor(1.0f,.5f,.5f);
		gl.glTranslatef(0,.1f,0);
		thefont.spacestring("Touch screen to play",-.49f,.43f,.07f,.07f,-.025f,gl);
		thefont.spacestring("Doubletap to exit",-.42f,.35f,.07f,.07f,-.025f,gl);
		
		gl.glTranslatef(0,-.1f,0);
		// Cents are zero-padded to two digits, so 2005 shows as $20.05.
		int dollars=money/100;
		int cents=money%100;
		String centstring;
		if(cents<10)
			centstring="0"+cents;
		else
			centstring=""+cents;
		String moneystring="Credits: $"+dollars+"."+centstring;
		thefont.settopcolor(0.0f,1.0f,1.0f);
		thefont.setbottomcolor(0.0f,.5f,.9f);
		thefont.spacestring(moneystring,.05f,-.5f,.07f,.07f,-.025f,gl);
		
		String lastwinstring="Last win: $";
		dollars=lastwin/100;
		cents=lastwin%100;
		if(cents<10)
			centstring="0"+cents;
		else
			centstring=""+cents;
		lastwinstring=lastwinstring+dollars+"."+centstring;
		thefont.spacestring(lastwinstring,-.75f,-.5f,.07f,.07f,-.025f,gl);
		
		
		//draw the reels
		gl.glEnable(GL10.GL_LIGHTING);
		float[] LightAmbient=new float[]{0.01f,0.01f,0.01f,10.0f};
		float[] LightDiffuse=new float[]{.8f, 0.8f,0.8f, 10.0f };
			float[] LightPosition= new float[] { 0.0f,0.0f,10.0f, 1.0f };
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, LightAmbient, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, LightDiffuse, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, LightPosition, 0);
		gl.glEnable(GL10.GL_LIGHT0);
		
		
		// spacestring leaves GL_TEXTURE_2D disabled, so texturing is turned back on before the
		// reels.
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		gl.glTranslatef(0, 0, -3.5f);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, reeltexture);
		
		gl.glCullFace(GL10.GL_BACK);

		// Starts 2.4 to the left so that the +0.8 step in the loop puts the reel centres at -1.6,
		// -0.8, 0, 0.8 and 1.6.
		gl.glTranslatef(-2.4f, 0, 0);
		gl.glRotatef(-22.5f,1,0,0);
		for(int ctr=0;ctr<5;++ctr)
			{
			// A spinning reel shows the blurred image.
			if(velocities[ctr]>0)
				gl.glBindTexture(GL10.GL_TEXTURE_2D, GlRenderer.thereelblur);
			else
				gl.glBindTexture(GL10.GL_TEXTURE_2D, reeltexture);
			
			gl.glTranslatef(.8f,0,0);
			gl.glPushMatrix();
			// The position is the rotation about the drum's x axis in degrees, the same value
			// getvalue reads.
			gl.glRotatef(positions[ctr],1,0,0);
			reels[ctr].drawreel(gl);
			gl.glPopMatrix();
			
			}

		gl.glDisable(GL10.GL_CULL_FACE);
        
		}
}
