/*
 * Encrypts and decrypts strings and whole files with AES under the key given to the constructor.
 * String methods turn text into UTF-8 bytes, pass them through the cipher and return Base64 text,
 * or reverse that path. File methods stream one file through the cipher into another using the
 * shared copy loop. Each call re-creates and re-initialises the shared cipher field, so no mode
 * carries over from the previous call.
 */
package uit.mmt02.secutity;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class AESControl {
	/**
	 * Key used by every operation; it is set once in the constructor.
	 */
	SecretKeySpec KeySpecAES;
	Cipher Cip;
	String tag = "AEScontrol";
	FileInputStream fis;
	FileOutputStream fos;
	public AESControl(SecretKeySpec mykey){
		this.KeySpecAES = mykey;
	}
	public String Encrypt(String input){
		byte[] dec=null;
		String dramOut=null;
		try {                                       
            Cip = Cipher.getInstance("AES");
            Cip.init(Cipher.ENCRYPT_MODE, this.KeySpecAES);
            byte[] utf8 = input.getBytes("UTF8");
            dec = Cip.doFinal(utf8);
            // Flag DEFAULT is the same one Decrypt passes to Base64.decode, so the two round-trip;
            // a 16-byte ciphertext becomes 24 Base64 characters.
            dramOut = Base64.encodeToString(dec, Base64.DEFAULT);
        } catch (Exception e) {
        	// Any exception, including a null input reaching getBytes, is only logged, so the
        	// caller gets null back.
        	Log.v(tag, "Loi Encypt AES " +e.toString());
        }
		return dramOut;
	}
	public String Decrypt(String input){
		String dramOut=null;
		byte[] utf8=null;
		try {                                       
			Cip = Cipher.getInstance("AES");
			Cip.init(Cipher.DECRYPT_MODE, this.KeySpecAES);
            // The text must be Base64 produced by Encrypt under the same key, or doFinal throws
            // and null is returned.
            byte[] dec = Base64.decode(input, Base64.DEFAULT);             
            utf8 = Cip.doFinal(dec);   
            dramOut = new String(utf8,"UTF8");
		} catch (Exception e) {
        	Log.v(tag, "Loi Decrypt AES " +e.toString());
        }
		return dramOut;
	}
	public void EncFile(String inFile, String outFile){
		try {                                       
            Cip = Cipher.getInstance("AES");
             
            Cip.init(Cipher.ENCRYPT_MODE, this.KeySpecAES);
            File fi = new File(inFile);
            File fo = new File(outFile);
            fis = new FileInputStream(fi);
            CipherOutputStream cos = new CipherOutputStream(new FileOutputStream(fo), Cip);
            copy(fis,cos);
            // Closing the CipherOutputStream finishes the cipher and writes the final block, so
            // the output file is incomplete until this runs.
            cos.close();
            fis.close();
		}catch(Exception e){
			Log.v(tag, "Loi ma hoa file AES"+e.toString());
			// Unlike the string methods, file failures are logged and then rethrown unchecked, so
			// callers must catch them.
			throw new RuntimeException(e);
		}
	}
	public void DecFile(String inFile, String outFile){
		try {                                       
            Cip = Cipher.getInstance("AES");
            Cip.init(Cipher.DECRYPT_MODE, this.KeySpecAES);
            CipherInputStream cis = new CipherInputStream(new FileInputStream(inFile), Cip);
            fos = new FileOutputStream(outFile);
            copy(cis,fos);
            cis.close();
            fos.close();
        } catch(Exception e){
        	Log.v(tag,"Loi giai ma file AES"+e.toString());
        	throw new RuntimeException(e);
        }
	}
	private void copy(InputStream is, OutputStream os) throws IOException {
	    int i;
	    byte[] b = new byte[1024];
	    // Each read returns up to 1024 bytes, and -1 at end of stream; a 2500-byte input is
	    // written as 1024, 1024 and 452 bytes.
	    while((i=is.read(b))!=-1) {
	        os.write(b, 0, i);
	    }
	}
}
