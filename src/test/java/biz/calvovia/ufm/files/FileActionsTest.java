/*
 * Tests the basic local file actions by writing input files, running a workflow string through
 * Workflow.run, and checking the exit code and the files left behind. The actions covered are
 * Copy, Move, Delete, Rename, MakeDir, Touch, RemoveDir, WriteText, Merge and MergeSort. An exit
 * code of 0 marks success, and 8 marks an action that failed, as in the locked-source and
 * non-empty-folder cases. One case starts a second JVM running LockHolder, so that a file is held
 * locked by another process while a Move tries to take it.
 */
package biz.calvovia.ufm.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import biz.calvovia.ufm.Workflow;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

import org.junit.Test;

/**
 * The local file actions that were already in place, each run through a workflow.
 */
public class FileActionsTest
{
	private static final String D = "data/fileB/files/";

	/**
	 * Resolves a path under D against Workflow.HOME, so the checks look at the same files the
	 * workflow actions touched.
	 */
	private static File f(String path)
	{
		return new File(Workflow.HOME, D + path);
	}

	@Test
	public void copyWildcardWithGlobalProperty() throws Exception
	{
		Workflow.write(D + "copy/in/a.txt", "A");
		Workflow.write(D + "copy/in/b.txt", "B");
		Workflow.write(D + "copy/in/c.log", "C");
		// ${base} comes from the Global property passed as the second argument. ${FILE_PREFIX}
		// becomes each matched name without its extension, so a.txt is copied to a.cp.
		assertEquals(0, Workflow.run(D + "copy.xml",
			"<Property name=\"base\" value=\"" + D + "copy\"/>",
			"<Copy todir=\"${base}/out\" createdir=\"Y\" tofile=\"${FILE_PREFIX}.cp\"><File dir=\"${base}/in\">*.txt</File></Copy>"));
		assertEquals("A", Workflow.read(D + "copy/out/a.cp"));
		assertEquals("B", Workflow.read(D + "copy/out/b.cp"));
		assertFalse(f("copy/out/c.cp").exists());
		// Copy leaves its sources in place.
		assertTrue(f("copy/in/a.txt").exists());
	}

	@Test
	public void moveDeleteRename() throws Exception
	{
		Workflow.write(D + "mdr/m.txt", "moved");
		Workflow.write(D + "mdr/d1.tmp", "");
		Workflow.write(D + "mdr/d2.tmp", "");
		Workflow.write(D + "mdr/r.txt", "renamed");
		// Delete takes a wildcard, while Rename's tofile carries the full new path rather than a
		// name inside todir.
		assertEquals(0, Workflow.run(D + "mdr.xml", null,
			"<Move todir=\"" + D + "mdr/moved\" createdir=\"Y\"><File dir=\"" + D + "mdr\">m.txt</File></Move>\n" +
			"<Delete><File dir=\"" + D + "mdr\">*.tmp</File></Delete>\n" +
			"<Rename tofile=\"" + D + "mdr/r2.txt\"><File dir=\"" + D + "mdr\">r.txt</File></Rename>"));
		assertEquals("moved", Workflow.read(D + "mdr/moved/m.txt"));
		assertFalse(f("mdr/m.txt").exists());
		assertFalse(f("mdr/d1.tmp").exists());
		assertFalse(f("mdr/d2.tmp").exists());
		assertEquals("renamed", Workflow.read(D + "mdr/r2.txt"));
		assertFalse(f("mdr/r.txt").exists());
	}

	/**
	 * Run in a process of its own: holds a lock on the file named, as another program would,
	 * until its input ends.
	 */
	public static class LockHolder
	{
		/**
		 * Opens the named file read-write and takes an exclusive lock on its channel. It then
		 * prints "locked" so the parent knows the lock is held, and blocks reading standard input,
		 * so the lock lasts until the process is ended.
		 */
		public static void main(String[] args) throws Exception
		{
			new RandomAccessFile(args[0], "rw").getChannel().lock();
			System.out.println("locked");
			System.in.read();
		}
	}

	@Test
	public void moveKeepsASourceThatAnotherProgramHoldsLocked() throws Exception
	{
		Workflow.write(D + "held/m.txt", "held");
		// Starts the running JVM's own java binary with the test classpath, so that the nested
		// LockHolder class can be found.
		Process holder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
			LockHolder.class.getName(), f("held/m.txt").getPath()).start();
		try
		{
			// Waiting for this line ensures the lock is held before the Move runs. Without the
			// wait, the Move could win the race and succeed.
			assertEquals("locked", new BufferedReader(new InputStreamReader(holder.getInputStream())).readLine());
			// The Move of the locked file fails with 8.
			assertEquals(8, Workflow.run(D + "held.xml", null,
				"<Move todir=\"" + D + "held/moved\" createdir=\"Y\"><File dir=\"" + D + "held\">m.txt</File></Move>"));
			// The source is still in place with its content.
			assertEquals("held", Workflow.read(D + "held/m.txt"));
		}
		finally
		{
			// Ending the holder process releases its lock, even when an assertion above has
			// failed.
			holder.destroy();
		}
	}

	@Test
	public void makeDirTouchRemoveDir() throws Exception
	{
		Workflow.write(D + "dirs/full/x.txt", "x");
		f("dirs/empty").mkdirs();
		File old = Workflow.write(D + "dirs/old.txt", "keep");
		// Pushes the modified time back to 1000000000000 ms, so the later check can show that
		// Touch moved it forward.
		old.setLastModified(1000000000000L);
		assertEquals(0, Workflow.run(D + "dirs.xml", null,
			"<MakeDir dir=\"" + D + "dirs/made/deep\"/>\n" +
			"<Touch createdir=\"Y\"><File dir=\"" + D + "dirs/t\">new.txt</File><File>" + D + "dirs/old.txt</File></Touch>\n" +
			"<RemoveDir dir=\"" + D + "dirs/full\" removeall=\"Y\"/>\n" +
			"<RemoveDir dir=\"" + D + "dirs/empty\"/>"));
		assertTrue(f("dirs/made/deep").isDirectory());
		assertTrue(f("dirs/t/new.txt").isFile());
		// Touch on an existing file changes only its time; the content is kept.
		assertTrue(old.lastModified() > 1000000000000L);
		assertEquals("keep", Workflow.read(D + "dirs/old.txt"));
		assertFalse(f("dirs/full").exists());
		assertFalse(f("dirs/empty").exists());
		// a non-empty folder without removeall stays, and fails
		Workflow.write(D + "dirs/kept/y.txt", "y");
		assertEquals(8, Workflow.run(D + "dirs2.xml", null, "<RemoveDir dir=\"" + D + "dirs/kept\"/>"));
		assertTrue(f("dirs/kept/y.txt").exists());
	}

	@Test
	public void writeTextThenAppend() throws Exception
	{
		// The first WriteText creates the folder and the file. The second has append Y, so it adds
		// to w.txt instead of replacing it.
		assertEquals(0, Workflow.run(D + "wt.xml", null,
			"<WriteText todir=\"" + D + "wt\" createdir=\"Y\" tofile=\"w.txt\">first</WriteText>\n" +
			"<WriteText todir=\"" + D + "wt\" tofile=\"w.txt\" append=\"Y\">second</WriteText>"));
		// each text ends with a line separator
		String nl = System.getProperty("line.separator");
		assertEquals("first" + nl + "second" + nl, Workflow.read(D + "wt/w.txt"));
	}

	@Test
	public void mergeAndMergeSort() throws Exception
	{
		Workflow.write(D + "merge/1.txt", "b\nd\n");
		Workflow.write(D + "merge/2.txt", "c\na\n");
		assertEquals(0, Workflow.run(D + "merge.xml", null,
			"<Merge tofile=\"" + D + "merge/out/m.txt\" createdir=\"Y\"><File dir=\"" + D + "merge\">1.txt</File><File dir=\"" + D + "merge\">2.txt</File></Merge>\n" +
			"<MergeSort tofile=\"" + D + "merge/out/ms.txt\" order=\"D\"><File dir=\"" + D + "merge\">*.txt</File></MergeSort>"));
		// Merge keeps the listed file order and each file's own line order. MergeSort with order D
		// sorts every matched line descending, so b, d, c, a becomes d, c, b, a.
		assertEquals("b\nd\nc\na\n", Workflow.read(D + "merge/out/m.txt"));
		assertEquals("d\nc\nb\na\n", Workflow.read(D + "merge/out/ms.txt"));
	}
}
