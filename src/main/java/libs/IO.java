package libs;

public class IO {

	/**
	 * Prints the warning to standard error and goes on.
	 */
	public static void warning(String message){
		// Standard error keeps warnings apart from lines printed on standard output.
		System.err.println("Warning: "+message);
	}
}
