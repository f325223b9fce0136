/*
 * Encrypts and decrypts strings and files with DES using a key supplied by the caller. Strings go
 * from UTF-8 through the cipher to Base64 and back, while files are streamed through a cipher
 * stream by the copy loop. Each call rebuilds the shared cipher field before using it.
 */
package uit.mmt02.secutity;

import android.util.Base64;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;

public class DEScontrol {
	SecretKey key;
	Cipher Cip;
	String tag = "DEScontrol";
	public DEScontrol(SecretKey mykey){
		this.key = mykey;
	}
	public String Encrypt(String input){
		byte[] dec=null;
		String dramOut=null;
		try {                                       
            Cip = Cipher.getInstance("DES");
            Cip.init(Cipher.ENCRYPT_MODE, this.key);
            byte[] utf8 = input.getBytes("UTF8");
            dec = Cip.doFinal(utf8);   
            // Flag 0 is Base64.DEFAULT, the same flag Decrypt uses, so the two round-trip.
            dramOut = Base64.encodeToString(dec, 0);
        } catch (Exception e) {
        	
        }
		// Exceptions are swallowed without logging, so null is the only sign that encryption
		// failed, for example on a null input.
		return dramOut;
	}
	public String Decrypt(String input){
		String dramOut=null;
		byte[] utf8=null;
		try {                                       
			Cip = Cipher.getInstance("DES");
			Cip.init(Cipher.DECRYPT_MODE, this.key);
            byte[] dec = Base64.decode(input, Base64.DEFAULT);             
            utf8 = Cip.doFinal(dec);   
            dramOut = new String(utf8,"UTF8");
		} catch (Exception e) {
        	
        }
		// As in Encrypt, null signals any failure, such as Base64 text made under another key.
		return dramOut;
	}
	public void encryptFile(String filenameIn, String filenameOut){    
		try{
			Cip = Cipher.getInstance("DES");                                            
		    Cip.init(Cipher.ENCRYPT_MODE, key);
		    FileInputStream fis = new FileInputStream(filenameIn);
		    CipherOutputStream cos = new CipherOutputStream(new FileOutputStream(filenameOut), Cip);
		    copy(fis,cos);
		    // Closing the cipher stream runs the final cipher step and writes the last block to
		    // the output file.
		    cos.close();
		}catch(Exception e){
			Log.v(tag, "loi ma hoa file" + e.toString());
			// File errors are logged and then rethrown as RuntimeException.
			throw new RuntimeException(e);
		}
	}
	public void decryptFile(String filenameIn, String filenameOut){
		try{
			Cip = Cipher.getInstance("DES");   
	        Cip.init(Cipher.DECRYPT_MODE, key); 
	        // Bytes read from this stream are already decrypted; the last block is processed when
	        // the input file ends.
	        CipherInputStream cis = new CipherInputStream(new FileInputStream(filenameIn), Cip); 
	        FileOutputStream fos = new FileOutputStream(filenameOut);
	        copy(cis, fos);
	        cis.close();
	        fos.close();
		}catch(Exception e){
			Log.v(tag,"loi giai ma file "+ e.toString());
			throw new RuntimeException(e);
		}
	}
	private void copy(InputStream is, OutputStream os) throws IOException {
	    int i;
	    byte[] b = new byte[1024];
	    // Copies chunks of at most 1024 bytes until read reports -1.
	    while((i=is.read(b))!=-1) {
	        os.write(b, 0, i);
	    }
	}
}
