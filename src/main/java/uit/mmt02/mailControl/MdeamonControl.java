/*
 * Account wrapper aimed at one server whose address is read from a system property and used for
 * both reading and sending. getmail and check_connect read INBOX over plain POP3 on port 110. send
 * talks SMTP on port 25 with session debug output turned on, while send2 uses port 587 with
 * STARTTLS requested. check_connect records the unread count that getN_newmail returns; every
 * method opens its own connection, and only the credentials and that count persist between calls.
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

public class MdeamonControl {
	String tag = "MDeamaonControlActivity";
	// the server address; the setting uit.mmt02.mdaemon.host points it elsewhere
	static final String HOSTSEND = System.getProperty("uit.mmt02.mdaemon.host", "192.168.1.3");
	static final String HOSTGET = HOSTSEND;
	private String username, password;

	OneMail om;
	int n_newmail;

	public MdeamonControl(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public int getN_newmail() {
		return n_newmail;
	}

	public void setN_newmail(int n_newmail) {
		this.n_newmail = n_newmail;
	}

	/**
	 * Returns all INBOX messages, or null on any failure; the folder and store remain open so the
	 * returned messages can still fetch their content.
	 */
	public Message[] getmail() {
		Message[] inbox=null;
		Properties props = new Properties();
		props.setProperty("mail.store.protocol", "pop3");
		props.setProperty("mail.pop3.port", "110");
		// getDefaultInstance hands back one process-wide session created with the properties of
		// whichever call reaches it first; later calls here and in check_connect get that same
		// session, and the props they pass are not applied to it.
		Session session = Session.getDefaultInstance(props, null);
		try {
			Store store = session.getStore("pop3");
			// Port 110 is passed directly, so this connect does not depend on the port property.
			store.connect(HOSTGET, 110, username, password);
			Folder folder = store.getFolder("INBOX");
			folder.open(Folder.READ_WRITE);
			 inbox = folder.getMessages();
			Log.v(tag, "lay mail xong");
		} catch (Exception e) {
			Log.e(tag, "Loi get Mdeamon mail"+e.toString());
		}

		return inbox;
	}

	public boolean check_connect() {
		Log.v(tag, "check_connect...");
		boolean check = true;
		Properties props = new Properties();
		props.setProperty("mail.store.protocol", "pop3");
		props.setProperty("mail.pop3.port", "110");
		try {
			Session session = Session.getDefaultInstance(props, null);
			Store store = session.getStore("pop3");
			// No port is given, so the store takes it from the session's mail.pop3.port setting or
			// from the protocol default.
			store.connect(HOSTGET, username, password);
			Folder folder = store.getFolder("Inbox");
			// Read-only access is enough for the two counts read below.
			folder.open(Folder.READ_ONLY);
			this.setN_newmail(folder.getUnreadMessageCount());
			Log.v(tag, "mail " + username + " chua doc: "
					+ String.valueOf(folder.getUnreadMessageCount())
					+ "--ton mail: "
					+ String.valueOf(folder.getMessageCount()));
			folder.close(true);
			store.close();
		} catch (Exception e) {
			Log.v(tag, "ko the ket noi" + e.toString());
			check = false;
		}

		return check;
	}

	/**
	 * Sends to one address with attachment paths from an array; empty strings are skipped, each
	 * attachment keeps its full path as its name, and any failure is rethrown as a
	 * RuntimeException.
	 */
	public void send2(String sub, String mesbody, String to, String[] url) {
		String subject = sub;
		String messsend = mesbody;
		String toRecipients = to;
		String[] file = url;
		String from = username;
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
			Session session = Session.getInstance(props, auth);
			Message msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));
			msg.addRecipient(Message.RecipientType.TO, new InternetAddress(
					toRecipients));
			msg.setSubject(subject);

			MimeBodyPart mbp1 = new MimeBodyPart();
			mbp1.setText(messsend);

			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(mbp1);

			for (int i = 0; i < file.length; i++) {
				if (!file[i].equalsIgnoreCase("")) {
					MimeBodyPart mbp2 = new MimeBodyPart();
					DataSource source = new FileDataSource(file[i]);
					mbp2.setDataHandler(new DataHandler(source));
					mbp2.setFileName(file[i]);

					multipart.addBodyPart(mbp2);
				}
			}
			msg.setContent(multipart);
			// Named smtp, so host, port 587 and starttls come from the mail.smtp.* keys above; the
			// port is also passed explicitly on connect.
			Transport transport = session.getTransport("smtp");
			transport.connect(HOSTSEND, 587, username, password);
			transport.sendMessage(msg, msg.getAllRecipients());
			transport.close();
			Log.i(tag, "send Mail_Noi_BO thanh cong...");
		} catch (Exception e) {
			Log.i(tag, "Loi gui Mail_Noi_BO");
			throw new RuntimeException(e);
		}

	}

	/**
	 * Sends one message to every address in the sender's list, with one attachment per non-empty
	 * path, each named by the whole path as given.
	 */
	public void send(sender sd) {
		String subject = sd.getSub();
		String messsend = sd.getMesbody();
		List<String> toRecipients = sd.getList_to();
		List<String> file = sd.getList_file_attach();
		String from = username;
		try {
			Properties props = new Properties();
			// mail.debug makes this session print its whole protocol exchange, so every send here
			// is logged in full.
			props.setProperty("mail.debug", "true");
			props.setProperty("mail.transport.protocol", "smtps");
			props.setProperty("mail.smtp.host", HOSTSEND);
			// Port 25 with no STARTTLS key, unlike send2, which asks for 587 and STARTTLS.
			props.setProperty("mail.smtp.port", "25");
			props.setProperty("mail.smtps.auth", "true");

			Authenticator auth = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(username, password);
				}
			};
			Session session = Session.getInstance(props, auth);
			Message msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));
			// Sized to the recipient list; an empty list leaves the message with no TO address.
			InternetAddress[] InAdd = new InternetAddress[toRecipients.size()];
			int i;
			for (i = 0; i < toRecipients.size(); i++) {
				InAdd[i] = new InternetAddress(toRecipients.get(i).toString());
				Log.v(subject, "gui toi : " + toRecipients.get(i).toString());
			}
			msg.addRecipients(Message.RecipientType.TO, InAdd);
			msg.setSubject(subject);

			MimeBodyPart mbp1 = new MimeBodyPart();
			mbp1.setText(messsend);

			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(mbp1);

			for (i = 0; i < file.size(); i++) {
				// A null entry throws here inside the try and is rethrown wrapped; an empty string
				// is skipped by the check below.
				String filerul = file.get(i).toString();
				Log.v(messsend, filerul);
				if (!filerul.equals("")) {
					MimeBodyPart mbp2 = new MimeBodyPart();
					DataSource source = new FileDataSource(filerul);
					mbp2.setDataHandler(new DataHandler(source));
					mbp2.setFileName(filerul);

					multipart.addBodyPart(mbp2);
				}
			}
			msg.setContent(multipart);
			Transport transport = session.getTransport("smtp");
			transport.connect(HOSTSEND, 25, username, password);
			transport.sendMessage(msg, msg.getAllRecipients());
			transport.close();
			Log.i(tag, "send MDEAMON thanh cong...");
		} catch (Exception e) {
			// The error is logged and rethrown unchecked, with the original as its cause.
			Log.v(tag, "Loi send" + e.toString());
			throw new RuntimeException(e);
		}

	}

}
