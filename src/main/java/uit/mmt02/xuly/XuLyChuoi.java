/*
 * String helpers for a marker format in mail text: encrypted text sits between a type prefix such
 * as "AES@" and "@encrypt", and a signature between "SignByEsafe@" and "@sign". The check methods
 * test whether both markers are present, and the get methods cut out the text between them. Other
 * helpers split login addresses and attachment lists, take path names and test file extensions.
 * Apart from kt_loai_email_login and getList_str_attach, each method catches its own exceptions
 * and returns false or "".
 */
package uit.mmt02.xuly;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class XuLyChuoi {
	// dinh dang chuoi ma hoa: <loai>@<noi dung>@encrypt

	String tag = "xu ly chuoi";
	static final String ENC_AES = "AES@";
	static final String ENC_DES = "DES@";
	static final String ENC_TDES = "3DES@";
	static final String ENC_PUBLIC = "ENC4@";
	static final String SIGN = "SignByEsafe@";

	public String kt_loai_email_login(String user_login) {
		String loai = "";
		// Returns the text between the first and second '@': "a@b" gives "b". Input without '@'
		// throws ArrayIndexOutOfBoundsException to the caller.
		loai = (user_login.split("@"))[1];
		return loai;
	}

	public List<String> getList_str_attach(String str_attach) {
		List<String> list_str_attach = new ArrayList<String>();
		// Only the whole string is trimmed, so "a; b" yields "a" and " b". Empty input yields one
		// empty entry.
		String[] arr_str_att = str_attach.trim().split(";");
		for (String s_att : arr_str_att) {
			list_str_attach.add(s_att);
			Log.v("xulychuoi", "add : " + s_att);
		}
		return list_str_attach;
	}

	public boolean check_encrypt(String str) {
		boolean flag = false;
		try {
			int t1 = -1;// aes, des, 3des, public
			int t2 = -1;
			int t3 = -1;
			int t4 = -1;
			int vt1 = -1;
			t1 = str.indexOf(ENC_AES);
			t2 = str.indexOf(ENC_DES);
			t3 = str.indexOf(ENC_TDES);
			t4 = str.indexOf(ENC_PUBLIC);
			vt1 = str.indexOf("@encrypt");
			// Markers may appear anywhere and in any order; a null string throws inside the try
			// and gives false.
			if ((t1 > -1 && vt1 > -1) || (t2 > -1 && vt1 > -1)
					|| (t3 > -1 && vt1 > -1) || (t4 > -1 && vt1 > -1)) {
				flag = true;
			}

		} catch (Exception e) {
			Log.e(tag, "Loi check encrypt" + e.toString());
		}
		Log.v(tag, "check encrypt return " + flag);
		return flag;
	}

	public boolean check_sign(String str) {
		boolean flag = false;
		try {
			int t1 = -1;
			int vt1 = -1;
			t1 = str.indexOf(this.SIGN);
			vt1 = str.indexOf("@sign");

			if ((t1 > -1 && vt1 > -1)) {
				flag = true;
			}

		} catch (Exception e) {
			Log.e(tag, "Loi check encrypt" + e.toString());
		}
		Log.v(tag, "check sign return " + flag);
		return flag;
	}

	public boolean check_file_encrypt(String str) {
		boolean flag = false;
		try {
			// Checks the last four characters, so "doc.enc1" matches. Names shorter than four
			// characters throw, which is caught and gives false.
			String str_check = str.substring(str.length() - 4, str.length());
			Log.v(tag + "checkFile:", str_check);
			if (str_check.equals("enc1") || str_check.equals("enc2")
					|| str_check.equals("enc3") || str_check.equals("enc4")) {
				flag = true;
			}

		} catch (Exception e) {
			Log.e(tag, "Loi check - file - encrypt t" + e.toString());
		}
		Log.v(tag, "check file  encrypt return " + flag);
		return flag;
	}

	public String get_str_encrypt(String str, String loai_ma_hoa) {
		String str_encrypt = "";
		try {
			int vt1 = -1, vt2 = -1;
			// lastIndexOf lets the text itself contain "@encrypt". Example: "AES@xyz@encrypt" with
			// "AES" gives vt1 = 0+4 = 4 and vt2 = 7, so the result is "xyz". An unknown type
			// leaves vt1 at -1 and the result "".
			vt2 = str.lastIndexOf("@encrypt");
			if (loai_ma_hoa.equals("AES")) {
				vt1 = str.indexOf(XuLyChuoi.ENC_AES) + 4;
			}
			if (loai_ma_hoa.equals("DES")) {
				vt1 = str.indexOf(XuLyChuoi.ENC_DES) + 4;
			}
			if (loai_ma_hoa.equals("3DES")) {
				vt1 = str.indexOf(XuLyChuoi.ENC_TDES) + 5;
			}
			if (loai_ma_hoa.equals("ENC4")) {
				vt1 = str.indexOf(XuLyChuoi.ENC_PUBLIC) + 5;
			}
			if ((vt1 > -1) && (vt2 > -1)) {
				str_encrypt = str.substring(vt1, vt2);
			}

		} catch (Exception e) {
			Log.e(tag, "Loi get_str_encrypt " + e.toString());
		}
		Log.v(tag, "get_str_encrypt :" + str_encrypt);
		return str_encrypt;
	}

	public String get_str_sign(String str) {
		String str_sign = "";
		try {
			int vt1 = -1, vt2 = -1;
			vt2 = str.lastIndexOf("@sign");
			vt1 = str.indexOf(this.SIGN);
			if ((vt1 > -1) && (vt2 > -1)) {
				// The start skips the full prefix length, and lastIndexOf takes the final "@sign"
				// as the end. If the end comes before the start, substring throws and "" is
				// returned.
				str_sign = str.substring(vt1 + this.SIGN.length(), vt2);
			}

		} catch (Exception e) {
			Log.e(tag, "Loi get_str_sign " + e.toString());
		}
		Log.v(tag, "get_str_sign : " + str_sign);
		return str_sign;
	}

	public String get_platext_have_sign(String str) {
		String str_rmv = "";
		try {
			int vt1 = -1;
			// Keeps the trimmed text before the first run of eleven asterisks; without such a run
			// the result is "".
			vt1 = str.indexOf("***********");
			if (vt1 > -1) {
				str_rmv = str.substring(0, vt1).trim();
			}

		} catch (Exception e) {
			Log.e(tag, "Loi get_plantext " + e.toString());
		}
		Log.v(tag + "get_plantext", str_rmv);
		return str_rmv;
	}
	
	public String get_name_attach(String str){
		String str_name = "";
		try {
			// "dir/a.txt" gives "a.txt". A name without '/' and a path like "dir/" both split into
			// one piece, so they give "".
			String painText[] = str.split("/");
			if(painText.length>1){
				str_name = painText[painText.length-1];
			}
		} catch (Exception e) {
			Log.e(tag, "get name attach " + e.toString());
		}
		Log.v(tag + "get name attach", str_name);
		return str_name;
	}
	public boolean check_voice(String s){
		String p1 = ".mp3", p2 = ".3gp", p3 = ".3gpp";
		boolean flag = false;
		try {
			// Plain substring matching, so "x.mp3.txt" also counts. ".3gpp" is already matched by
			// ".3gp". Null input gives false.
			if((s.indexOf(p1) > -1) ||(s.indexOf(p2) > -1)|| (s.indexOf(p3)>-1)){
				flag = true;
			} else flag = false;
		} catch (Exception e) {
			Log.e(tag, "check _voice" + e.toString());
		}
		return flag;
	}

}
