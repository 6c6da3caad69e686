package biz.calvovia.ufm.ssh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.Workflow;
import biz.calvovia.ufm.action.objects.SFtpObject;
import biz.calvovia.ufm.action.objects.ScpObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Comparator;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SFtp and Scp actions against an SSH server (MINA SSHD) inside the test JVM, serving a folder of
 * the test home.
 */
public class SshTest
{
	/**
	 * Shown to clients as / by the virtual file system below, so a remote path like /box maps to
	 * ROOT/box.
	 */
	private static final File ROOT = new File(Workflow.HOME, "data/ssh/server");
	private static final String OUT = new File(Workflow.HOME, "data/ssh/out").getAbsolutePath();
	private static SshServer sshd;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// A fresh folder each run, so MkDir finds no folder left from an earlier build.
		File base = ROOT.getParentFile();
		if (base.exists())
		{
			// Reverse order deletes children before their folders, since a folder must be empty
			// before it can be deleted.
			Files.walk(base.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		ROOT.mkdirs();
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		// Port 0 lets the system pick a free port; run reads it back with getPort once the server
		// is up.
		sshd.setPort(0);
		// The host key file sits one level above HOME, so later runs load the same key instead of
		// generating a new one.
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(Workflow.HOME.getParentFile(), "ssh-hostkey.ser").toPath()));
		// Only user ufm with password secret can log in, so a definition with any other password
		// fails.
		sshd.setPasswordAuthenticator((user, password, session) -> "ufm".equals(user) && "secret".equals(password));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(ROOT.toPath()));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setCommandFactory(new ScpCommandFactory());
		sshd.start();
		Workflow.write("data/ssh/out/a.txt", "alpha");
		Workflow.write("data/ssh/out/b.txt", "beta");
		// c.dat does not match *.txt, so the tests expect it never to reach the server.
		Workflow.write("data/ssh/out/c.dat", "not sent");
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		sshd.stop(true);
	}

	/**
	 * Writes the definition file kind/ssh.xml (root SFtp or Scp) and runs it in a workflow.
	 */
	private static int run(String root, String password, String cmds) throws Exception
	{
		// kind names the definition folder and the workflow and input prefixes, e.g. SFtp writes
		// sftp/ssh.xml and runs data/ssh/sftp-wf.xml.
		String kind = root.toLowerCase();
		Workflow.write(kind + "/ssh.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE " + root + " SYSTEM \"UFM_" + root + ".dtd\">\n" +
			"<" + root + "><Hostname>127.0.0.1</Hostname><Port>" + sshd.getPort() + "</Port>" +
			"<UserID>ufm</UserID><Password>" + password + "</Password>\n" +
			"<" + root + "Cmds>\n" + cmds + "\n</" + root + "Cmds></" + root + ">\n");
		// The label ssh makes the result key ssh_SFtp or ssh_Scp, read back by the tests.
		return Workflow.run("data/ssh/" + kind + "-wf.xml", null, "<" + root + " label=\"ssh\" xmlfile=\"ssh.xml\" />");
	}

	private static String in(String kind, String file) throws Exception
	{
		// For example in("sftp", "a.txt") reads data/ssh/sftpin/a.txt.
		return Workflow.read("data/ssh/" + kind + "in/" + file);
	}

	@Test
	public void sftpPutsAndGetsFiles() throws Exception
	{
		String in = new File(Workflow.HOME, "data/ssh/sftpin").getAbsolutePath();
		new File(in).mkdirs();
		// MkDir and Cd make box the remote folder; the wildcard Get fetches a and b, the second
		// Get fetches a.txt again as a2.txt by the absolute /box path, and Delete removes a.txt on
		// the server only.
		int rc = run("SFtp", "secret",
			"<MkDir remotedir=\"box\" />\n<Cd remotedir=\"box\" />\n" +
			"<Put><File dir=\"" + OUT + "\">*.txt</File></Put>\n" +
			"<Get remotefile=\"*.txt\"><File dir=\"" + in + "\"></File></Get>\n" +
			"<Get remotedir=\"/box\" remotefile=\"a.txt\"><File dir=\"" + in + "\">a2.txt</File></Get>\n" +
			"<Delete remotefile=\"a.txt\" />");
		assertEquals(0, rc);
		assertEquals("alpha", in("sftp", "a.txt"));
		assertEquals("beta", in("sftp", "b.txt"));
		assertEquals("alpha", in("sftp", "a2.txt"));
		assertFalse(new File(ROOT, "box/a.txt").exists());
		assertEquals("beta", Workflow.read("data/ssh/server/box/b.txt"));
		assertFalse(new File(ROOT, "box/c.dat").exists());
		SFtpObject so = (SFtpObject) UFM.actionObjectValues.get("ssh_SFtp");
		// Two files put by *.txt and three got: a, b and a2.
		assertEquals(2, so.putFileCount);
		assertEquals(3, so.getFileCount);
	}

	@Test
	public void scpCopiesToAndFrom() throws Exception
	{
		// The remote folder is made on disk, since these commands create none.
		new File(ROOT, "scpbox").mkdirs();
		String in = new File(Workflow.HOME, "data/ssh/scpin").getAbsolutePath();
		new File(in).mkdirs();
		int rc = run("Scp", "secret",
			"<CopyTo remotedir=\"scpbox\"><File dir=\"" + OUT + "\">*.txt</File></CopyTo>\n" +
			"<CopyFrom remotedir=\"scpbox\" remotefile=\"*.txt\"><File dir=\"" + in + "\"></File></CopyFrom>\n" +
			"<CopyFrom remotedir=\"scpbox\" remotefile=\"a.txt\"><File dir=\"" + in + "\">a2.txt</File></CopyFrom>");
		assertEquals(0, rc);
		assertEquals("alpha", Workflow.read("data/ssh/server/scpbox/a.txt"));
		assertEquals("beta", in("scp", "b.txt"));
		assertEquals("alpha", in("scp", "a.txt"));
		assertEquals("alpha", in("scp", "a2.txt"));
		ScpObject so = (ScpObject) UFM.actionObjectValues.get("ssh_Scp");
		assertEquals(2, so.putFileCount);
		assertEquals(3, so.getFileCount);
	}

	@Test
	public void wrongPasswordOrMissingRemoteFileFails() throws Exception
	{
		String in = new File(Workflow.HOME, "data/ssh/failin").getAbsolutePath();
		new File(in).mkdirs();
		// Each call rewrites sftp/ssh.xml or scp/ssh.xml with the new password or commands before
		// running.
		assertNotEquals(0, run("SFtp", "wrong", "<Cd remotedir=\"/\" />"));
		assertNotEquals(0, run("Scp", "wrong", "<CopyTo><File dir=\"" + OUT + "\">a.txt</File></CopyTo>"));
		assertNotEquals(0, run("SFtp", "secret", "<Get remotefile=\"nope.txt\"><File dir=\"" + in + "\"></File></Get>"));
		assertNotEquals(0, run("Scp", "secret", "<CopyFrom remotefile=\"nope.txt\"><File dir=\"" + in + "\"></File></CopyFrom>"));
	}
}
