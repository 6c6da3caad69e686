/*
 * Tests Append, EncryptFile with DecryptFile, Convert and ReplaceText through workflow strings,
 * along with the failures each should report. Every case writes its inputs under its own subfolder
 * of D and runs the flow. It then reads the results back as text, or, where exact bytes matter, as
 * raw bytes through bytes(). Exit code 0 means success and 8 means a failed action.
 */
package biz.calvovia.ufm.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import biz.calvovia.ufm.Workflow;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Append, EncryptFile/DecryptFile, Convert and ReplaceText through workflows, and the faults they
 * rest on.
 */
public class TextJobsTest
{
	private static final String D = "data/fileA/text/";
	private static final String NL = System.getProperty("line.separator");

	/**
	 * Reads raw bytes so that encrypted and EBCDIC output can be checked without any character
	 * decoding.
	 */
	private static byte[] bytes(String path) throws Exception
	{
		return Files.readAllBytes(new File(Workflow.HOME, path).toPath());
	}

	@Test
	public void appendAddsOneFileThenEveryMatch() throws Exception
	{
		String d = D + "append/";
		Workflow.write(d + "in/a.txt", "one\n");
		Workflow.write(d + "in/b.log", "two\n");
		Workflow.write(d + "in/c.log", "three\n");
		Workflow.write(d + "out/all.txt", "zero\n");
		// tofile with a folder in it sets the target folder; the second Append takes the * branch
		assertEquals(0, Workflow.run(d + "wf.xml", null,
			"<Append todir=\"" + d + "out\" tofile=\"all.txt\"><File dir=\"" + d + "in\">a.txt</File></Append>\n" +
			"<Append tofile=\"" + d + "out/all.txt\"><File dir=\"" + d + "in\">*.log</File></Append>\n" +
			"<If labelname=\"default\" actionname=\"Append\" fieldname=\"fileCount\" operator=\"EQ\" value=\"2\"><Else exitrc=\"5\"/></If>"));
		String all = Workflow.read(d + "out/all.txt");
		// The order in which *.log matches are appended is not fixed. So the check pins only the
		// first two lines and the total length, and requires both later lines to appear somewhere.
		assertTrue(all, all.startsWith("zero\none\n"));
		assertEquals(all.length(), "zero\none\ntwo\nthree\n".length());
		assertTrue(all, all.contains("two\n") && all.contains("three\n"));
	}

	@Test
	public void encryptThenDecryptGivesTheFileBack() throws Exception
	{
		String d = D + "crypt/";
		// The text is longer than one 16-byte block, so the round trip covers several blocks plus
		// the padded last one.
		String text = "secret text that spans more than one AES block of sixteen bytes\n";
		Workflow.write(d + "plain.txt", text);
		assertEquals(0, Workflow.run(d + "wf.xml", null,
			"<EncryptFile todir=\"" + d + "enc\" createdir=\"Y\" tofile=\"${FILE}.aes\" keysize=\"256\" passphrase=\"open sesame\">" +
			"<File dir=\"" + d + "\">plain.txt</File></EncryptFile>\n" +
			"<DecryptFile tofile=\"" + d + "dec/plain.txt\" createdir=\"Y\" keysize=\"256\" passphrase=\"open sesame\">" +
			"<File dir=\"" + d + "enc\">plain.txt.aes</File></DecryptFile>"));
		byte[] enc = bytes(d + "enc/plain.txt.aes");
		// Encrypted output is whole 16-byte blocks.
		assertEquals(0, enc.length % 16);
		// ISO-8859-1 maps each byte to one char, so any plain run of the text left in the output
		// would be found.
		assertFalse(new String(enc, "ISO-8859-1").contains("secret"));
		assertEquals(text, Workflow.read(d + "dec/plain.txt"));
	}

	@Test
	public void cryptoFaultsFail() throws Exception
	{
		String d = D + "crypt2/";
		Workflow.write(d + "plain.txt", "some text to protect\n");
		assertEquals(0, Workflow.run(d + "enc.xml", null,
			"<EncryptFile tofile=\"" + d + "plain.aes\" keysize=\"128\" passphrase=\"right\"><File dir=\"" + d + "\">plain.txt</File></EncryptFile>"));
		// the wrong pass phrase does not give the file back
		assertEquals(8, Workflow.run(d + "dec1.xml", null,
			"<DecryptFile tofile=\"" + d + "out1.txt\" keysize=\"128\" passphrase=\"wrong\"><File dir=\"" + d + "\">plain.aes</File></DecryptFile>"));
		// a target that cannot take the last, padded block (a full disk) fails the encryption
		Workflow.write(d + "short.txt", "short\n");
		// /dev/full accepts the open but fails every write for lack of space, so the final write
		// of the encryption fails and the action returns 8.
		assertEquals(8, Workflow.run(d + "enc2.xml", null,
			"<EncryptFile tofile=\"/dev/full\" keysize=\"128\" passphrase=\"right\"><File dir=\"" + d + "\">short.txt</File></EncryptFile>"));
	}

	@Test
	public void convertChangesLineEndsAndCodePage() throws Exception
	{
		String d = D + "convert/";
		Workflow.write(d + "unix.txt", "ab\nc\n\nd");
		assertEquals(0, Workflow.run(d + "wf.xml", null,
			"<Convert mode=\"U2D\" todir=\"" + d + "out\" createdir=\"Y\" tofile=\"dos.txt\"><File dir=\"" + d + "\">unix.txt</File></Convert>\n" +
			"<Convert mode=\"D2E\" todir=\"" + d + "out\" tofile=\"ebcdic.txt\"><File dir=\"" + d + "out\">dos.txt</File></Convert>\n" +
			"<Convert mode=\"E2M\" todir=\"" + d + "out\" tofile=\"mac.txt\"><File dir=\"" + d + "out\">ebcdic.txt</File></Convert>\n" +
			"<Convert mode=\"M2U\" todir=\"" + d + "out\" tofile=\"unix.txt\"><File dir=\"" + d + "out\">mac.txt</File></Convert>"));
		// U2D turns each \n into \r\n, including the empty line. The last line, which has no
		// newline, is left as it is.
		assertEquals("ab\r\nc\r\n\r\nd", Workflow.read(d + "out/dos.txt"));
		// code page 1047: a=0x81, b=0x82, c=0x83, d=0x84, new line 0x15
		assertArrayEquals(new byte[] {(byte) 0x81, (byte) 0x82, 0x15, (byte) 0x83, 0x15, 0x15, (byte) 0x84}, bytes(d + "out/ebcdic.txt"));
		assertEquals("ab\rc\r\rd", Workflow.read(d + "out/mac.txt"));
		assertEquals("ab\nc\n\nd", Workflow.read(d + "out/unix.txt"));
		// a missing source fails the action
		assertEquals(8, Workflow.run(d + "wf2.xml", null,
			"<Convert mode=\"U2E\" todir=\"" + d + "out\"><File dir=\"" + d + "\">missing.txt</File></Convert>"));
	}

	@Test
	public void replaceTextWithoutRowsOrColumnsCoversTheWholeFile() throws Exception
	{
		String d = D + "replace/";
		Workflow.write(d + "in.txt", "foo bar\nfooo\nno match\n");
		// an existing, longer target is replaced whole; todir takes Global properties
		Workflow.write(d + "out/out.txt", "an older and much longer target file\n\n\n\n");
		// ${out} in todir comes from the Global property in the second argument.
		assertEquals(0, Workflow.run(d + "wf.xml", "<Property name=\"out\" value=\"" + d + "out\"/>",
			"<ReplaceText todir=\"${out}\" tofile=\"out.txt\"><Find>fo+</Find><Replace>baz</Replace>" +
			"<File dir=\"" + d + "\">in.txt</File></ReplaceText>"));
		// fo+ is a regular expression, so both foo and fooo become baz. Each output line ends with
		// the platform separator, and nothing of the older, longer target remains.
		assertEquals("baz bar" + NL + "baz" + NL + "no match" + NL, Workflow.read(d + "out/out.txt"));
	}
}
