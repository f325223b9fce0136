/*
 * Shows the attachments of one mail, downloads the checked ones in the background, then offers to
 * decrypt the encrypted ones one after another. onCreate reads the account, the attachment list
 * and the message position from the Intent. save_async runs save_att off the UI thread and, on
 * success, opens continue_dialog. Decryption is a chain: decrypt_next picks the next name from
 * pending, decryptFile_action fills the shared Filein, Fileout, str_pathkey and str_loaimahoa
 * fields and starts sync_decryptFile, whose onPostExecute either retries after fetching a missing
 * key or calls decrypt_next. A downloaded voice attachment plays in a dialog.
 */
package uit.mmt02.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;

import uit.mmt02.R;
import uit.mmt02.adapter.attach_adapter;
import uit.mmt02.doituong.attach;
import uit.mmt02.doituong.showToast;
import uit.mmt02.mailControl.GmailControl;
import uit.mmt02.mailControl.HotmailControl;
import uit.mmt02.mailControl.YahooControl;
import uit.mmt02.secutity.AESControl;
import uit.mmt02.secutity.DEScontrol;
import uit.mmt02.secutity.KeyManager;
import uit.mmt02.secutity.RSAControl;
import uit.mmt02.secutity.TripleDEScontrol;
import uit.mmt02.secutity.webserviceRequest;
import uit.mmt02.xuly.ConvertMessageToList;
import uit.mmt02.xuly.XuLyChuoi;

public class attach_download_Activity extends Activity {

	TextView txthelp;
	Button btn_down, btn_cancelDialog;
	
	/**
	 * One mail client per provider is built in onCreate from the same credentials; save_att picks
	 * among them by the prefix of loai_email.
	 */
	GmailControl g;
	YahooControl y;
	HotmailControl h;
	
	ConvertMessageToList cv ;
	XuLyChuoi xlchuoi;
	
	ListView listview;
	List<attach> list ;
	List<String> list_str_attach;
	
	ArrayAdapter<attach> adapter;
	
	
	/**
	 * Messages fetched by the last save_att run; the message holding the attachments is counted
	 * back from their length.
	 */
	Message[] mess;
	
	showToast st ;
	String tag="attach_download" ;
	
	String username, password, loai_email;
	
	/**
	 * str_att is the attachment list from the Intent, names joined by ';'; array_attach is its
	 * split form and stt the message position, -1 when the extra is missing.
	 */
	String str_att, keyname;
	String[] array_attach;
	int stt;
	
	static final String ENC_TDES = "3DES" ;
	static final String ENC_AES = "AES" ;
	static final String ENC_DES = "DES" ;
	
	static final String KEY_USERNAME = "username";
	static final String KEY_PASSWORD = "password";
	static final String KEY_LOAIEMAIL = "loai_email";
	static final String KEY_STR_ATTACH = "chuoi_attach";
	static final String KEY_STT = "_stt";
	static final String KEY_NGUOIGUI = "NGUOIGUI";
	static final String KEY_NGUOIGUI_NGUOINHAN = "KEY_NGUOIGUI_NGUOINHAN";
	
	String input_aes, output_aes;
	TripleDEScontrol tdes ;
	DEScontrol des ;
	AESControl aes;
	KeyManager mykey ;
	
	/**
	 * Filein, Fileout, str_pathkey and str_loaimahoa describe the file being decrypted right now;
	 * decryptFile_action sets them and sync_decryptFile and giaimaFile read them, so only one
	 * decryption may run at a time.
	 */
	String str_loaimahoa, str_nguoigui, str_pathkey, str_namekeyfile, Filein, Fileout, str_nguoigui_nguoinhan, str_pathaudio;
	static final String PUBLIC_KEY = "ENC4"; 
	/**
	 * progress is shown while sync_decryptFile runs and progress2 as the toast after it;
	 * giaimaFile replaces progress2 on failure.
	 */
	String progress, progress2;
	/**
	 * flag_decrypt_pri marks an ENC4 file that needs the user's private RSA key; flag_getkey tells
	 * sync_decryptFile to fetch a key instead of decrypting.
	 */
	boolean flag_decrypt_pri, flag_getkey ;
	
	static final String ENC_PUBLIC = "ENC4"; 
	static final String PATH_PUBLIC = "/EncryptEmail/keymail/"; 
	static final String PATH_GET_KEY_DE = "/EncryptEmail/getkey_de/"; 
	/**
	 * Attachment names end with one of these four-character codes; convert_str_loaimahoa maps
	 * enc1, enc2, enc3 and enc4 to DES, 3DES, AES and ENC4.
	 */
	static final String ENC1 = "enc1", ENC2 = "enc2", ENC3 = "enc3", ENC4 = "enc4" ;
	static final String PATH_FILE_DECRYPT = "/EncryptEmail/FileDecrypt/" ;
	
	static final String ENC_FOOT = "@encrypt";
	/**
	 * Count of encrypted attachments found by kiemtra_loaimahoa in onCreate.
	 */
	int i_mahoa;
	/** attachment name -> the file save_att wrote for it */
	Map<String, String> saved = new HashMap<String, String>();
	/** encrypted attachments still to decrypt after Next */
	List<String> pending = new ArrayList<String>();
	RSAControl rsa;
	/**
	 * Downloads the checked attachments; the progress dialog is shown and dismissed on the UI
	 * thread while save_att runs in the background.
	 */
	private class save_async extends AsyncTask<String, Void, Void> {
		final ProgressDialog p = new ProgressDialog(attach_download_Activity.this); 
		@Override
		protected void onPreExecute() {
			
			String str_down = getResources().getString(R.string.downloading)+": "+str_att;
			p.setMessage(str_down);
			p.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			Log.v(tag, "do in send .. async..");
			save_att();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			p.dismiss();
			// flag_down_ok is written by save_att on the worker thread and read here only after
			// doInBackground has returned.
			st.showmess(flag_down_ok ? getResources().getString(R.string.down_success) : "Loi tai file");
			//--------------PHAN XY LY AUDIO--------------
			if (str_pathaudio != null) {
				// The last four and five characters select playable voice files, e.g. 'memo.3gpp'
				// matches on '.3gpp' and 'memo.mp3' on '.mp3'.
				String duoi4kytu = str_pathaudio.substring(str_pathaudio.length() - 4, str_pathaudio.length());
				String duoi5kytu = str_pathaudio.substring(str_pathaudio.length() - 5, str_pathaudio.length());
				if(duoi4kytu.equalsIgnoreCase(".mp3")||duoi4kytu.equalsIgnoreCase(".3gp")
						|| duoi5kytu.equalsIgnoreCase(".3gpp")){
					// The stored name becomes a full path under downloaddir on external storage,
					// and the player opens only if that file exists.
					str_pathaudio = Environment.getExternalStorageDirectory().getAbsolutePath() + "/downloaddir/"
							+ str_pathaudio;
					File f = new File(str_pathaudio);
					
					if(f.exists()){
						Log.v("VOICE","PLAY VOICE NOW!!!");
						xulyPlayVoiceButtonClick();
					}else {
						Log.v(tag,"Chua download duoc voice!!!");
					}
				}else{
					Log.v("VOICE",str_pathaudio.substring(str_pathaudio.length() - 4, str_pathaudio.length()));
				}
			}
			//--------------PHAN XY LY GIAI MA--------------
			if (flag_down_ok)
				continue_dialog();
			super.onPostExecute(result);
		}
		
		
	}
	/**
	 * Click handler for the header image buttons, chosen by view id: back closes the screen, menu
	 * opens the options menu.
	 */
	public void img_onClick(View v){
		ImageButton img = (ImageButton)v;
		switch (img.getId()) {
		case R.id.img_attach_down_backA:
			finish();
			break;
		
		case R.id.img_attach_down_menu:
			openOptionsMenu();
			break;
			
		default:
			break;
		}
	}

	public void btn_onClick(View v){
		Button btn = (Button)v;
		switch (btn.getId()) {
		case R.id.btn_attach_down:
			Log.v(tag, "dowbload");
			// An AsyncTask instance can execute only once, so each press needs a new save_async.
			new save_async().execute("");
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attach_layout);
		
		txthelp = (TextView)findViewById(R.id.txt_att_attachdown_help);
		btn_down = (Button)findViewById(R.id.btn_attach_down);
		
		mykey = new KeyManager();
		st = new showToast(this);
		
		Intent ii = getIntent();
		username = ii.getStringExtra(KEY_USERNAME);
		password = ii.getStringExtra(KEY_PASSWORD);
		loai_email = ii.getStringExtra(KEY_LOAIEMAIL);
		str_att = ii.getStringExtra(KEY_STR_ATTACH);
		// -1 when the caller gave no position.
		stt = ii.getIntExtra(KEY_STT, -1);
		
		str_nguoigui = ii.getStringExtra(KEY_NGUOIGUI);
		
		str_nguoigui_nguoinhan = ii.getStringExtra(KEY_NGUOIGUI_NGUOINHAN);
		Log.v(tag,"ng gui - ngan:"+str_nguoigui_nguoinhan);
		
		array_attach = str_att.split(";"); 
		Log.v(tag, "Nhan duoc: "+username+";nguoigui:"+str_nguoigui);
		g = new GmailControl(username, password);
		y = new YahooControl(username, password);
		h = new HotmailControl(username, password);
		
		
		cv = new ConvertMessageToList() ;
		xlchuoi = new XuLyChuoi();
		
		listview =(ListView)findViewById(R.id.lv_attach);
		list = new ArrayList<attach>() ;
		
		list_str_attach = xlchuoi.getList_str_attach(str_att);
		attach att = null ;
		
		// Each attachment name becomes a checked row, so by default save_att downloads all of
		// them.
		for(String str : list_str_attach){			
			if(!str.equals("")&& str!=null){
				att = new attach(str, true);
			}
			Log.v(tag, "add att "+str);
			list.add(att);
		}
		
		adapter = new attach_adapter(this, list);
		
		listview.setAdapter(adapter);
		
		// Both steps run on the UI thread before any download: the count fills the help text and
		// giaima attempts AES decryption of enc3 names straight away.
		i_mahoa = kiemtra_loaimahoa();
		
		giaima();
	}
	
	@Override
	protected void onDestroy() {
		// playback still going ends with the screen
		if (mediaPlayer != null)
			mediaPlayer.release();
		super.onDestroy();
	}
	boolean flag_down_ok;
	/**
	 * Runs on the save_async worker thread. Fetches the mailbox of the provider named by
	 * loai_email, then for each checked row asks Download_by_name for attachment i of message
	 * index mess.length - stt, e.g. 50 messages and stt 3 give index 47. Each returned path is
	 * kept in saved under the attachment name for decrypt_next.
	 */
	public void save_att(){
		// Reset first so an exception anywhere below leaves the download reported as failed.
		flag_down_ok = false;
		try {
			
			
			// If loai_email matches none of the three prefixes, mess keeps its earlier value or
			// stays null, and a null makes the length read below throw into the catch.
			if(loai_email.startsWith("gmail")){
				mess = g.getmail();
			}
			else if(loai_email.startsWith("yahoo")){
				mess = y.getmail();
			}
			else if(loai_email.startsWith("hotmail")){
				mess = h.getmail();
			}
			
			int i_down = mess.length- stt ;
			
			for (int i = 0; i < list.size(); i++) {
				
				if(list.get(i).isCheck()){
					Log.v(tag, "vao save _att");
					saved.put(list.get(i).getStr_attach(), cv.Download_by_name(mess, i_down, i));
					// a voice attachment is played once downloaded
					if (xlchuoi.check_voice(list.get(i).getStr_attach()))
						str_pathaudio = list.get(i).getStr_attach();
				}
				
			}
			// Download_by_name gives no path for an attachment it could not save
			flag_down_ok = !saved.containsValue(null);
			
			
		}catch (Exception e) {
			Log.v(tag, "Err file download "+e.toString());
		}
	}
	/**
	 * Builds and shows a dialog whose OK and Cancel buttons both just close it.
	 */
	public void open_forder_download(){
		try {
			AlertDialog.Builder buider = new AlertDialog.Builder(this);
			buider.setMessage("Open forder Download ...");
			buider.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			buider.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					
				}
			});
			AlertDialog alert = buider.create();
			alert.show();
		}catch (Exception e) {
			Log.v(tag, "err open_download "+e.toString());
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.attach_menu, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu's download item does the same as the download button.
		switch (item.getItemId()) {
		case R.id.item_attach_down:
			new save_async().execute("");
			break;

		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Counts attachment names whose last four characters are an encryption code and lists them,
	 * each followed by ';', in the help text; with none it shows the no-attachment text. enc1 to
	 * enc3 are matched case-sensitively here and enc4 ignoring case, while check_File_encrypt
	 * ignores case for all four. An exception leaves the text unchanged and returns the count
	 * reached.
	 */
	public int kiemtra_loaimahoa(){
		String str_mess = "";
		int count = 0 ;
		String str_help ;
		try {
			String[] arr_att = str_att.split(";"); 
			for (String str : arr_att) {
				String str1 = str.substring(str.length()-4);
				Log.v(tag, "file ma hoa :"+str1);
				if(str1.equals(ENC1)||str1.equals(ENC2)
						||str1.equals(ENC3)||str1.equalsIgnoreCase(ENC4)){
					str_mess = str_mess + str ;
					str_mess = str_mess +";" ;
					count ++ ;
				}
			}
			if(count>0){
				str_help = getResources().getString(R.string.count_file_encrypt)+str_mess;
			}else {
				str_help = getResources().getString(R.string.no_att);
			}
			txthelp.setText(str_help);
		} catch (Exception e) {
			Log.v(tag,"Loi kiem tra loai ma hoa");
		}
		
		return count;
	}
	/**
	 * At screen start, AES-decrypts each enc3 attachment using its name as the input path, the key
	 * from keyaes.key at the external storage root, and enc3.txt there as output; every enc3 name
	 * uses that same output file. An exception stops the loop and is only logged.
	 */
	public void giaima(){
		try {
			String[] arr_att = str_att.split(";");
			for (String str : arr_att) {
				String str1 = str.substring(str.length()-4);
				Log. v(tag, "loai ma hoa"+str1);
				if(str1.equals(ENC3)){
					//AES
					keyname = Environment.getExternalStorageDirectory().getAbsolutePath() 
							+"/keyaes.key";
					Log.v(tag, "chuoi att nhan dc "+str);
					input_aes = str ;
					Log.v(tag, "chuoi sau khi cat: "+str.substring(0, str.length()-5));
					output_aes = Environment.getExternalStorageDirectory().getAbsolutePath() +"/enc3.txt";
					File f = new File(output_aes);
					// The output file is created empty when missing.
					if(f.isFile()){					
					}else {
						f.createNewFile();
					}
					Log.v(str, "giai ma aes");
					aes = new AESControl(mykey.getKeyAES(keyname));
					aes.DecFile(input_aes, output_aes);
					Log.v(str, "giai ma thanh cong");
				}else{
					Log.v(str, "khong phai ma hoa aes");
				}
			}
			
					
		} catch (Exception e) {
			Log.v(tag, "Loi giai ma "+e.toString());
		}
	}
	/**
	 * Asks whether to go on to decryption after a successful download; Cancel just closes.
	 */
	public void continue_dialog(){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.contunue_encrypt_file));
			String next = getResources().getString(R.string.Next);
			
			builder.setPositiveButton(next , new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Decryption starts only when at least one attachment name carries an
					// encryption code.
					if(check_File_encrypt()>0){
						// one file at a time: each decryption's task works on the shared fields
						pending = new ArrayList<String>(Arrays.asList(array_attach));
						decrypt_next();
					}else {
						st.showmess("Khong co file nao ma hoa...");
					}
					
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}catch (Exception e) {
			Log.e(tag+"-continue dialog", e.toString());
		}
	}
	/** Decrypts the next encrypted attachment still pending; sync_decryptFile calls it again when done. */
	void decrypt_next(){
		// Drops names from the front of pending until one ends with an encryption code, starts its
		// decryption and returns; when pending runs empty the chain ends. Filein is the path
		// save_att stored for that name, else the bare name.
		while (!pending.isEmpty()){
			String str = pending.remove(0);
			// the copy save_att wrote under downloaddir
			Filein = saved.containsKey(str) ? saved.get(str) : str;
			// The code is read from the path's tail, so a saved path must keep the attachment's
			// ending for the file to be picked.
			str_loaimahoa = Filein.substring(Filein.length()-4);
			Log.v(tag, "continudialog: loai ma hoa:"+str_loaimahoa);
			if(ENC1.equalsIgnoreCase(str_loaimahoa)||ENC2.equalsIgnoreCase(str_loaimahoa)
					||ENC3.equalsIgnoreCase(str_loaimahoa)||ENC4.equalsIgnoreCase(str_loaimahoa)){
				decryptFile_action();
				return;
			}
		}
	}

	/**
	 * Prepares one decryption: maps the code to an algorithm name, builds the output path in
	 * FileDecrypt and the key path, sets flag_getkey when the key file is missing, then starts
	 * sync_decryptFile. Any exception, including a path outside its folder, is logged and the
	 * chain stops here.
	 */
	public void decryptFile_action(){
		try {
			convert_str_loaimahoa();
			Log.v(tag," File in:"+Filein);
			//tao thu muc chua file giai ma....
			String Folder_file_decrypt = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + PATH_FILE_DECRYPT ;
			
			File folder = new File(Folder_file_decrypt);
			if (!folder.isDirectory()) {
				folder.mkdirs();
				Log.v(tag, " tao folder chua file ma hoa");
			}
			String nameFile = xlchuoi.get_name_attach(Filein);
			// With a name N from get_name_attach and code enc3, the output is
			// .../EncryptEmail/FileDecrypt/N.de.AES.txt.
			Fileout = Folder_file_decrypt+nameFile+".de."+str_loaimahoa+".txt";
			// A name containing '..' or separators could lead out of FileDecrypt; the canonical
			// check refuses it before any file is created.
			if (!isInsideFolder(Folder_file_decrypt, Fileout)) {
				throw new IOException("File out nam ngoai thu muc: " + Fileout);
			}
			
			File fo = new File(Fileout);
			if (!fo.isFile()) {
				fo.createNewFile();
				Log.v(tag, "tao File out trong ...");
			}
			Log.v(tag, "File out : "+Fileout);
			
			Log.v(tag, "decrypt File action: loaimahoa:"+str_loaimahoa);
			
			flag_decrypt_pri = false ;
			String path_de = Environment.getExternalStorageDirectory().getAbsolutePath() + PATH_GET_KEY_DE;
			File savedirsub = new File(path_de);
			if (!savedirsub.isDirectory()) {
				Log.v(tag, "tao thu muc "+path_de);
				savedirsub.mkdirs();
			} else {
				Log.v(tag, "da ton tai thu muc chua key, ko tao");
			}
			
			// Symmetric keys live in getkey_de under the sender-receiver string, a space and the
			// algorithm name, e.g. 'X DES' for a DES file with sender-receiver string X.
			str_namekeyfile = str_nguoigui_nguoinhan+" "+str_loaimahoa;
			Log.v("str_namekeyfile = ", str_namekeyfile);
			
			str_pathkey = path_de+str_namekeyfile;
			String key_base = path_de;
			
			// ENC4 files use the user's own private RSA key from app storage, keymail/<username>
			// keypri.key, instead of a shared key.
			if(str_loaimahoa.equalsIgnoreCase(ENC_PUBLIC)){
				flag_decrypt_pri = true ;
				key_base = getFilesDir().getAbsolutePath()+ PATH_PUBLIC;
				File savedirsub1 = new File(getFilesDir().getAbsolutePath() + PATH_PUBLIC);
				if (savedirsub1.isDirectory()) {
					
				}else {
					savedirsub1.mkdirs();
					Log.v(tag, "tao thu muc");
				}
				
				String path_key_pri = getFilesDir().getAbsolutePath()+ PATH_PUBLIC+ username+" keypri.key" ;
				Log.v(tag ,"path_key_pri = "+path_key_pri);
				str_pathkey = path_key_pri ;
			}
			// key_base follows the branch above, so the check matches the folder the key is
			// expected in.
			if (!isInsideFolder(key_base, str_pathkey)) {
				throw new IOException("File key nam ngoai thu muc: " + str_pathkey);
			}
			
			Log.v(tag, "file key save : "+str_pathkey);
			File f = new File (str_pathkey);
			// A missing key makes the task fetch it first; onPostExecute then calls this method
			// again to decrypt.
			if (!f.isFile()) {
				progress = getResources().getString(R.string.dec_notkey_getkey);
				progress2 = getResources().getString(R.string.getkey_suc);
				flag_getkey = true;
				Log.v(tag+"::encrypt_action","chua co key, xin key");
			}else {
				Log.v(tag+"::encrypt_action","thuc hien giai ma");
				progress =getResources().getString(R.string.dec_doinng);
				progress2 = getResources().getString(R.string.dec_suc);
				flag_getkey = false;
			}
			
			new sync_decryptFile().execute("decryptFile");
			
		}catch (Exception e) {
			Log.e(tag, "decrypt file action"+e.toString());
		}
	}
	/**
	 * Runs one key fetch or one decryption in the background; onPostExecute decides the next step,
	 * so fetch, decrypt and the next file run strictly one after another.
	 */
	private class sync_decryptFile extends AsyncTask<String, String, String>{

		ProgressDialog p = new ProgressDialog(attach_download_Activity.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			p.setMessage(progress);
			p.show();
		}
		@Override
		protected String doInBackground(String... params) {
			if(flag_getkey){
				getkey_decryptFile();
			}else {
				giaimaFile();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			p.dismiss();
			// a key request that left no key file is reported, and is not made again
			boolean co_key = new File(str_pathkey).isFile();
			st.showmess(co_key || !flag_getkey ? progress2 : getResources().getString(R.string.err_createkey_1));
			if (flag_getkey) {
				if (co_key) {
					progress = "xin key thanh cong, tien hanh giai ma";
					// Second pass: the key now exists, so flag_getkey becomes false and the file
					// is decrypted.
					decryptFile_action();
				}
			} else {
				// After a decryption, successful or not, the next pending file is taken.
				decrypt_next();
			}
			super.onPostExecute(result);		
		}
		
		
	}
	/**
	 * Runs on the worker thread. For ENC4 it asks the web service for the user's RSA key into app
	 * storage, otherwise for the key of the sender-receiver string and algorithm; onPostExecute
	 * then only checks whether str_pathkey exists. Errors are logged.
	 */
	public void getkey_decryptFile(){
		try {
			if(flag_decrypt_pri){
				//download PrivateKey
				Log.v(tag, "file key chua ton tai , bat dau xin key private rsa");
				webserviceRequest webservice = new webserviceRequest(username,
						"RSApi");
				webservice.str_dir_private = getFilesDir().getAbsolutePath();
				
				webservice.requestMyRSAKey();
				
				Log.v(tag, "xin key thanh cong");
			}else{
				Log.i(tag+" getkey_decrypt","xin key ");
				webserviceRequest webservice = new webserviceRequest(str_nguoigui_nguoinhan,str_loaimahoa);
				webservice.getkeyStringDecrypt();
							
				Log.i(tag+" getkey dec","Xin key success...");
			}
			
		} catch (Exception e) {
			Log.e(tag+"::getkey_de", e.toString());
		}
	}
	/**
	 * Decrypts Filein into Fileout with the algorithm in str_loaimahoa, loading the key from
	 * str_pathkey; the four names differ, so at most one branch runs.
	 */
	public void giaimaFile(){
		try {
			
			if(str_loaimahoa.equalsIgnoreCase(ENC_AES)){
				//AES
				aes = new AESControl(mykey.getKeyAES(str_pathkey));
				aes.DecFile(Filein, Fileout);
				Log.v(tag, " giai ma file, giai ma file aes thanh cong");
				
			}
			if(str_loaimahoa.equalsIgnoreCase(ENC_DES)){
				//DES
				des = new DEScontrol (mykey.getKeyDES(str_pathkey));
				des.decryptFile(Filein,Fileout);
				Log.v(tag, " giai ma file, giai ma file des thanh cong");
			}
			if(str_loaimahoa.equalsIgnoreCase(ENC_TDES)){
				//3DES
				tdes = new TripleDEScontrol(mykey.getKey3DES(str_pathkey));
				tdes.DecFile(Filein, Fileout);
				Log.v(tag, " giai ma file, giai ma file 3des thanh cong");
			}
			if(str_loaimahoa.equalsIgnoreCase(ENC_PUBLIC)){
				//rsa
				rsa = new RSAControl(str_pathkey, true);
				StringBuilder text = new StringBuilder();
				// The ENC4 file holds RSA-encrypted blocks separated by ';'; the decrypted pieces
				// are joined and the whole is Base64-decoded into the output bytes. Blank pieces,
				// such as after a trailing ';', are skipped.
				for (String block : new String(Files.readAllBytes(new File(Filein).toPath())).split(";")) {
					if (block.trim().length() > 0) {
						text.append(rsa.decrypt_baomat(block));
					}
				}
				Files.write(new File(Fileout).toPath(), Base64.decode(text.toString(), Base64.DEFAULT));
				Log.v(tag, " giai ma file,giai ma file = private key");
			}
			
		} catch (Exception e) {
			Log.e(tag+" giaimaFile", e.toString());
			// a wrong key or a damaged file: reported, and no empty output is left
			progress2 = "Loi giai ma";
			new File(Fileout).delete();
		}
	}
	/**
	 * Counts attachment names ending in an encryption code, ignoring case; an exception stops
	 * counting and returns the count reached.
	 */
	public int check_File_encrypt(){
		int i = 0 ;
		try {
			
			for (String str : array_attach){
				String s1 = str.substring(str.length() - 4);
				if(s1.equalsIgnoreCase(ENC1)||s1.equalsIgnoreCase(ENC2)
						||s1.equalsIgnoreCase(ENC3)||s1.equalsIgnoreCase(ENC4)){
					i++;
				}
			}
			
		} catch (Exception e) {
			Log.e(tag, " check file encrypt: "+e.toString());
		}
		
		Log.v(tag,"check File encrypt : so file:"+i);
		return i;
	}
	
	/**
	 * Canonical paths resolve '..' and links; the added separator makes /a/bc fail for base /a/b,
	 * and the base itself also fails.
	 */
	private static boolean isInsideFolder(String base, String path) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String filePath = new File(path).getCanonicalPath();
		return filePath.startsWith(basePath + File.separator);
	}
	
	/**
	 * Any other value is left unchanged; a mapped name matches none of the later checks, so at
	 * most one assignment happens.
	 */
	public void convert_str_loaimahoa(){
		if(str_loaimahoa.equalsIgnoreCase("enc1")){
			str_loaimahoa = "DES";
		}
		if(str_loaimahoa.equalsIgnoreCase("enc2")){
			str_loaimahoa = "3DES";
		}
		if(str_loaimahoa.equalsIgnoreCase("enc3")){
			str_loaimahoa = "AES";
		}
		if(str_loaimahoa.equalsIgnoreCase("enc4")){
			str_loaimahoa = "ENC4";
		}
	}
	
	
	//---------------------PHAN XU LY PLAY3GPP ----------------
	
	MediaPlayer mediaPlayer;
	/**
	 * Views of the play dialog, looked up again each time xulyPlayVoiceButtonClick builds it.
	 */
	SeekBar musicSeekBar;
	ToggleButton playPauseButton;
	Dialog playAudioDialog;
	TextView durationTime, currentPositionTime;
	
	/**
	 * Shared Handler that schedules seekBarUpdate once a second while audio plays.
	 */
	static final Handler handler = new Handler();
	
	/**
	 * Builds a fresh dialog, releases any earlier player and opens str_pathaudio, then wires the
	 * play/pause toggle, seek bar and close button before showing it. Playback starts only when
	 * the toggle is pressed.
	 */
	public void xulyPlayVoiceButtonClick() 
	{
		playAudioDialog=new Dialog(attach_download_Activity.this);
		playAudioDialog.setContentView(R.layout.playaudio);
		playAudioDialog.setTitle("Play Voice!!!");
		playAudioDialog.setCancelable(true);
				
		if (mediaPlayer!=null) {
			mediaPlayer.release();
			Log.v("Kill mediaplayer", "Kill -- release when mediaplayer khac null");
		}
		
		mediaPlayer= MediaPlayer.create(attach_download_Activity.this, Uri.parse(str_pathaudio));
		if (mediaPlayer == null) { // a file the player cannot open
			st.showmess("Khong mo duoc file voice");
			return;
		}
		
		currentPositionTime=(TextView) playAudioDialog.findViewById(R.id.txt_musicCurrent);
		durationTime = (TextView) playAudioDialog.findViewById(R.id.txt_musicDuration);
		
		currentPositionTime.setText(getAsTime(mediaPlayer.getCurrentPosition()));
		durationTime.setText(getAsTime(mediaPlayer.getDuration()));
		
		xulyPlayPauseButton();
		xulySeekBar();
		xulyCancelDialog();
		playAudioDialog.show();
	}
	
	/**
	 * Closing while playing only pauses the player; closing while stopped releases it.
	 */
	public void xulyCancelDialog(){
		btn_cancelDialog=(Button) playAudioDialog.findViewById(R.id.btn_cancelplayaudio);
		btn_cancelDialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mediaPlayer!=null){
					if(mediaPlayer.isPlaying()){
						mediaPlayer.pause();
						Log.v("cancel dialog when playing audio -->stop error --> pause voice", "pause plaing 3gpp...");
						Log.v("mediaplayer khac null va isplaying...", "pause plaing 3gpp...");
					}else{
						mediaPlayer.release();
						Log.v("mediaplayer khac null va NOT isplaying...", "release  3gpp...");
						
					}
				}
				playAudioDialog.cancel();
			}
		});
	}
	//PLAY & PAUSE VOICE
	public void xulyPlayPauseButton(){
		playPauseButton=(ToggleButton) playAudioDialog.findViewById(R.id.tgbtn_playPauseButton);
		playPauseButton.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				
				if(playPauseButton.isChecked()){
					try {
						mediaPlayer.start();
						seekBarUpdate();
					} catch (Exception e) {
						mediaPlayer.pause();
					}
				}else{
					mediaPlayer.pause();
				}
			}
		});
	}
	
		
	/**
	 * The bar's range is the duration in ms; only user drags seek the player and update the time
	 * label, so the programmatic setProgress in seekBarUpdate causes no seek.
	 */
	public void xulySeekBar(){
		musicSeekBar=(SeekBar) playAudioDialog.findViewById(R.id.sb_musicSeekBar);
		musicSeekBar.setMax(mediaPlayer.getDuration());
		musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser)
				{
					currentPositionTime.setText(getAsTime(progress));
					mediaPlayer.seekTo(progress);
				}
			}
		});
	}
	/**
	 * Moves the bar and label to the current position and, while playing, posts itself again after
	 * 1000 ms; once playback stops it pauses and unchecks the toggle, ending the loop.
	 */
	public void seekBarUpdate(){
		musicSeekBar.setProgress(mediaPlayer.getCurrentPosition());
		currentPositionTime.setText(getAsTime(mediaPlayer.getCurrentPosition()));
		if(mediaPlayer.isPlaying()){
			Runnable notification=new Runnable() {
				
				@Override
				public void run() {
					seekBarUpdate();
				}
			};
			handler.postDelayed(notification, 1000);
		}
		else{
			mediaPlayer.pause(); 
			playPauseButton.setChecked(false);
			Log.v("progress=", String.valueOf(musicSeekBar.getProgress()));
			Log.v("Duration=", String.valueOf(mediaPlayer.getDuration()));
			Log.v("CurrentPosition=", String.valueOf(mediaPlayer.getCurrentPosition()));
		}
	}
	
	/**
	 * Formats milliseconds as minutes:seconds, e.g. 125000 ms is 125 s, 2 minutes with 5 seconds
	 * left, giving 02:05; minutes above 99 print with more digits.
	 */
	protected String getAsTime(final int t) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toSeconds(t)/ 60,
                TimeUnit.MILLISECONDS.toSeconds(t) - ((TimeUnit.MILLISECONDS.toSeconds(t) / 60) * 60));
    }
	

}
