/*
 * Lets the user encrypt and sign an e-mail body handed in by the calling screen, then hands the
 * result back. onCreate reads the sender, recipients, body and attachment list from the intent
 * extras. An algorithm is picked in dialog2, and encrypt_action works out a key file path in
 * str_pathkey. It then starts sync_encrypt, which either calls webserviceRequest for a missing key
 * or runs mahoa to encrypt and wrap the body. Signing follows the same pattern through
 * sign_action_send and sync_sign, using a private key in the app's files folder. Both tasks read
 * the shared fields flag_getkey, progress, progress2 and str_pathkey, so these must be set before
 * execute.
 */
package uit.mmt02.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uit.mmt02.R;
import uit.mmt02.doituong.showToast;
import uit.mmt02.secutity.AESControl;
import uit.mmt02.secutity.DEScontrol;
import uit.mmt02.secutity.KeyManager;
import uit.mmt02.secutity.RSAControl;
import uit.mmt02.secutity.TripleDEScontrol;
import uit.mmt02.secutity.webserviceRequest;

/**
 * Screen state lives in fields shared by the click handlers, the dialogs and the two AsyncTask
 * subclasses, which read and write them without any locking.
 */
public class encryptActivity extends Activity{
	/** Activity Result Encrypt **/
	final static int RESULT_ENCRYPT = 1234;

	String tag = "encryptActuvity";
	/**
	 * Request code for attach_encryptActivity; onActivityResult ignores it and switches only on
	 * the result code.
	 */
	int requestCode = 1;

	/**** KEY của mail ************/
	final static String KEY_MESSAGE = "MEASSAGE BODY";
	/**
	 * Extra names read in onCreate and reused on outgoing intents; the activity at the other end
	 * must use the same strings for the values to arrive.
	 */
	final static String KEY_NGUOIGUI = "NGUOIGUI";
	final static String KEY_NGUOINHAN = "NGUOINHAN";
	final static String KEY_NGUOIGUI_NGUOINHAN = "KEY_NGUOIGUI_NGUOINHAN";
	final static String KEY_CHUOI_ATTACH_SEND = "chuoi_attach_send";

	/**** Key activity attach_encrypt ***/
	final static String KEY_ATTACH_ENCRYPT = "ATTACH_DA_MAHOA";
	/**
	 * Result extra carrying the wrapped ciphertext built by mahoa, or the plain body if nothing
	 * was encrypted.
	 */
	final static String KEY_CHUOI_MESS_ENCRYPT = "CHUOI_MESS_ENCRYPT";
	/**
	 * Result extra carrying the raw signature string, without the prefix and suffix shown in
	 * txt_sign.
	 */
	final static String KEY_SIGN = "KEY_SIGN";
	/** 2 bien luu chuoi ND truoc khi ma ho va sau khi ma hoa **/
	String str_mess_plantext;
	/**
	 * Starts equal to the plaintext, so pressing OK before encrypting returns the unencrypted
	 * body.
	 */
	String str_mess_encrypt;
	/**
	 * Semicolon-separated attachment list; onActivityResult swaps it for the encrypted list that
	 * attach_encryptActivity returns.
	 */
	String str_att;

	TextView txt_int_att;
	TextView txt_loaimahoa;
	TextView txt_encrypt;
	TextView txt_sign;
	/**
	 * Name of the chosen algorithm. It is compared against "AES", "DES", "3DES" and PUBLIC_KEY in
	 * mahoa and is emptied when dialog2 is cancelled.
	 */
	String str_loaimahoa;
	String loaimahoa;

	EditText et_plantext;

	Button btn_mahoa;
	Button btn_taokey;

	/**
	 * Recreated for each key request, so it holds only the most recent request object.
	 */
	webserviceRequest webservice;
	/**
	 * Message shown while a task runs; progress2 is the success message shown afterwards. Both are
	 * read by the tasks, so they are set before each execute.
	 */
	String progress;
	String progress2;
	/**
	 * True means the next task fetches a key, and false means it encrypts or signs. onPostExecute
	 * reads it again to pick its message and follow-up step.
	 */
	boolean flag_getkey = false;

	/***************************************************/

	/***** Khai bao ma hoa ****/
	/***************************************************/
	static final String SIGN = "SignByEsafe@";
	/**
	 * Trailer added after every ciphertext in mahoa; for example, AES output "xyz" becomes
	 * "AES@xyz@encrypt".
	 */
	static final String ENC_FOOT = "@encrypt";
	/** luu nguoi gui nguoi nhan **/
	String str_nguoigui_nguoinhan;
	String str_nguoigui;
	String str_nguoinhan;
	/**
	 * mahoa accepts this value as a second spelling of the triple-DES choice.
	 */
	static final String DESede = "3DES";
	static final String ENC_AES = "AES@";
	static final String ENC_DES = "DES@";
	static final String ENC_TDES = "3DES@";

	/**
	 * Prefix marking a body encrypted with the recipient's public key, as opposed to a shared
	 * symmetric key.
	 */
	static final String ENC_PUBLIC = "ENC4@";

	KeyManager keymanager;
	AESControl aes;
	DEScontrol des;
	RSAControl rsa;
	AESControl AEScontrol;
	TripleDEScontrol tdes;
	/**
	 * Used to read and create key files; create_key_rsa replaces it with a fresh KeyManager.
	 */
	KeyManager mykey;
	String keyname;

	/** luu chuoi ma hoa, nguoi gui da dung loai ma hoa/ hoac chinh sach encrypt **/
	String str_mess_send;

	/**
	 * Symmetric key file name, built as the sender/recipient value plus a space and the algorithm;
	 * for example, "X" with AES gives "X AES".
	 */
	String str_namekeyfile;
	/**
	 * Path of the key the next step needs. It is set by encrypt_action or sign_action_send, read
	 * by the encrypt_* methods and sign2, and checked for existence in both onPostExecute methods.
	 */
	String str_pathkey;
	/**
	 * Folder holding recipients' public keys, which are named "<recipient> keypu.key".
	 */
	final static String PATH_GET_KEY_DE = "/EncryptEmail/getkey_de/";
	/*** DIALOG Tao key ma hoa ***/
	final static String PUBLIC_KEY = "Public key ";
	/**
	 * Choices for the id-0 dialog in onCreateDialog; dialog2 builds its own list and can add
	 * PUBLIC_KEY.
	 */
	final static String[] cacloaimahoa = { "AES", "DES", "3DES" };

	String str_URL;
	int i_att;

	/***************************************************/
	final static String PATH_PUBLIC = "/EncryptEmail/keymail/";

	/***** End of khai bao ma hoa *********/

	/***************************************************/
	/**** khai bao thu vien ***/
	showToast st;

	/**
	 * Copies the intent extras into fields and fills the views; no key work happens until the user
	 * acts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.encrypt2);
		/** thu vien ***/
		st = new showToast(this);
		/** get extra **/
		Intent i_get = getIntent();
		str_nguoigui = i_get.getStringExtra(KEY_NGUOIGUI);
		str_nguoinhan = i_get.getStringExtra(KEY_NGUOINHAN);
		str_mess_plantext = i_get.getStringExtra(KEY_MESSAGE);
		/*** luu str mess_encrypt ***************/
		str_att = i_get.getStringExtra(KEY_CHUOI_ATTACH_SEND);
		str_mess_send = str_mess_plantext;
		str_mess_encrypt = str_mess_plantext;
		// An empty signature is what OK returns if the user never signs.
		str_sign = "";
		str_nguoigui_nguoinhan = getIntent().getStringExtra(KEY_NGUOIGUI_NGUOINHAN);
		Log.v(tag, "da nhan dc 4 thong tin ben new mail: " + str_nguoigui + "gui qua, chuoi att :  " + str_att
				+ "--nguoi gui ng nhan : " + str_nguoigui_nguoinhan);

		/**** end of trao doi ****/
		String[] arr_att = str_att.split(";");
		txt_int_att = (TextView) findViewById(R.id.txt_encrypt_int_att);
		txt_encrypt = (TextView) findViewById(R.id.txt_encrypt_encrypt);
		et_plantext = (EditText) findViewById(R.id.et_encrypt_plantext);
		txt_sign = (TextView) findViewById(R.id.txt_encrypt_sign);
		txt_loaimahoa = (TextView) findViewById(R.id.txt_encrypt_thuatmahoa);
		/** set du lieu ***/
		et_plantext.setText(str_mess_plantext);
		// The count is shown only for a list longer than one character. For "a.pdf;b.jpg", split
		// gives 2, and a trailing ";" adds no element.
		if (str_att.length() > 1) {
			txt_int_att.setText(String.valueOf(arr_att.length));
		}

		// The starting algorithm is whatever text the layout puts in the label, so
		// encrypt_action's empty check depends on that text.
		str_loaimahoa = txt_loaimahoa.getText().toString();
		mykey = new KeyManager();

		/**** Khoi tao Keymanager ***/
		keymanager = new KeyManager();

	}

	/**
	 * Handles the three image buttons by view id. The file button passes the attachment list and
	 * addresses to attach_encryptActivity.
	 */
	public void img_onClick(View v) {

		ImageButton img = (ImageButton) v;
		switch (img.getId()) {

		case R.id.img_encrypt_file:
			/** view file mã hoa **/
			Log.v(tag, "new intent attach encrypt");
			Intent intent = new Intent(this, attach_encryptActivity.class);
			intent.putExtra(KEY_CHUOI_ATTACH_SEND, str_att);
			intent.putExtra(KEY_NGUOIGUI_NGUOINHAN, str_nguoigui_nguoinhan);
			intent.putExtra(KEY_NGUOINHAN, str_nguoinhan);
			// The encrypted attachment list comes back through onActivityResult.
			startActivityForResult(intent, requestCode);
			break;

		case R.id.img_encrypt_backA:
			finish();
			break;
		case R.id.img_encrypt_menu:
			openOptionsMenu();
			break;

		}
	}

	/**
	 * Encrypt, sign and OK buttons; the encrypt and sign menu items below repeat the same actions.
	 */
	public void btn_onClick(View v) {
		Button btn = (Button) v;
		switch (btn.getId()) {

		case R.id.btn_encrypt_encrypt:
			/**
			 * encrypt theo lua chon, neu chua tao key thi tao, tao roi thi thong bao da
			 * tao roi
			 * 
			 **/
			dialog2();
			// dialog2 only shows the dialog and returns at once, so this sets the old value;
			// sync_encrypt updates the view after the choice is made.
			txt_encrypt.setText(str_mess_encrypt);
			break;
		case R.id.btn_encrypt_ky:
			/***
			 * ky signature
			 ***/
			sign_action_send();
			break;

		// Returns the current attachment list, body and signature, whether or not encryption or
		// signing took place.
		case R.id.btn_encrypt_OK:
			Log.v(tag, "ok ..");
			/** gui cac du lieu **/
			Intent intent = new Intent();
			intent.putExtra(KEY_CHUOI_ATTACH_SEND, str_att);
			intent.putExtra(KEY_CHUOI_MESS_ENCRYPT, str_mess_encrypt);
			intent.putExtra(KEY_SIGN, str_sign);
			// The result code is RESULT_ENCRYPT, not RESULT_OK, so the caller must test for this
			// value.
			setResult(RESULT_ENCRYPT, intent);
			finish();

			break;

		}
	}

	/** INFLATER MENU OPTION *************************************************/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater md = getMenuInflater();
		md.inflate(R.menu.menu_encrypt, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Menu counterpart of the button handlers, plus an item that creates local keys.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
		// 1 : encrypt and sign
		case R.id.item_encrypt_encrypt:
			dialog2();
			txt_encrypt.setText(str_mess_encrypt);
			break;
		case R.id.item_encrypt_sign:
			/** ky signature **/
			sign_action_send();

			break;
		case R.id.item_encrypt_file:
			/** view file mã hoa **/
			Intent myintent = new Intent(encryptActivity.this, attach_encryptActivity.class);
			myintent.putExtra(KEY_CHUOI_ATTACH_SEND, str_att);
			myintent.putExtra(KEY_NGUOIGUI_NGUOINHAN, str_nguoigui_nguoinhan);
			myintent.putExtra(KEY_NGUOINHAN, str_nguoinhan);
			startActivityForResult(myintent, requestCode);
			break;

		// tao key
		case R.id.item_encrypt_createAllkey:

			// create_all_key already calls create_key_rsa, so this second call creates the RSA
			// pair only if keypu.key is still missing.
			create_all_key();
			create_key_rsa();

			break;

		}
		return super.onMenuItemSelected(featureId, item);
	}

	/** end of menu option *********************************************************************/
	/*************************************************************************************************
	 * nhan ket qua tu activity attach_encrypt
	 ************************************/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK replaces str_att; any other result, including a back press, keeps the
		// previous list.
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {

		case Activity.RESULT_OK:

			str_att = data.getStringExtra(KEY_ATTACH_ENCRYPT);
			Log.v(tag, "nhan duoc chuoi att sau khi ma hoa " + str_att);

			break;

		default:
			break;
		}
	}

	/**********************************************
	 * end of request code
	 **************************************/

	/**************************************************************************************************
	 * bat dau ma hoa
	 ****************************************************/

	protected Dialog onCreateDialog(int id) {
		// Builds the dialog for id 0 only; any other id returns null.
		Dialog dialog = null;
		switch (id) {

		case 0:
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.lock)
					.setTitle(getResources().getString(R.string.select_encrypt2))
					.setPositiveButton("OK!", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							txt_loaimahoa.setText(str_loaimahoa);
							encrypt_action();

						}

					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							arg0.cancel();

						}
					}).setSingleChoiceItems(cacloaimahoa, -1, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							// The choice is only stored here; it reaches the label and
							// encrypt_action when OK is pressed.
							str_loaimahoa = cacloaimahoa[arg1].toString();

						}
					}).create();
			break;
		}
		return dialog;
	}

	/*********** END OF DIALOG CREATE **************************************************/

	/******************************************************************************************************/

	public void encrypt_create_key() {
		// Fetches a symmetric key on the calling thread when the "<pair> AES" file is missing,
		// after checking that a body was entered. Every failure is only logged.
		try {

			// The algorithm is fixed to AES here, so the key name always ends in " AES" whatever
			// the user chose.
			str_loaimahoa="AES";
			
			Log.v(tag, "start create key ...");
			/** kiem tra xem da nhap du lieu chua **/
			str_mess_plantext = et_plantext.getText().toString().trim();
			if (str_mess_plantext.equals("")) {
				Toast.makeText(getBaseContext(), "Chua nhap noi dung plain text", Toast.LENGTH_SHORT).show();
				Log.i(tag, "chua nhap Noi dung plain text ");
			} else {
				Log.i("loaimahoa= ", str_loaimahoa);
				if (str_loaimahoa.equalsIgnoreCase(""))
					Toast.makeText(getBaseContext(), getResources().getString(R.string.err_createkey_1), Toast.LENGTH_SHORT).show();
				else {
					str_namekeyfile = this.str_nguoigui_nguoinhan + " " + str_loaimahoa;
					Log.v("str_namekeyfile = ", str_namekeyfile);
					Log.v(tag, "bat dau tao key : " + str_namekeyfile);
					/**** kiem tra sdcard ***/
					File savedirsub = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + PATH_PUBLIC);
					// mkdirs returns false without throwing if the folder already exists, so the
					// call needs no guard.
					savedirsub.mkdirs();
					str_pathkey = Environment.getExternalStorageDirectory().getAbsolutePath() + PATH_PUBLIC + str_namekeyfile;
					Log.v(tag, "tao thu muc");
					/**** End of sdcard *****/

					File f = new File(str_pathkey);

					// isFile is false both for a missing path and for a directory at that path, so
					// either case triggers a request.
					if (!f.isFile()) {
						Log.i(tag, "chua co key trong thu muc emailkey ==> request key");
						Log.v(tag, "str_nguoigui_nguoinhan=" + str_nguoigui_nguoinhan);
						Log.v(tag, "str_loaimahoa=" + str_loaimahoa);
						webservice = new webserviceRequest(str_nguoigui_nguoinhan, str_loaimahoa);
						webservice.getkeyStringEncrypt();
						Log.i(tag, "Da tao xong key va luu xuong sdcard/EncrypEmail/keymail");

					} else {
						Toast.makeText(getBaseContext(), "Da ton tai key", Toast.LENGTH_SHORT).show();
						Log.i(tag, "co key trong thu muc emailkey");
					}
				}
				Log.v(tag, "create key");
			}

		} catch (Exception e) {
			Log.v(tag, "ERROR: " + e);

		}

	}

	/** ENCRYPT 3DES ************/
	public String encrypt_3des() {

		// Reads the triple-DES key from str_pathkey and encrypts the trimmed field text. It
		// returns "" if the file is missing or anything throws.
		String output = "";
		str_mess_plantext = et_plantext.getText().toString().trim();
		try {
			/** co key ==> encrypt **/

			String path = str_pathkey;
			Log.v(tag, "path :  " + path);
			File f = new File(path);
			if (!f.isFile()) {
				Log.v(tag, "file key khong ton tai");
			} else {
				Log.v(tag, "Da co key, ma hoa 3 des");
				tdes = new TripleDEScontrol(mykey.getKey3DES(path));
				output = tdes.encrypt(str_mess_plantext);
				Log.v(tag, "ma hoa thanh cong 3des ... " + output);
			}
		} catch (Exception e) {
			Log.v(tag, "err encrypt 3des " + e.toString());

		}
		/*** gan du lieu da ma hoa **/
		str_mess_encrypt = output;
		// str_mess_encrypt now holds the raw ciphertext, and mahoa then replaces it with the
		// wrapped form.
		return output;
	}

	/** end of encrypt 3des **************************************************************/

	/** ENCRYPT des****************************************************************************/
	public String encrypt_des() {

		// Same flow as encrypt_3des, but it reads a DES key and uses DEScontrol.
		String output = "";
		str_mess_plantext = et_plantext.getText().toString().trim();
		try {

			String path = str_pathkey;
			Log.v(tag, "path :  " + path);
			File f = new File(path);
			if (!f.isFile()) {
				Log.v(tag, "file key khong ton tai");
			} else {
				Log.v(tag, "Da co key, ma hoa  des");
				des = new DEScontrol(mykey.getKeyDES(path));
				output = des.Encrypt(str_mess_plantext);
				Log.v(tag, "ma hoa thanh cong des ... " + output);
			}
		} catch (Exception e) {
			Log.v(tag, "err encrypt des " + e.toString());

		}
		/*** gan du lieu da ma hoa **/
		str_mess_encrypt = output;
		return output;
	}
	/** end of encrypt des **********************************************************************/

	/*** AES***********************************************************************************/

	public String encrypt_aes() {

		// Same flow as encrypt_3des, but it reads an AES key from str_pathkey and uses AESControl.
		String output = "";
		str_mess_plantext = et_plantext.getText().toString().trim();
		try {
			String path = str_pathkey;
			Log.v(tag, "path :  " + path);
			File f = new File(path);
			if (!f.isFile()) {
				Log.v(tag, "file key khong ton tai");
			} else {
				Log.v(tag, "Da co key, ma hoa 3 des");
				aes = new AESControl(mykey.getKeyAES(path));
				output = aes.Encrypt(str_mess_plantext);
				Log.v(tag, "ma hoa thanh cong aes... " + output);
			}
		} catch (Exception e) {
			Log.v(tag, "err encrypt aes " + e.toString());

		}
		/*** gan du lieu da ma hoa **/
		str_mess_encrypt = output;
		return output;

	}

	/** END OF ENCRYPTEMAIL *******************************************************************/

	/*** public key ******************************************/
	public String encrypt_rsa_publickey() {
		// Encrypts with the key file at str_pathkey, which encrypt_action points at the
		// recipient's public key when there is one recipient.
		String output = "";
		str_mess_plantext = et_plantext.getText().toString().trim();
		try {

			String path = str_pathkey;
			Log.v(tag, "path :  " + path);
			File f = new File(path);
			if (!f.isFile()) {
				Log.v(tag, "file key khong ton tai");
			} else {
				Log.v(tag, "Da co key, ma hoa voi public key");
				// The second argument is false here, while sign2 passes true along with the
				// private key path.
				rsa = new RSAControl(path, false);
				output = rsa.encrypt_baomat(str_mess_plantext);
				Log.v(tag, "ma hoa thanh cong public key. " + output);
			}
		} catch (Exception e) {
			Log.e(tag, "err encryptpublic key " + e.toString());
		}

		/*** gan du lieu da ma hoa **/
		str_mess_encrypt = output;
		return output;

	}

	/********************* create all key *********************************************************/
	/** tao key des, 3des, aes va cap key rsa neu chua co **/
	public void create_all_key() {
		// Creates the local key folder, the RSA pair, and DES, DESede and AES keys, each only if
		// its file is missing.
		try {

			/**** kiem tra thu muc ***/
			File savedirsub = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + PATH_PUBLIC);
			if (!savedirsub.isDirectory()) {
				savedirsub.mkdirs();
			}

			/** tao cap key rsa ***/

			create_key_rsa();
			// These fixed names such as keydes.key differ from the "<pair> <algorithm>" names that
			// encrypt_action looks up.
			String pathDES = Environment.getExternalStorageDirectory().getAbsolutePath() + PATH_PUBLIC
					+ "keydes.key";
			String path3DES = Environment.getExternalStorageDirectory().getAbsolutePath() + PATH_PUBLIC
					+ "key3des.key";
			String pathAES = Environment.getExternalStorageDirectory().getAbsolutePath() + PATH_PUBLIC
					+ "keyaes.key";

			File fdes = new File(pathDES);
			File f3des = new File(path3DES);
			File faes = new File(pathAES);
			if (!fdes.isFile()) {
				Log.v(tag, "file des chua co, tao key");
				// The key sizes passed are 56 bits for DES, 168 for DESede and 128 for AES, the
				// standard JCA sizes for those algorithms.
				mykey.taoKey("DES", 56, pathDES);
				Log.v(tag, "tao des ok");
			}
			if (!f3des.isFile()) {
				mykey.taoKey("DESede", 168, path3DES);
				Log.v(tag, "tao key 3des ok");
			}
			if (!faes.isFile()) {
				mykey.taoKey("AES", 128, pathAES);
				Log.v(tag, "tao key aes ok");
			}

		} catch (Exception e) {
			Log.v(tag, "Loi create all key ... " + e.toString());
		}
	}

	/*******************************************************************
	 * end of create all key
	 ****************************************************************/

	/*****************************************************************
	 * create key rsa public va private
	 ******************************************************/
	/** tao cap key public va key private luu xuong thu muc **/
	public void create_key_rsa() {
		// Creates keypu.key and keypri.key in the local key folder unless keypu.key already
		// exists; only that one file is checked.
		try {
			mykey = new KeyManager();
			String keyPu = Environment.getExternalStorageDirectory().getAbsolutePath() + PATH_PUBLIC + "/keypu.key";
			String keyPri = Environment.getExternalStorageDirectory().getAbsolutePath() + PATH_PUBLIC + "/keypri.key";
			File f = new File(keyPu);
			if (!f.isFile()) {

				mykey.createRSAkey(keyPu, keyPri);

			} else {
				Log.v(tag, "key da ton tai...");
			}
		} catch (Exception e) {
			Log.v(tag, "ERR create key rsa " + e.toString());
		}
	}

	/** END OF CREATE KEY RSA ******************************************************/

	/***********************************************************************************************************
	 * encrypt action
	 **********************************************/
	/** xu ly khi nguoi dung chon encrypt: xin key neu chua co, co roi thi ma hoa **/
	public void encrypt_action() {
		// Validates input, chooses the key path, then runs sync_encrypt either to fetch a missing
		// key or to encrypt with the existing one.
		try {

			/*** check du lieu **********/
			if(et_plantext.getText().toString().trim().length()==0)
			{
				st.showmess(getResources().getString(R.string.err_encrypt_plantext));
			}else
			if (str_loaimahoa.equals("")) {
				st.showmess(getResources().getString(R.string.ChonLoaiMaHoa));
			} else {

				// Reset on each call so an earlier public-key choice cannot steer create_key
				// toward the public-key request.
				flag_enc_publickey = false;
				str_namekeyfile = this.str_nguoigui_nguoinhan + " " + str_loaimahoa;

				Log.v("str_namekeyfile = ", str_namekeyfile);

				/**** kiem tra sdcard ***/
				File savedirsub = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + PATH_PUBLIC);
				if (!savedirsub.isDirectory()) {
					savedirsub.mkdirs();
					Log.v(tag, "tao thu muc");
				}
				// Default path for symmetric algorithms, replaced below for a single-recipient
				// public-key choice.
				str_pathkey = Environment.getExternalStorageDirectory().getAbsolutePath() + PATH_PUBLIC + str_namekeyfile;
				/***** End of sdcard *****/
				if (str_loaimahoa.equalsIgnoreCase(PUBLIC_KEY)) {

					// Set even with several recipients, in which case str_pathkey keeps the
					// symmetric-style path.
					flag_enc_publickey = true;
					Log.v("str_nguoinhan=", str_nguoinhan);
					/** chi ma hoa public key khi co mot nguoi nhan *****/
					if (str_nguoinhan.split(";").length == 1) {
						// For "name;", split gives one element and this yields "name", so the key
						// path becomes ".../getkey_de/name keypu.key".
						str_nguoinhan = str_nguoinhan.replaceAll(";", "").trim();
						/*** path den thu muc key pulic ***/
						/**** kiem tra sdcard ***/
						File savedirsubPUB = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
								+ PATH_GET_KEY_DE);
						if (!savedirsubPUB.isDirectory()) {
							savedirsubPUB.mkdirs();
							Log.v(tag, "tao thu muc");
						}
						String path_key_pu_encrypt = Environment.getExternalStorageDirectory().getAbsolutePath()
								+ PATH_GET_KEY_DE + str_nguoinhan + " keypu.key";
						// Recipient key path that create_key's public-key request is expected to
						// fill and encrypt_rsa_publickey reads.
						str_pathkey = path_key_pu_encrypt;
						Log.v(tag, "path_key_pu_encrypt = " + path_key_pu_encrypt);

					}
				}

				// Only the presence of the file decides the mode; its contents are not checked
				// here.
				File f = new File(str_pathkey);
				if (!f.isFile()) {
					flag_getkey = true;
					progress = getResources().getString(R.string.getkey);
					progress2 = getResources().getString(R.string.getkey_suc);
					// The string argument is ignored; doInBackground branches on flag_getkey
					// alone.
					new sync_encrypt().execute("createkey");
				} else {
					flag_getkey = false;
					progress = getResources().getString(R.string.enc_action);
					progress2 = getResources().getString(R.string.enc_suc);
					new sync_encrypt().execute("mahoa");
				}

			}

		}
		catch(Exception e)
		{
			Log.v(tag, "Err encrypt action "+e.toString());
		}

	}

	/**
	 * Runs a key request or an encryption off the UI thread, with a progress dialog shown around
	 * it.
	 */
	private class sync_encrypt extends AsyncTask<String, String, String> {

		/**
		 * Created when the task object is built, so it is constructed on the thread that calls new
		 * sync_encrypt, which here is the UI thread.
		 */
		ProgressDialog p = new ProgressDialog(encryptActivity.this);

		protected void onPreExecute() {
			super.onPreExecute();
			p.setMessage(progress);
			p.show();

		}

		@Override
		protected String doInBackground(String... params) {

			// These calls run on a worker thread; mahoa and create_key touch only fields and
			// files, not views.
			if (flag_getkey)
				create_key();
			else
				mahoa();

			// The return value is unused; results travel back through fields.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			p.dismiss();
			// Only an encryption run has new ciphertext to show.
			if (!flag_getkey) {
				txt_encrypt.setText(str_mess_encrypt);
			}
			// a key request that left no key file is reported, and offers no encryption
			boolean co_key = new File(str_pathkey).isFile();
			// In key mode with no file, the key error is shown; in key mode with a file, progress2
			// is shown and continue_dialog follows; in encrypt mode, progress2 is always shown.
			st.showmess(co_key || !flag_getkey ? progress2 : getResources().getString(R.string.err_createkey_1));
			if (flag_getkey && co_key)
				continue_dialog();

		}

	}

	/******** END OF ASYNTASK ENCRYPT AND CREATE KEY *********************/

	/*********************************************************************************
	 * xin key tu web service
	 ************************************************************/
	boolean flag_enc_publickey = false;

	/**
	 * Runs on sync_encrypt's worker thread and picks a public-key or symmetric request from
	 * flag_enc_publickey; onPostExecute then checks whether the file appeared.
	 */
	public void create_key() {

		try {
			if (flag_enc_publickey) {
				Log.v(tag, "file pulbic key de ma hoa chua ton tai , bat dau tao key");
				// The algorithm argument "RSApu" replaces the user's choice for this request, and
				// the recipient is passed separately.
				webservice = new webserviceRequest(str_nguoigui_nguoinhan, "RSApu");
				webservice.getPuRSAKey_encrypt(str_nguoinhan);
				Log.v(tag, "xin key thanh cong");
			}

			else {
				Log.i(tag, "chua co key trong thu muc emailkey ==> request key");
				Log.i("tag", "truoc khi goi ham request web service voi nguoigui_nguoin=" + str_nguoigui_nguoinhan + "||loaimahoa=" + str_loaimahoa);
				webservice = new webserviceRequest(str_nguoigui_nguoinhan, str_loaimahoa);
				Log.i("tag", "truoc khi goi ham request web service voi nguoigui_nguoin=" + str_nguoigui_nguoinhan + "||loaimahoa=" + str_loaimahoa);
				webservice.getkeyStringEncrypt();
				Log.i(tag, "Da tao xong key va luu xuong sdcard/EncrypEmail/keymail");

			}

		} catch (Exception e) {
			Log.e(tag + "-createkey", "err create key" + e.toString());
		}
	}

	/***********************************************
	 * end of create key
	 **********************************************************/

	/*********************************************
	 * ma hoa voi so key
	 ************************************************************/
	public void mahoa() {
		// Each branch first calls an encrypt_* method, which stores the raw output, then
		// overwrites str_mess_encrypt with the prefixed and suffixed form. An unmatched algorithm
		// name leaves the previous value untouched.
		try {
			if (str_loaimahoa.equalsIgnoreCase("AES"))
				str_mess_encrypt = ENC_AES + encrypt_aes() + ENC_FOOT;
			else if (str_loaimahoa.equalsIgnoreCase("DES"))
				str_mess_encrypt = ENC_DES + encrypt_des() + ENC_FOOT;
			else if (str_loaimahoa.equalsIgnoreCase("3DES")
					|| str_loaimahoa.equalsIgnoreCase(DESede))
				str_mess_encrypt = ENC_TDES + encrypt_3des() + ENC_FOOT;
			else if (str_loaimahoa.equalsIgnoreCase(PUBLIC_KEY))
				str_mess_encrypt = ENC_PUBLIC + encrypt_rsa_publickey() + ENC_FOOT;
		} catch (Exception e) {
			Log.e(tag + "-mahoa: ", e.toString());
		}

	}

	/**************************************************
	 * END OF VA CREATE
	 ********************************************************************/

	/****** dialog ma hoa **************************************/
	public void dialog2() {
		// Lists the algorithms and shows a single-choice dialog; picking an item updates the label
		// at once, and OK starts encrypt_action.
		List<String> list_item = new ArrayList<String>();
		list_item.add("AES");
		list_item.add("DES");
		list_item.add("3DES");
		// Public-key encryption is offered only for one recipient: "a" or "a;" split to one
		// element, while "a;b" gives two.
		if (str_nguoinhan.split(";").length == 1) {
			list_item.add(PUBLIC_KEY);
		}

		final CharSequence[] items = list_item.toArray(new CharSequence[list_item.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.ChonLoaiMaHoa));

		// With -1 no item is preselected, so OK without a pick keeps whatever str_loaimahoa held
		// before.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				str_loaimahoa = items[item].toString();
				txt_loaimahoa.setText(str_loaimahoa);
			}
		});

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.v(tag, "giai thuat duoc chon : " + str_loaimahoa);
				encrypt_action();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Clearing the choice makes a later encrypt_action stop at the "choose an
				// algorithm" message.
				str_loaimahoa = "";
				Toast.makeText(getApplicationContext(), "huy ma hoa", Toast.LENGTH_SHORT).show();
				txt_loaimahoa.setText(str_loaimahoa);

			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/* end of dialog ma hoa */
	/** hoi nguoi dung co tiep tuc ma hoa sau khi nhan key **/
	public void continue_dialog() {
		// Shown after a successful key request. Next runs mahoa directly in the click handler, not
		// through sync_encrypt, and shows the result.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.reg_suc_encrypt));
			builder.setPositiveButton(getResources().getString(R.string.Next), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Bat dau ma hoa
					mahoa();
					txt_encrypt.setText(str_mess_encrypt);
				}
			});

			builder.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			Log.e(tag + "-continue dialog", e.toString());
		}

	}

	/** tao chu ky: xin private key neu chua co, co roi thi ky **/
	/**** sing **********/
	String str_sign;

	/**
	 * Checks the body, points str_pathkey at "<sender> keypri.key" in the app's files folder, and
	 * runs sync_sign in fetch-key or sign mode depending on whether that file exists.
	 */
	public void sign_action_send() {
		try {
			if(et_plantext.getText().toString().trim().length()==0)
			{
				st.showmess(getResources().getString(R.string.err_encrypt_plantext));
			}
			else{
			str_mess_plantext = et_plantext.getText().toString().trim();
			/**** the private key is kept in the app's own folder, which other apps cannot read ***/
			File savedirsub = new File(getFilesDir().getAbsolutePath() + PATH_PUBLIC);
			if (!savedirsub.isDirectory()) {
				savedirsub.mkdirs();
				Log.v(tag, "tao thu muc");
			}

			// The key is named by the sender alone, not by the sender/recipient pair used for
			// symmetric keys.
			String path_key_pri = getFilesDir().getAbsolutePath() + PATH_PUBLIC + str_nguoigui + " keypri.key";
			Log.v(tag, "path_key_pri = " + path_key_pri);
			// sync_sign and sign2 read this shared path, so it must be set before the task starts.
			str_pathkey = path_key_pri;

			File f = new File(path_key_pri);
			if (!f.isFile()) {
				
				flag_getkey = true;
				progress=getResources().getString(R.string.getkey);
				progress2=getResources().getString(R.string.getkey_suc);
			} else {
				flag_getkey = false;
				progress=getResources().getString(R.string.sign_doing);
				progress2=getResources().getString(R.string.sign_ok);
			}

			// As with sync_encrypt, the "sign" argument is ignored and flag_getkey picks the
			// branch.
			new sync_sign().execute("sign");
		} }catch(Exception e)
		{
			Log.e(tag+" sing action send", e.toString());
		}

	}

	/** neu chua co private key thi xin key **/
	public void create_key_rsa_private() {
		// Runs on sync_sign's worker thread and asks for the sender's own RSA key; the caller then
		// checks whether the private key file appeared.
		try {
			Log.v(tag, "file key chua ton tai , bat dau xin key");
			webservice = new webserviceRequest(str_nguoigui_nguoinhan, "RSApi");
			// Hands the app's files folder to the request object before the request, matching
			// where sign_action_send looks for the key.
			webservice.str_dir_private = getFilesDir().getAbsolutePath();
			webservice.requestMyRSAKey();
			Log.v(tag, "xin key thanh cong");
		} catch (Exception e) {
			Log.e(tag+" create key rsa private", e.toString());
		}
	}

	/** ky sau khi da co private key **/
	public void sign2() {
		// Signs the body captured in sign_action_send with the private key at str_pathkey; if
		// anything throws, str_sign keeps its previous value.
		try {
			Log.v(tag, "da co key tien hanh sign....");
			rsa = new RSAControl(str_pathkey, true);
			str_sign = rsa.sign(str_mess_plantext);

			Log.v(tag, "sign success:  " + str_sign);
		} catch (Exception e) {
			Log.e(tag+" sign2", e.toString());
			
		}

	}

	/**
	 * Signing counterpart of sync_encrypt, with the same mode flag and message fields.
	 */
	private class sync_sign extends AsyncTask<String, String, String> {

		ProgressDialog p = new ProgressDialog(encryptActivity.this);

		protected void onPreExecute() {
			super.onPreExecute();
			p.setMessage(progress);
			p.show();

		}

		@Override
		protected String doInBackground(String... params) {

			if (flag_getkey)
				create_key_rsa_private();
			else
				sign2();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			p.dismiss();
			if (!flag_getkey) {
				// The prefix and "@sign" suffix appear only in the view; the result extra carries
				// str_sign bare.
				txt_sign.setText(SIGN + str_sign + "@sign");
			}
			// a key request that left no key file is reported, and is not made again
			boolean co_key = new File(str_pathkey).isFile();
			// After a successful key fetch, calling sign_action_send again finds the file and
			// starts a second task in sign mode.
			st.showmess(co_key || !flag_getkey ? progress2 : getResources().getString(R.string.err_createkey_1));
			if (flag_getkey && co_key)
				sign_action_send();

		}

	}

	/**** END OF ASYNCTASK SIGN AND CREATE **********/

}
