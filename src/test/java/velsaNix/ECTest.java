/*
 * Writes tab-separated isomiR tables for four samples into a temporary folder, sets the static
 * group string and labels in Vars, runs the three EC jobs and compares the written tables with
 * log2 expression changes worked out by hand. Each EC is the ratio, between two samples, of the
 * trim3 count over either the exact count or all reads; samples are paired by their position
 * within their groups.
 */
package velsaNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ECTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String[] TAGS = {"trim3"};
	private String path;
	private String out;

	@Before
	public void setUp() {
		path = tmp.getRoot().getPath();
		out = path + File.separator + "out";
		// Vars is static and some tests change it, so it is reset before each test.
		Vars.grpString = "A1:A2#B1:B2";
		Vars.desc = new String[]{"A", "B"};
	}

	/**
	 * The name is column 0, the read count column 2, and the tag=count field column 7.
	 */
	private static String row(String name, int reads, int exact, int trim3) {
		return name + "\tseq\t" + reads + "\t.\t.\t.\t.\texact=" + exact + ",trim3=" + trim3;
	}

	/**
	 * Without a folder the file is path/sample/iso.txt; with one it is path/sample/folder/iso.txt.
	 */
	private void sample(String sample, String folder, String... lines) throws IOException {
		File dir = new File(path, folder == null ? sample : sample + File.separator + folder);
		dir.mkdirs();
		Files.write(new File(dir, "iso.txt").toPath(), Arrays.asList(lines));
	}

	// summed per sample (reads, exact, trim3): A1 300,150,100  A2 300,150,150  B1 400,150,300  B2 150,50,100
	private void fourSamples(String folder) throws IOException {
		String head = "name\tseq\treads\tc3\tc4\tc5\tc6\tisomiRs";
		sample("A1", folder, head, row("hsa-miR-1", 200, 100, 50), row("hsa-miR-2", 100, 50, 50));
		sample("A2", folder, head, row("hsa-miR-1", 200, 100, 100), row("hsa-miR-2", 100, 50, 50));
		sample("B1", folder, head, row("hsa-miR-1", 300, 100, 200), row("hsa-miR-2", 100, 50, 100));
		// B2 has no hsa-miR-2 row, which the per-microRNA test relies on.
		sample("B2", folder, head, row("hsa-miR-1", 150, 50, 100));
	}

	private List<String> read(String name) throws IOException {
		return Files.readAllLines(new File(path, name).toPath());
	}

	private static double log2(double x) {
		return Math.log(x) / Math.log(2);
	}

	/**
	 * The label must match and exactly one numeric field must follow per expected value.
	 */
	private static void assertRow(String line, String label, double... values) {
		String[] f = line.split("\t");
		assertEquals(label, f[0]);
		assertEquals(values.length, f.length - 1);
		for (int i = 0; i < values.length; i++) {
			assertEquals(values[i], Double.parseDouble(f[i + 1]), 1e-9);
		}
	}

	@Test
	public void pairedECOverSummedCounts() throws IOException {
		fourSamples(null);
		// The last argument true divides by the exact count and names columns by pair index; false
		// divides by all reads and names them EC:B1/A1.
		assertTrue(EC.makeECstatPerSamplePaired(path, "iso.txt", null, TAGS, out, null, true, true));
		// The output prefix is path/out, so the pair file lands directly in the temporary folder.
		List<String> canonical = read("out_A_VS_B.txt");
		assertEquals("isomiR_type\t0-0\t1-1", canonical.get(0));
		// B1/A1: (300/150)/(100/150) = 3; B2/A2: (100/50)/(150/150) = 2
		assertRow(canonical.get(1), "trim3", log2(3), 1.0);
		assertEquals(2, canonical.size());

		// The second run writes to the same file; two lines afterwards show it was rewritten, not
		// appended to.
		assertTrue(EC.makeECstatPerSamplePaired(path, "iso.txt", null, TAGS, out, null, true, false));
		List<String> byReads = read("out_A_VS_B.txt");
		assertEquals("isomiR_type\tEC:B1/A1\tEC:B2/A2", byReads.get(0));
		// (300/400)/(100/300) = 9/4; (100/150)/(150/300) = 4/3
		assertRow(byReads.get(1), "trim3", log2(9.0 / 4), log2(4.0 / 3));
		assertEquals(2, byReads.size());
	}

	@Test
	public void pairedJobWritesEachPairsFileAfreshWithItsHeader() throws IOException {
		// Three one-sample groups give the pair A vs C, which compares A1 with B2.
		Vars.grpString = "A1#B1#B2";
		Vars.desc = new String[]{"A", "B", "C"};
		fourSamples(null);
		// A stale file whose line must be gone after the run.
		Files.write(new File(path, "out_A_VS_C.txt").toPath(), Arrays.asList("left over"));
		assertTrue(EC.makeECstatPerSamplePaired(path, "iso.txt", null, TAGS, out, null, true, true));
		List<String> ac = read("out_A_VS_C.txt");
		assertEquals("isomiR_type\t0-0", ac.get(0));
		// (100/50)/(100/150) = 3
		assertRow(ac.get(1), "trim3", log2(3));
		assertEquals(2, ac.size());
	}

	@Test
	public void pairedECPerMicroRNALeavesOutMicroRNAsWithoutAnECInEveryPair() throws IOException {
		fourSamples(null);
		assertTrue(EC.makeECstatPerSamplePairedPerElement(path, "iso.txt", null, TAGS, out, null, true, true));
		List<String> table = read("out_A_VS_B_trim3.txt");
		assertEquals("microRNA\tmeanEC\tstdDev EC\tp-value\tEC_B1/A1\tEC_B2/A2", table.get(0));
		// hsa-miR-1: ECs log2((200/100)/(50/100)) = 2 and log2((100/50)/(100/100)) = 1; mean 1.5,
		// population variance 0.25, t = 3 with 1 degree of freedom: p = 1 - 2 atan(3) / pi.
		// hsa-miR-2 is missing in B2, so it has no EC in the second pair.
		assertRow(table.get(1), "hsa-miR-1", 1.5, 0.25, 1 - 2 * Math.atan(3) / Math.PI, 2.0, 1.0);
		// hsa-miR-2 has no row.
		assertEquals(2, table.size());
	}

	@Test
	public void ecPerSampleComparisonReadsTheFolderAndRewritesItsTable() throws IOException {
		// Sample files sit in a sub folder that the job is told to read.
		fourSamples("sub");
		// Two runs; the two-line table afterwards shows the file is rewritten each time.
		for (int run = 0; run < 2; run++) {
			assertTrue(EC.makeECstatPerSample(path, "iso.txt", "sub", TAGS, out, null, true));
		}
		List<String> table = read("out_1_2.txt");
		// Columns name sample-index pairs across the two groups; A2 with B1 does not appear.
		assertEquals("trim3\t0-0\t0-1\t1-1", table.get(0));
		// A1-B1: (300/150)/(100/150) = 3; A1-B2: (100/50)/(100/150) = 3; A2-B2: (100/50)/(150/150) = 2
		assertRow(table.get(1), "trim3", log2(3), log2(3), 1.0);
		assertEquals(2, table.size());
	}

	@Test
	public void speciesFilterAndHeaderFlag() throws IOException {
		Vars.grpString = "S1#S2";
		Vars.desc = new String[]{"S1", "S2"};
		// no header line, read with header false
		sample("S1", null, row("hsa-miR-1", 150, 100, 50), row("mmu-miR-1", 450, 100, 350));
		sample("S2", null, row("hsa-miR-1", 200, 100, 100));
		Set<String> hsa = Collections.singleton("hsa");

		// Header flag false, so the first line is read as data; only hsa rows are counted.
		assertTrue(EC.makeECstatPerSamplePaired(path, "iso.txt", null, TAGS, out, hsa, false, true));
		// hsa only: (100/100)/(50/100) = 2
		assertRow(read("out_S1_VS_S2.txt").get(1), "trim3", 1.0);

		// With no species set, the mmu row counts too: S1 sums to exact 200, trim3 400.
		assertTrue(EC.makeECstatPerSamplePaired(path, "iso.txt", null, TAGS, out, null, false, true));
		// all species: (100/100)/(400/200) = 1/2
		assertRow(read("out_S1_VS_S2.txt").get(1), "trim3", -1.0);
	}

	@Test
	public void jobsRefuseFewerThanTwoGroupsAndPairedJobsUnequalGroups() throws IOException {
		fourSamples(null);
		Vars.grpString = "A1:A2";
		// One group is refused by every job.
		assertFalse(EC.makeECstatPerSamplePaired(path, "iso.txt", null, TAGS, out, null, true, true));
		assertFalse(EC.makeECstatPerSamplePairedPerElement(path, "iso.txt", null, TAGS, out, null, true, true));
		assertFalse(EC.makeECstatPerSample(path, "iso.txt", null, TAGS, out, null, true));

		// Groups of two and one samples cannot be paired, so the paired jobs refuse them.
		Vars.grpString = "A1:A2#B1";
		assertFalse(EC.makeECstatPerSamplePaired(path, "iso.txt", null, TAGS, out, null, true, true));
		assertFalse(EC.makeECstatPerSamplePairedPerElement(path, "iso.txt", null, TAGS, out, null, true, true));
	}
}
