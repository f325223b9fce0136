/*
 * A subject template with id, message text and tag, all fixed by the constructor.
 */
package uit.mmt02.doituong;

public class templates_sub {
	private int id;
	private String message;
	private String tag;

	public templates_sub(int id, String message, String tag) {
		super();
		this.id = id;
		this.message = message;
		this.tag = tag;
	}

	public int getId() {
		return id;
	}
	public String getMessage() {
		return message;
	}
	public String getTag() {
		return tag;
	}
}
