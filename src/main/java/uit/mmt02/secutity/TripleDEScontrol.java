/*
 * Encrypts and decrypts strings and files with triple DES ("DESede") under the key given at
 * construction. Text goes from UTF-8 through the cipher to Base64 and back, and the string methods
 * return an empty string on any failure. The file methods stream through cipher streams via copy
 * and rethrow failures unchecked. The cipher field is recreated and initialised on every call.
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

public class TripleDEScontrol {
	SecretKeySpec mykey;
	Cipher Cip;
	String tag="TripleDEScontrol";
	/**
	 * Charset name used by both directions, so encoding and decoding match.
	 */
	static final String LOAIBYTE="utf8";
	static final String TRIPLEDES="DESede";
	FileInputStream fis;
	FileOutputStream fos;
	public TripleDEScontrol(SecretKeySpec mykey){
		this.mykey = mykey;
	}
	public String encrypt(String input){
		byte[] utf8=null;
		String output="";
		try{
			Cip = Cipher.getInstance(TRIPLEDES);
			Cip.init(Cipher.ENCRYPT_MODE, this.mykey);
			utf8=input.getBytes(LOAIBYTE);
			byte[] enc = Cip.doFinal(utf8);
			// Flag 0 is Base64.DEFAULT, matching the decode call in decrypt.
			output =  Base64.encodeToString(enc, 0);
		}catch(Exception  e){
			Log.v(tag,"Loi ma hoa "+ e.toString());
		}
		return output;
	}
	public String decrypt(String input){
		String output="";
		byte[] utf8=null;
		try{
			Cip = Cipher.getInstance(TRIPLEDES);
			Cip.init(Cipher.DECRYPT_MODE, this.mykey);
			// Input must be Base64 produced by encrypt under the same key; anything else fails and
			// yields an empty string.
			byte[] dec = Base64.decode(input, Base64.DEFAULT);
			utf8=Cip.doFinal(dec);
			output =  new String(utf8,LOAIBYTE);
		}catch(Exception e){
			
			Log.v(tag,"Loi giai ma " + e.toString());
		}
		return output;
	}
	public void EncFile(String inFile, String outFile){
		try {                                       
            Cip = Cipher.getInstance(this.TRIPLEDES);
            
            Cip.init(Cipher.ENCRYPT_MODE, this.mykey);
 
            File fi = new File(inFile);
            File fo = new File(outFile);
            
            fis = new FileInputStream(fi);
            CipherOutputStream cos = new CipherOutputStream(new FileOutputStream(fo), Cip);
            copy(fis,cos);
            // Closing the cipher stream completes the cipher and writes the last block before the
            // input stream is closed.
            cos.close();
            fis.close();
		}catch(Exception e){
			Log.v(tag, "Loi ma hoa file DES"+e.toString());
			throw new RuntimeException(e);
		}
	}
	public void DecFile(String inFile, String outFile){
		try {                                       
            Cip = Cipher.getInstance(this.TRIPLEDES);
 
            Cip.init(Cipher.DECRYPT_MODE, this.mykey);
            
            // Reading this stream yields plaintext; the final block is handled when the input file
            // ends.
            CipherInputStream cis = new CipherInputStream(new FileInputStream(inFile), Cip);
            
            fos = new FileOutputStream(outFile);
            copy(cis,fos);
            cis.close();
            fos.close();
        } catch(Exception e){
        	Log.v(tag,"Loi giai ma file DES"+e.toString());
        	throw new RuntimeException(e);
        }
	}
	private void copy(InputStream is, OutputStream os) throws IOException {
	    int i;
	    byte[] b = new byte[1024];
	    // Moves at most 1024 bytes per read until read returns -1; a 10-byte file takes one pass.
	    while((i=is.read(b))!=-1) {
	        os.write(b, 0, i);
	    }
	}

}
