/*
 * Holds one saved mail account: login name, password, mail counts, whether its row is ticked, and
 * three key strings. Only username, password, newmail and checked can be set here. tongmail, mykey
 * and both RSA keys can only be read, so after the empty constructor they keep 0 or null.
 */
package uit.mmt02.doituong;

public class EmailLoginManager {
	private String username;
	private String password;
	private int tongmail;
	private int newmail;
	private String mykey;
	private String MyPrivateRSAkey;
	private String MyPublicRSAkey;
	private boolean checked;

	public EmailLoginManager() {
	}

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getTongmail() {
		return tongmail;
	}
	public int getNewmail() {
		return newmail;
	}
	public void setNewmail(int newmail) {
		this.newmail = newmail;
	}
	public String getMykey() {
		return mykey;
	}
	public String getMyPrivateRSAkey() {
		return MyPrivateRSAkey;
	}
	public String getMyPublicRSAkey() {
		return MyPublicRSAkey;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
