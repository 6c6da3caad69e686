/*
 * Tests Sort, SortUnique, Unique and Split through workflow strings, reading each output file back
 * and comparing it with the exact text expected. Inputs and outputs live under D, resolved against
 * Workflow.HOME. The Split case also pins how the pieces are named and what line endings they
 * carry.
 */
package biz.calvovia.ufm.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import biz.calvovia.ufm.Workflow;

import java.io.File;

import org.junit.Test;

/**
 * Sort, SortUnique, Unique and Split run through workflows.
 */
public class SortSplitTest
{
	private static final String D = "data/fileB/sort/";

	@Test
	public void sortOnColumn() throws Exception
	{
		Workflow.write(D + "in.txt", "c 1\na 3\nb 2\n");
		// column 3 sorts on the digits
		assertEquals(0, Workflow.run(D + "sort.xml", null,
			"<Sort todir=\"" + D + "out\" createdir=\"Y\" tofile=\"sorted.txt\" column=\"3\"><File dir=\"" + D + "\">in.txt</File></Sort>"));
		// Columns count from 1, so in "c 1" the digit is column 3. Sorting on the digits gives c,
		// b, a, the reverse of a sort on the letters.
		assertEquals("c 1\nb 2\na 3\n", Workflow.read(D + "out/sorted.txt"));
	}

	@Test
	public void sortUniqueDescending() throws Exception
	{
		Workflow.write(D + "su.txt", "b\na\nb\nc\na\n");
		// order d, even in lower case, gives a descending sort, and the repeated b and a lines
		// appear once each.
		assertEquals(0, Workflow.run(D + "su.xml", null,
			"<SortUnique tofile=\"" + D + "su.out\" order=\"d\"><File>" + D + "su.txt</File></SortUnique>"));
		assertEquals("c\nb\na\n", Workflow.read(D + "su.out"));
	}

	@Test
	public void uniqueEachMatchOverwritingOldTarget() throws Exception
	{
		Workflow.write(D + "u/u1.txt", "x\nx\ny\nx\n");
		Workflow.write(D + "u/u2.txt", "z\nz\n");
		// an older, longer target must be replaced, not overwritten in place
		Workflow.write(D + "uout/u1.txt.u", "old old old old old old\n");
		// ${FILE} keeps the full matched name, so u1.txt writes u1.txt.u.
		assertEquals(0, Workflow.run(D + "u.xml", null,
			"<Unique todir=\"" + D + "uout\" createdir=\"Y\" tofile=\"${FILE}.u\"><File dir=\"" + D + "u\">u*.txt</File></Unique>"));
		// Only adjacent repeats are dropped: x x y x becomes x y x, keeping the later x.
		assertEquals("x\ny\nx\n", Workflow.read(D + "uout/u1.txt.u"));
		assertEquals("z\n", Workflow.read(D + "uout/u2.txt.u"));
	}

	@Test
	public void splitByBytesAndLines() throws Exception
	{
		Workflow.write(D + "split.bin", "0123456789");
		Workflow.write(D + "lines.txt", "l1\nl2\nl3\n");
		// no type: bytes
		assertEquals(0, Workflow.run(D + "split.xml", null,
			"<Split todir=\"" + D + "pieces\" createdir=\"Y\" size=\"4\"><File>" + D + "split.bin</File></Split>\n" +
			"<Split todir=\"" + D + "pieces\" type=\"l\" size=\"2\" prefix=\"ln\" extension=\"txt\"><File>" + D + "lines.txt</File></Split>"));
		// size 4 over ten bytes gives pieces of 4, 4 and 2 bytes. They are numbered from 0001 with
		// the prefix split and no extension, and there is no fourth piece.
		assertEquals("0123", Workflow.read(D + "pieces/split_0001"));
		assertEquals("4567", Workflow.read(D + "pieces/split_0002"));
		assertEquals("89", Workflow.read(D + "pieces/split_0003"));
		assertFalse(new File(Workflow.HOME, D + "pieces/split_0004").exists());
		String nl = System.getProperty("line.separator");
		// Line pieces end each line with the platform separator, not with the input's \n. size 2
		// over three lines gives pieces of two lines and one line.
		assertEquals("l1" + nl + "l2" + nl, Workflow.read(D + "pieces/ln_0001.txt"));
		assertEquals("l3" + nl, Workflow.read(D + "pieces/ln_0002.txt"));
	}
}
