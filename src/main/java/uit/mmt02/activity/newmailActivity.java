/*
 * Composes and sends a new, reply or forward message from an account whose credentials and mode
 * arrive as a string array in the launching intent. The recipient field, the subject, the
 * attachment list and the encrypted body are filled in by sub-activities (contact picker, subject
 * templates, attachment manager, encryptActivity). All of them share one request code, and
 * onActivityResult writes their results into fields. send() splits the recipients, then runs
 * sendmail() on an AsyncTask. sendmail() builds a sender and hands it to the Gmail, Yahoo, Hotmail
 * or Mdeamon control chosen from the login address.
 */
package uit.mmt02.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uit.mmt02.R;
import uit.mmt02.doituong.sender;
import uit.mmt02.doituong.showToast;
import uit.mmt02.mailControl.GmailControl;
import uit.mmt02.mailControl.HotmailControl;
import uit.mmt02.mailControl.MdeamonControl;
import uit.mmt02.mailControl.YahooControl;
import uit.mmt02.secutity.checkmailaddress;
import uit.mmt02.xuly.XuLyChuoi;

public class newmailActivity extends Activity {


	
	String tag="newmailActivity";
	static final String FORWARD="FORWARD";
	static final  String REPLY = "REPLY";
	static final  String NEWMAIL = "NEWMAIL";
	static final String KEY_NGUOIGUI_NGUOINHAN="KEY_NGUOIGUI_NGUOINHAN";
	static final String KEY_CHUOI_ATTACH_SEND="chuoi_attach_send";
	static final String KEY_CHUOI_MESS_ENCRYPT="CHUOI_MESS_ENCRYPT";
	static final String KEY_SIGN="KEY_SIGN";
	static final String SIGN="SignByEsafe@";
	static final String KEY_ARRAY_TO_NEWMAIL="KeyArrToNewMail";

	static final String KEY_USERNAME_LOGIN="USERNAMELOGIN";
	static final String KEY_PASSWORD_LOGIN="PASSWORDLOGIN";
	static final String KEY_SUB_TEMP="SUB TEMPLATES";
	static final String KEY_CONTACT="key_contact";
	static final String KEY_TO="TO";
	static final String KEY_BODY="BODY";
	static final String KEY_SUB="SUB";
	static final String KEY_NGUOIGUI="NGUOIGUI";
	static final String KEY_NGUOINHAN="NGUOINHAN";
	static final String KEY_MESSAGE="MEASSAGE BODY";

	static final String LOAI_SEND="LOAISEND";
	String username,password;
	showToast toast;
	






	GmailControl gmailControl;
	YahooControl yahooControl;
	HotmailControl hotmailControl;
	MdeamonControl mdeamon;
	EditText txt_body;
	AutoCompleteTextView txt_to;
	EditText txt_sub;
	TextView txt_from;
	TextView txt_bodyEnc;
	TextView txt_int_att;
	TextView txt_att;
	ArrayAdapter<String>adapter;
	ListView list;
	XuLyChuoi xlchuoi;
	/**
	 * Launch array: index 0 username, 1 password, 2 send mode (NEWMAIL, REPLY or FORWARD), 3
	 * subject, 4 the reply address or forwarded body.
	 */
	String[] value;


	
	/**
	 * Recipient text built up across contact-picker round trips; send() overwrites it with the
	 * current field text.
	 */
	String str_email="";
	String str_att;

	List<String>list_to;
	List<String>listatt;
	int position;
	
	boolean flag_remove=false;
	/**
	 * Set only by an encrypt result and never cleared here, so every later send from this screen
	 * uses body_encrypt instead of the typed body, or is refused once the body or recipients no
	 * longer match str_da_ma_hoa.
	 */
	boolean flag_encrypt=false;
	String body_plantext;
	String body_encrypt;
	/** the body and recipients as they stood when the encrypted body arrived */
	String str_da_ma_hoa;
	/** the body and recipients as they stand now, in the form str_da_ma_hoa keeps */
	String body_va_to(){
		return txt_body.getText().toString()+"\n"+txt_to.getText().toString();
	}
	/**
	 * Result codes returned by the sub-activities; every launch uses the same requestcode, so
	 * results are told apart by resultCode alone.
	 */
	final static int REQUEST_CHUOI_ATTACH_SEND=99;
	final static int RESULT_GET_ECONTACT=55;
	final static int RESULT_ENCRYPT=1234;
	
	int requestcode=1;
	String loai_email;
	
	
	
	String loai_send;
	String sub_re;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		toast= new showToast(this.getBaseContext());
		setContentView(R.layout.newmail);
		


		
		value= new String[10];
		value=this.getIntent().getStringArrayExtra(KEY_ARRAY_TO_NEWMAIL);
		
		username=value[0];
		password=value[1];
		loai_send =value[2];
		sub_re=value[3];
		Log.v(tag, "nhan dc : "+username);
		
		// All four controls are built up front with the same credentials; sendmail() uses only the
		// one matching loai_email.
		gmailControl=new GmailControl(username,password);
		yahooControl=new YahooControl(username,password);
		hotmailControl=new HotmailControl(username, password);
		mdeamon=new MdeamonControl(username,password);


		
		xlchuoi=new XuLyChuoi();
		// Provider string for the login address; sendmail() tests its prefix (gmail, yahoo,
		// hotmail, anything else).
		loai_email=xlchuoi.kt_loai_email_login(username);
		
		txt_sub=(EditText)findViewById(R.id.txt_newmail_sub);
		txt_body=(EditText)findViewById(R.id.txt_newmail_body);
		txt_to=(AutoCompleteTextView)findViewById(R.id.txt_newmail_to);
		txt_from=(TextView)findViewById(R.id.txt_newmail_from);
		txt_bodyEnc=(TextView)findViewById(R.id.txt_newmail_bodyEnc);
		body_encrypt=getResources().getString(R.string.Not_encrypt_sign);
		txt_bodyEnc.setText(body_encrypt);
		txt_from.setText("From : " +username);
		
		txt_int_att=(TextView)findViewById(R.id.txt_newmail_int_att);
		txt_int_att.setText("0");
		list_to=new ArrayList<String>();
		listatt=new ArrayList<String>();
		str_att="";
		
		// xu ly reply / forward
		if(loai_send.equals(REPLY)){
			txt_sub.setText(sub_re);
			txt_to.setText(value[4]);
			
		}
		else if(loai_send.equals(FORWARD)){
			txt_sub.setText(sub_re);
			txt_body.setText(value[4]);
		}
		
	}
	
	public void img_onClick(View v){
		ImageButton view=(ImageButton)v;
		switch (view.getId()) {
		case R.id.img_newmail_backA:
			this.finish();
			break;
		case R.id.img_newmail_addRecipients:
			Log.v(tag, "add econtactnclick");
			// Only on the first picker launch is the text already typed in To copied into
			// str_email, so later picks append to it rather than re-copy the field.
			if(first_click==0)str_email+=txt_to.getText().toString().trim();
			first_click++;
			 Intent  intent = new Intent(this, get_econtact_Activity.class);
			startActivityForResult(intent, requestcode);
		
			break;
		case R.id.img_newmail_send:
			send();
			break;
		case R.id.img_newmail_voice_att:
			Intent intent_voice = new Intent(this,attach_send_manager.class);
			intent_voice.putExtra(KEY_CHUOI_ATTACH_SEND, str_att);
			startActivityForResult(intent_voice, requestcode);
			Log.v(tag,"VOICE:doi result tu attach_send_manager ...");
			break;
		case R.id.img_newmail_int_att:
			Intent intent1 = new Intent(this,attach_send_manager.class);
			intent1.putExtra(KEY_CHUOI_ATTACH_SEND, str_att);
			startActivityForResult(intent1, requestcode);
			Log.v(tag,"doi result tu attach_send_manager ...");
			break;
		case R.id.img_newmail_encrypt:
			newmail_encrypt();
			break;
		case R.id.img_newmail_esafe:
			// Falls through to default, which only breaks.
			openOptionsMenu();
		default:
			break;
		}
	
	}
	
	public void btn_onClick(View v){
		Button btn = (Button)v;
		switch (btn.getId()) {
		case R.id.btn_newmail_subtemp:
			Intent intent = new Intent(this,sub_templatesActivity.class);
			startActivityForResult(intent, requestcode);
			break;
		default: 
			break;
		}
	}
	//menu edit

	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu_newmail, menu);
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Counts contact-picker launches from both the button and the menu; onActivityResult uses it
	 * to decide whether to insert a separator.
	 */
	int first_click=0;
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {
		case R.id.item_add:
			if(first_click==0)str_email+=txt_to.getText().toString().trim();
			first_click++;
			Intent  intent = new Intent(this, get_econtact_Activity.class);
			startActivityForResult(intent, requestcode);	
			break;
		case R.id.item_attach:
			Intent intent1 = new Intent(this,attach_send_manager.class);
			intent1.putExtra(KEY_CHUOI_ATTACH_SEND, str_att);
			startActivityForResult(intent1, requestcode);
			Log.v(tag,"doi result tu attach_send_manager ...");
			break;
		case R.id.item_mahoa:
			newmail_encrypt();
			break;
		case R.id.item_discard:
			toast.showmess("discard");
			break;
		case R.id.item_save:
			toast.showmess("savve");
			break;
		case R.id.item_send:
			send();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode because requestCode is always 1; RESULT_OK is treated as a
		// subject chosen from the templates screen.
		switch (resultCode) {
		case Activity.RESULT_OK:
			String s=data.getStringExtra(KEY_SUB_TEMP);
			txt_sub.setText(s);
			break;
		case RESULT_GET_ECONTACT:
			Log.v(tag, "nhan dc reselt 55");
			int t=str_email.split("@").length;
			Log.v(tag, "chieu dai : "+t);
			if(str_email.split("@").length==2&&first_click<2)str_email+=";";
			str_email+=data.getStringExtra(KEY_CONTACT);
			Log.v(tag, str_email);
			txt_to.setText(str_email);
			break;
		case RESULT_ENCRYPT:
			str_att=data.getStringExtra(KEY_CHUOI_ATTACH_SEND);
			String str_mess_encrypt=data.getStringExtra(KEY_CHUOI_MESS_ENCRYPT);
			String str_sign=data.getStringExtra(KEY_SIGN);

			Log.v(tag, "chuoi sau khi ma hoa : "+str_mess_encrypt);
			Log.v(tag, "nhan duoc chuoi attach ma hoa "+str_att);
			flag_encrypt=true;
			str_da_ma_hoa=body_va_to();
			body_encrypt=str_mess_encrypt;
			// Example: encrypted text E with signature S becomes E, a line of asterisks, then
			// "SignByEsafe@S@sign"; an empty signature leaves just E.
			if(str_sign.length()>0){body_encrypt+="\n\r************************** \n\r"+SIGN+str_sign+"@sign";}
			txt_bodyEnc.setText(body_encrypt);

			// Rebuilt from scratch, so a result replaces the previous attachment set rather than
			// adding to it; an empty string yields zero attachments.
			listatt=new ArrayList<String>();
			if(str_att.length()==0){
				Log.v(tag, "chang nhan dc ji");
			}
			else{
			for(String str_1_att:str_att.split(";")){
				listatt.add(str_1_att);
				Log.v(tag, "add vao attach : "+str_1_att);
				}
			}
			for(String str_1_att:listatt){
				Log.v(tag, "att da add : "+str_1_att);
				}
			
			// The counter shown on screen is the number of ';'-separated attachment entries.
			txt_int_att.setText(String.valueOf(listatt.size()));
			break;
		case REQUEST_CHUOI_ATTACH_SEND:
			str_att=data.getStringExtra(KEY_CHUOI_ATTACH_SEND);
			Log.v(tag, "nhan dc reselt 99"+"chuoi "+str_att);

			listatt=new ArrayList<String>();
			if(str_att.length()==0){
				Log.v(tag, "chang nhan dc ji");
			}
			else{
			for(String str_1_att:str_att.split(";")){
				listatt.add(str_1_att);
				Log.v(tag, "add vao attach : "+str_1_att);
				}
			}
			for(String str_1_att:listatt){
				Log.v(tag, "att da add : "+str_1_att);
				}
			
			txt_int_att.setText(String.valueOf(listatt.size()));
			break;
		default:
			break;
		}
	}



	boolean flag_send_ok;
	public  void sendmail() {
		flag_send_ok=false;
		try {
			Log.v(tag, "vao ham send mail");
			sender sd;
			// The encrypted body is sent once an encrypt result has arrived; send() refuses when the
			// body or recipients were edited after it.
			if(flag_encrypt){
				sd=new sender(txt_sub.getText().toString(),body_encrypt,list_to,listatt);
			}
			else{
				sd=new sender(txt_sub.getText().toString(),txt_body.getText().toString(),list_to,listatt);
			}
			// Prefix match on loai_email; any address that is not gmail, yahoo or hotmail goes to
			// the Mdeamon control.
			if(loai_email.startsWith("gmail")){gmailControl.send(sd);}
			else if (loai_email.startsWith("yahoo")){yahooControl.send(sd);}
			else if (loai_email.startsWith("hotmail")){hotmailControl.send(sd);}
			else {mdeamon.send(sd);
			}
			flag_send_ok=true;
			toast.showmess("send thanh cong");

		} catch (Exception e) {
			// Exceptions stop here and are logged; flag_send_ok tells onPostExecute the send failed.
			Log.e(tag, "err cho gui mail ???????????"+ e.toString());
		}
	
	}
	public void AlertDialogshow(String title,String mess,String button){
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(title);
		alert.setMessage(mess);
		// The listener is empty; the button only closes the dialog. send() passes a null title.
		alert.setButton(button, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		alert.show();
		
	}
	public void newmail_encrypt(){
		try{
		// Both the recipient and the plain body must be non-blank before encryption is offered.
		if(txt_to.getText().toString().trim().equals("")){
			toast.showmess(getResources().getString(R.string.err_newmail_toblank));
		}
		else if(txt_body.getText().toString().trim().equals("")){
			toast.showmess(getResources().getString(R.string.err_encrypt_plantext));
			
		}
		else{
			//check dia chi email nguoi nhan dung hay khong
			String nguoigui_nguoinhan=username+";"+txt_to.getText().toString().trim();
			checkmailaddress checker=new checkmailaddress();
			boolean flag_hople=checker.check_mailhople(nguoigui_nguoinhan);
			if(!flag_hople){
				toast.showmess("nhap sai dia chi email nguoi nhan, nhap lai!!!");}
			else{
				nguoigui_nguoinhan=nguoigui_nguoinhan.replaceAll(";", " ").trim();
				Intent i_en= new Intent(this, encryptActivity.class);
				i_en.putExtra(KEY_NGUOIGUI, this.username);
				i_en.putExtra(KEY_NGUOINHAN, txt_to.getText().toString());
				i_en.putExtra(KEY_MESSAGE, txt_body.getText().toString());;
				i_en.putExtra(KEY_CHUOI_ATTACH_SEND, str_att);
				i_en.putExtra(KEY_NGUOIGUI_NGUOINHAN, nguoigui_nguoinhan);
				startActivityForResult(i_en, requestcode);}
			}
		}
		catch(Exception e){
			Log.v(tag,"ERROR: "+e);
		}
	}
	public void  send(){
		try {
			//chinh lai chuoi txt_to_arr.
			list_to=new ArrayList<String>();
			str_email=txt_to.getText().toString().trim();
			Log.v(tag, "chuoi to : "+str_email+"  "+str_email.length());

			for(String str_1_email:str_email.split(";")){
				list_to.add(str_1_email);
			}
			Log.v(tag, "list_to size : "+list_to.size());
				for(String tt:list_to){
					Log.v(tag, "gui toi : "+tt);
				}
				// The only format test is that some '@' appears anywhere in the whole string; a
				// blank field and a field without '@' each show their own alert.
				if(str_email.length()>0){
						if(flag_encrypt && !body_va_to().equals(str_da_ma_hoa)){
							// the encrypted body no longer stands for this mail: it is encrypted again first
							toast.showmess("Thu da sua sau khi ma hoa, hay ma hoa lai");
						}else if(str_email.indexOf("@")>-1){
							Log.v(tag, "goi async snd mail");
							new  send_async().execute("");
						}else{
							AlertDialogshow(null, getResources().getString(R.string.email_err_dinhdang), "OK");
						}			
				}else{
						AlertDialogshow(null, getResources().getString(R.string.email_err_blank), "OK");		
				}
			}
		catch (Exception e) {
			Log.e(tag, "send- loi send"+e.toString());
		}
	}
	
	/**
	 * The progress dialog is shown on the UI thread before sendmail() runs in the background, and
	 * it is dismissed afterwards.
	 */
	private class send_async extends AsyncTask<String, Void, Void>{
		ProgressDialog progressDialog= new ProgressDialog(newmailActivity.this);
		@Override
		protected void  onPreExecute() {
			progressDialog.setMessage("sending....");
			progressDialog.show();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(String... params) {
			Log.v(tag, "do in send .. async..");
			sendmail();
		
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			toast.showmess(flag_send_ok ? getResources().getString(R.string.send_success) : "Loi gui thu");
			super.onPostExecute(result);
		}
		
	}
	
}
