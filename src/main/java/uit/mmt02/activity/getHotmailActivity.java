/*
 * Shows the inbox of one Hotmail account as a list, backed by a local database for that account
 * that caches fetched messages. On creation it reads the login from the intent extras and starts
 * load_hotmail_async. The task's background step, doinbackGround, fills the database from the
 * server when the first page is empty and otherwise still fetches the server list (saving it again
 * when the server's mail moved), then builds the OneMail list and the adapter, and
 * onPostExecute attaches the footer and the adapter. The footer loads more cached rows in blocks
 * of five, and the options menu composes, refreshes, marks and deletes. list, mydb, mCursor,
 * message and adapter are shared fields, so paging, refresh and delete all depend on the first
 * load having completed.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;

import uit.mmt02.R;
import uit.mmt02.adapter.myadapter;
import uit.mmt02.dataAccess.db_email;
import uit.mmt02.doituong.OneMail;
import uit.mmt02.doituong.showToast;
import uit.mmt02.mailControl.HotmailControl;
import uit.mmt02.service.NotificationClass;
import uit.mmt02.xuly.ConvertMessageToList;

public class getHotmailActivity extends Activity{
	
	showToast toastHelper;
	NotificationClass notificationHelper;
	Cursor mCursor;
	HotmailControl hotmailControl;
	/**
	 * Holds the server messages from the last getmail call; delete_mess indexes into it from the
	 * end, so it must stay in step with the order of list.
	 */
	Message[] message;
	db_email mydb;
	String username,password;
	/**
	 * When true, the first completed load forces a refresh and cancels the notification.
	 */
	boolean flag_notification;
	ListView listview; Button btn_more,btn_logout;
	ArrayAdapter<OneMail > adapter;
	List<OneMail> list ; Intent intent; 
	static final String 
	SUB = "sub",
	FROM = "from",
	TO = "to",
	BODY = "body",
	DATE = "date",
	TIME = "time",
	ATTACH = "attach",
	ENCRYPT= "encrypt",
	VOICE = "voice",
	REPLY =  "REPLY",
	FORWARD =  "FORWARD",
	NEWMAIL =  "NEWMAIL",
	LOAI_SEND = "LOAISEND" ,
	KEY_ARRAY_TO_NEWMAIL="KeyArrToNewMail", KEY_USERNAME_LOGIN = "USERNAMELOGIN",KEY_PASSWORD_LOGIN = "PASSWORDLOGIN",
	KEY_NOTIFICATION = "notification";
	/**
	 * First bound passed to the next paging query; the initial load uses bounds 1 and 5, so paging
	 * starts at 6 and grows by 5 per click.
	 */
	int i_start_query_more=6;
	int count;
	Bundle bundle; View view; LayoutInflater Linflater;
	String[] value;
	static final String tag = "getHotmailActivity";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_email_login);
		notificationHelper = new NotificationClass(this);
		listview = (ListView)findViewById(R.id.listview_list_email);
		toastHelper = new showToast(this.getBaseContext());
		list = new ArrayList<OneMail>();
		
		Linflater = getLayoutInflater();
		view = Linflater.inflate(R.layout.footer_list_mail, null);
		
		
		// getExtras returns null when the intent carries no extras, so this activity must be
		// started with the username, password and notification keys set.
		bundle =  getIntent().getExtras();		
		username = bundle.getString(KEY_USERNAME_LOGIN);
		password = bundle.getString(KEY_PASSWORD_LOGIN);
		flag_notification = bundle.getBoolean(KEY_NOTIFICATION);
		
		
 
		Log.v(tag, "Nhan duoc : " +username);
		
		
		// tao task nap mail len listview 
		new load_hotmail_async().execute(tag); 
		
		
		//FOOTER
		btn_more = (Button)view.findViewById(R.id.btn_foot_more);
		btn_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toastHelper.showmess( getResources().getString(R.string.addmore)+" . . .");
				// Relies on mydb and adapter having been set by the first load.
				add_more_mail_to_list();
			}
		});
		
		btn_logout = (Button)view.findViewById(R.id.btn_foot_logout);
		btn_logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent (getHotmailActivity.this,ListMailActivity.class));
			}
		});
		
		TextView txt_email = (TextView)view.findViewById(R.id.txt_foot_email);
		txt_email.setText(username);
	}

	/**
	 * Runs on the load task's worker thread. Opens the account's database and reads the first
	 * page; when that page is empty it fetches from the server, saves everything and reads again,
	 * and otherwise it fetches the server list and saves it again only when the server's mail
	 * moved. Each row then becomes a OneMail appended to a new list. Any exception is only
	 * logged, which leaves adapter as it was.
	 */
	public void doinbackGround() {
		try {
		Log.v(tag, "doinBackGroud");
		// a new list, as the one shown stays with the old adapter until onPostExecute
		list = new ArrayList<OneMail>();
		hotmailControl = new HotmailControl(username, password);
		
		String[] str = username.split("@");		
		String db_name = "db_"+str[0]+"_hotmail";
		
		 // init db
			mydb = new db_email(getHotmailActivity.this,db_name);
			mydb.open();
			mCursor = mydb.query(1,5);
			Log.v(tag, "GGGGGGGGGG");
			
		// An empty first page means there is no cache yet, as after a first login or a refresh.
		if(mCursor.getCount()==0){
			Log.v(tag, "GGGGGGGGGGhhhhhhhh");
			mCursor.close();
			
			message = hotmailControl.getmail();
			
			mydb.save_msg_to_db(message);
			Log.v(tag, "save mail vao csdl tai khoan "+username);
			mCursor = mydb.query( 1, 5);
		}
		else {
			// From the cache, the server list is still fetched so that message exists for later
			// deletes; the cache is saved again when the server's mail moved since it was written.
			message = hotmailControl.getmail();
			if(mydb.update_from_server(message)) {
				mCursor.close();
				mCursor = mydb.query(1, 5);
			}
		}
			int id;
			String from,to,sub,body,time,str_attach;
			int flag_attach,flag_favorite,flag_encrypt,flag_voice,flag_read;
			boolean f_att,f_fa,f_en,f_voi;
			
			Log.v(tag, "SO ROW save: "+mCursor.getCount());
			// Columns are read by position: 0 id, 1 from, 2 to, 3 subject, 4 body, 5 time, 6 to 10
			// flags, 11 attachment text. A flag counts as true only when it equals 1, so 0 or any
			// other number is false.
			if(mCursor.moveToFirst()){
				do {
					id=mCursor.getInt(0); 
					from=mCursor.getString(1); 
					to=mCursor.getString(2); 
					sub=mCursor.getString(3); 
					body=mCursor.getString(4); 
					time=mCursor.getString(5);
					
					flag_attach = mCursor.getInt(6);
					flag_favorite = mCursor.getInt(7);
					flag_encrypt = mCursor.getInt(8);
					flag_voice = mCursor.getInt(9);
					flag_read = mCursor.getInt(10);
					
					str_attach = mCursor.getString(11);
					
					f_att = flag_attach==1;
					f_fa = flag_favorite==1;
					f_en = flag_encrypt==1;
					f_voi = flag_voice==1;
					
					
					
            OneMail om3 = new OneMail(id,from, to, sub, body, time, f_att, f_fa, f_en, f_voi,flag_read==1, str_attach);
            list.add(om3);
				
			}while (mCursor.moveToNext());
			}
			// Created on the worker thread but attached to the ListView only in onPostExecute.
			adapter = new myadapter(this, list, message, db_name, username);
            mCursor.close();
           mydb.close();
		}
		catch(Exception ex){
		Log.v(tag, "loi do in back");
		}
		finally{
			if(mCursor != null) mCursor.close();
			mydb.close();
		}
	}
	
 	private class load_more_mail extends AsyncTask<String, String, String>
	{
		ProgressDialog pdialog = new ProgressDialog(getHotmailActivity.this);

		@Override
		protected void onPreExecute() {
			pdialog.setMessage("\u00c4\ufffdang t\u00e1\u00ba\u00a3i ....");
			pdialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
			pdialog.dismiss();
			super.onPostExecute(result);
		}
		
	}
	
	public void add_more_mail_to_list(){
		mydb.open();
		// With i_start_query_more at 6 this asks for bounds 6 and 10; after the increment below,
		// the next click asks for 11 and 15.
		mCursor = mydb.query( i_start_query_more,  i_start_query_more+4);
		
		int id;
		String from,to,sub,body,time,str_attach;
		int flag_attach,flag_favorite,flag_encrypt,flag_voice,flag_read;
		boolean f_att,f_fa,f_en,f_voi;
		
		
		Log.v(tag, "ADD_more_mail");
		
		// moveToFirst fails on an empty cursor, so when there are no rows beyond the cache the
		// user only gets a toast.
		if(!mCursor.moveToFirst() || mCursor.getCount()<1){
			toastHelper.showmess("tiep tuc get mail tu server online...");
		}
		else{
			do {
				id=mCursor.getInt(0); 
				from=mCursor.getString(1); 
				to=mCursor.getString(2); 
				sub=mCursor.getString(3); 
				body=mCursor.getString(4); 
				time=mCursor.getString(5);
				
				flag_attach = mCursor.getInt(6);
				flag_favorite = mCursor.getInt(7);
				flag_encrypt = mCursor.getInt(8);
				flag_voice = mCursor.getInt(9);
				flag_read = mCursor.getInt(10);
				
				str_attach = mCursor.getString(11);
				
				f_att = flag_attach==1;
				f_fa = flag_favorite==1;
				f_en = flag_encrypt==1;
				f_voi = flag_voice==1;
				
				OneMail om3 = new OneMail(id,from, to, sub, body, time, f_att, f_fa, f_en, f_voi,flag_read==1, str_attach);
	
	            list.add(om3);
	
			}while (mCursor.moveToNext());
		}
		// Advances even when nothing was found, so an empty page still moves the window forward.
		i_start_query_more+=5;
		
		mCursor.close();
        mydb.close();
        
        
        adapter.notifyDataSetChanged();
	}

	private class load_hotmail_async extends AsyncTask<String, String, Message[]>
	{
		ProgressDialog pdialog = new ProgressDialog(getHotmailActivity.this);

		@Override
		protected void onPreExecute() {
			String str =getResources().getString(R.string.connect_hotmail);
			
			pdialog.setMessage(str+" \n "+username);
			pdialog.show();
			super.onPreExecute();
		}

		@Override
		protected Message[] doInBackground(String... params) {
			// All results travel through the shared fields; the return value is always null and
			// onPostExecute ignores it.
			doinbackGround();
			return null;
		}

		@Override
		protected void onPostExecute(Message[] resultMes) {
			
			Log.v(tag, "on post");
			// The footer is added before setAdapter, the order that older ListView versions
			// require.
			if(listview.getFooterViewsCount() == 0)
				listview.addFooterView(view);
			listview.setAdapter(adapter);
			
			pdialog.dismiss();
			
			//khi load mail xong tai lai inbox neu kich hoat notification
			if(flag_notification){
				refresh();
				flag_notification = false;
				notificationHelper.cancel();
				
			}
			
			
			super.onPostExecute(resultMes);
		}


	}
	/**
	 * Empties the database and the in-memory list, then reruns the load task. Because the first
	 * page is now empty, doinbackGround fetches from the server and rebuilds list and adapter.
	 */
	public void refresh(){
		try {
			Log.v(tag, "Tien hanh refresh ...update CSDL...");
			mydb.open();
			mydb.removeALl();
			mydb.close();
			// Passing the list to its own removeAll clears every element.
			list.removeAll(list);	
			i_start_query_more = 6;
			new load_hotmail_async().execute("refresh"); 
			adapter.notifyDataSetChanged();
		}
		catch(Exception ex){
			Log.v(tag, "khong the refresh");
		}
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.layout_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.item_layout_compose:
			// Only slots 0 to 2 are filled; the remaining seven entries stay null.
			value = new String[10];
			value[0]= username; value[1] = password; value[2] = NEWMAIL; // cac tham so khoi tao
			intent = new Intent(getHotmailActivity.this, newmailActivity.class);
			intent.putExtra(KEY_ARRAY_TO_NEWMAIL, value);
			startActivity(intent);
			
			break;
			
		case R.id.item_layout_refresh:
			toastHelper.showmess("refresh");
			refresh();
			break;
			
		case R.id.item_layout_delete:
			Alert_yes_no_delete();  
			break;
		case R.id.item_layout_markAll:
			mark_all();
			
			break;
		case R.id.item_layout_unMark:
			unmark_all();
			
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the check flag on every loaded row; delete_mess later acts on exactly these flags.
	 */
	public void mark_all(){
		OneMail o3 ;	
		int i_list  = list.size();
		for(int i=0; i<i_list; i++){
			o3 = list.get(i);
			o3.setCheck(true);
			
		}
		adapter.notifyDataSetChanged();
	}

	public void unmark_all(){
		OneMail o3 ;	
		int i_list  = list.size();
		for(int i=0; i<i_list; i++){
			o3 = list.get(i);
			o3.setCheck(false);
			
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Deletes every checked row on the server and in the database, then removes it from the list.
	 * Example with 20 server messages: the mail numbered 1 maps to message index 19 and database
	 * row 1, and the mail numbered 3 maps to index 17 and row 3.
	 */
	public void delete_mess(){
		OneMail o3 ;	
		int i_list  = list.size();
		int i;
		
		ConvertMessageToList cv = new ConvertMessageToList();
		
		mydb.open();
		List<Integer> i_del = new ArrayList<Integer>();		// cac position can xoa
		for (i=0; i<i_list; i++){
			o3 = list.get(i);
			if(o3.isCheck()){
				Log.v(tag, "Tien hanh delete..."+i);
				// xoa len server
				cv.delete_message(message,message.length - o3.getId());	//server
				//xoa CSDL
				mydb.remove_by_stt( o3.getId()  );
				//ghi lai position
				i_del.add(i);
			}
			
		}
		// xoa tu cuoi len de cac position con lai khong bi lech
		for (int k = i_del.size() - 1; k >= 0; k--) {
			// i is a primitive int, so the next call picks List.remove(int), which removes by
			// position rather than by matching an Integer value.
			i = i_del.get(k);
			list.remove(i);
		}
		mydb.close();
		adapter.notifyDataSetChanged();
		// the server removes the marked mail when its folder closes; the list is then read again
		if (cv.close_folder(message))
			refresh();
	}
	
	/**
	 * The dialog only asks for confirmation: delete_mess runs from the OK button, and Cancel does
	 * nothing.
	 */
	public void Alert_yes_no_delete(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getResources().getString(R.string.alert_yes_no));
		
		//alert YES
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delete_mess();		
				
			}
		});
		//alert NO
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		//show
		AlertDialog al_dialog = alert.create();
		al_dialog.setIcon(R.drawable.err_happy_5);
		al_dialog.show();	
	}
	
	
}
