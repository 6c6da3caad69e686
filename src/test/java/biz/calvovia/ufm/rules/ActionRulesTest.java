/*
 * Runs small workflows through Workflow.run, each built from an inline action element, and checks
 * the return code and the files left under data/rules/act/. Each test seeds its inputs and any
 * stale outputs with Workflow.write first, so the assertions show what the run itself wrote.
 */
package biz.calvovia.ufm.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import biz.calvovia.ufm.Workflow;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Rules of Sort, If, MergeSort, ReEncode, Split and ReplaceText that once gave wrong results.
 */
public class ActionRulesTest
{
	private static final String D = "data/rules/act/";

	@Test
	public void mergeSortLowerCaseOrderIsAscending() throws Exception
	{
		// Neither input is sorted and together they read b,d,c,a, so the expected a,b,c,d shows
		// that order a merged them into one ascending list.
		Workflow.write(D + "ms/1.txt", "b\nd\n");
		Workflow.write(D + "ms/2.txt", "c\na\n");
		assertEquals(0, Workflow.run(D + "ms.xml", null,
			"<MergeSort tofile=\"" + D + "ms.out\" order=\"a\"><File dir=\"" + D + "ms\">*.txt</File></MergeSort>"));
		assertEquals("a\nb\nc\nd\n", Workflow.read(D + "ms.out"));
	}

	@Test
	public void reEncodeKeepsTextPastTheBufferSize() throws Exception
	{
		// 10000 bytes of 0xE9, each a single ISO-8859-1 character, so the text is long enough to
		// span several buffers if the action reads in chunks.
		byte[] latin = new byte[10000];
		Arrays.fill(latin, (byte) 0xE9);
		new File(Workflow.HOME, D + "enc").mkdirs();
		Files.write(new File(Workflow.HOME, D + "enc/l.txt").toPath(), latin);
		assertEquals(0, Workflow.run(D + "enc.xml", null,
			"<ReEncode todir=\"" + D + "enc/out\" createdir=\"Y\" inputencoding=\"ISO-8859-1\" outputencoding=\"UTF-8\"><File dir=\"" + D + "enc\">l.txt</File></ReEncode>"));
		String out = Workflow.read(D + "enc/out/l.txt");
		// Length 10000 with nothing left after removing é means every input byte came through as
		// that one character, none lost or split at a chunk edge.
		assertEquals(10000, out.length());
		assertEquals("", out.replace("\u00e9", ""));
	}

	@Test
	public void sortOfAnEmptyFileThenIfOnItsOrder() throws Exception
	{
		Workflow.write(D + "empty.txt", "");
		// Seeded with old, so the empty result below shows Sort rewrote the file rather than
		// leaving it.
		Workflow.write(D + "empty.out", "old");
		// %s is the order tested and %<s reuses it in the output name, so format with A gives
		// value A and writes ifA.txt.
		String ifOrder = "<If labelname=\"s\" actionname=\"Sort\" fieldname=\"order\" operator=\"EQ\" value=\"%s\">" +
			"<Actions><WriteText todir=\"" + D + "\" tofile=\"if%<s.txt\">y</WriteText></Actions></If>\n";
		// a false test without an Else does nothing; a true one runs its actions
		assertEquals(0, Workflow.run(D + "sort.xml", null,
			"<Sort label=\"s\" tofile=\"" + D + "empty.out\"><File>" + D + "empty.txt</File></Sort>\n" +
			String.format(ifOrder, "D") + String.format(ifOrder, "A")));
		assertEquals("", Workflow.read(D + "empty.out"));
		// Sorting an empty file reports order A, so only the A test writes its file.
		assertFalse(new File(Workflow.HOME, D + "ifD.txt").exists());
		assertTrue(new File(Workflow.HOME, D + "ifA.txt").exists());
	}

	@Test
	public void splitAndReplaceTextReplaceLongerTargets() throws Exception
	{
		Workflow.write(D + "cut.txt", "abcdef");
		// A stale chunk longer than the new one, so the check shows Split replaces the whole file
		// rather than the first bytes.
		Workflow.write(D + "cut/cut_0001", "OLDOLDOLD");
		Workflow.write(D + "rt.out", "OLDOLDOLDOLD\n");
		assertEquals(0, Workflow.run(D + "cut.xml", null,
			"<Split todir=\"" + D + "cut\" size=\"3\"><File>" + D + "cut.txt</File></Split>\n" +
			"<ReplaceText tofile=\"" + D + "rt.out\"><File>" + D + "cut.txt</File><Find>abc</Find><Replace>x</Replace></ReplaceText>"));
		// abcdef split at size 3 gives cut_0001 as abc, and replacing abc with x gives xdef, with
		// no OLD left from the seeded files.
		assertEquals("abc", Workflow.read(D + "cut/cut_0001"));
		assertEquals("xdef", Workflow.read(D + "rt.out").trim());
	}
}
