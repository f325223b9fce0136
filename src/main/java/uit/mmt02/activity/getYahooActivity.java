/*
 * The Yahoo inbox: the same screen as getGmailActivity (both read their mail over IMAP), with the
 * mail fetched through YahooControl and cached in db_<user>_yahoo, which db_email reads with
 * cv_mess_yahoo_to_list.
 */
package uit.mmt02.activity;

import javax.mail.Message;

import uit.mmt02.R;
import uit.mmt02.mailControl.YahooControl;

public class getYahooActivity extends getGmailActivity {

	@Override
	protected String loai_email() {
		return "yahoo";
	}

	@Override
	protected Message[] getmail_server() {
		return new YahooControl(username, password).getmail();
	}

	@Override
	protected int connect_text() {
		return R.string.connect_yahoo;
	}
}
