/*
 * Tests that a workflow's SendEmail action, and a Global OnError SendEmail after a failed step,
 * deliver mail through a GreenMail SMTP server started fresh for each test. Each test writes an
 * email definition aimed at that server's port, runs a workflow through Workflow.run, then waits
 * for delivery and checks sender, recipients, subject and body.
 */
package biz.calvovia.ufm.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.Workflow;
import biz.calvovia.ufm.action.objects.SendEmailObject;

import java.net.ServerSocket;
import java.util.Arrays;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The SendEmail action and the OnError SendEmail against a GreenMail SMTP server on 127.0.0.1.
 */
public class SendEmailTest
{
	private GreenMail mail;

	@Before
	public void startServer()
	{
		// Port 0 with dynamicPort lets the server take any free port, so writeDef must read the
		// real port only after start.
		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
		mail.start();
	}

	@After
	public void stopServer()
	{
		mail.stop();
	}

	private void writeDef(String name, String subject, String text) throws Exception
	{
		// Subject and text go into the XML unescaped, so callers must not pass markup characters
		// such as < or &.
		Workflow.write("email/" + name, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
			"<!DOCTYPE Email SYSTEM \"UFM_Email_SMTP.dtd\">\n<Email><Hostname ssl=\"N\" authentication=\"N\">127.0.0.1</Hostname>" +
			"<Port>" + mail.getSmtp().getPort() + "</Port><FromEmailAddress>ufm@example.com</FromEmailAddress>" +
			"<ToEmailAddress>ops@example.com, dev@example.com</ToEmailAddress><Subject>" + subject + "</Subject>" +
			"<MessageText>" + text + "</MessageText></Email>\n");
	}

	private static String recipients(MimeMessage m) throws Exception
	{
		return Arrays.toString(m.getRecipients(Message.RecipientType.TO));
	}

	@Test
	public void sendEmail() throws Exception
	{
		writeDef("mailtest.xml", "Report Monday", "All files sent.");
		int rc = Workflow.run("data/mailtest/wf.xml", null,
			"<SendEmail label=\"mail1\" xmlfile=\"mailtest.xml\"/>");

		assertEquals(0, rc);
		// Two To addresses give one stored copy per recipient in GreenMail, so one send must yield
		// two received messages; index 0 is either copy.
		assertTrue(mail.waitForIncomingEmail(5000, 2));
		MimeMessage m = mail.getReceivedMessages()[0];
		assertEquals("ufm@example.com", m.getFrom()[0].toString());
		assertEquals("[ops@example.com, dev@example.com]", recipients(m));
		assertEquals("Report Monday", m.getSubject());
		assertEquals("All files sent.", ((String) m.getContent()).trim());
		// The action's counter shows one send, even though two copies arrive.
		assertEquals(1, ((SendEmailObject) UFM.actionObjectValues.get("mail1_SendEmail")).msgCount);
	}

	/** A failing workflow sends its Global OnError mail. */
	@Test
	public void onErrorSendEmail() throws Exception
	{
		int closedPort;
		// Binding port 0 and closing the socket at once leaves a local port with nothing
		// listening, so the HttpGetFile below fails and drives the workflow into its OnError
		// block.
		try (ServerSocket s = new ServerSocket(0))
		{
			closedPort = s.getLocalPort();
		}
		writeDef("mailerr.xml", "UFM failed", "The workflow failed.");
		int rc = Workflow.run("data/mailtest/wf2.xml", "<OnError><SendEmail xmlfile=\"mailerr.xml\"/></OnError>",
			"<HttpGetFile url=\"http://127.0.0.1:" + closedPort + "/x.txt\" createdir=\"Y\"><File dir=\"data/mailtest/in\"/></HttpGetFile>");

		// The failure still reaches the caller as a nonzero code after the OnError mail is sent.
		assertNotEquals(0, rc);
		assertTrue(mail.waitForIncomingEmail(5000, 2));
		MimeMessage m = mail.getReceivedMessages()[0];
		assertEquals("ufm@example.com", m.getFrom()[0].toString());
		assertEquals("[ops@example.com, dev@example.com]", recipients(m));
		assertEquals("UFM failed", m.getSubject());
		assertEquals("The workflow failed.", ((String) m.getContent()).trim());
	}
}
