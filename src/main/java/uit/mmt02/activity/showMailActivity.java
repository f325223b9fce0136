/*
 * Builds a tab host with one tab per logged-in account, taken from parallel username and password
 * lists passed in the intent extras. The login address picks the provider activity and icon. The
 * incoming bundle is reused, with that account's credentials and a false notification flag added
 * before it is copied into the tab's intent.
 */
package uit.mmt02.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import java.util.ArrayList;

import uit.mmt02.R;
import uit.mmt02.xuly.XuLyChuoi;

public class showMailActivity extends TabActivity {

	// Key
	static final String KEY_LIST_USERNAME = "listUsername";
	static final String KEY_LIST_PASSWORD = "listPassword";
	static final String KEY_NOTIFICATION = "notification";
	static final String KEY_USERNAME_LOGIN="USERNAMELOGIN";
	static final String KEY_PASSWORD_LOGIN="PASSWORDLOGIN";

	// Bien
	String tag = "Tag:showMailActivity";
	String username ;
	String password ;
	//Doi tuong
	
	ArrayList<String> listUsername=new ArrayList<String>();
	/**
	 * Parallel to listUsername; index i holds the password for the account at the same index.
	 */
	ArrayList<String> listPassword=new ArrayList<String>();
	
	//su li chuoi

	XuLyChuoi xulychuoi; 

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// nhan mang chua Email va password tu main
		
		Bundle bundle =this.getIntent().getExtras();
		// With no extras the lists stay empty, so the loop below never runs and never touches the
		// null bundle.
		if(bundle!=null){
		listUsername = bundle.getStringArrayList(KEY_LIST_USERNAME);
		listPassword = bundle.getStringArrayList(KEY_LIST_PASSWORD);
		}
		
		setContentView(R.layout.tabhost); // cai dat layout cho TabActivity
		
		Resources res = getResources();	
		TabHost tabHost = getTabHost();

		TabHost.TabSpec spec = null;
		Intent intent =null;
		
		String name_tabSpec="";
		int icon_tabSpec=0;

		int n_tabSpec=listUsername.size();
		
		Log.i("tab hót", "vao for");
		// Each account is wrapped in its own try, so a failure on one (e.g. a missing password at
		// index i) only skips that tab.
		for (int i = 0; i < n_tabSpec; i++) {
			try{
			// tach email tai vi tri i => them tab tang ung cho tung email
			username=listUsername.get(i);
			password=listPassword.get(i);
			
			
			xulychuoi=new XuLyChuoi();
			String loai_email=xulychuoi.kt_loai_email_login(username);
			Log.i("loaiemail ::::", loai_email);
			// Gmail needs an exact "gmail.com" match, while Yahoo and Hotmail match by prefix;
			// anything else opens getNoiboActivity.
			if (loai_email.equals("gmail.com")) {
			   	Log.i("loaiemail", "tab gmail");
				intent = new Intent(this,getGmailActivity.class);					
				name_tabSpec=username;
				icon_tabSpec=R.drawable.gmail_icon;
			}else if (loai_email.startsWith("yahoo")
					|| loai_email.equals("yahoo.com")) {

				intent = new Intent(this,getYahooActivity.class);
				name_tabSpec = username;
				icon_tabSpec = R.drawable.yahoo_icon;
				Log.i("loaiemail", " tab YAHOO");
			}else if(loai_email.startsWith("hotmail")){
				Log.i("loaiemail", "tab hot mail");
				intent = new Intent(this,getHotmailActivity.class);					
				name_tabSpec=username;
				icon_tabSpec=R.drawable.hotmail_icon;
			}
			else{Log.i("loaiemail", "Khac ");
				intent = new Intent(this,getNoiboActivity.class);					
				name_tabSpec=username;
				icon_tabSpec=R.drawable.mdaemon;
			}

			if (name_tabSpec!=null && icon_tabSpec!=0) {
				Log.v(tag, "gan tabspec vao tab");
				// The same bundle is overwritten on each pass; putExtras copies its current
				// values, so each tab's intent holds its own account.
				bundle.putString(KEY_USERNAME_LOGIN, username);
				bundle.putString(KEY_PASSWORD_LOGIN, password);
				bundle.putBoolean(KEY_NOTIFICATION, false);
				intent.putExtras(bundle);
				spec = tabHost.newTabSpec(name_tabSpec);
				spec.setIndicator(name_tabSpec, res
						.getDrawable(icon_tabSpec));
				spec.setContent(intent);
				tabHost.addTab(spec);
				Log.v(tag, "showmailA -> get***mailActivity : " + username);
			}
			}
			catch(Exception e ){
				Log.i(tag, "Loi create tablhost "+e.toString());
			}
			
		}
	}



}
