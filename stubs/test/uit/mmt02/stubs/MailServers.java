/*
 * Stand-in for the providers' mail servers: GreenMail, a real mail server, on this machine.
 * "provider" serves Gmail and Yahoo (IMAPS 993), Hotmail (POP3S 995) and their SMTP (587);
 * "internal" serves the MDaemon server (POP3 110, SMTP 25). stubs/hosts points the providers'
 * host names here, and -Duit.mmt02.mdaemon.host=127.0.0.1 the internal address.
 * Under Robolectric the tests need @ConscryptMode(OFF) for the TLS servers (see the tests' package-info).
 */
package uit.mmt02.stubs;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public final class MailServers {
	static final String HOST = "127.0.0.1";
	public final GreenMail provider = new GreenMail(new ServerSetup[] { new ServerSetup(993, HOST, "imaps"),
			new ServerSetup(995, HOST, "pop3s"), new ServerSetup(587, HOST, "smtp") });
	public final GreenMail internal = new GreenMail(new ServerSetup[] { new ServerSetup(110, HOST, "pop3"),
			new ServerSetup(25, HOST, "smtp") });

	public static MailServers start() {
		MailServers s = new MailServers();
		s.provider.start();
		s.internal.start();
		return s;
	}

	public void stop() {
		provider.stop();
		internal.stop();
	}

	public GreenMail serverOf(String email) {
		String domain = email.substring(email.indexOf('@') + 1);
		return domain.startsWith("gmail") || domain.startsWith("yahoo") || domain.startsWith("hotmail") ? provider
				: internal;
	}

	public void addUser(String email, String password) {
		serverOf(email).setUser(email, email, password);
	}

	/** Delivers a plain mail to the recipient's server, as another sender would. */
	public void deliver(String from, String to, String subject, String body) {
		GreenMail server = serverOf(to);
		GreenMailUtil.sendTextEmail(to, from, subject, body, server == provider ? provider.getSmtp().getServerSetup()
				: internal.getSmtp().getServerSetup());
	}
}
