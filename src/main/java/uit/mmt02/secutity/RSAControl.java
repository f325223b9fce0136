/*
 * Encrypts, decrypts and signs strings with an RSA key pair loaded from the files that
 * KeyManager.createRSAkey writes. The constructors load both keys, or one key chosen by a flag,
 * through the two read methods. Those methods deserialize a modulus and an exponent and build the
 * key with KeyFactory. The baomat pair encrypts with the public key and decrypts with the private
 * one, the chungthuc pair does the reverse, and sign and check_sign build on the chungthuc pair
 * with a SHA-1 digest. A key that failed to load stays null, so later calls that use it fail
 * inside their own try blocks and return their fallback value.
 */
package uit.mmt02.secutity;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/*
 *  ma hoa, giai ma
 * */
public class RSAControl {
	Cipher rsaCipher,Cip;
	byte[] encryptedText = null;
	byte[] decryptedText = null;
	RSAPrivateKeySpec keySpecPriv;
	RSAPublicKeySpec keySpecPub;
	KeyFactory fact;
	String tag = "RSAControl";
	/**
	 * Modulus and exponent read most recently by either read method.
	 */
	BigInteger m,e;
	PrivateKey KeyPri;
	PublicKey KeyPu; 
	
	// dung cho bao mat
	public RSAControl(String str_private, String str_public){
		File f = new File(str_private);
		File f1 = new File(str_public);
		// Both paths must be regular files; otherwise neither key is loaded and both stay null.
		if(f.isFile() && f1.isFile()){
			this.KeyPri = readPrivKeyFromFile(str_private);
			this.KeyPu = readPubKeyFromFile(str_public);
			Log.v(tag,"Khoi tao cap key thanh cong");
		}
		else{
			Log.v(tag, "ERR khong ton tai cap key RSA, goi ham keymanage truoc");
		}
	}
	// dung cho chung thuc
	public RSAControl(String pathkey, boolean flag){
		File f = new File(pathkey);
		if(f.isFile()){
			// True loads the file as a private key and false as a public key; a missing file loads
			// nothing.
			if (flag){
				this.KeyPri = readPrivKeyFromFile(pathkey);
				Log.v(tag,"create key private...");
			}	
			else{
				this.KeyPu = readPubKeyFromFile(pathkey);
				Log.v(tag,"create key public ...");
			}
		}
	}
	
	PrivateKey readPrivKeyFromFile(String keyFileName) {
		try {
			ObjectInputStream oin =new ObjectInputStream(new BufferedInputStream(new FileInputStream(keyFileName)));
			// Reads the modulus and then the exponent, the order saveToFile writes them.
			m = (BigInteger) oin.readObject();
			e = (BigInteger) oin.readObject();
			keySpecPriv = new RSAPrivateKeySpec(m, e);
			fact = KeyFactory.getInstance("RSA");
			this.KeyPri = fact.generatePrivate(keySpecPriv);
		} catch (Exception e) {
			Log.v(tag,"Loi readprikey");
		}
			// On failure this returns whatever private key the field already held, which is null
			// on a fresh instance.
			return this.KeyPri;
	}
	PublicKey readPubKeyFromFile(String keyFileName) {
		try {
			ObjectInputStream oin =new ObjectInputStream(new BufferedInputStream(new FileInputStream(keyFileName)));
			m = (BigInteger) oin.readObject();
			e = (BigInteger) oin.readObject();
			keySpecPub = new RSAPublicKeySpec(m, e);
			fact = KeyFactory.getInstance("RSA");
			this.KeyPu = fact.generatePublic(keySpecPub);
		} catch (Exception e) {
			Log.v(tag,"Loi readpublicKey");
		}		
		return this.KeyPu;
	}
	public String encrypt_baomat(String input){
		String dramOut = "";
		try{
			Log.v(tag,"bao mat dung key public de ma hoa...");
			Cip = Cipher.getInstance("RSA");
			Cip.init(Cipher.ENCRYPT_MODE, this.KeyPu);
			byte[] utf8 = input.getBytes("UTF8");
            // With a 2048-bit key the ciphertext is 256 bytes, which Base64 turns into 344
            // characters.
            byte[] enc = Cip.doFinal(utf8);
            dramOut = Base64.encodeToString(enc, 0);
		}catch(Exception e){
			Log.v(tag,"Err encrypt public key " + e.toString());
		}
		// Returns an empty string on failure, while the decrypt methods return null.
		return dramOut;
	}
	public String decrypt_baomat(String input){
		String dramOut = null;
		byte[] utf8 = null;
		try{
			Log.v(tag,"bao mat dung key private de giai ma...");
			Cip = Cipher.getInstance("RSA");
			Cip.init(Cipher.DECRYPT_MODE, this.KeyPri);
			byte[] dec = Base64.decode(input, Base64.DEFAULT);
			utf8 = Cip.doFinal(dec);
			dramOut = new String(utf8,"UTF8");
			
		}catch(Exception e){
			Log.v(tag,"Err decrypt pub_pri " + e.toString());
		}
		return dramOut;
	}
	public String encrypt_chungthuc(String input){
		String dramOut = "";
		try{
			Log.v(tag,"chung thuc dung key pri de ma hoa...");
			Cip = Cipher.getInstance("RSA");
			Cip.init(Cipher.ENCRYPT_MODE, this.KeyPri);
			byte[] utf8 = input.getBytes("UTF8");
            byte[] enc = Cip.doFinal(utf8);
            dramOut = Base64.encodeToString(enc, 0);
		}catch(Exception e){
			Log.v(tag,"Err encrypt pri pub " + e.toString());
		}
		return dramOut;
	}
	public String decrypt_chungthuc(String input){
		String dramOut = null;
		byte[] utf8 = null;
		try{
			Log.v(tag,"chung thuc dung key public de giai ma...");
			Cip = Cipher.getInstance("RSA");
			Cip.init(Cipher.DECRYPT_MODE, this.KeyPu);
            byte[] dec = Base64.decode(input, Base64.DEFAULT);             
            utf8 = Cip.doFinal(dec);   
            dramOut = new String(utf8,"UTF8");
		}catch(Exception e){
			Log.v(tag,"Err decrypt pri  pub " + e.toString());
		}
		return dramOut;
	}
	public String sign(String input){
		String output = "";
		try{
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			byte[] byte_digest = digest.digest(input.getBytes());
			String str_digest = new String(byte_digest);
			// The 20-byte SHA-1 digest is turned into a String with the platform charset, and that
			// string is encrypted with the private key.
			output = encrypt_chungthuc(str_digest);
			Log.v(tag,"Sign thanh cong ...");
		}catch(Exception e){
			Log.v(tag,"Err sign  " + e.toString());
		}
		return output;
	}
	public String de_sign(String input){
		String output = "";
		try{
			output = decrypt_chungthuc(input);
		}catch(Exception e){
			Log.v(tag,"Err de sign  " + e.toString());
		}
		return output;
	}
	public boolean check_sign(String m,String m1){
		boolean flag = false;
		try{
			// If decryption fails this is null and the equals call throws; the handler below then
			// leaves the result false.
			String hash = decrypt_chungthuc(m1);
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			byte[] byte_digest = digest.digest(m.getBytes());
			// The digest is converted the same way as in sign, so a matching signature decrypts to
			// an equal string.
			String hash_m = new String(byte_digest);
			if(hash.equals(hash_m)){
				Log.v(tag,"xac nhan chung thuc..");
				flag = true;
			}else{
				Log.v(tag,"Xac thuc khong hop le ..");
			}	
		}catch(Exception e){
			Log.v(tag,"Err check sign  " + e.toString());
		}
		return flag;
	}
	public String hash_sha(String input){
		String output = "";
		try{
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			byte[] bytehash = digest.digest(input.getBytes());
			// The digest-to-string conversion is the same as in sign and check_sign, so results
			// can be compared with theirs.
			String s = new String(bytehash);
			output = s;
		}catch(Exception e){
			Log.e(tag,"err hash"+e.toString());
		}
		return output;
	}
}
