/*
 * Draws text from an 8x8 grid of glyph cells held in one texture. charmap turns a character into a
 * cell, drawcell draws that cell as a quad with a top-to-bottom colour gradient taken from the top
 * and bottom colour fields, and spacestring lays a string out from left to right. The texture name
 * and colours must be set before spacestring is called, and the colours stay in effect for later
 * strings until they are changed.
 */
package com.talteria.desertslots;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Texfont 
{
	int mytexture;
	/**
	 * Maps a character code to a cell number; codes not set in the constructor stay 0 and so draw
	 * cell 0, the same cell as 'a', and codes of 256 or more are out of range.
	 */
	char[] charmap=new char[256];
	
	float topr=1.0f;
	float topg=1.0f;
	float topb=1.0f;
	float botr=1.0f;
	float botg=1.0f;
	float botb=1.0f;
	
	//Cells in the 8x8 font texture:
	//0-25 is the alphabet (upper and lower case share cells)
	//27 is ' ' (space)
	//32-41 is numbers
	//48 is '.', 49 is '$', 50 is ',', 51 is ';', 52 is ':'
	
	void drawcell(int cellnum, float startx, float starty, float width, float height, GL10 gl)
		{
		// Column is cell%8 and row is cell/8 (integer division), each scaled by 1/8: cell 33 gives
		// x 0.125 and y 0.5.
		float x=cellnum%8;
		x=(float)(x/8.0);
		
		float y=cellnum/8;
		y=(float)(y/8.0);

		gl.glColor4f(topr,topg,topb,1.0f);
		// The first two vertices (the top edge) take the top colour and the last two take the
		// bottom colour, which gives a vertical gradient.
		float[] colorvals=new float[]{topr,topg,topb,1.0f,topr,topg,topb,1.0f,
				botr,botg,botb,1.0f,botr,botg,botb,1.0f};
				
		float[] texcoords=new float[]{x,y,
					  x+.125f,y,
				      x+.125f,y+.125f,
				      x,y+.125f};
		
		// The quad hangs from (startx, starty): width runs to the right and height runs downward.
		float[] vercoords=new float[]{startx,starty,
				                      startx+width,starty,
				                      startx+width,starty-height,
				                      startx,starty-height};
		
		FloatBuffer tfb = Utils.directbuffer(texcoords);
		FloatBuffer vfb = Utils.directbuffer(vercoords);
		FloatBuffer cfb = Utils.directbuffer(colorvals);

		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mytexture);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    
	    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glColorPointer(4,GL10.GL_FLOAT, 0, cfb);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tfb);
	    
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vfb);

	    gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
	    
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	    
		}
	
	  
	void drawchar(char ch, float startx, float starty, float width, float height, GL10 gl)
	{
	// The char is used directly as an index into the 256-entry map.
	drawcell(charmap[ch],startx, starty, width, height, gl);
	}
	
	Texfont()
	{
	for(int ctr=0;ctr<26;++ctr)
		charmap[ctr+'a']=(char)(ctr);
	for(int ctr=0;ctr<26;++ctr)
		charmap[ctr+'A']=(char)(ctr);
	
	for(int ctr=0;ctr<10;++ctr)
	charmap[ctr+'0']=(char)(ctr+32);
	
	charmap['.']=48;
	charmap['$']=49;
	charmap[',']=50;
	charmap[';']=51;
	charmap[':']=52;
	charmap[' ']=27;
	}
	
	void settexture(int t)
		{
		mytexture=t;
		}
	
	public void settopcolor(float r, float g, float b)
		{
		topr=r;
		topg=g;
		topb=b;
		}

	public void setbottomcolor(float r, float g, float b)
	{
	botr=r;
	botg=g;
	botb=b;
	}
	
	
	  
	/**
	 * Each glyph starts charwidth+spacing after the one before it; with the 0.07 width and -0.025
	 * spacing that SlotMachine uses, the step is 0.045, so neighbouring quads overlap. Blending by
	 * source alpha lets the transparent parts of each glyph show what is behind.
	 */
	public void spacestring(String mystring, float startx, float starty, float charwidth,float charheight,float spacing, GL10 gl)
		{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mytexture);

		for(int ctr=0;ctr<mystring.length();++ctr)
	 		drawchar(mystring.charAt(ctr),startx+(charwidth+spacing)*ctr,starty,charwidth,charheight, gl);
		gl.glDisable(GL10.GL_BLEND);
		// Both blending and texturing are left disabled, so a caller that draws textured geometry
		// afterward must turn texturing back on.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		}
}
