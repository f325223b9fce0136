/*
 * Pairs one attachment string with a boolean check flag, both plain fields read and written
 * through getters and setters.
 */
package uit.mmt02.doituong;

public class attach {
	
	String str_attach;
	boolean check;
	public attach(String str_attach, boolean check) {
		super();
		this.str_attach = str_attach;
		this.check = check;
	}
	
	public String getStr_attach() {
		return str_attach;
	}
	public void setStr_attach(String str_attach) {
		this.str_attach = str_attach;
	}
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
	
}
