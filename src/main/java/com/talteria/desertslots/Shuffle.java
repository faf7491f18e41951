package com.talteria.desertslots;

public class Shuffle {
	/**
	 * Shuffles the array in place (Fisher-Yates), so every element stays exactly once.
	 */
	static void shuffle(char[] array)
		{
		for(int ctr=array.length-1;ctr>0;--ctr)
			{
			// other falls in 0..ctr, including ctr itself, so every ordering stays possible.
			int other=(int)(Math.random()*(ctr+1));
			char swap=array[ctr];
			array[ctr]=array[other];
			array[other]=swap;
			}
		}
}
