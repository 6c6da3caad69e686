package biz.calvovia.ufm.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.Workflow;
import biz.calvovia.ufm.action.objects.FtpObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Ftp action against an Apache FtpServer on 127.0.0.1.
 */
public class FtpActionTest
{
	/**
	 * Absolute so the dir paths written into definitions point at this folder wherever the server
	 * runs from.
	 */
	private static final File DIR = new File(Workflow.HOME, "data/ftptest").getAbsoluteFile();
	private static FtpServer server;
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Cleared first so files from an earlier run cannot satisfy the checks.
		deleteAll(DIR);
		File home = new File(DIR, "server");
		home.mkdirs();
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		// Port 0 picks a free port; the real one is read from the listener after start.
		lf.setPort(0);
		sf.addListener("default", lf.createListener());
		UserManager um = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("ufm");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		// WritePermission lets the user create folders, upload and delete.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		um.save(user);
		sf.setUserManager(um);
		server = sf.createServer();
		server.start();
		port = sf.getListener("default").getPort();
	}

	/**
	 * Depth first, children before the folder itself; for a plain file or missing folder listFiles
	 * gives null and the loop is skipped.
	 */
	private static void deleteAll(File f)
	{
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
		{
			deleteAll(children[i]);
		}
		f.delete();
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
	}

	private static void writeDef(String name, String password, String cmds) throws Exception
	{
		Workflow.write("ftp/" + name, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
			"<!DOCTYPE Ftp SYSTEM \"UFM_Ftp.dtd\">\n<Ftp><Hostname>127.0.0.1</Hostname><Port>" + port +
			"</Port><UserID>ufm</UserID><Password>" + password + "</Password>\n<FtpCmds>" + cmds + "</FtpCmds></Ftp>\n");
	}

	/** Puts two files by wildcard into a new remote folder, gets them back by wildcard, deletes one. */
	@Test
	public void putAndGetBack() throws Exception
	{
		// Holds 0, CR LF and 0xff, bytes an ASCII transfer could alter, so the exact match below
		// depends on Type I.
		byte[] a1 = {0, 1, 2, '\r', '\n', (byte) 0xff, 'x'};
		byte[] a2 = "second\nfile\n".getBytes("UTF-8");
		new File(DIR, "out").mkdirs();
		Files.write(new File(DIR, "out/a1.txt").toPath(), a1);
		Files.write(new File(DIR, "out/a2.txt").toPath(), a2);
		// b.dat does not match a*.txt and must not travel.
		Workflow.write("data/ftptest/out/b.dat", "not matched");
		new File(DIR, "back").mkdirs();
		writeDef("ftptest.xml", "secret",
			"<Type mode=\"I\"/><MkDir remotedir=\"${remote}\"/><Cd remotedir=\"${remote}\"/>" +
			"<Put><File dir=\"" + DIR + "/out\">a*.txt</File></Put>" +
			"<Get remotefile=\"a*.txt\"><File dir=\"" + DIR + "/back\"/></Get>" +
			"<Delete remotefile=\"a1.txt\"/>");

		int rc = Workflow.run("data/ftptest/wf.xml", "<Property name=\"remote\" value=\"inbox\"/>",
			"<Ftp label=\"ftp1\" xmlfile=\"ftptest.xml\"/>");

		assertEquals(0, rc);
		assertArrayEquals(a1, Files.readAllBytes(new File(DIR, "back/a1.txt").toPath()));
		assertArrayEquals(a2, Files.readAllBytes(new File(DIR, "back/a2.txt").toPath()));
		assertFalse(new File(DIR, "back/b.dat").exists());
		// Delete removed a1.txt on the server only; the copy already fetched into back stays.
		assertFalse(new File(DIR, "server/inbox/a1.txt").exists());
		assertTrue(new File(DIR, "server/inbox/a2.txt").exists());
		FtpObject fo = (FtpObject) UFM.actionObjectValues.get("ftp1_Ftp");
		// Two files each way, from the wildcard Put and Get.
		assertEquals(2, fo.putFileCount);
		assertEquals(2, fo.getFileCount);
	}

	/** A wrong password and a missing remote file each fail the action. */
	@Test
	public void failures() throws Exception
	{
		writeDef("ftpbadpw.xml", "wrong", "<Cd remotedir=\"/\"/>");
		// Each case gets its own workflow file and label, ftp2 and ftp3.
		assertNotEquals(0, Workflow.run("data/ftptest/wf2.xml", null, "<Ftp label=\"ftp2\" xmlfile=\"ftpbadpw.xml\"/>"));

		new File(DIR, "back2").mkdirs();
		writeDef("ftpnofile.xml", "secret", "<Get remotefile=\"missing.txt\"><File dir=\"" + DIR + "/back2\"/></Get>");
		assertNotEquals(0, Workflow.run("data/ftptest/wf3.xml", null, "<Ftp label=\"ftp3\" xmlfile=\"ftpnofile.xml\"/>"));
		// The failed Get must not leave an empty local file behind.
		assertFalse(new File(DIR, "back2/missing.txt").exists());
	}
}
