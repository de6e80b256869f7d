package libs;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class Write {

	/**
	 * Writes the text as one line. With append false the file is started afresh.
	 */
	public static void writeString(String file, String text, boolean append){
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(file, append));
			// Each call adds exactly one line ending, so repeated appends build the file line by
			// line.
			writer.write(text+"\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
