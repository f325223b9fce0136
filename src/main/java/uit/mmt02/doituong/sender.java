/*
 * Carries an outgoing mail's subject, body, recipient addresses and attachment file paths to
 * GmailControl.send, which reads the subject, the body and both lists.
 */
package uit.mmt02.doituong;

import java.util.List;

public class sender {
	private String from;
	private String sub;
	private String mesbody;
	private List<String> list_to;
	private List<String> list_file_attach;
	public sender() {
	}
	/**
	 * Leaves from unset. Both lists must be non-null before send, which iterates them without
	 * checks.
	 */
	public sender(String sub, String mesbody, List<String> list_to,
			List<String> list_file_attach) {
		super();		
		this.sub = sub;
		this.mesbody = mesbody;
		this.list_to = list_to;
		this.list_file_attach = list_file_attach;
	}
	
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getSub() {
		return sub;
	}
	public void setSub(String sub) {
		this.sub = sub;
	}
	public String getMesbody() {
		return mesbody;
	}
	public void setMesbody(String mesbody) {
		this.mesbody = mesbody;
	}
	public List<String> getList_to() {
		return list_to;
	}
	public void setList_to(List<String> list_to) {
		this.list_to = list_to;
	}
	public List<String> getList_file_attach() {
		return list_file_attach;
	}
	public void setList_file_attach(List<String> list_file_attach) {
		this.list_file_attach = list_file_attach;
	}
	
	

}
