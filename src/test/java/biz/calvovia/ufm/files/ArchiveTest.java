/*
 * Round-trip tests that pack three files with a Tar or Zip action, unpack the archive with the
 * matching action, and compare the extracted text. Each case builds its workflow as a string and
 * passes it to Workflow.run, which returns the flow's exit code. Zero means every step passed,
 * including the closing If, which exits with 5 unless the unpack action counted exactly two files.
 */
package biz.calvovia.ufm.files;

import static org.junit.Assert.assertEquals;

import biz.calvovia.ufm.Workflow;

import org.junit.Test;

/**
 * Tar/UnTar and Zip/UnZip round trips through workflows.
 */
public class ArchiveTest
{
	private static final String D = "data/fileB/archive/";

	/**
	 * Both tests share this method. pack and unpack are action element names, and ext picks both
	 * the working subfolder and the archive's extension, so the two formats never touch each
	 * other's files.
	 */
	private static void roundTrip(String pack, String unpack, String ext) throws Exception
	{
		String in = D + ext + "/in/";
		Workflow.write(in + "a.txt", "alpha\n");
		Workflow.write(in + "b.txt", "bravo\n");
		Workflow.write(in + "c.log", "not matched\n");
		// the archive goes to a bare name in a folder made by createdir; the pattern picks a.txt and b.txt
		assertEquals(0, Workflow.run(D + ext + ".xml", null,
			"<" + pack + " todir=\"" + D + ext + "/arc\" createdir=\"Y\" tofile=\"both." + ext + "\"><File dir=\"" + in + "\">*.txt</File></" + pack + ">\n" +
			"<" + unpack + " todir=\"" + D + ext + "/out\" createdir=\"Y\"><File dir=\"" + D + ext + "/arc\">both." + ext + "</File></" + unpack + ">\n" +
			"<If labelname=\"default\" actionname=\"" + unpack + "\" fieldname=\"fileCount\" operator=\"EQ\" value=\"2\"><Else exitrc=\"5\"/></If>"));
		// Only the two .txt files are checked, because c.log fails the *.txt pattern.
		assertEquals("alpha\n", Workflow.read(D + ext + "/out/a.txt"));
		assertEquals("bravo\n", Workflow.read(D + ext + "/out/b.txt"));
	}

	@Test
	public void tarRoundTrip() throws Exception
	{
		roundTrip("Tar", "UnTar", "tar");
	}

	@Test
	public void zipRoundTrip() throws Exception
	{
		roundTrip("Zip", "UnZip", "zip");
	}
}
