/*
 * Shows one stored mail picked by its position stt, lets the user step between positions, and
 * hands attachments, voice files, replies and forwards to other activities. read_mail2 loads the
 * row from the local mail database, fills the views, and sets the per-mail state (flag_enc,
 * flag_sign, flag_attach, the cipher name, the encrypted text and signature, and the sender and
 * recipient string) that later actions read. Decryption and signature checking run in two steps:
 * decrypt_action or sign_action works out the key file path under external storage or the app
 * files folder, then starts an AsyncTask that either asks the web service for the missing key or
 * does the work. When a key request leaves a key file, the task's onPostExecute calls the same
 * action again so the work runs on the second pass. Signature checking follows decryption, because
 * it hashes str_mess_decrypt.
 */
package uit.mmt02.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;

import uit.mmt02.R;
import uit.mmt02.dataAccess.DB_EmailLoginManager_Adapter;
import uit.mmt02.dataAccess.db_email;
import uit.mmt02.doituong.OneMail;
import uit.mmt02.doituong.attach;
import uit.mmt02.doituong.showToast;
import uit.mmt02.mailControl.GmailControl;
import uit.mmt02.mailControl.HotmailControl;
import uit.mmt02.mailControl.MdeamonControl;
import uit.mmt02.mailControl.YahooControl;
import uit.mmt02.secutity.AESControl;
import uit.mmt02.secutity.DEScontrol;
import uit.mmt02.secutity.KeyManager;
import uit.mmt02.secutity.RSAControl;
import uit.mmt02.secutity.TripleDEScontrol;
import uit.mmt02.secutity.webserviceRequest;
import uit.mmt02.xuly.ConvertMessageToList;
import uit.mmt02.xuly.XuLyChuoi;
import uit.mmt02.xuly.XulySql;

/**
 * Most fields are shared state written by read_mail2 or the action methods and read later by the
 * background tasks and their onPostExecute callbacks, so their values belong to the mail most
 * recently loaded.
 */
public class readmailActivity extends Activity  {
	TextView txtbody,txtto,txtfrom,txttime,txtstt,txtsub,txtbody_dec;
	TextView txt_sign,txt_int_att;
	Intent intent;
	CheckBox cb_favorite;	
	ImageButton img_next,img_back,img_attach,img_encrypt,img_voice,img_decrypt,img_int_att,btn_att_view ;
	/**
	 * flag_enc and flag_sign describe the loaded body, flag_attach says it has attachments, and
	 * flag_decrypt_pri marks an ENC4 mail whose key is the user's own RSA private key; read_mail2
	 * resets the first three on each load.
	 */
	boolean flag_attach,flag_sign,flag_enc,flag_decrypt_pri;		
	int stt;
	/**
	 * str_mess_encrypt holds the protected part of the body, and str_mess_decrypt holds the text
	 * that the signature is checked against, which is the plain part itself when the mail is only
	 * signed.
	 */
	String str_mess_decrypt,str_att_voice, password,str_pathkey,str_de_sign,str_att,str_mess_encrypt;
	YahooControl y;
	String tag="readmailActivity";
	GmailControl g;
	HotmailControl h;
	MdeamonControl md;
	/**
	 * str_loaimahoa is the cipher name taken from the body, and str_nguoigui_nguoinhan is the
	 * sender followed by the recipients, separated by spaces, which is used both as a key file
	 * name prefix and as the key request identity.
	 */
	String loai_email,str_loaimahoa,str_namekeyfile,str_nguoigui_nguoinhan,str_ngnhan2,str_nguoigui,str_sign,str_sha;
	Message mess[];
	ConvertMessageToList cv;
	KeyManager keymanager ;
	RSAControl rsa;	
	List <attach> list;    
	List <String> list_str_attach = new ArrayList<String>();
	AESControl AEScontrol,aes;
	DEScontrol des;
	TripleDEScontrol tdes;    
	/**
	 * Cipher names compared with the prefix of the body before the first "@"; ENC_PUBLIC ("ENC4")
	 * selects RSA decryption with the private key.
	 */
	static final String ENC_AES	 		 =	"AES";
	static final String ENC_DES 			= 	"DES";
	static final String ENC_TDES 			= 	"3DES";
	/**
	 * Folder suffixes: PATH_PUBLIC is appended to the app files folder for the private RSA key,
	 * and PATH_GET_KEY_DE is appended to external storage for symmetric and public keys.
	 */
	static final String PATH_PUBLIC			=	"/EncryptEmail/keymail/";
	static final String PATH_GET_KEY_DE		=	"/EncryptEmail/getkey_de/";
	static final String ENC_PUBLIC 			= 	"ENC4";
	static final String ENC_FOOT ="@encrypt";
	static final String KEY_STT 			= 	"_stt";   
	static final String KEY_DB 				= 	"_key_db";   
	static final String KEY_USERNAME		=	"username";
	static final String KEY_PASSWORD		=	"password";
	static final String KEY_MESS			=	"message";
	static final String KEY_LOAIEMAIL		=	"loai_email";
	static final String KEY_STR_ATTACH		=	"chuoi_attach";
	static final String KEY_NGUOIGUI		=	"NGUOIGUI";
	static final String KEY_NGUOIGUI_NGUOINHAN		=	"KEY_NGUOIGUI_NGUOINHAN";
	static final String PUBLIC_KEY 			= 	"ENC4";
	static final String KEY_USERNAME_LOGIN	=	"USERNAMELOGIN";
	static final String KEY_PASSWORD_LOGIN	=	"PASSWORDLOGIN";
	static final String KEY_ARRAY_TO_NEWMAIL	=	"KeyArrToNewMail";
	static final String LOAI_SEND			=	"LOAISEND";
	static final String NEWMAIL			="NEWMAIL";
	static final String REPLY			="REPLY";
	static final String FORWARD			="FORWARD";
	
	String [] str_mess_send;
	db_email mydb ;
	String username;
	String db_name;
	webserviceRequest webservice;
	XulySql xulysql;
	String s_sub,s_from;
	XuLyChuoi xulychuoi,xlchuoi;
	String[] value;
	DB_EmailLoginManager_Adapter db_login;
	showToast st ;
	/**
	 * Messages for the progress dialog (progress) and for the toast shown after the task
	 * (progress2); they are set by decrypt_action or sign_action just before the task starts.
	 */
	String progress,progress2;
	boolean flag_getkey;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_mail);
		st=new showToast(getBaseContext());
		// nhap du lieu tu dangnhap gui sang
		stt = getIntent().getIntExtra(KEY_STT, 0);
		// The intent supplies the position, database name and login name; stt falls back to 0 when
		// the extra is missing.
		db_name= getIntent().getStringExtra(KEY_DB);
		username=getIntent().getStringExtra(KEY_USERNAME);
		Log.v(tag,"username : "+username);
		db_login =new DB_EmailLoginManager_Adapter(this);
		// The password is not passed in the intent; it is looked up in the login database by
		// username and given to every mail control object below.
		password=db_login.db_getpassword(username);
        //doc view len
        txtstt=(TextView) findViewById(R.id.txt_readmail_stt);
        txtsub=(TextView) findViewById(R.id.txt_readmail_sub);
        txtfrom=(TextView) findViewById(R.id.txt_readmail_from);
        txtto=(TextView) findViewById(R.id.txt_readmail_to);
        txttime=(TextView) findViewById(R.id.txt_readmail_time);
        txtbody=(TextView) findViewById(R.id.txt_readmail_body);
        txt_int_att=(TextView) findViewById(R.id.txt_readmail_int_att);
        txtbody_dec=(TextView) findViewById(R.id.txt_readmail_bodyDecrypt);
        txt_sign=(TextView) findViewById(R.id.txt_readmail_body_sign);
        img_next=(ImageButton) findViewById(R.id.img_readmail_next);
        img_back=(ImageButton) findViewById(R.id.img_readmail_back);
        img_attach=(ImageButton) findViewById(R.id.img_readmail_att);
        img_encrypt=(ImageButton) findViewById(R.id.img_readmail_encrypt);
        img_voice=(ImageButton) findViewById(R.id.img_readmail_voice);
        img_decrypt =(ImageButton) findViewById(R.id.img_readmail_decrypt);
        img_int_att =(ImageButton) findViewById(R.id.img_readmail_int_attach);
        cb_favorite=(CheckBox) findViewById(R.id.cb_readmail_favorite);
        
        // doi tuong
        mydb = new db_email(this,db_name);
        xulysql=new XulySql();
        xulychuoi =new XuLyChuoi();
        g=new GmailControl(username, password);
        y=new YahooControl(username, password);
        h=new HotmailControl(username, password);
        md = new MdeamonControl(username, password);
        cv=new ConvertMessageToList();
        xlchuoi=new XuLyChuoi();
        // The provider type is derived from the login name and is later forwarded to the
        // attachment and voice activities.
        loai_email=xlchuoi.kt_loai_email_login(username);
        keymanager =new KeyManager();
        str_loaimahoa="";
        
        // ket qua
        if(stt!=0){
        	// Position 0 means no mail was chosen, so nothing is loaded and the views keep their
        	// layout defaults.
        	read_mail2(stt);
    		}
    	// Before any mail is loaded, list_str_attach is empty, so this shows 0 and disables the
    	// attachment button.
    	show_int_att();
  	}
		
    public void btn_onClick(View v){
 	   Button btn=(Button)v;
 	   btn.getId();
   }
    
    
    /**
     * Routes taps from the image buttons by view id; every case except back-all and menu depends
     * on fields set by the last read_mail2.
     */
    public void img_onClick(View v){  	   
    	ImageButton img=(ImageButton)v;
    	int  id =img.getId();
    	switch (id) {
		case R.id.img_readmail_backA:
		    this.finish();
			break;
		case R.id.img_readmail_next :			
				// stt is changed before the bound check, so after pressing past 10 it stays at 11
				// and next is disabled; pressing back then brings it to 10 and reads again.
				stt=stt+1;
			img_back.setEnabled(true);
			if(stt<=10){
				read_mail2(stt);
				}
			else
				img_next.setEnabled(false);
			show_int_att();
			break;
			
		 case R.id.img_readmail_back :
				img_next.setEnabled(true);
				// Back below 1 leaves stt at 0 and disables back; next then moves to 1 and
				// reloads.
				stt=stt-1;
			if(stt>0){
				read_mail2(stt);
			}
			else {
				img_back.setEnabled(false);
			}	
			show_int_att();
				break;
				
				
		 case R.id.img_readmail_voice:
			 Log.v(tag, "click voice image...");
			 // The voice screen gets only the .mp3 and .3gpp names collected in str_att_voice,
			 // together with the login, provider and sender/recipient string it needs to fetch and
			 // decrypt them.
			 Intent i_att_voice =new Intent(readmailActivity.this,voice_download_Activity.class);
				i_att_voice.putExtra(KEY_USERNAME, username);
				i_att_voice.putExtra(KEY_PASSWORD, password);
				i_att_voice.putExtra(KEY_LOAIEMAIL, loai_email);
				i_att_voice.putExtra(KEY_STR_ATTACH, str_att_voice);
				i_att_voice.putExtra(KEY_STT, stt);
				i_att_voice.putExtra(KEY_NGUOIGUI, str_nguoigui);
				i_att_voice.putExtra(KEY_NGUOIGUI_NGUOINHAN, str_nguoigui_nguoinhan);
		 		startActivity(i_att_voice);
			 break;	
	
			 
		 case R.id.img_readmail_decrypt:
			 // An encrypted body goes through the key and decrypt flow, which starts the signature
			 // check itself after decrypting.
			 if(flag_enc==true){decrypt_action();}
			 else
			 {
				 // A mail that is only signed has no cipher text, so its plain part is copied as
				 // the text to hash before the signature check.
				 str_mess_decrypt=str_mess_encrypt;
				 if(flag_sign==true){
					 sign_action();}  
			 }			 
			 break;			 
			 
		 case R.id.img_readmail_int_attach:
			 // Unlike the menu item, this button does not check flag_attach; show_int_att disables
			 // it when no attachment names were found.
			 Intent i_att =new Intent(readmailActivity.this,attach_download_Activity.class);
				i_att.putExtra(KEY_USERNAME, username);
				i_att.putExtra(KEY_PASSWORD, password);
				i_att.putExtra(KEY_LOAIEMAIL, loai_email);
				i_att.putExtra(KEY_STR_ATTACH, str_att);	
				i_att.putExtra(KEY_STT, stt);	
				i_att.putExtra(KEY_NGUOIGUI, str_nguoigui);
				i_att.putExtra(KEY_NGUOIGUI_NGUOINHAN, str_nguoigui_nguoinhan);
		 		startActivity(i_att);
			 break;
			 
		 case R.id.img_readmail_menu:
			 this.openOptionsMenu();
			 break;
	      }   
    }
    
    //doc thong tin mail
    public void read_mail2(int _stt){   
    	// Loads the row for the field stt, not for the _stt argument, so callers set stt first;
    	// any failure is logged and leaves the views partly filled.
    	try {
        	txt_sign.setText("");//xoa noi dung cu
    		Log.v(tag, "readmail 2");
    		//reset lai tat ca bien
        	flag_sign=false;
    		flag_enc=false;
        	flag_getkey=false;    		
    		flag_attach=false;
    		//////////////////////////////////////////
			mydb.open();
			// The database is opened only for this lookup and closed again; the catch block also
			// closes it when the lookup fails.
			Cursor mCursor =mydb.query_get_by_stt(stt);
			OneMail mail=xulysql.cv_get_by_stt(mCursor);
			mCursor.close();	
			mydb.close();
			//////////////////////////////////////////////	
			txtstt.setText("---- "+String.valueOf(mail.getId())+"----");			
			s_sub=mail.getSub();
			s_from=mail.getFrom();
			txtsub.setText(getResources().getString(R.string.mail_sub)+s_sub);			
			txtfrom.setText(getResources().getString(R.string.mail_from)+s_from);			
			txtto.setText(getResources().getString(R.string.mail_to)+ mail.getTo2());			
			txttime.setText(mail.getDateSend());
			String str_body=mail.getBody();
			txtbody.setText(str_body);
			txtbody_dec.setText("");
			
			//hien anh voice
			if(mail.isFlagVoice()){
				img_voice.setVisibility(View.VISIBLE);
			}
			else
				img_voice.setVisibility(View.GONE);
			
			//kiem tra email favorite
			if(mail.isFlagFavorite())
				cb_favorite.setChecked(true);
			else
				cb_favorite.setChecked(false);
						
			//xly attach
			list_str_attach=new ArrayList<String>();
			str_att="";
			// For a mail with attachments, str_att keeps the raw ";"-separated name list, which is
			// passed on unchanged to the attachment and voice activities.
			if(mail.isFlagAttach()){
				flag_attach=true;
				img_attach.setVisibility(View.VISIBLE);
				//tach duoc  list_str_attach
			    str_att =mail.getStr_attach2();
			    Log.v(tag+"-readmail 2", "chuoi attach "+str_att);
				list_str_attach=xulychuoi.getList_str_attach(str_att);
				//------voice email----
				String [] atts =str_att.split(";");
				str_att_voice="";
				for (int i =0;i<atts.length;i++){
					Log.v("VOICE", "atts[i]="+atts[i]);
					String extension =".mp3";
					String extension2 =".3gpp";
					if(atts[i].substring(atts[i].length()-4, atts[i].length()).equalsIgnoreCase(extension)||
							(atts[i].substring(atts[i].length()-5, atts[i].length()).equalsIgnoreCase(extension2)))
					{	
						str_att_voice+=atts[i]+";";
					}
					else
						Log.v("VOICE", atts[i].substring(atts[i].length()-4, atts[i].length()));
					}
				Log.v("VOICE", "str_att_voice="+str_att_voice);
			}
			else
				img_attach.setVisibility(View.GONE);
			
			// kiem tra xem co bao ve	
			if(xlchuoi.check_encrypt(str_body)||xlchuoi.check_sign(str_body)){
				str_nguoigui=mail.getFrom().toString().trim().replaceAll(".*?<", "").replaceAll(">.*?", "");
				Log.v(tag, "str_nguoigui="+str_nguoigui);
				String[] arr_nguoinhan =mail.getTo2().split(";");				
				for(int i=0;i<arr_nguoinhan.length ;i++)
				{
					if(i==0) 
						str_ngnhan2=arr_nguoinhan[i].trim().replaceAll(".*?<", "").replaceAll(">.*?", "")+";";
					else 
						str_ngnhan2+=arr_nguoinhan[i].trim().replaceAll(".*?<", "").replaceAll(">.*?", "")+";";
				}
				str_nguoigui_nguoinhan=str_nguoigui+";"+str_ngnhan2;
				str_nguoigui_nguoinhan=str_nguoigui_nguoinhan.replaceAll(";", " ");
				
				img_encrypt.setVisibility(View.VISIBLE);
				img_decrypt.setVisibility(View.VISIBLE);
			
				
				//kiem tra ma hoa
				if(xlchuoi.check_encrypt(str_body)){
					flag_enc=true;
					// The cipher name is whatever comes before the first "@"; a body starting
					// "AES@..." gives "AES", which later picks both the key file and the
					// decryption class.
					str_loaimahoa=str_body.split("@")[0].trim();
					Log.v(tag, "loai ma hoa:"+str_loaimahoa);
					// The encrypted payload is cut out by XuLyChuoi using the cipher name found
					// above.
					str_mess_encrypt=xlchuoi.get_str_encrypt(str_body,str_loaimahoa);
					Log.v(tag, "chuoi ma hoa : "+str_mess_encrypt);
				}
				// kiem tra chu ky
				if(xlchuoi.check_sign(str_body)){
					// neu pt ko co enc, thi lay noi dung mail chinh la noi dung ma hoa
					if(flag_enc==false) {str_mess_encrypt=xlchuoi.get_platext_have_sign(str_body);}
					// The signature text is kept separately and is only read later by the
					// signature check, which compares it with a hash of str_mess_decrypt.
					str_sign=xlchuoi.get_str_sign(str_body);
					Log.v(tag, "chuoi ky : "+str_sign);
					flag_sign=true;
				}
				
			}
			else{
				img_encrypt.setVisibility(View.GONE);
				img_decrypt.setVisibility(View.GONE);
				// Plain mails get the same sender and recipient string so that the attachment and
				// voice screens still receive it.
				str_nguoigui=mail.getFrom().toString().trim().replaceAll(".*?<", "").replaceAll(">.*?", "");
				Log.v(tag, "str_nguoigui="+str_nguoigui);
				String[] arr_nguoinhan =mail.getTo2().split(";");				
				for(int i=0;i<arr_nguoinhan.length ;i++)
				{
					if(i==0) 
						str_ngnhan2=arr_nguoinhan[i].trim().replaceAll(".*?<", "").replaceAll(">.*?", "")+";";
					else 
						str_ngnhan2+=arr_nguoinhan[i].trim().replaceAll(".*?<", "").replaceAll(">.*?", "")+";";
				}
				str_nguoigui_nguoinhan=str_nguoigui+";"+str_ngnhan2;
				str_nguoigui_nguoinhan=str_nguoigui_nguoinhan.replaceAll(";", " ");
			}
		} catch (Exception e) {
			Log.e(tag, "loi read mail 2"+e.toString());
			mydb.close();
		}
    }
    
    public void remove_list(){
    	try {
    		// Removes from the end toward the start so that the indexes still to be visited stay
    		// valid; a null list raises an exception that is caught and logged.
    		for(int i =list.size()-1;i>=0;i--){
        		list.remove(i);
        		Log.v(tag, "remove "+i);
        	}
		} catch (Exception e) {
			Log.v(tag, "ko the remove all");
		}
    	}
    
    public void save_att(){
    	get_loai_mail();
    	try {
    		// Messages are fetched fresh, and position stt counts from the end of the array; with
    		// 50 messages, stt 1 maps to index 49.
    		int i_down =mess.length-stt;
        	for(int i=0;i<list.size();i++){
        		// The double negation means only entries whose isCheck() is true are downloaded.
        		if(!list.get(i).isCheck()==false){
        			Log.v(tag, "vao save _att");
        			cv.Download_by_name(mess,i_down,i);        		
        		}
        	}
		} catch (Exception e) {
			Log.v(tag, "Err save att "+e.toString());
		}
    }
    
    public void open_forder_download(){
    	try {
    		// Both buttons have empty handlers, so either one just closes the dialog.
    		AlertDialog.Builder buider =new AlertDialog.Builder(this);
        	buider.setMessage("Open forder Download ...");
        	buider.setPositiveButton("OK", new DialogInterface.OnClickListener(){
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    			}
    		});
        	buider.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    			}
    		});		
        	AlertDialog alert = buider.create();
    		alert.show();    	
		} catch (Exception e) {
			Log.e(tag, "err open_download "+e.toString());
		}
    }
    public void get_loai_mail(){
    	// Only gmail, yahoo and hotmail prefixes fetch messages; any other provider leaves mess as
    	// it was, and save_att then fails inside its catch block.
    	if(loai_email.startsWith("gmail"))
    		// neu la dang gmail
    		mess=g.getmail();
    	else if (loai_email.startsWith("yahoo"))
    		mess=y.getmail();	
    	else if (loai_email.startsWith("hotmail"))
    		mess=h.getmail();	
    	}
    
    public void show_int_att(){
 		// The count shown is the number of names parsed from the attachment string, and the button
 		// is enabled exactly when that count is above zero.
 		txt_int_att.setText(String.valueOf(list_str_attach.size()));
 		if(list_str_attach.size()==0){img_int_att.setEnabled(false);} else img_int_att.setEnabled(true);    			
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_read_mail, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Compose actions pass a ten-slot array to newmailActivity: slots 0 to 2 hold login,
    	// password and mode, and reply or forward also fill the subject and the recipient or
    	// quoted body in slots 3 and 4.
    	switch (item.getItemId())
        { 
    	case R.id.item_readmail_newmail:
    		value=new String[10];
			value[0]=username;
			value[1]=password;
			value[2]=NEWMAIL;
    		this.intent=new Intent(readmailActivity.this,newmailActivity.class);	
			this.intent.putExtra(KEY_ARRAY_TO_NEWMAIL, value);
    		startActivity(this.intent);
    		break;
    	case R.id.item_newmail_reply:
    		value=new String[10];
			value[0]=username;
			value[1]=password;
			value[2]=REPLY;
			// The reply subject is the localized prefix plus the subject that read_mail2 stored in
			// s_sub, and the reply goes to the raw From text.
			value[3]=getResources().getString(R.string.mail_reply)+" : "+s_sub;
			value[4]=s_from;			    		
    		this.intent=new Intent(readmailActivity.this,newmailActivity.class);	
			this.intent.putExtra(KEY_ARRAY_TO_NEWMAIL, value);
    		startActivity(this.intent);
    	    break;
    	case R.id.item_newmail_forward:
    		value=new String[10];
			value[0]=username;
			value[1]=password;
			value[2]=FORWARD;
			value[3]=getResources().getString(R.string.mail_forward)+" : "+s_sub;
			// The forward quotes the text currently shown in the main body view, under a separator
			// line.
			value[4]="\n\r\n\r*****************\n\r "+txtbody.getText().toString();			    		
    		this.intent=new Intent(readmailActivity.this,newmailActivity.class);	
			this.intent.putExtra(KEY_ARRAY_TO_NEWMAIL, value);
    		startActivity(this.intent);
    	    break;
    	    
    	case R.id.item_readmail_decrypt:
    	 // neu la pt thi ko can giai ma
    	 //hoặc la doan mail binh thưong 
   	  if (flag_enc || flag_sign)
   	   {
   		 // Same decision as the decrypt button, except that a mail with neither encryption nor
   		 // signature gets a toast instead of no response.
   		 if(flag_enc==true){decrypt_action();}
   		 else
   		 {
   			 str_mess_decrypt=str_mess_encrypt;
   			 if(flag_sign==true){
   				 sign_action();}  
   		 }
   	  }
   	   else st.showmess(getResources().getString(R.string.no_enc_sign));
            break;
            
         case R.id.item_readmail_attach:
        	 // Attachment download opens only when the loaded mail set flag_attach.
        	 if(flag_attach){
				 Intent i_att =new Intent(readmailActivity.this,attach_download_Activity.class);
					i_att.putExtra(KEY_USERNAME, username);
					i_att.putExtra(KEY_PASSWORD, password);
					i_att.putExtra(KEY_LOAIEMAIL, loai_email);
					i_att.putExtra(KEY_STR_ATTACH, str_att);	
					i_att.putExtra(KEY_STT, stt);	
					i_att.putExtra(KEY_NGUOIGUI, str_nguoigui);
					i_att.putExtra(KEY_NGUOIGUI_NGUOINHAN, str_nguoigui_nguoinhan);
		
			 		startActivity(i_att);			 
				 }
        	 else st.showmess(getResources().getString(R.string.no_att));
        	 break;
        default:
            break;
        }    	
   		return super.onOptionsItemSelected(item); 	
    }
    
  //readmail decrypt
    public void readmail_decrypt(){
    	try {
    	str_namekeyfile=str_nguoigui_nguoinhan+str_loaimahoa+".key";		
    	Log.v(tag, "file key name  "+str_namekeyfile);
    	String path_de=Environment.getExternalStorageDirectory().getAbsolutePath() +PATH_GET_KEY_DE;
    	Log.v(tag, "path save : "+path_de);
    	File savedirsub=new File(path_de);    	
    	if(!savedirsub.isDirectory()){
    		Log.v(tag, "tao thu muc "+path_de);
    		savedirsub.mkdirs();
    	}
    	else Log.v(tag, "da ton tai thu muc , ko tao");
		
    	str_pathkey=path_de+str_namekeyfile;
    	Log.v(tag, "file key save : "+str_pathkey);
    	// Refuses key paths that resolve outside the key folder; the IOException lands in the
    	// catch block, so no key request or decryption follows.
    	checkKeyPath(path_de, str_pathkey);
		File f= new File(str_pathkey);	
		// xin key
		if(!f.isFile())
		{
	            	Log.i(tag, "chua co key trong thu muc emailkey ==>xin key ");
	            	// Xin key
					webservice=new webserviceRequest(str_nguoigui_nguoinhan, str_loaimahoa);
					webservice.getkeyStringDecrypt();
					Log.v(tag, "Xin key success...");
		}
		// lay key
		else
        {
			Log.i(tag, "co key trong thu muc emailkey ==> goi ham giai ma");
			// nếu chuỗi khóa đã tồn tại
				
        }
		
		//goi ham giai ma
		 keymanager =new KeyManager();
		  // Only AES is handled in this method, and its result replaces the text in the main body
		  // view rather than the decrypted body view.
		  if(str_loaimahoa.equalsIgnoreCase(ENC_AES)==true){
						AEScontrol=new AESControl(keymanager.getKeyAES(str_pathkey));
						str_mess_decrypt= AEScontrol.Decrypt(str_mess_encrypt);
						Log.v("DECRYPT MESS = "	, str_mess_decrypt);
						txtbody.setText(str_mess_decrypt);   					
					}
    			    		
		} 
    	
    	
		catch (Exception e) {
    		Log.v(tag, "ERROR: "+e.toString());
    	}    	    
    }
    
   public boolean check_body_encrypt(String str){
	   boolean check=false;
	   try {
		   // Compares the prefix before the first "@" exactly and case-sensitively, so "aes@..."
		   // gives false; a null argument ends in the catch block and returns false.
		   String s =str.split("@")[0];
		   if(s.equals(ENC_AES)||s.equals(ENC_DES)||s.equals(ENC_TDES))
			   check=true;
		} catch (Exception e) {
			Log.v(str, 	"loi check body encry pt"+e.toString());
		}
	   return check;
   }	
    
	  
    /**
     * Uses fixed key file names per cipher in the external key folder; when the file is missing it
     * only logs, leaving str_mess_decrypt as it was before.
     */
    public void  decrypt(){
  	try {
  		String path_de=Environment.getExternalStorageDirectory().getAbsolutePath() +PATH_GET_KEY_DE;
        Log.v(tag, "thu muc chua key giai ma : "+path_de);
        File savedirsub=new File(path_de);    	
      	if(!savedirsub.isDirectory())
      		{
      		Log.v(tag, "tao thu muc "+path_de);
      		savedirsub.mkdirs();
      		}
      	else Log.v(tag, "da ton tai thu muc chua key, ko tao");		
    		str_namekeyfile="";
	    	// The AES test stands alone, while the DES and 3DES tests form one if/else chain; only
	    	// one name can match, so at most one branch runs.
	    	if(str_loaimahoa.equals(ENC_AES))
	    	{
	    		str_namekeyfile="keyaes"+".key";
	        	str_pathkey=path_de+str_namekeyfile;
	        	Log.v(tag, "file key save : "+str_pathkey);
	    		File f= new File(str_pathkey);	
	    		if(!f.isFile())
	    		{
	    			Log.v(tag, "chua ton tai key aes, tien hanh xin key....");
	    		}
	    		else
	            {
		      				Log.v(tag, "da co key aes, tien hanh giai ma truc tiep");
		      				aes=new AESControl(keymanager.getKeyAES(str_pathkey));
		      				str_mess_decrypt=aes.Decrypt(str_mess_encrypt);
	            }
	    		} 
	    	if(str_loaimahoa.equals(ENC_DES))
	    	{
	    		str_namekeyfile="keydes"+".key";
	    		str_pathkey=path_de+str_namekeyfile;
	        	Log.v(tag, "file key save : "+str_pathkey);
	    		File f= new File(str_pathkey);	
	    		if(!f.isFile())
	    		{
	    			Log.v(tag, "chua ton tai key DES, tien hanh xin key....");
	    		}
	    		else
	            {
		      				Log.v(tag, "da co key DES, tien hanh giai ma truc tiep");
		      				des=new DEScontrol(keymanager.getKeyDES(str_pathkey));
		      				str_mess_decrypt=des.Decrypt(str_mess_encrypt);
	            }
	    		} 
	    	else	    	if(str_loaimahoa.equals(ENC_TDES))
	    	{
	    		// The 3DES class names its method decrypt in lower case, unlike the AES and DES
	    		// classes.
	    		str_namekeyfile="key3des"+".key";
	    		str_pathkey=path_de+str_namekeyfile;
	        	Log.v(tag, "file key save : "+str_pathkey);
	    		File f= new File(str_pathkey);	
	    		if(!f.isFile())
	    		{
	    			Log.v(tag, "chua ton tai key 3DES, tien hanh xin key....");
	    		}
	    		else
	            {
		      				Log.v(tag, "da co key 3DES, tien hanh giai ma truc tiep");
		      				tdes=new TripleDEScontrol(keymanager.getKey3DES(str_pathkey));
		      				str_mess_decrypt=tdes.decrypt(str_mess_encrypt);
	            }
	    		} 
	    	 // Whatever str_mess_decrypt holds, new or left from before, is shown in the decrypted
	    	 // body view.
	    	 txtbody_dec.setText(str_mess_decrypt);	    	 
		} catch (Exception e) {
		Log.e(tag, "loi decrypt "+e.toString());
		}
    	
    	
    	
    }
    
   //kiem tra chu ky
    public void sign_check() {   
			// Synchronous form of the signature check: it requests the sender's public key when
			// missing and otherwise compares the decrypted signature with the SHA hash of
			// str_mess_decrypt on the calling thread.
			try {
				 /// CHECK KY
	            String path_de=Environment.getExternalStorageDirectory().getAbsolutePath() +PATH_GET_KEY_DE;
	            Log.v(tag, "thu muc chua key giai ma : "+path_de);
	            File savedirsub=new File(path_de);    	
	          	if(!savedirsub.isDirectory())
	          		{
	          		Log.v(tag, "tao thu muc "+path_de);
	          		savedirsub.mkdirs();
	          		}
	          	else Log.v(tag, "da ton tai thu muc chua key, ko tao");	   
	          	str_namekeyfile="";
	            String thongbao=getResources().getString(R.string.nosign);
	         // giai ma khoa public, chuoi ma hoa và chuoi ky
	          if(flag_sign==true)
	          {   	              
	              Log.v(tag, "kiem tra sign");
	              str_namekeyfile=str_nguoigui+" keypu.key";
	              str_pathkey=path_de+str_namekeyfile;
	              Log.v(tag, "File key pu: "+str_pathkey);
	              checkKeyPath(path_de, str_pathkey);
	              File f= new File(str_pathkey);	
	              
	              //----------------- chua co key, xin key
	          	if(!f.isFile())
	          	{
	  	            	Log.v(tag, "chua ton tai key public, tien hanh xin key....");
	    				// The key is requested under the full participant string with type
	    				// "RSApu"; this call does no comparison, so the text shown stays the
	    				// nosign message.
	    				webservice=new webserviceRequest(str_nguoigui_nguoinhan, "RSApu");
	    				webservice.requestPuRSAKey_sign();
	    				Log.v(tag, "lay public key  thanh cong");
	          	}
	          	//----------------------- co key roi, tiep hanh cac buoc kiem tra chu ky
	          	else
	              {
		      				Log.v(tag, "da co key public, tien hanh giai ma truc tiep");
		      				// shown when the signature does not open (de_sign gives null)
		      				txt_sign.setText(R.string.sign_Unsuccess);
		      				txt_sign.setBackgroundColor(getResources().getColor(R.color.red));
		      				rsa=new RSAControl(str_pathkey,false);
		      				str_de_sign=rsa.de_sign(str_sign);
		      				// The hash covers str_mess_decrypt, so decryption or the copy made for
		      				// signed-only mails has to happen before this check.
		      				str_sha=rsa.hash_sha(str_mess_decrypt);
		      				thongbao=getResources().getString(R.string.sign_de)+" : "+ Base64.encodeToString(str_de_sign.getBytes(), Base64.NO_WRAP);
		      				thongbao+="\n\r"+getResources().getString(R.string.hash)+" : "+Base64.encodeToString(str_sha.getBytes(), Base64.NO_WRAP);
		      				// doi mau
		      				if(str_de_sign.equals(str_sha)==true){	      					
		      					thongbao+="\n\r ==> "+getResources().getString(R.string.sign_success);
		      					txt_sign.setBackgroundColor(getResources().getColor(R.color.green));
		      				}	      				
		      				else {	      					
		      					thongbao+="\n\r ==> "+getResources().getString(R.string.sign_Unsuccess);
		      					txt_sign.setBackgroundColor(getResources().getColor(R.color.red));
		      				}	      				
	              }       	          	
	          }  
	          txt_sign.setText(thongbao);
			} catch (Exception e) {
				Log.e(tag, "Loi check sign "+e.toString());
			}
		}

    
    /**
     * Runs one pass of decryption: the background step fetches a key or decrypts depending on
     * flag_getkey, which decrypt_action sets just before execute.
     */
    private class sync_decrypt extends AsyncTask<String, String, String> {
		ProgressDialog p = new ProgressDialog(readmailActivity.this);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			// progress is read when the task starts, so it must be assigned before execute.
			p.setMessage(progress);
			p.show();
			
		}
		@Override
		protected String doInBackground(String... params) {
					
			// Both branches only write fields (a key file, or str_mess_decrypt); the views are
			// updated in onPostExecute on the UI thread.
			if(flag_getkey==true)
				getkey_decrypt();
			else giaima();

			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			
		p.dismiss();
		// a key request that left no key file is reported, and is not made again
		boolean co_key = new File(str_pathkey).isFile();
		st.showmess(co_key || !flag_getkey ? progress2 : getResources().getString(R.string.err_createkey_1));
		txtbody_dec.setText(str_mess_decrypt);
		boolean flag_temp=true;// tra ve decrypt thanh cong hay chua
		
		// After a key-fetch pass, flag_temp stays false so the signature is not checked against
		// text that has not been decrypted yet; the second decrypt_action runs the real decryption
		// in a new task.
		if(flag_getkey==true){
			flag_temp=false;
			if(co_key){
			   progress = "xin key thanh cong, tien hanh giai ma"; 
		       decrypt_action(); //goi ham giai khi tro thanh khong getkey
			}
		}
		// After a real decryption, a signed mail goes on to sign_action, which hashes the
		// str_mess_decrypt just produced.
		if(flag_temp==true&&flag_sign==true){
		   sign_action();
		}
		super.onPostExecute(result);
		}
		}
    
	/**
	 * flag_getkey_sign chooses the fetch or check step of sync_sign, flag_signOK carries the
	 * comparison result to its onPostExecute, and thongbao is the text shown there.
	 */
	boolean flag_getkey_sign=false,flag_signOK=false;
    String thongbao;
    
    //  lay key giai ma
    public void getkey_decrypt (){
    	// Runs on the background thread; exceptions are only logged, and onPostExecute then sees
    	// that no key file was written.
    	try {
    		// GET KEY DECRYPT ENC4
    		if(flag_decrypt_pri==true){
				Log.v(tag, "file key chua ton tai , bat dau xin key private rsa");
 				// For ENC4 the user's own private key is requested under the login name, and the
 				// request is told to store it under the app files folder.
 				webservice=new webserviceRequest(username, "RSApi");
					webservice.str_dir_private = getFilesDir().getAbsolutePath();
					webservice.requestMyRSAKey();
 				Log.v(tag, "xin key thanh cong");
			}
			else {
				Log.i(tag+" getkey_decrypt", "xin key ");
				// Symmetric keys are requested under the participant string and cipher name, the
				// same pair that names the key file in decrypt_action.
				webservice=new webserviceRequest(str_nguoigui_nguoinhan, str_loaimahoa);
				webservice.getkeyStringDecrypt();							
				Log.i(tag+" getkey dec", "Xin key success...");
			}
		} catch (Exception e) {
				Log.e(tag+"::getkey_de", e.toString());
		}    	
    }
    
    // thuc hien giai ma
    public void giaima (){
		// Reads the key from str_pathkey set by decrypt_action and matches the cipher name
		// case-insensitively; an unknown name leaves str_mess_decrypt unchanged.
		try {	
				if(str_loaimahoa.equalsIgnoreCase(ENC_AES)==true){
					Log.v(tag, "da co key aes, tien hanh giai ma truc tiep");
					aes=new AESControl(keymanager.getKeyAES(str_pathkey));
					str_mess_decrypt=aes.Decrypt(str_mess_encrypt);
				}
				else if(str_loaimahoa.equalsIgnoreCase(ENC_DES)==true){					
      				Log.v(tag, "da co key DES, tien hanh giai ma truc tiep");
      				des=new DEScontrol(keymanager.getKeyDES(str_pathkey));
      				str_mess_decrypt=des.Decrypt(str_mess_encrypt);
				}
				else if(str_loaimahoa.equalsIgnoreCase(ENC_TDES)==true){
					Log.v(tag, "da co key 3DES, tien hanh giai ma truc tiep");
      				tdes=new TripleDEScontrol(keymanager.getKey3DES(str_pathkey));
      				str_mess_decrypt=tdes.decrypt(str_mess_encrypt);
				}
				else if(str_loaimahoa.equalsIgnoreCase(ENC_PUBLIC)==true){
					Log.v(tag, "da co key private, tien hanh giai ma truc tiep");
					// true selects the private-key mode of RSAControl, matching the private key
					// path chosen for ENC4.
					rsa=new RSAControl(str_pathkey,true);
					str_mess_decrypt=rsa.decrypt_baomat(str_mess_encrypt);
					}     				
				Log.v(tag+" giaima", str_mess_decrypt);		
		} catch (Exception e) {
				Log.e(tag+"::giaima", e.toString());
		}    	
    }
    
    public void decrypt_action(){
		try {
			// Reset on each call so that an earlier ENC4 mail does not send this mail's request to
			// the private key branch.
			flag_decrypt_pri=false;
        	String path_de=Environment.getExternalStorageDirectory().getAbsolutePath() +PATH_GET_KEY_DE;
        	File savedirsub=new File(path_de);    	
        	if(!savedirsub.isDirectory())
          	{
          		Log.v(tag, "tao thu muc "+path_de);
          		savedirsub.mkdirs();
          	}
          	else Log.v(tag, "da ton tai thu muc chua key, ko tao");  
          	//path get key
          	str_namekeyfile=str_nguoigui_nguoinhan+" "+str_loaimahoa;
          	Log.v("str_namekeyfile = ",str_namekeyfile);
          	str_pathkey=path_de+str_namekeyfile;
          	// neu ENC vs khoa rsa thi path key khac
          	if(str_loaimahoa.equalsIgnoreCase(ENC_PUBLIC))
          	{
          		// ENC4 uses the user's private key "<username> keypri.key" in the app files folder
          		// instead of the shared key folder.
          		flag_decrypt_pri=true;
          		//lay khoa private trong thu muc keymail
          		File savedirsub1=new File(getFilesDir().getAbsolutePath() +PATH_PUBLIC);    	
          		if(!savedirsub1.isDirectory())
          		{		
          			savedirsub1.mkdirs();        		
          			Log.v(tag, "tao thu muc");
          		}
          		String path_key_pri=getFilesDir().getAbsolutePath() +PATH_PUBLIC+username+" keypri.key";
          		Log.v(tag, "path_key_pri = "+path_key_pri);
          		str_pathkey=path_key_pri;
          	}
          	
          	Log.v(tag, "file key save : "+str_pathkey);
          	// The containment check uses the folder that actually holds the chosen key, so the
          	// private key path is checked against the app files folder.
          	String key_dir = flag_decrypt_pri ? getFilesDir().getAbsolutePath() +PATH_PUBLIC : path_de;
          	checkKeyPath(key_dir, str_pathkey);
            File f= new File(str_pathkey);//kiem tra key
            // neu chua ton tai file key
          	if(!f.isFile())
          	{
          		progress=getResources().getString(R.string.dec_notkey_getkey);
				progress2=getResources().getString(R.string.getkey_suc);	
				// A missing key turns this pass into a key request; sync_decrypt calls back into
				// this method once the file exists.
				flag_getkey= true;
          		Log.v(tag+"::encrypt_action", "chua co key, xin key");
          	}        
          	else{	
          		Log.v(tag+"::encrypt_action", "thuc hien giai ma");
          	    progress = getResources().getString(R.string.dec_doinng);
          	    progress2 = getResources().getString(R.string.dec_suc); 
          	    flag_getkey= false;
          	}
          	// str_pathkey, flag_getkey and both messages are already set, because the task reads
          	// them on its background and UI threads.
          	new sync_decrypt().execute("decrypt");    
		} catch (Exception e) {
			Log.e(tag+"::decrypt_action", e.toString());
		}
    }
    
    /**
     * Same two-pass pattern as decrypt_action for the sender's public key, with sync_sign doing
     * the work.
     */
    public void sign_action(){
		try {
			String path_de=Environment.getExternalStorageDirectory().getAbsolutePath() +PATH_GET_KEY_DE;
	        File savedirsub=new File(path_de);    	
	      	if(!savedirsub.isDirectory())
	      		{
	      		Log.v(tag, "tao thu muc "+path_de);
	      		savedirsub.mkdirs();
	      		}
	      	else Log.v(tag, "da ton tai thu muc chua key, ko tao");  
	      	str_namekeyfile="";
	        thongbao=getResources().getString(R.string.nosign);
	        flag_signOK=false; // nothing carries over from the mail checked before
	      // The file name depends on the sender alone, so one key file serves every signed mail
	      // from that sender.
	      str_namekeyfile=str_nguoigui+" keypu.key";
	      str_pathkey=path_de+str_namekeyfile;
	      Log.v(tag, "File key pu: "+str_pathkey);
	      checkKeyPath(path_de, str_pathkey);
	      File f= new File(str_pathkey);	
	      /// KIEM TRA CO KEY CHUA
	  	if(!f.isFile())
	  	{
	            	Log.v(tag, "chua ton tai key public, tien hanh xin key....");
					// chuan bi thong tin
					flag_getkey_sign=true;
					progress="xin key public de tien hanh kiem tra chu ky";
					progress2 = getResources().getString(R.string.getkey_suc); 
	  	}
	  	else {
	      		progress=getResources().getString(R.string.sign_check);
				progress2=getResources().getString(R.string.sign_suc);	
				flag_getkey_sign = false;
		}
	  	// The task is started after the fields it reads (str_pathkey, flag_getkey_sign, progress,
	  	// progress2, thongbao) have all been set.
	  	new sync_sign().execute("sign");
		} catch (Exception e) {
			Log.e(tag+" sign action", e.toString());
		}

		    }
		    
    /**
     * Runs one pass of the signature check, either fetching the public key or comparing the
     * signature with the hash, based on flag_getkey_sign.
     */
    private class sync_sign extends AsyncTask<String, String, String> {
		ProgressDialog p = new ProgressDialog(readmailActivity.this);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			p.setMessage(progress);
			p.show();
			
		}
		@Override
		protected String doInBackground(String... params) {
					
			// getkey_public and kiem_tra_chuky only update fields; the result is shown in
			// onPostExecute.
			if(flag_getkey_sign==true)
				getkey_public();
			else kiem_tra_chuky();

			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			
		p.dismiss();
		// a key request that left no key file is reported, and is not made again
		boolean co_key = new File(str_pathkey).isFile();
		st.showmess(co_key || !flag_getkey_sign ? progress2 : getResources().getString(R.string.err_createkey_1));
		txt_sign.setText(thongbao);
		// A successful key fetch starts a second pass through sign_action, which finds the file
		// and starts a check task.
		if(flag_getkey_sign==true && co_key)
		{
			   progress = "xin key thanh cong, tien hanh kiem tra chu ky";
		       sign_action(); 
		 }
		// The colour comes from flag_signOK, which sign_action reset, so a fetch pass or a failed
		// check shows red.
		if(flag_signOK==true){
			txt_sign.setBackgroundColor(getResources().getColor(R.color.green));
		}
		else {
			txt_sign.setBackgroundColor(getResources().getColor(R.color.red));
		}
		super.onPostExecute(result);
		}
		}
	
    /**
     * Resolves both paths with getCanonicalPath and requires the file to sit under the folder; for
     * example "/x/keys/../other" becomes "/x/other" and fails against base "/x/keys".
     */
    private void checkKeyPath(String dir, String path) throws IOException {
    	String base = new File(dir).getCanonicalPath();
    	String target = new File(path).getCanonicalPath();
    	// Appending the separator means a sibling folder such as "/x/keys2" does not count as
    	// inside "/x/keys".
    	if (!target.startsWith(base + File.separator)) {
    		throw new IOException("key file outside key folder: " + path);
    	}
    }
    
    public void getkey_public(){
		try {
			// Runs on the background thread and requests the public key under the participant
			// string; a failure is only logged, and the task reports it because the file is still
			// missing.
			webservice=new webserviceRequest(str_nguoigui_nguoinhan, "RSApu");
			webservice.requestPuRSAKey_sign();
			Log.v(tag, "lay public key  thanh cong");
		} catch (Exception e) {
			Log.e(tag+" get key public", e.toString());
		}
    	
    }
    
    /**
     * Runs on the background thread and leaves thongbao and flag_signOK for sync_sign to show.
     */
    public void kiem_tra_chuky (){
		// a signature that does not open (de_sign gives null) matches no hash
		thongbao=getResources().getString(R.string.sign_Unsuccess);
		try {	
				Log.v(tag, "da co key public, tien hanh giai ma truc tiep");
 				// false selects the public-key mode, so de_sign opens the signature with the
 				// sender's public key.
 				rsa=new RSAControl(str_pathkey,false);
 				str_de_sign=rsa.de_sign(str_sign);
 				str_sha=rsa.hash_sha(str_mess_decrypt);
 				thongbao=getResources().getString(R.string.sign_de)+" : "+ Base64.encodeToString(str_de_sign.getBytes(), Base64.NO_WRAP);
 				thongbao+="\n\r"+getResources().getString(R.string.hash)+" : "+Base64.encodeToString(str_sha.getBytes(), Base64.NO_WRAP);
 				
 				// The match is an exact string equality between the opened signature and the SHA
 				// hash text; both are also shown Base64-encoded so the user can compare them.
 				if(str_de_sign.equals(str_sha)==true){	      					
 					thongbao+="\n\r ==> "+getResources().getString(R.string.sign_success);
 					flag_signOK=true;
 				}	      				
 				else {	      					
 					thongbao+="\n\r ==> "+getResources().getString(R.string.sign_Unsuccess);
 					    flag_signOK=false;
 				}
 				} catch (Exception e) {
 			Log.e(tag+" kiemtra chuky", e.toString());
 		}    	
     }
}
