package velsaNix;

/**
 * Settings the caller sets before the EC jobs run.
 */
public class Vars {

	// groups separated by "#", the samples of a group by ":", e.g. "a1:a2#b1:b2"
	public static String grpString;
	// one label per group, in grpString order, used in the output file names
	public static String[] desc;
}
