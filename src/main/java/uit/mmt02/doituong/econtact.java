/*
 * A picker row: display name, e-mail address and tick state. Only the tick can change after
 * construction.
 */
package uit.mmt02.doituong;

public class econtact {
	String name;
	String email;
	boolean check;

	public econtact(String name, String email, boolean check) {
		super();
		this.name = name;
		this.email = email;
		this.check = check;
	}

	public String getName() {
		return name;
	}
	public String getEmail() {
		return email;
	}
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
}
