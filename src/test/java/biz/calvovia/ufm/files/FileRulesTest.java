/*
 * Tests the rules the file actions share. A failed action ends the flow with 8 unless onerrorfail
 * is N, an invalid action stops the flow with 16 before any action runs, and If reads fileCount
 * from an earlier action picked out by its label. Each case checks the exit code and a marker file
 * that exists only if a later action ran.
 */
package biz.calvovia.ufm.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import biz.calvovia.ufm.Workflow;

import java.io.File;

import org.junit.Test;

/**
 * Error paths and rules the file actions rest on.
 */
public class FileRulesTest
{
	private static final String D = "data/fileB/rules/";

	@Test
	public void failureStopsTheFlowUnlessOnErrorFailIsN() throws Exception
	{
		new File(Workflow.HOME, D + "out").mkdirs();
		// The first %s is an optional attribute for Copy, and the second is a suffix for the
		// WriteText target, so each run leaves its own marker file.
		String copyMissing = "<Copy todir=\"" + D + "out\"%s><File>" + D + "missing.txt</File></Copy>\n" +
			"<WriteText todir=\"" + D + "out\" tofile=\"after%s.txt\">ran</WriteText>";
		assertEquals(8, Workflow.run(D + "fail.xml", null, String.format(copyMissing, "", "1")));
		// No after1.txt means the WriteText after the failed Copy never ran.
		assertFalse(new File(Workflow.HOME, D + "out/after1.txt").exists());
		assertEquals(0, Workflow.run(D + "nofail.xml", null, String.format(copyMissing, " onerrorfail=\"N\"", "2")));
		assertTrue(new File(Workflow.HOME, D + "out/after2.txt").exists());
		// a file that is no zip fails UnZip
		Workflow.write(D + "bad.zip", "not a zip");
		assertEquals(8, Workflow.run(D + "badzip.xml", null,
			"<UnZip todir=\"" + D + "out\"><File>" + D + "bad.zip</File></UnZip>"));
	}

	@Test
	public void invalidActionStopsTheWholeFlowBeforeItStarts() throws Exception
	{
		Workflow.write(D + "s.txt", "b\na\n");
		// Sort with column 0 makes the flow invalid, and the run ends with 16.
		assertEquals(16, Workflow.run(D + "invalid.xml", null,
			"<WriteText todir=\"" + D + "\" tofile=\"early.txt\">ran</WriteText>\n" +
			"<Sort tofile=\"" + D + "s.out\" column=\"0\"><File>" + D + "s.txt</File></Sort>"));
		// The WriteText placed before the bad Sort did not run either, so the whole flow is
		// checked before its first action starts.
		assertFalse(new File(Workflow.HOME, D + "early.txt").exists());
	}

	@Test
	public void ifReadsFileCountOfLabelledAction() throws Exception
	{
		Workflow.write(D + "if/in/1.dat", "1");
		Workflow.write(D + "if/in/2.dat", "2");
		Workflow.write(D + "if/in/3.dat", "3");
		// %<d reuses the previous argument, so the expected count also names the marker file:
		// value 3 writes either yes3.txt or no3.txt.
		String flow = "<Copy label=\"grab\" todir=\"" + D + "if/out\" createdir=\"Y\"><File dir=\"" + D + "if/in\">*.dat</File></Copy>\n" +
			"<If labelname=\"grab\" actionname=\"Copy\" fieldname=\"fileCount\" operator=\"EQ\" value=\"%d\">" +
			"<Actions><WriteText todir=\"" + D + "if\" tofile=\"yes%<d.txt\">y</WriteText></Actions>" +
			"<Else><Actions><WriteText todir=\"" + D + "if\" tofile=\"no%<d.txt\">n</WriteText></Actions></Else></If>";
		// Three .dat files are copied, so value 3 takes the Actions branch and value 2 the Else
		// branch. Both flows still exit 0.
		assertEquals(0, Workflow.run(D + "ifA.xml", null, String.format(flow, 3)));
		assertEquals(0, Workflow.run(D + "ifB.xml", null, String.format(flow, 2)));
		assertTrue(new File(Workflow.HOME, D + "if/yes3.txt").exists());
		assertFalse(new File(Workflow.HOME, D + "if/no3.txt").exists());
		assertTrue(new File(Workflow.HOME, D + "if/no2.txt").exists());
	}
}
