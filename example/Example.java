import java.io.File;
import java.util.HashSet;
import java.util.Set;

import velsaNix.Binomial;
import velsaNix.EC;
import velsaNix.IsoRatios;
import velsaNix.Vars;

/**
 * Runs the jobs on the sample files in example/data: two groups (A, B) of two samples, each in
 * its own folder. Run from the project root after the build (see README.md).
 */
public class Example {

	public static void main(String[] args) {
		String data = "example/data";
		String out = "target/example";
		// The job output prefixes below point inside target/example, so the folder and its parents
		// must exist before any job writes.
		new File(out).mkdirs();

		// The EC jobs read these static settings: two groups of two samples, with one label per
		// group for the output file names.
		Vars.grpString = "A1:A2#B1:B2";
		Vars.desc = new String[]{"A", "B"};
		String[] tags = {"trim3", "add3"};
		Set<String> species = new HashSet<String>();
		species.add("hsa");

		EC.makeECstatPerSamplePaired(data, "isomiRs.txt", null, tags, out + "/paired", species, true, true);
		EC.makeECstatPerSamplePairedPerElement(data, "isomiRs.txt", null, tags, out + "/perMicroRNA", species, true, true);
		EC.makeECstatPerSample(data, "isomiRs.txt", null, tags, out + "/perSample", species, true);
		// percentage of trim3 reads (column 5) over all reads (column 2) per microRNA and sample
		IsoRatios.makeExpressionMatrix2D(data, Vars.grpString, "isomiRs.txt", out + "/trim3_matrix.txt", 10, new int[]{2, 5}, true, null, new int[]{0}, "A1\tA2\tB1\tB2");

		// C(3,1) C(7,4) / C(10,5) = 105/252, about 0.417.
		System.out.println("hypergeometric P(X = 1) for N=10, m=3, n=5: " + Binomial.hyperGeometric(10, 3, 5, 1));
		System.out.println("Tables written to " + out + ":");
		for (String name : new File(out).list()) {
			System.out.println("  " + out + "/" + name);
		}
	}
}
