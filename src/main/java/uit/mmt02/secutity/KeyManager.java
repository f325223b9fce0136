/*
 * Creates keys, stores them in files and reads them back as key objects for the cipher classes.
 * createRSAkey makes a 2048-bit RSA pair and stores it as two files. Each file holds a modulus and
 * an exponent serialized by saveToFile, in the order RSAControl's readers expect. taoKey writes
 * the raw encoded bytes of a new symmetric key, which getKeyAES, getKeyDES and getKey3DES read
 * back whole and wrap for their cipher. Each method catches and logs its own failures instead of
 * throwing.
 */
package uit.mmt02.secutity;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

/*
 *  tao key, luu key, lay key
 * */
public class KeyManager{
	/**
	 * Generator and key from the most recent taoKey call; each call replaces them.
	 */
	KeyGenerator Keygen;
	SecretKey Key;
	String Mahoa;
	String output;
	int sizeKey;
	String tag = "KeyManager";
	/**
	 * Streams shared by the methods that open key files.
	 */
	FileInputStream fis;
	FileOutputStream fos;
	
	public void createRSAkey(String path_pu, String path_pri){
		KeyPairGenerator kpg;
		try {
			kpg = KeyPairGenerator.getInstance("RSA");
			// 2048 is the modulus size in bits, so each saved modulus is a 2048-bit number.
			kpg.initialize(2048);
			KeyPair kp = kpg.genKeyPair();
			KeyFactory fact = KeyFactory.getInstance("RSA");
			// KeyFactory turns the keys into specs so their modulus and exponents can be stored as
			// plain BigIntegers.
			RSAPublicKeySpec pub = fact.getKeySpec( kp.getPublic(), RSAPublicKeySpec.class);
			RSAPrivateKeySpec priv = fact.getKeySpec( kp.getPrivate(), RSAPrivateKeySpec.class);
			saveToFile(path_pu, pub.getModulus(),pub.getPublicExponent());
			saveToFile(path_pri, priv.getModulus(),priv.getPrivateExponent());
			Log.v(tag,"tao cap ket RSA thanh cong");
		} catch (Exception e) {
			// Errors while writing the files are caught inside saveToFile, so only generation and
			// spec-extraction errors reach this handler.
			Log.v(tag,"Loi tao cap key RSA");
		}
		
		
	}
	
	public void saveToFile(String fileName, BigInteger mod, BigInteger exp) {
        try{
                        ObjectOutputStream oout = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
                        // The modulus is written first and the exponent second; readers must take
                        // them back in that order.
                        oout.writeObject(mod);
                        oout.writeObject(exp);
                        oout.close();
        }catch(Exception e){
        	Log.v(tag,"Loi save file");
        }
	}
	
	public String taoKey(String LoaiMaHoa, int chieudaikhoa, String path){
		String s = "";
		try{
		Keygen = KeyGenerator.getInstance(LoaiMaHoa);
		// The size must suit the algorithm named by the caller; for example, 128 with AES gives a
		// 16-byte encoded key.
		Keygen.init(chieudaikhoa);
		Key = Keygen.generateKey();
		fos = new FileOutputStream(path);
		byte[] encodeKey = Key.getEncoded();      
		// The file holds only the raw key bytes with no header, so its length equals the key
		// length.
		fos.write(encodeKey);
	    fos.close();
	    System.out.println("*********************************************");
	    // The summary is built only after the key is saved, so a failure above leaves the returned
	    // string empty.
	    s += "Thông tin về Key vừa tạo";
	    System.out.println(s);
	    s += "\n";
	    s += "Loại mã hóa : "+ Keygen.getAlgorithm();
	    System.out.println(s);
	    s += "\n";
	    s += "Cơ quan cung cấp : " + Keygen.getProvider();
	    System.out.println(s);
	    s += "\n";
	    s += "Chiều dài Key : " + chieudaikhoa;
	    System.out.println(s);
	    s += "\n";
	    s += "Format : " + Key.getFormat(); 
	    System.out.println(s);
	    s += "\n";
	    s += "Nơi lưu key :"+ path; 
	    System.out.println(s);
	    s += "\n";
	    s += "Tostring :" + encodeKey.toString();
	    System.out.println(s);
	    s += "\n";
		}catch(Exception e){
			Log.v(path, "loi tao key " + e.toString());
		}
		return s;
	}
	public SecretKeySpec getKeyAES(String pathinput){
		SecretKeySpec KeySpec = null;
		try {
			fis=new FileInputStream(pathinput);
			// The buffer is sized from available() before a single read, so the whole file is
			// taken as the key; a 16-byte file yields a 128-bit AES key.
			byte writeKey[] = new byte[fis.available()];  
			fis.read(writeKey);  
		    fis.close(); 
		    KeySpec = new SecretKeySpec(writeKey,"AES");
		    System.out.println("#############################");
		    System.out.println("Thông tin về Key vừa Đoc");
		    System.out.println("Loại mã hóa : "+ KeySpec.getAlgorithm());
		    System.out.println("Cơ quan cung cấp : " );
		    System.out.println("Chiều dài Key : ");
		    System.out.println("Format : " + KeySpec.getFormat()); 
		    System.out.println("Nơi lưu key :"+ pathinput); 
		    System.out.println("Tostring :" + writeKey.toString());
		} catch (Exception e) {
			Log.v(tag,"Loi Doc Key "+e.toString());
		}
		return KeySpec;
	}
	public SecretKey getKeyDES(String path){
		SecretKey KeyDES = null;
		try {
			fis=new FileInputStream(path);
			byte writeKey[] = new byte[fis.available()];  
			fis.read(writeKey);  
		    fis.close(); 
		    // DESKeySpec uses the first 8 bytes as the key and throws if there are fewer; that
		    // error is logged and the result stays null.
		    KeySpec mykeyspec = new DESKeySpec(writeKey);
		    SecretKeyFactory myKeyfactory = SecretKeyFactory.getInstance("DES");
		    KeyDES = myKeyfactory.generateSecret(mykeyspec);
		} catch (Exception e) {
			Log.v(tag,"Loi Doc Key DES "+e.toString());
		}
		return KeyDES;
	}
	public SecretKeySpec getKey3DES(String path){
		SecretKeySpec KeySpec=null;
		try {
			
			fis=new FileInputStream(path);
			byte writeKey[] = new byte[fis.available()];  
			fis.read(writeKey);  
		    fis.close(); 
		    // The bytes are wrapped without checks, so the key length is whatever the file holds.
		    KeySpec = new SecretKeySpec(writeKey,"TripleDES");
		    System.out.println("#############################");
		    System.out.println("Thông tin về Key vừa Đoc");
		    System.out.println("Loại mã hóa : "+ KeySpec.getAlgorithm());
		    System.out.println("Cơ quan cung cấp : " );
		    System.out.println("Chiều dài Key : ");
		    System.out.println("Format : " + KeySpec.getFormat()); 
		    System.out.println("Nơi lưu key :"+ path); 
		    System.out.println("Tostring :" + writeKey.toString());
		} catch (Exception e) {
			
			Log.v(tag,"Loi Doc Key "+e.toString());
		}
		return KeySpec;
	}
}
