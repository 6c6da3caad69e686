package biz.calvovia.ufm.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import biz.calvovia.ufm.Workflow;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * Rules of If, MergeSort, ReEncode and Sort that once gave wrong results.
 */
public class ActionRulesTest
{
	private static final String D = "data/rules/act/";

	@Test
	public void ifWithoutElseDoesNothingWhenFalse() throws Exception
	{
		assertEquals(0, Workflow.run(D + "if.xml", null,
			"<Echo label=\"e\">hello</Echo>\n" +
			"<If labelname=\"e\" actionname=\"Echo\" fieldname=\"text\" operator=\"EQ\" value=\"bye\">" +
			"<Actions><WriteText todir=\"" + D + "\" tofile=\"if.txt\" createdir=\"Y\">y</WriteText></Actions></If>\n" +
			"<WriteText todir=\"" + D + "\" tofile=\"after.txt\" createdir=\"Y\">a</WriteText>"));
		assertFalse(new File(Workflow.HOME, D + "if.txt").exists());
		assertTrue(new File(Workflow.HOME, D + "after.txt").exists());
	}

	@Test
	public void mergeSortLowerCaseOrderIsAscending() throws Exception
	{
		Workflow.write(D + "ms/1.txt", "b\nd\n");
		Workflow.write(D + "ms/2.txt", "c\na\n");
		assertEquals(0, Workflow.run(D + "ms.xml", null,
			"<MergeSort tofile=\"" + D + "ms.out\" order=\"a\"><File dir=\"" + D + "ms\">*.txt</File></MergeSort>"));
		assertEquals("a\nb\nc\nd\n", Workflow.read(D + "ms.out"));
	}

	@Test
	public void reEncodeKeepsTextPastTheBufferSize() throws Exception
	{
		byte[] latin = new byte[10000];
		Arrays.fill(latin, (byte) 0xE9);
		new File(Workflow.HOME, D + "enc").mkdirs();
		java.nio.file.Files.write(new File(Workflow.HOME, D + "enc/l.txt").toPath(), latin);
		assertEquals(0, Workflow.run(D + "enc.xml", null,
			"<ReEncode todir=\"" + D + "enc/out\" createdir=\"Y\" inputencoding=\"ISO-8859-1\" outputencoding=\"UTF-8\"><File dir=\"" + D + "enc\">l.txt</File></ReEncode>"));
		assertEquals(new String(latin, "ISO-8859-1"), Workflow.read(D + "enc/out/l.txt"));
	}

	@Test
	public void sortOfAnEmptyFileGivesAnEmptyFile() throws Exception
	{
		Workflow.write(D + "empty.txt", "");
		Workflow.write(D + "empty.out", "old");
		assertEquals(0, Workflow.run(D + "sort.xml", null,
			"<Sort tofile=\"" + D + "empty.out\"><File>" + D + "empty.txt</File></Sort>"));
		assertEquals("", Workflow.read(D + "empty.out"));
	}
}
