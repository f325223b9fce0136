/*
 * Lets the user choose which attachments to encrypt and with which cipher, encrypts them in a
 * background task, and hands the resulting path list back to the caller. onCreate turns the
 * ';'-separated intent string into checked attach rows. The encrypt button opens a cipher dialog
 * whose choice is stored in str_loaimahoa, and encryptFile_action then derives the key file path
 * from it. If that key file is absent, sync_enc first requests a key and continue_dialog then
 * offers to encrypt; otherwise sync_enc encrypts straight away. mahoa2 fills list_idel and
 * list_add, list_del_add applies them to the shown list, and ok() returns the checked paths.
 */
package uit.mmt02.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import uit.mmt02.R;
import uit.mmt02.adapter.attach_adapter;
import uit.mmt02.doituong.attach;
import uit.mmt02.doituong.showToast;
import uit.mmt02.secutity.AESControl;
import uit.mmt02.secutity.DEScontrol;
import uit.mmt02.secutity.KeyManager;
import uit.mmt02.secutity.RSAControl;
import uit.mmt02.secutity.TripleDEScontrol;
import uit.mmt02.secutity.webserviceRequest;

public class attach_encryptActivity extends Activity {
	List<attach> list ;
	ListView listview ;
	String tag ="attach_encrypt_activity";
	ArrayAdapter<attach> adapter ;
	
	/**
	 * str_att holds the incoming ';'-separated paths and is rebuilt by ok(); keyname and output
	 * are scratch values overwritten for each encrypted file.
	 */
	String 	str_att,str_nguoigui_nguoinhan ,str_nguoinhan,
		keyname,
		output ;
	
	String str_namekeyfile;  /// ten file key
	String str_pathkey;   /// path file key
	String str_loaimahoa ; ////loai ma hoa
	showToast st ;
	static final String KEY_CHUOI_ATTACH_SEND = "chuoi_attach_send";
	static final String	KEY_NGUOIGUI_NGUOINHAN = "KEY_NGUOIGUI_NGUOINHAN";
	static final String KEY_ATTACH_ENCRYPT = "ATTACH_DA_MAHOA";
	static final String KEY_NGUOINHAN = "NGUOINHAN" ;
	/**
	 * The trailing space is part of the value: the dialog shows it and mahoa2 compares with
	 * equals, so it must match in both places.
	 */
	static final String PUBLIC_KEY = "Public key "; 
	boolean flag_enc_publickey;
	
/// ma hoa--------------------
	RSAControl rsa;
	AESControl aes;
	DEScontrol des;
	TripleDEScontrol tdes;
//---------------------------------------------------------------
	KeyManager mykey;
	
	TextView txthelp;
	
	 static final String PATH_GET_KEY_DE = "/EncryptEmail/getkey_de/";
	 static final String PATH_PUBLIC = "/EncryptEmail/keymail/";
	 webserviceRequest webservice;
	/**
	 * Set on each encrypt click in encryptFile_action and read by sync_enc in both doInBackground
	 * and onPostExecute, so it must be set before execute.
	 */
	boolean flag_getkey =false; //true: chua co key, can xin key truoc khi ma hoa
	
	/**
	 * list_idel and list_add are filled by mahoa2 and consumed by list_del_add; they are rebuilt
	 * on each mahoa2 call.
	 */
	List<attach> list_add;
	List<Integer> list_idel ;
	
	/**
	 * progress is the text of the progress dialog; progress2 is the toast shown after encryption,
	 * replaced by an error text when mahoa2 fails.
	 */
	String progress ;
	String progress2 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attach_encrypt);
		
		///-------------NHAN DU LIEU TU ACTIVITY COMPONE
		Intent i_get = getIntent();
		str_att = i_get.getStringExtra(KEY_CHUOI_ATTACH_SEND);
		str_nguoigui_nguoinhan = i_get.getStringExtra(KEY_NGUOIGUI_NGUOINHAN);
		str_nguoinhan = i_get.getStringExtra(KEY_NGUOINHAN);
		Log.v(tag,"nhan dc chuoi att : "+str_att + " -- va chuoi nguoi gui-nhan :"+str_nguoigui_nguoinhan);
		
		
		//---------------------------- them file obj
	    mykey = new KeyManager();
	    str_loaimahoa ="";
	    st = new showToast(attach_encryptActivity.this);
	    listview = (ListView) findViewById(R.id.lv_attachencrypt);
	    list = new ArrayList<attach>();
	    txthelp = (TextView) findViewById(R.id.txt_att_encrypt_help);
	    //// load list attach tu intent
	    if(!str_att.equals(""))
		{
			String arr_att[]= str_att.split(";");
			for (String str_1_att : arr_att) {
				list.add(new attach(str_1_att,true));
			}
		}
		
		adapter =new attach_adapter(attach_encryptActivity.this, list);
		listview.setAdapter(adapter);
		
		
		
	}
//------------------------END ONCREAT-----------------------------------------------------------
	public void img_onClick(View v)
	{
		ImageButton img = (ImageButton) v;
		switch (img.getId()) {
		
		case R.id.img_att_encrypt_backA:
			finish();
			break;
			
		case R.id.img_att_encrypt_menu:
			openOptionsMenu();
			break;

		}
	}
	 public void btn_onClick(View v)
	 {
		 Button btn = (Button) v;
		 switch (btn.getId()) {
		
		case R.id.btn_att_encrypt_mahoa:
			encrypt_File_dialog();
			
			break;
			
		case R.id.btn_att_encrypt_OK:
			// There is no break here, but it falls only into default, which just breaks.
			ok();
			
		default:
			break;
		}
	 }
	 
// ====================================================================
	 public void mahoa(){
	    	try {
	    		// Walks backward so removing index i leaves the lower indices still valid; the
	    		// encrypted copy is appended at the end. Only AES is handled, with the key read
	    		// from the fixed keyaes.key file.
	    		for (int i = list.size() - 1; i >= 0 ; i--) {
	    			attach att = list.get(i);
					if(att.isCheck() && str_loaimahoa.equals("AES"))
					{			
						Log.v(tag,"vao ma hoa aes");
						keyname =Environment.getExternalStorageDirectory().getAbsolutePath() +PATH_PUBLIC+"/keyaes.key";
						output =att.getStr_attach()+".enc3";
						aes = new AESControl(mykey.getKeyAES(keyname));
						aes.EncFile(att.getStr_attach(), output);
						Log.v(tag,"ma hoa file aes thanh cong..");
						list.remove(i);
						list.add(new attach(output,true));	
						 adapter.notifyDataSetChanged();
						 txthelp.setText(getResources().getString(R.string.help_encrypt2));
						 	 }
				}
	    		
	    		} catch (Exception e) {
	    		Log.v(tag,"Loi ma hoa"+e.toString());
				}
}
// ---------------------------------------------------------------------------------------------
public void ok()
{
	str_att = "";
	try {
		// Only checked rows are kept, each followed by ';': checked "a" and "b" give "a;b;", and
		// unchecked rows are dropped from the result.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isCheck())
			{
				str_att +=list.get(i).getStr_attach();
				str_att +=";";
			}
		}
		 Log.v(tag,"truyen qua encrypt chuoi att  "+str_att);
		Intent intent = new Intent();
		intent.putExtra(KEY_ATTACH_ENCRYPT, str_att);
		setResult(RESULT_OK, intent);	
		finish();
	} catch (Exception e) {
		Log.v(tag,"err OK"+e.toString());
	}
	
}
//--------------------------------------------------------------------------
	public void encrypt_File_dialog(){
	    try {
	            	    
				final   List<CharSequence> items = new ArrayList<CharSequence>();
				      items.add("AES");
				      items.add("DES");
				      items.add("3DES");
				      ///neu so nguoi nhan > 1 thi khong cho phep ma hoa = khoa cong khai
				      if(str_nguoinhan.split(";").length ==1)
				      items.add(PUBLIC_KEY);       
				      final CharSequence[] itemsConvert_to_genericType =   items.toArray(new CharSequence[items.size()]);
				       AlertDialog.Builder builder = new AlertDialog.Builder(this);
				       builder.setTitle(getResources().getString(R.string.ChonLoaiMaHoa));
				 // -1 preselects nothing, so pressing OK without picking keeps the old
				 // str_loaimahoa, which is "" at first or after Cancel, and encryptFile_action
				 // then asks for a choice.
				 builder.setSingleChoiceItems(itemsConvert_to_genericType, -1, new DialogInterface.OnClickListener() {
				              public void onClick(DialogInterface dialog, int item) {
				                  str_loaimahoa =itemsConvert_to_genericType[item].toString();                                                            
				                
				           }
				       });
				       
				       builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				        	   Log.v(tag,"giai thuat duoc chon : "+str_loaimahoa);
				        	   encryptFile_action();   
				           }   
				       });
				       
				       builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface arg0, int arg1) {
				        	   str_loaimahoa ="";
				        	   Toast.makeText(getApplicationContext(), "huy ma hoa", Toast.LENGTH_SHORT).show();   
				           }   
				       });
				       
				       AlertDialog alert = builder.create();  
				       alert.show();
				             
			
			
		} catch (Exception e) {
			Log.e(tag+"-encryptFiledialog", e.toString());
		}
}
	
	/// ham su ly encrypt
	
	public void encryptFile_action()
			 {
				 try {
				 	if (str_loaimahoa.equals(""))
				 	{
				 		 st.showmess(getResources().getString(R.string.ChonLoaiMaHoa));
				 	}
						else
						{	flag_enc_publickey = false;
							// The symmetric key file is named after the sender-recipient string
							// plus the cipher: with "X" and AES the file is "X AES" in the keymail
							// folder.
							str_namekeyfile = str_nguoigui_nguoinhan +" "+str_loaimahoa;
							Log.v("str_namekeyfile = ", str_namekeyfile);
							File savedirsub = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+PATH_PUBLIC);
								if (!savedirsub.isDirectory()) {
									savedirsub.mkdirs();
									Log.v(tag, "tao thu muc");
								}	
							str_pathkey =Environment.getExternalStorageDirectory().getAbsolutePath()+PATH_PUBLIC+str_namekeyfile; 
							// For the public-key choice the path is replaced by the recipient's
							// public key file in the getkey_de folder, e.g. "r keypu.key" for
							// recipient "r".
							if(str_loaimahoa.equalsIgnoreCase(attach_encryptActivity.PUBLIC_KEY))
							{
								flag_enc_publickey= true;
								Log.v("str_nguoinhan=", str_nguoinhan);
								
								///chi dung public key khi co dung 1 nguoi nhan
								if(str_nguoinhan.split(";").length ==1)
								{
									// Removes the ';' left by a one-recipient string such as "r;"
									// so the name matches the key file.
									str_nguoinhan = str_nguoinhan.replaceAll(";", "").trim();
									
										File savedirsubPUB = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+PATH_GET_KEY_DE);
										if (!savedirsubPUB.isDirectory()) {
											savedirsubPUB.mkdirs();
											Log.v(tag, "tao thu muc");
										}	
									String path_key_pu_encrypt = Environment.getExternalStorageDirectory().getAbsolutePath()+PATH_GET_KEY_DE+str_nguoinhan +" keypu.key"; 
									str_pathkey = path_key_pu_encrypt;
								}
								
							}
							Log.v(tag+"attach action	", str_pathkey);
							// kt file key da ton tai chua
							File f = new File(str_pathkey); // path : str_pathkey
							// A missing key file decides the whole flow: request a key first, or
							// encrypt immediately with the existing file.
							if (!f.isFile()) {
								flag_getkey = true;
								progress =getResources().getString(R.string.getkey);
								progress2 = getResources().getString(R.string.getkey_suc);
								// The argument string is not read by doInBackground; flag_getkey
								// alone selects the action.
								new sync_enc().execute("createkey"); // chua co key: xin key
							} else {
								flag_getkey = false;
								progress =getResources().getString(R.string.enc_action);
								progress2 = getResources().getString(R.string.enc_suc);
								new sync_enc().execute("mahoa");
							}
						}
				 	
				} catch (Exception e) {
					Log.e(tag+"-EncryptFile Action", e.toString());
				}
			 }  
			    
	  public void continue_dialog(){
		 try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.reg_suc_encrypt));
            String next = getResources().getString(R.string.Next);
            builder.setPositiveButton(next, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// Here encryption runs on the UI thread and the list is updated at once.
                	// Cancel leaves the downloaded key file in place, so the next attempt goes
                	// straight to encryption.
                	mahoa2();
                	list_del_add();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
			
			
		} catch (Exception e) {
			Log.e(tag+"-continue dialog", e.toString());
		}
	 }
        
/// xin key tu web service
     public void create_key(){
    	 try {
			// The public-key path fetches the recipient's RSA public key; otherwise a key is
			// requested for the sender-recipient pair and the chosen cipher.
			if (flag_enc_publickey) {
		    	 Log.v(tag, "file pulbic key de ma hoa CHUA CO , bat dau tao key");
				webservice= new webserviceRequest(str_nguoigui_nguoinhan, "RSApu");
				webservice.getPuRSAKey_encrypt(str_nguoinhan);
				Log.v(tag, "xin key thanh cong"); 
		     }	
			else
				{
				Log.i(tag, "chua co key trong thu muc emailkey ==> request key");
				// dang ky keymail khong co
				Log.i("tag", "truoc khi goi ham request web service voi nguoigui_nguoin="+str_nguoigui_nguoinhan +"||loaimahoa="+str_loaimahoa);
				webservice= new webserviceRequest(str_nguoigui_nguoinhan, str_loaimahoa);
				Log.i("tag", "truoc khi goi ham request web service voi nguoigui_nguoin="+str_nguoigui_nguoinhan +"||loaimahoa="+str_loaimahoa);
				webservice.getkeyStringEncrypt();
				Log.i(tag, "Da tao xong key va luu xuong sdcard/EncrypEmail/keymail"); 	
				 }
		} catch (Exception e) {
			Log.e(tag+"-createkey","err create key"+e.toString());
		}
	 }
     
     /// ham ma hoa file
     //=====================
     public void mahoa2(){
    	try {
    		list_idel = new ArrayList<Integer>();
    		list_add = new ArrayList<attach>();
    		// Indices are collected in descending order, so list_del_add can remove them one after
    		// another without shifting later targets: checked rows 0 and 2 give [2, 0].
    		for (int i = list.size() - 1; i >= 0 ; i--) {
    			attach att = list.get(i);
				if(att.isCheck())
				{
					if(str_loaimahoa.equals("AES"))
					{	
					Log.v(tag,"vao ma hoa aes");
					// Each cipher writes beside the source file with its own suffix: .enc3 AES,
					// .enc1 DES, .enc2 3DES, .enc4 public key.
					output =att.getStr_attach()+".enc3";
					aes = new AESControl(mykey.getKeyAES(str_pathkey));
					aes.EncFile(att.getStr_attach(), output);
					Log.v(tag,"ma hoa file aes thanh cong..");
					}  
					if(str_loaimahoa.equals("DES"))
					{	
						Log.v(tag+"-mahoa2","vao ma hoa file voi des");
						output=att.getStr_attach()+".enc1";
						des =new DEScontrol(mykey.getKeyDES(str_pathkey));
						des.encryptFile(att.getStr_attach(), output);
						Log.v(tag+"-mahoa2 ","ma hoa file	thanh cong..");
					}
					if(str_loaimahoa.equals("3DES"))
					{	
						Log.v(tag+"-mahoa2","vao ma hoa file voi tdes");
						output=att.getStr_attach()+".enc2";
						tdes = new TripleDEScontrol(mykey.getKey3DES(str_pathkey));	
						tdes.EncFile(att.getStr_attach(), output);
						Log.v(tag+"-mahoa2 ","ma hoa file	thanh cong..");
					}
					if(str_loaimahoa.equals(PUBLIC_KEY))
					{	
						Log.v(tag+"-mahoa2","vao ma hoa file voi public key");
						output=att.getStr_attach()+".enc4";
						rsa = new RSAControl(str_pathkey, false);	
						// RSA takes short blocks: the file goes as Base64 text, block by block, ';' after each
						String text = Base64.encodeToString(Files.readAllBytes(new File(att.getStr_attach()).toPath()), Base64.NO_WRAP);
						StringBuilder blocks = new StringBuilder();
						// Base64 text of 450 characters is cut into pieces 0–200, 200–400 and
						// 400–450, giving three ciphertexts.
						for (int k = 0; k < text.length(); k += 200) {
							blocks.append(rsa.encrypt_baomat(text.substring(k, Math.min(k + 200, text.length())))).append(';');
						}
						// The output file holds each block's ciphertext followed by ';', written
						// as bytes of the default charset.
						Files.write(new File(output).toPath(), blocks.toString().getBytes());
						Log.v(tag+"-mahoa2 ","ma hoa file	thanh cong..");
					}
					Log.v(tag,"idel add - add add  ");
					// Recorded only after this file's encryption returned; any exception skips the
					// rest of the loop and reaches the catch below.
					list_idel.add(i);
					list_add.add(new attach(output, true)) ;
					Log.v(tag,"idel add - add add 2 ");
				}
			}
    		} catch (Exception e) {
    			Log.e(tag+"-mahoa2",e.toString());
    			// nothing is listed as encrypted when a file failed
    			list_idel = new ArrayList<Integer>();
    			list_add = new ArrayList<attach>();
    			// On the encryption path onPostExecute shows this text; the continue_dialog path
    			// shows no toast.
    			progress2 = "Loi ma hoa file";
    		}
		}
    
    ///////-------------------DEL LIST CU ADD LIST MOI
     public void list_del_add(){
    	 try {
    		 
    		 boolean flag = false; // dung de danh flag cho adapte. notify data
    		 for (Integer i : list_idel)
			{
    			 // The cast selects remove(int index); remove(Object) with an Integer would look
    			 // for an element equal to it instead.
    			 list.remove((int) i);/// remove theo vi tri
				 Log.v(tag+":listideladd:", "remove:"+i);flag = true;
			}
    		 
     		 // New rows are appended after the removals, checked, so they end up at the bottom of
     		 // the list.
     		 for (attach atttemp :list_add) 
    		 {
    			 list.add(atttemp); /// add
				 Log.v(tag+"::listideladd", "add them chu: "+atttemp.getStr_attach());flag = true;
			}
    		 
    		// The adapter is refreshed only when something was removed or added; with nothing
    		// checked the view stays as is.
    		if(flag) // neu co thay doi thi notify
    		{
     		   Log.v(tag+"::listideladd", "adapter notify..");
    		adapter.notifyDataSetChanged();
    		 Log.v(tag+"::listideladd", "adapter notify2..");
    		}
    		
		} catch (Exception e) {
			Log.e(tag+"::listdeladd", e.toString());
		}
     }
     /// lop process bar enc
     private class sync_enc extends AsyncTask<String, String, String> {

    	    /**
    	     * Built when the task object is created, which happens on the UI thread in
    	     * encryptFile_action.
    	     */
    	    ProgressDialog p = new ProgressDialog(attach_encryptActivity.this);

    	    @Override
    	    protected void onPreExecute() {
    	        super.onPreExecute();

    	        // Reads progress, which encryptFile_action sets just before execute.
    	        p.setMessage(progress);
    	        p.show();
    	        
    	    }

    	    @Override
    	    protected String doInBackground(String... params) {

    	        // Both branches run off the UI thread; the key request and the file encryption
    	        // both block here.
    	        if(flag_getkey) // neu gia tri dung thi trien khai tao key
    	    	create_key(); 
    	        else
        		mahoa2();
    	        return null;

    	    }

    	    @Override
    	    protected void onPostExecute(String result) {
    	        super.onPostExecute(result);
    	        p.dismiss();
    	        // After encryption the toast comes first, then the recorded removals and additions
    	        // are applied on the UI thread.
    	        if(!flag_getkey) {
    	            st.showmess(progress2);
    	            list_del_add();/// sau khi ket thuc ma hoa ham add va del 
    	        }
    	        // a key request that left no key file is reported, and offers no encryption
    	        else if(!new File(str_pathkey).isFile())
    	            st.showmess(getResources().getString(R.string.err_createkey_1));
    	        else
    	            continue_dialog();
    	    }
    		
    	}
}
