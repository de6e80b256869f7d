/*
 * Writes two sample count files and checks the percentage matrix from makeExpressionMatrix2D:
 * column 2 as a percentage of column 1 per name and sample, names under the minimum read count
 * dropped, a missing sample file only warned about, and a name column index out of range failing
 * the run.
 */
package velsaNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IsoRatiosTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String path;
	private String out;

	@Before
	public void setUp() throws IOException {
		path = tmp.getRoot().getPath();
		out = path + File.separator + "matrix.txt";
		// name, total, trim3; minRC 10 keeps a name once every sample of one group reaches it
		sample("S1", "name\ttotal\ttrim3", "hsa-miR-1\t200\t50", "hsa-miR-2\t5\t5", "hsa-miR-3\t5\t1");
		sample("S2", "name\ttotal\ttrim3", "hsa-miR-1\t100\t50", "hsa-miR-2\t8\t4", "hsa-miR-3\t20\t10");
	}

	private void sample(String sample, String... lines) throws IOException {
		File dir = new File(path, sample);
		dir.mkdirs();
		Files.write(new File(dir, "counts.txt").toPath(), Arrays.asList(lines));
	}

	private boolean matrix(String sampleString, int[] nameColumns) {
		// Minimum read count 10, total in column 1 and trim3 in column 2, header line present,
		// names from the given columns, and the sample labels for the header.
		return IsoRatios.makeExpressionMatrix2D(path, sampleString, "counts.txt", out, 10, new int[]{1, 2}, true, null, nameColumns, "S1\tS2");
	}

	@Test
	public void percentageMatrixKeepsNamesOverMinRC() throws IOException {
		assertTrue(matrix("S1#S2", new int[]{0}));
		List<String> lines = Files.readAllLines(new File(out).toPath());
		// hsa-miR-1 gives 50/200 = 25% and 50/100 = 50%; hsa-miR-3 gives 1/5 = 20% and 10/20 =
		// 50%.
		assertEquals("name\tS1_trim3\tS2_trim3", lines.get(0));
		// hsa-miR-2 reaches 10 reads in no group
		assertEquals(new HashSet<String>(Arrays.asList("hsa-miR-1\t25.0\t50.0", "hsa-miR-3\t20.0\t50.0")),
				new HashSet<String>(lines.subList(1, lines.size())));
	}

	@Test
	public void missingSampleFileWarnsAndNameColumnOutOfRangeFails() throws IOException {
		// the missing sample keeps zero counts, so no name has a value in every sample
		assertTrue(matrix("S0#S2", new int[]{0}));
		assertEquals(Arrays.asList("name\tS1_trim3\tS2_trim3"), Files.readAllLines(new File(out).toPath()));

		// Index 5 lies past the three columns of each line, so the job returns false.
		assertFalse(matrix("S1#S2", new int[]{0, 5}));
	}
}
