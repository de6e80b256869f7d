package libs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Read {

	/**
	 * The first line of the file, or null when the file is empty or cannot be read.
	 */
	public static String getHeader(String file){
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line = reader.readLine();
			reader.close();
			return line;
		} catch (IOException e) {
			// A missing file lands here too, so null means empty, missing or unreadable.
			return null;
		}
	}
}
