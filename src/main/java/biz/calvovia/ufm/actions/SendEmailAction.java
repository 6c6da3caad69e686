package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.SendEmailObject;
import biz.calvovia.ufm.handlers.MessageQueue;
import biz.calvovia.ufm.xml.EmailXml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.jdom.JDOMException;

/**
 * This class handles the SendEmail action: it reads the email definition file and sends its
 * message through the SMTP server it names. It also serves the OnError SendEmail, where the
 * object never went through ProcessActions (paClass is null) and the status queue may be null.
 *
 */
public class SendEmailAction extends FMAction
{
	private SendEmailObject seo = null;

	/**
	 * Constructor
	 * 
	 * @param seo A SendEmailObject instance
	 * @param iq The internal status queue (not used by this action, may be null)
	 */
	public SendEmailAction(SendEmailObject seo, MessageQueue iq)
	{
		super(seo.actionName);
		
		this.seo = seo;
	}
	
	@Override
	public int doWork()
	{
		// rc is 0 on success and 8 on any caught failure; with onErrorFail false every failure is
		// reported as 0.
		int rc = 0;
		
		this.seo.printValues();
		
		try
		{
			EmailXml xml = new EmailXml();
			xml.readXMLFile(this.seo.xmlFile);
			
			Properties props = new Properties();
			props.put("mail.smtp.host", xml.getSmtpHost());
			props.put("mail.smtp.port", xml.getSmtpPort());
			if (xml.isSsl())
			{
				props.put("mail.smtp.ssl.enable", "true");
			}
			Session session = null;
			// Without auth no Authenticator is given, so no credentials are sent.
			if (xml.isAuth())
			{
				props.put("mail.smtp.auth", "true");
				// getInstance, not getDefaultInstance, so every run gets its own session with
				// these properties.
				session = Session.getInstance(props, new SmtpAuthenticator(xml.getSmtpUserID(), xml.getSmtpPassword()));
			}
			else
			{
				session = Session.getInstance(props);
			}
			
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(xml.getFromEmailAddress()));
			ArrayList<String> toAL = xml.getToAddress();
			// Every address is parsed before sending; one malformed address throws a
			// MessagingException and no mail goes out.
			InternetAddress[] to = new InternetAddress[toAL.size()];
			for (int i = 0; i < toAL.size(); i++)
			{
				to[i] = new InternetAddress(toAL.get(i));
			}
			msg.setRecipients(Message.RecipientType.TO, to);
			msg.setSubject(xml.getSubject());
			msg.setText(xml.getMessageText());
			msg.setSentDate(new Date());
			
			Transport.send(msg);
			// Counted only after Transport.send returned without an exception.
			this.seo.msgCount++;
			UFM.logger.info("Successfully sent email to " + toAL);
		}
		catch (JDOMException e)
		{
			UFM.logger.fatal("JDOMException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}
		catch (IOException e)
		{
			UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}
		catch (MessagingException e)
		{
			UFM.logger.fatal("MessagingException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}
		
		if (this.seo.onErrorFail == false)
		{
			rc = 0;
		}
		
		return rc;
	}

	/**
	 * Gives the SMTP user and password when the server asks for authentication.
	 * (A named class: an anonymous one would clash with the class SendEmailAction$1.)
	 */
	private static class SmtpAuthenticator extends Authenticator
	{
		private String userID   = null;
		private String password = null;
		
		SmtpAuthenticator(String userID, String password)
		{
			this.userID = userID;
			this.password = password;
		}
		
		@Override
		protected PasswordAuthentication getPasswordAuthentication()
		{
			return new PasswordAuthentication(this.userID, this.password);
		}
	}
}
