/*
 * Talks to Gmail through JavaMail: IMAPS on imap.gmail.com fetches the inbox or counts unread
 * mail, and SMTP with STARTTLS on port 587 of smtp.gmail.com sends mail. Every operation uses the
 * account name and password given to the constructor and opens its own session and connection.
 * check_connect stores the unread count in n_newmail, which callers read afterwards through
 * getN_newmail. Fetch and connect failures are logged and reported as null or false, while send
 * failures are rethrown wrapped in a RuntimeException.
 */
package uit.mmt02.mailControl;

import android.util.Log;

import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import uit.mmt02.doituong.OneMail;
import uit.mmt02.doituong.sender;

public class GmailControl {
	private String username, password;
	static final String HOSTSEND = "smtp.gmail.com";
	static final String HOSTGET = "imap.gmail.com";
	String tag = "GMAIL";
	/**
	 * Unread inbox count from the last successful check_connect; a failed check leaves it
	 * unchanged.
	 */
	int n_newmail;
	OneMail om;
	public int getN_newmail() {
		return n_newmail;
	}

	public void setN_newmail(int n_newmail) {
		this.n_newmail = n_newmail;
	}

	public GmailControl(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public Message[] getmail() {
		Message[] message = null;
		// These are the JVM-wide System properties, so the imaps setting persists for any other
		// code using them.
		Properties props = System.getProperties();
		props.setProperty("mail.store.protocol", "imaps");
		Session mailSession = Session.getInstance(props, null);
		try {
			Store store = mailSession.getStore("imaps");
			store.connect(HOSTGET, username, password);
			Folder folder = store.getFolder("INBOX");
			// Store and folder stay open, since JavaMail messages load their content lazily from
			// the open folder. The array stays null if connecting or opening throws.
			folder.open(Folder.READ_WRITE);
			message = folder.getMessages();
			Log.v(tag, "lay mail xong");
		} catch (Exception e) {
			Log.i(tag,"Loi get GMAIL mail");
		}
		return message;

	}
	public boolean check_connect()
	{
		boolean connect=true;
		Log.v(tag, "check_connect...");
		Properties props = System.getProperties();
		props.setProperty("mail.store.protocol", "imaps");
		try {
			// getDefaultInstance returns the shared default session, built from props only on
			// first use.
			Session mailSession = Session.getDefaultInstance(props, null);
			Store store = mailSession.getStore("imaps");
			store.connect(HOSTGET, username, password);
			Folder folder = store.getFolder("Inbox");
			folder.open(Folder.READ_ONLY);
			setN_newmail(folder.getUnreadMessageCount());
			Log.v(tag, "mail "+username+" chua doc: "+String.valueOf(folder.getUnreadMessageCount())
					+"--ton mail: "+String.valueOf(folder.getMessageCount()));
			folder.close(true);
			store.close();
		} catch (Exception e) {
			// Any failure, such as bad credentials or no network, yields false.
			Log.v(tag,"ko the ket noi"+e.toString());
			connect=false;
		}
		
		return connect;
	}
	/**
	 * Sends one mail to a single address and attaches each non-empty entry of attachURL as a file;
	 * attachURL and its entries must be non-null.
	 */
	public void send2(String subject, String messbody, String toAddress,
			String[] attachURL) {
		try {

			Properties props = new Properties();
			props.setProperty("mail.transport.protocol", "smtps");
			props.setProperty("mail.smtp.starttls.enable", "true");
			props.setProperty("mail.smtp.host", HOSTSEND);
			// Although the transport protocol property says smtps, the explicit
			// getTransport("smtp") below uses SMTP upgraded by STARTTLS on this port.
			props.setProperty("mail.smtp.port", "587");
			props.setProperty("mail.smtps.auth", "true");
			Authenticator auth = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(username, password);
				}
			};

			Session mailSession = Session.getInstance(props, auth);
			Message message = new MimeMessage(mailSession);
			message.setFrom(new InternetAddress(username));
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(
					toAddress));
			message.setSubject(subject);

			MimeBodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setText(messbody);
			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(messageBodyPart);

			for (int i = 0; i < attachURL.length; i++) {
				if (!attachURL[i].equalsIgnoreCase("")) {
					messageBodyPart = new MimeBodyPart();
					DataSource source = new FileDataSource(attachURL[i]);
					messageBodyPart.setDataHandler(new DataHandler(source));
					// The full path becomes the attachment's file name here, whereas send keeps
					// only the last path segment.
					messageBodyPart.setFileName(attachURL[i]);
					multipart.addBodyPart(messageBodyPart);
				}
			}
			message.setContent(multipart);

			Transport transport = mailSession.getTransport("smtp");
			transport.connect(HOSTSEND, 587, username, password);
			transport.sendMessage(message, message.getAllRecipients());
			transport.close();
			Log.i(tag, "send GMAIL thanh cong...");

		} catch (Exception e) {
			Log.i(tag,"Loi gui GMAIL");
			// Rethrowing sends the failure to the caller, so a failed send is not silent the way a
			// failed getmail is.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sends sd's subject and body to every address in its recipient list and attaches each listed
	 * file path. sd's from field is not read; the account name is the sender.
	 */
	public void send(sender sd) {
		
		String subject= sd.getSub();
		String messbody= sd.getMesbody();		
		List<String> list_Recipients = sd.getList_to();
		List<String> list_file_send = sd.getList_file_attach();
		try {

			Properties props = new Properties();
			props.setProperty("mail.transport.protocol", "smtps");
			props.setProperty("mail.smtp.starttls.enable", "true");
			props.setProperty("mail.smtp.host", HOSTSEND);
			props.setProperty("mail.smtp.port", "587");
			props.setProperty("mail.smtps.auth", "true");
			Authenticator auth = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(username, password);
				}
			};

			Session mailSession = Session.getInstance(props, auth);
			Message message = new MimeMessage(mailSession);
			message.setFrom(new InternetAddress(username));

			// Builds one InternetAddress per list entry; a malformed address throws an
			// AddressException, which ends up wrapped in the RuntimeException.
			InternetAddress[] InAdd= new InternetAddress[list_Recipients.size()];
			for(int i= 0; i<list_Recipients.size(); i++)
			{
				InAdd[i]= new InternetAddress(list_Recipients.get(i).toString());
				Log.v(subject, "gui toi : "+list_Recipients.get(i).toString());
			}
			
			message.addRecipients(Message.RecipientType.TO, InAdd);
			message.setSubject(subject);

			MimeBodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setText(messbody);
			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(messageBodyPart);
			//file_send
			for (int i = 0; i < list_file_send.size(); i++) {
				
					String str_file_att = list_file_send.get(i).toString();
					Log.v(tag, "str_file_att="+str_file_att);
					// The attachment name is the part after the last slash:
					// "/sdcard/downloaddir/a.pdf" gives "a.pdf". An empty path splits into one
					// empty string, so the index stays valid and the entry is then skipped.
					String[] str_att_names = str_file_att.split("/");
					String str_att_name = str_att_names[str_att_names.length - 1];
					Log.v(tag, "str_att_name="+str_att_name);
					if (!str_file_att.equals("")) {
						messageBodyPart = new MimeBodyPart();
						DataSource source = new FileDataSource(str_file_att);
						messageBodyPart.setDataHandler(new DataHandler(source));
						messageBodyPart.setFileName(str_att_name);
						multipart.addBodyPart(messageBodyPart);
					}
				

			}
			message.setContent(multipart);

			Transport transport = mailSession.getTransport("smtp");
			transport.connect(HOSTSEND, 587, username, password);
			transport.sendMessage(message, message.getAllRecipients());
			transport.close();
			Log.i(tag, "send GMAIL thanh cong...");

		} catch (Exception e) {
			Log.v(tag, "Loi send"+e.toString());
			throw new RuntimeException(e);
			}

	}
}
