package velsaNix;

public class DEutil {

	/**
	 * The number of samples over all groups, e.g. "a:b#c:d" gives 4.
	 */
	public static int getNumberOfSamples(String sampleString){
		int size=0;
		for(String prim : sampleString.split("#")){
			// A group without ":" counts as one sample, so "a#b" gives 2.
			size+=prim.split(":").length;
		}
		return size;
	}
}
