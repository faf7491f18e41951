/*
 * Models one reel of eight symbols. A per-reel permutation decides which cell of the reel texture
 * sits in each of the eight 45-degree slots around the drum. drawreel builds the drum as a
 * sixteen-segment band on a unit circle and maps each slot to its permuted cell through
 * getYtexture. getvalue maps a rotation angle back through the same permutation, so drawing and
 * scoring share one slot-to-cell mapping.
 */
package com.talteria.desertslots;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Reel {


	/**
	 * Maps a position v in [0,1) around the drum to a texture y: slot floor(v*8) selects cell
	 * permutation[slot], and the fraction within the slot is kept. The .001 nudge keeps values
	 * computed just under a slot boundary in the upper slot. Example: v=0.3 gives 2.408, so slot 2
	 * with fraction .408; if permutation[2] is 5, the result is 5.408/8 = 0.676.
	 */
	float getYtexture(float initialy) {
        initialy=(float)(initialy+.001);
        int index=(int)(initialy*8);
        if(index<0) index=0;
        if(index>7) index=7;

        float fraction=initialy*8-index;

        int newoffset=permutation[index];

        return (newoffset+fraction)/8.0f;
	}

	/**
	 * Indexed by slot 0..7 and read by both getYtexture and getvalue; each value is a cell of the
	 * reel texture.
	 */
	char[] permutation = new char[8];
	
	public Reel()
		{
		for(int ctr=0;ctr<8;++ctr)
			{
			permutation[ctr]=(char)ctr;
			}
		Shuffle.shuffle(permutation);
		}
	
	void drawreel(GL10 gl)
	{
	float M_PI = (float)Math.PI;
    float increment=M_PI/8.0f;
   // Sixteen steps of pi/8: the 6.28 bound admits 15*pi/8 (about 5.89) and stops at 2*pi (about
   // 6.2832), which closes the circle.
   for(float angle=0;angle<6.28;angle+=increment)
    {
   	   // Only 8 or 12 of the 100 floats are filled: four vertices of two or three values.
   	   FloatBuffer vfb=Utils.directbuffer(100);
   	   FloatBuffer tfb=Utils.directbuffer(100);
   	   FloatBuffer nfb=Utils.directbuffer(100);
   	   float y;
   	 float z;
	   	 
	   	 y=(float)Math.sin(angle);
	     z=(float)Math.cos(angle);

		   float texturey=angle/(M_PI*2);
	       texturey=getYtexture(texturey);

	     tfb.put(0.0f);
	     tfb.put(texturey);
	     nfb.put(0.0f);
	     // Each normal equals the circle position, pointing outward from the drum's x axis for
	     // LIGHT0 shading.
	     nfb.put(y);
	     nfb.put(z);
	     vfb.put(-0.39f);
	     vfb.put(y);
	     vfb.put(z);

	     tfb.put(1.0f);
	     tfb.put(texturey);
	     nfb.put(0.0f);
	     nfb.put(y);
	     nfb.put(z);
	     vfb.put(+0.39f);
	     vfb.put(y);
	     vfb.put(z);
	     
	   float nexty=(float) Math.sin(angle+increment);
	   float nextz=(float) Math.cos(angle+increment);
	   // The far edge gets the near edge's mapped y plus 1/16 (half a cell), so each 45-degree
	   // slot is covered by two segments that both stay inside its permuted cell.
	   float nexttexturey=texturey+increment/(M_PI*2);

	   tfb.put(1.0f);
       tfb.put(nexttexturey);
       nfb.put(0.0f);
       nfb.put(nexty);
       nfb.put(nextz);
       vfb.put(+0.39f);
       vfb.put(nexty);
       vfb.put(nextz);
       
       tfb.put(0.0f);
       tfb.put(nexttexturey);
       nfb.put(0.0f);
       nfb.put(nexty);
       nfb.put(nextz);
       vfb.put(-0.39f);
       vfb.put(nexty);
       vfb.put(nextz);
       vfb.rewind();
       tfb.rewind();
       nfb.rewind();
       
       gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
       gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	   gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
	   
	   gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tfb);
	   gl.glNormalPointer(GL10.GL_FLOAT,0,nfb);
	   gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vfb);

	   // Each segment is its own four-vertex quad, drawn as a fan.
	   gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

       gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
       gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
       gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

	    }		
	}
	
	/**
	 * Truncates the angle, wraps it at 360, divides into 45-degree slots and steps back one slot,
	 * since (s+7)%8 is s-1 mod 8. Example: 0 gives slot 7, 45 gives slot 0, and 100 gives 2 and
	 * then slot 1.
	 */
	int getvalue(float angindegrees)
		{
		int index=((int)angindegrees)%360;
		//now each corner is 45 degrees
		index=(index/45+7)%8;
		return permutation[index];
		}
	}
