package uit.mmt02.secutity;

import java.util.regex.Pattern;

public class checkmailaddress {
	static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	// chuoi dang "nguoigui;nguoinhan1;nguoinhan2..." : hop le khi moi dia chi deu dung dinh dang
	public boolean check_mailhople(String chuoi_email) {
		String[] arr = chuoi_email.trim().split(";");
		for (String email : arr) {
			if (!EMAIL.matcher(email.trim()).matches()) {
				return false;
			}
		}
		return true;
	}
}
