/*
 * Fetches key material from a SOAP web service and saves it as files on the device. The
 * constructor encrypts the sender/receiver string, the key type and the sender once with
 * sendingSecurity, and each request method sends those values as parameters. Each request method
 * decrypts the reply with the same sendingSecurity, treats a case-insensitive "NULL" as a
 * server-side failure, and otherwise Base64-decodes the text and writes the bytes to a file named
 * after the users and key type. The public get* wrappers only set the log tag and call the
 * matching request method. Request, envelope, path and tag are instance fields overwritten by
 * every call, so they hold only the latest request's state, and all errors are logged rather than
 * thrown.
 */
package uit.mmt02.secutity;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class webserviceRequest {

	/**
	 * These are static and not final, so a change made through one instance, as gethello does to
	 * METHOD_NAME, is seen by every instance.
	 */
	private static String NAMESPACE = "http://mmt02.uit/";
	private static String PATH_GET_KEY_DE="/EncryptEmail/getkey_de/";
	private static String URL = "http://emailkeyws.example/emailkeyws/ws?wsdl";
	private static String SOAP_ACTION = "ws";
	private static String METHOD_NAME ="";
	private static String METHOD_CREATE_KEY = "getkeyStringEncrypt";
	private static String METHOD_GETKEY_DE = "getkeyStringDecrypt";
	private static String METHOD_GET_MYRSAKEY="getRSAKey";
	private static String METHOD_GET_PURSAKEY="getRSAKey_pu";
	/**
	 * Both the file name and the full path are rebuilt at the start of each request method, so
	 * they always describe the most recent target file.
	 */
	String str_namekeyfile; 
	 String  str_pathkey;
	String tag="WebserviceRequest";
	SoapObject request;
	SoapSerializationEnvelope envelope ;
	HttpTransportSE androidHttpTransport ;
	String str_nguoigui_nguoinhan;
	String str_loaimahoa;
	String str_loaimahoa_encrypt;
	String str_nguoigui_encrypted;
	String str_nguoigui_nguoinhan_encrypted;
	sendingSecurity sendSecure;
	String str_nguoigui;
	/** the app's own folder, which other apps cannot read: a private key is saved under it */
	public String str_dir_private;
	
	public webserviceRequest(String nguoigui_nguoinhan,String loaimahoa) {
		str_nguoigui_nguoinhan=nguoigui_nguoinhan;
		// The sender is the first space-separated token, e.g. "alice bob" gives "alice"; with no
		// space the whole string is used, and a null argument throws here.
		str_nguoigui=nguoigui_nguoinhan.split(" ")[0];
		str_loaimahoa=loaimahoa;
		sendSecure=new sendingSecurity();
		// These values are encrypted once and reused by every request; if encryption fails,
		// Encrypt returns an empty string, which is then sent as the parameter.
		str_nguoigui_nguoinhan_encrypted=sendSecure.Encrypt(nguoigui_nguoinhan);
		str_loaimahoa_encrypt=sendSecure.Encrypt(loaimahoa);
		str_nguoigui_encrypted=sendSecure.Encrypt(str_nguoigui);
		}

	// tao key ma hoa
	public void getkeyStringEncrypt(){
	
		// The tag is set before the call so that log lines from the request method carry the
		// caller's label.
		tag="requesWebService()";
		requestWebService();	
	}
	
	// lay key giai ma
	public void getkeyStringDecrypt(){
		
		tag="requestWebService2()";
		requestWebService2();
	}
	public void getMyRSAKey(){
		
		tag="requestMyRSAKey";
		requestMyRSAKey();
	}
	public void getPuRSAKey_sign(){
		
		tag="requestPuRSAKey()";
		requestPuRSAKey_sign();		
	}
	// lay khoa cong khai cua nguoi nhan
	public void getPuRSAKey_encrypt(String str_nguoinhan){
		
		tag="requestPubFSAKey_encrypt()";
		// This overwrites the sender fields with the recipient, so the request names its file and
		// parameter after the recipient, and later calls on this instance also use the recipient.
		str_nguoigui=str_nguoinhan;
		str_nguoigui_encrypted=sendSecure.Encrypt(str_nguoinhan);
		requestPuRSAKey_encrypt();		
	}
	public void requestPuRSAKey_encrypt(){
		// The result is written as "<recipient> keypu.key" under /EncryptEmail/getkey_de/ on
		// external storage.
		str_namekeyfile=str_nguoigui+" keypu.key";
		str_pathkey=Environment.getExternalStorageDirectory().getAbsolutePath() + PATH_GET_KEY_DE+ str_namekeyfile;
		Log.v(tag,"str_pathkey="+str_pathkey);
		
		// This uses the same service method as requestMyRSAKey, so the key returned depends on the
		// key type given to the constructor.
		request = new SoapObject(NAMESPACE, METHOD_GET_MYRSAKEY);
		request.addProperty("nguoigui", str_nguoigui_encrypted );
		request.addProperty("loaiRSA", str_loaimahoa_encrypt);
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.dotNet = false;
		androidHttpTransport = new HttpTransportSE(URL);
		try {			
			// This is a blocking HTTP call; Android rejects network calls on the main thread, so
			// the caller must run it on a background thread.
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive result;
			// If the reply is not a primitive, the cast throws and the catch below only logs it.
			result = (SoapPrimitive) envelope.getResponse();
				String keyString= result.toString();
				// If decryption fails, Decrypt returns an empty string; it does not equal "NULL",
				// so an empty file is written.
				keyString=sendSecure.Decrypt(keyString);
				Log.v(tag, "RESULT length="+keyString.length());
				if (keyString.equalsIgnoreCase("NULL")){
					Log.v(tag, "RESULT="+ "NULL <--> ERROR :  tao key loi");
				}
				else{
					if (keyString!=null){ // giai key thanh byte
					byte[] decoded=Base64.decode(keyString, Base64.DEFAULT);

					File keyfile=new File(str_pathkey);
					// FileOutputStream creates the file or truncates an existing one; if the
					// /EncryptEmail/getkey_de folder does not exist it throws, and nothing is
					// saved.
					FileOutputStream os=new FileOutputStream(keyfile);
					Log.v(tag,"Da luu file key RSA thanh cong:"+str_namekeyfile);					
					os.write(decoded);
			
					os.close();
					}
				}				
		} catch (Exception e) {
			Log.v(tag, "ERROR: "+e);
		}
	}
	public void requestPuRSAKey_sign(){
		// This builds the same file name and folder as requestPuRSAKey_encrypt, so fetching the
		// same user's public key either way replaces the earlier file.
		str_namekeyfile=str_nguoigui+" "+"keypu.key";
		str_pathkey=Environment.getExternalStorageDirectory().getAbsolutePath() + "/EncryptEmail/getkey_de/"+ str_namekeyfile;
		Log.v(tag,str_pathkey);
		// Only the encrypted sender is sent; this service method takes no key-type parameter.
		request = new SoapObject(NAMESPACE, METHOD_GET_PURSAKEY);
		request.addProperty("nguoigui", str_nguoigui_encrypted );
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.dotNet = false;
		androidHttpTransport = new HttpTransportSE(URL);
		try {			
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive result;
			result = (SoapPrimitive) envelope.getResponse();
				String keyString= result.toString();
				keyString=sendSecure.Decrypt(keyString);
				Log.v(tag, "RESULT length="+keyString.length());
				if (keyString.equalsIgnoreCase("NULL")){
					Log.v(tag, "RESULT="+ "NULL <--> ERROR :  ko lay duoc key");
				}
				else{
					if (keyString!=null){ // giai ma key thanh byte
					byte[] decoded=Base64.decode(keyString, Base64.DEFAULT);

					File keyfile=new File(str_pathkey);
					FileOutputStream os=new FileOutputStream(keyfile);
					Log.i(tag,"Da luu file pulblic key thanh cong:"+str_namekeyfile);
					
					os.write(decoded);
			
					os.close();
					
					}
				}
				
				
		} catch (Exception e) {
			Log.v(tag, "ERROR: "+e);
		}
	}
	public void requestMyRSAKey(){
		// Only "RSApu", compared without case, selects the public-key file name; any other key
		// type gives "<sender> keypri.key".
		if (str_loaimahoa.equalsIgnoreCase("RSApu")){
			str_namekeyfile=str_nguoigui+" keypu.key";
		}
		else{
			str_namekeyfile=str_nguoigui+" keypri.key";
		}
		// The public key, or any key when str_dir_private is still null, goes to external storage.
		// For example, type "RSApri" with str_dir_private "/data/app" gives
		// "/data/app/EncryptEmail/keymail/alice keypri.key", so str_dir_private must be set before
		// this call.
		str_pathkey=(str_loaimahoa.equalsIgnoreCase("RSApu") || str_dir_private == null ? Environment.getExternalStorageDirectory().getAbsolutePath()
				: str_dir_private) + "/EncryptEmail/keymail/"+ str_namekeyfile;
		Log.v(tag,"str_pathkey="+str_pathkey);
		request = new SoapObject(NAMESPACE, METHOD_GET_MYRSAKEY);
		request.addProperty("nguoigui", str_nguoigui_encrypted );
		request.addProperty("loaiRSA", str_loaimahoa_encrypt);
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.dotNet = false;
		androidHttpTransport = new HttpTransportSE(URL);
		try {			
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive result;
			result = (SoapPrimitive) envelope.getResponse();
				String keyString= result.toString();
				keyString=sendSecure.Decrypt(keyString);
				Log.v(tag, "RESULT length="+keyString.length());
				if (keyString.equalsIgnoreCase("NULL")){
					Log.v(tag, "RESULT="+ "NULL <--> ERROR :  tao key loi");
				}
				else{
					if (keyString!=null){ // giai key thanh byte
					byte[] decoded=Base64.decode(keyString, Base64.DEFAULT);

					File keyfile=new File(str_pathkey);
					FileOutputStream os=new FileOutputStream(keyfile);
					Log.v(tag,"Da luu file key RSA thanh cong:"+str_namekeyfile);
					
					os.write(decoded);
			
					os.close();
					}
				}
				
				
		} catch (Exception e) {
			Log.v(tag, "ERROR: "+e);
		}
	}
	
	public void requestWebService(){
		
		// The file name joins the full sender/receiver string and the key type, e.g. "alice bob
		// AES", so each pair and type gets its own file.
		str_namekeyfile=str_nguoigui_nguoinhan+" "+str_loaimahoa;
		str_pathkey=Environment.getExternalStorageDirectory().getAbsolutePath() + "/EncryptEmail/keymail/"+ str_namekeyfile;
		Log.v(tag,"str_pathkey="+str_pathkey);
		request = new SoapObject(NAMESPACE, METHOD_CREATE_KEY);
		request.addProperty("nguoigui_nguoinhan", str_nguoigui_nguoinhan_encrypted );
		request.addProperty("loaimahoa", str_loaimahoa_encrypt);
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.dotNet = false;
		androidHttpTransport = new HttpTransportSE(URL);
		try {			
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive result;
			result = (SoapPrimitive) envelope.getResponse();
				String keyString= result.toString();
				keyString=sendSecure.Decrypt(keyString);
				Log.v(tag, "RESULT length="+keyString.length());
				if (keyString.equalsIgnoreCase("NULL")){
					Log.v(tag, "RESULT="+ "NULL <--> ERROR :  tao key loi");
				}
				else{
					if (keyString!=null){ // giai khoa thanh byte
					byte[] decoded=Base64.decode(keyString, Base64.DEFAULT);

					File keyfile=new File(str_pathkey);
					FileOutputStream os=new FileOutputStream(keyfile);
					Log.v(tag,"Da luu file key thanh cong:"+str_namekeyfile);
					
					os.write(decoded);
			
					os.close();
					}
				}
				
				
		} catch (Exception e) {
			Log.v(tag, "ERROR: "+e);
		}
	}
	
	public void requestWebService2(){
// This uses the same file name as requestWebService but saves it under the getkey_de folder rather
// than keymail.
str_namekeyfile=str_nguoigui_nguoinhan+" "+str_loaimahoa;
		
		str_pathkey=Environment.getExternalStorageDirectory().getAbsolutePath() + PATH_GET_KEY_DE+str_namekeyfile;
		Log.v(tag,"str_pathkey="+str_pathkey);
		request = new SoapObject(NAMESPACE, METHOD_GETKEY_DE);
		request.addProperty("nguoigui_nguoinhan", str_nguoigui_nguoinhan_encrypted );
		request.addProperty("loaimahoa", str_loaimahoa_encrypt);
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.dotNet = false;
		androidHttpTransport = new HttpTransportSE(URL);
		try {			
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive result;
			result = (SoapPrimitive) envelope.getResponse();
			String keyString= result.toString();
			keyString=sendSecure.Decrypt(keyString);
			Log.v(tag, "RESULT length="+keyString.length());
				if (keyString.equalsIgnoreCase("NULL")){
					Log.v(tag, "RESULT="+ "NULL <--> ERROR :  tao key loi");
				}
				else{
					if (keyString!=null){
						Log.v(tag,"bat dau ghi  get key ....");
					byte[] decoded=Base64.decode(keyString, Base64.DEFAULT);
					File keyfile=new File(str_pathkey);
					// A file is written only when none exists at the path, so an existing key is
					// kept and is never refreshed by a later call.
					if (!keyfile.isFile()){
						keyfile.createNewFile();
						FileOutputStream os=new FileOutputStream(keyfile);
						Log.v(tag,"Da luu file key thanh cong");
										
						os.write(decoded);
								
						os.close();
					}
					else{
						Log.v(tag,"key da ton tai ");
					}			
					}
				}				
		} catch (Exception e) {
			Log.v(tag, "ERROR: "+e.toString());
		}
	}
	
	/**
	 * This is a connectivity check: the encrypted name goes to the "hello" method, and the
	 * decrypted reply is only logged.
	 */
	public void gethello(String name){
		// Assigning the shared static field changes METHOD_NAME for every instance.
		METHOD_NAME="hello";
		request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("name", sendSecure.Encrypt(name));
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.dotNet = false;
		androidHttpTransport = new HttpTransportSE(URL);
		try {			
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive result;
			result = (SoapPrimitive) envelope.getResponse();
				String ketqua = result.toString();
				Log.i("CONNECT SERVER", "thanh cong result = "+sendSecure.Decrypt(ketqua));
				
		} catch (Exception e) {
			Log.i("hello", "ERROR: "+e);
		}
	}
}
