package libs;

import java.util.Hashtable;
import java.util.Map;

/**
 * The isomiR field (column 7 of an input line) holds comma-separated tag=count entries, e.g.
 * "exact=100,trim3=50,add3=20". The canonical form stands under the tag "exact".
 */
public class IsoMiR {

	/**
	 * Maps each isomiR tag of the field to its count. Entries without "=" are skipped.
	 */
	public static Map<String,String> makeIsoMirMap(String field){
		// Counts stay strings. A repeated tag keeps the count of its last entry.
		Map<String,String> map = new Hashtable<String,String>();
		for(String entry : field.split(",")){
			String[] f = entry.split("=");
			// "a=b=c" splits into three parts and is skipped. "trim3=" is skipped too, since split
			// drops the trailing empty part.
			if(f.length==2){
				map.put(f[0], f[1]);
			}
		}
		return map;
	}
}
