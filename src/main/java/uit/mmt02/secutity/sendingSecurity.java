package uit.mmt02.secutity;

import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class sendingSecurity{
	
	MessageDigest sha;
	byte[] key;
	SecretKeySpec secretKeySpec;
	Cipher cipher ;
	static final  String str_key="REPLACE_WITH_SHARED_SECRET_KEY"; 
	static final  String UTF8="UTF-8";
	static final String MD5="MD5";
	 static final String AES="AES";
	
	public  sendingSecurity() {
		try{
			key=str_key.getBytes(UTF8);//chuyen key ve mang byte de bo vao tham so cho SecretKeySpec
			sha= MessageDigest.getInstance(MD5); // bam MD5 de co key 16 byte
			key= sha.digest(key);	
			secretKeySpec=new SecretKeySpec(key, AES);
			cipher = Cipher.getInstance(AES);
		}catch(Exception e){
			Log.v("sendingSecurity/contructor","ERROR:"+e);
		}
	}
	// plaintext:chuoi can ma hoa
	public String Encrypt(String str_plaintext){
		String str_encrypted="";
		try{
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec); //dat che do ma hoa
			str_encrypted=Base64.encodeToString(cipher.doFinal(str_plaintext.getBytes()),Base64.DEFAULT);
			Log.v("mahoa=",str_encrypted);
		}catch(Exception e){
			Log.v("sendingSecurity/Encrypt","ERROR:"+e);
		}
		return str_encrypted;
	}
	// encrypted:chuoi can giai ma hoa
		public String Decrypt(String str_encrypted){
			byte[] bytemahoa;
			String str_decrypted="";
			try{
				bytemahoa=Base64.decode(str_encrypted, Base64.DEFAULT);
				cipher.init(Cipher.DECRYPT_MODE, secretKeySpec); // dat che do giai ma hoa
				byte[] decrypted = cipher.doFinal(bytemahoa);
				str_decrypted=new String(decrypted);
				Log.v("giaima=","length="+str_decrypted.length());
			}catch(Exception e){
				Log.v("sendingSecurity/Decrypt","ERROR:"+e);
			}
			return str_decrypted;
		}
	
}
