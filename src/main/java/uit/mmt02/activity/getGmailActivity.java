/*
 * Shows one account's Gmail inbox as a list, backed by a per-account SQLite copy of the mail.
 * onCreate reads the login extras and starts loadgmail. That task fills list on a worker thread,
 * from the local database or, when the database is empty, from the server through GmailControl
 * after saving the mail first. Its onPostExecute then attaches the footer and the adapter. The
 * footer's more button pages further database rows in, and the options menu drives compose,
 * refresh, mark or unmark all, and deletion of checked items. These paths all share list, adapter,
 * mydb and message, so the first load must finish before paging, marking or deleting use them.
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
import android.view.MenuInflater;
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
import uit.mmt02.mailControl.GmailControl;
import uit.mmt02.service.NotificationClass;
import uit.mmt02.xuly.ConvertMessageToList;

public class getGmailActivity extends Activity {
	/**
	 * Keys for the extras this screen reads from its launching intent and the array it hands to
	 * the compose screen.
	 */
	static final String KEY_PASSWORD_LOGIN = "PASSWORDLOGIN";
	static final String KEY_USERNAME_LOGIN = "USERNAMELOGIN";
	static final String KEY_ARRAY_TO_NEWMAIL = "KeyArrToNewMail";
	static final String NEWMAIL = "NEWMAIL";

	boolean flag_notification;
	/**
	 * First database row of the next page; the initial load takes rows 1..5, so paging starts at 6
	 * and moves by 5 each call: 6..10, then 11..15.
	 */
	int i_start_query_more = 6;
	LayoutInflater Linflater;
	List<OneMail> list;	
	ArrayAdapter<OneMail> adapter;
	db_email mydb;
	ListView listview;
	Button btn_more,btn_logout;
	String username, password;
	GmailControl gmailControl;
	Cursor mCursor;
	/**
	 * Server messages from this load (fetched too when the list came from the cache); the
	 * adapter's star and delete_mess index into it.
	 */
	Message [] message;
	Intent intent; //intent cho newmail
	static final String tag = "getGmailActivity";
		
	static final String REPLY = "REPLY";
	static final String FORWARD = "FORWARD";
	static final String LOAI_SEND = "LOAISEND";
	
	static final String ENCRYPT ="encrypt";
	static final String BODY ="body";
	static final String FROM ="from";
	static final String TO ="to";
	static final String DATE ="date";
	static final String SUB ="sub";
	static final String TIME ="time";
	static final String ATTACH ="attach";
	static final String KEY_NOTIFICATION = "notification";
	static final String VOICE ="voice";
	
	NotificationClass nc;
	
	showToast toast;
	
	Bundle bundle;
	View view;
	String [] value;
	int n;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_email_login);
		
		nc = new NotificationClass(this);
		listview = (ListView) findViewById(R.id.listview_list_email);
		toast = new showToast(getBaseContext());
		list = new ArrayList<OneMail>(); //init list	
		
		Linflater = getLayoutInflater();
		// The footer is inflated once; its buttons and email label are looked up from it here, and
		// it is attached to the list in onPostExecute.
		view = Linflater.inflate(R.layout.footer_list_mail,null);
		
		//nhan duoc du lieu username va password
		bundle = getIntent().getExtras();
		// Extras must be present; flag_notification true means a refresh runs once right after the
		// first load.
		username = bundle.getString(KEY_USERNAME_LOGIN);
		password = bundle.getString(KEY_PASSWORD_LOGIN);
		flag_notification = bundle.getBoolean(KEY_NOTIFICATION);
		
		// doinbackGround runs on a worker thread; the tag argument is not read by the task.
		new loadgmail().execute(tag);
		
		btn_more = (Button) view.findViewById(R.id.btn_foot_more);
		btn_more.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				toast.showmess(getResources().getString(R.string.addmore) + " . . .");
				add_more_mail_to_list();
			}
		});

		btn_logout = (Button) view.findViewById(R.id.btn_foot_logout);
		btn_logout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Opens ListMailActivity without finishing this activity.
				Intent intent = new Intent(getGmailActivity.this, ListMailActivity.class);
				startActivity(intent);
			}
		});
		TextView txt_email = (TextView) view.findViewById(R.id.txt_foot_email);
		txt_email.setText(username); //set username o foot mail
		
	}
	
	public void doinbackGround(){
		try {
			Log.v(tag, "doinBackGroud");
			// a new list, as the one shown stays with the old adapter until onPostExecute
			list = new ArrayList<OneMail>();
			gmailControl = new GmailControl(username, password);
			
			//----- save gmal vao db
			String [] str = username.split("@");
			String db_name = "db_"+str[0]+"_"+loai_email();
			
			mydb = new db_email(this, db_name);
	    	mydb.open();
	    	mCursor = mydb.query(1, 5);
	    	
	    	Log.v(tag, "GGGGGGGGGG: " + mCursor.getCount() + "---");
	    	
	    	// An empty first page means this account has no cached mail yet, so the mail is fetched
	    	// and saved here.
	    	if(mCursor.getCount()==0)
	    	{
	    	    Log.v(tag, "CSDL trong, load mail tu server ...");
	    	    
	    	    mCursor.close();
	    		message = getmail_server(); 	//lay mail
		    	mydb.save_msg_to_db(message);	//chuyen tu cac content -> String
	    		
		    	Log.v(tag, "save mail vao csdl tai khoan "+username);
		    	mCursor = mydb.query(1, 5); //query lai sau khi save
	    	}
	    	else {
	    		Log.v(tag, "Da co csdl, load csdl sqlite");
	    		// the server messages are fetched too, as the star and delete need them; the cache
	    		// is saved again when the server's mail moved since it was written
	    		message = getmail_server();
	    		if(mydb.update_from_server(message))
	    		{
	    			mCursor.close();
	    			mCursor = mydb.query(1, 5);
	    		}
	    	}
	    	
	    	Log.v(tag, "SO ROW save: "+ mCursor.getCount());
	    	
	    	// Column order: id, from, to, subject, body, time, attach, favorite, encrypt and voice
	    	// flags, read flag, then the attachment string. A flag counts as true only when it is
	    	// exactly 1; 0 or 2 both give false.
	    	if(mCursor.moveToFirst())
	    	{
	    		do{
	    			int id 				= mCursor.getInt(0);
		    		String from 		= mCursor.getString(1);
		    		String to 			= mCursor.getString(2);
		    		String sub 			= mCursor.getString(3);
		    		String body 		= mCursor.getString(4);
		    		String time 		= mCursor.getString(5);
		    		int flag_attach		= mCursor.getInt(6);
		    		int flag_favorite 	= mCursor.getInt(7);
		    		int flag_encrypt 	= mCursor.getInt(8);
		    		int flag_voice		= mCursor.getInt(9);
		    		int flag_read 		= mCursor.getInt(10);
		    		String str_attach 	= mCursor.getString(11);
		    		boolean f_att = false;
		    		boolean f_fa = false;
		    		boolean f_en = false;
		    		boolean f_voi = false;
		    		
		    		if(flag_attach == 1)
		    			f_att = true;
		    		if(flag_favorite ==1 )
		    			f_fa = true;
		    		if(flag_encrypt ==1 )
		    			f_en = true;
		    		if(flag_voice ==1 )
		    			f_voi = true;
		    		
		    		OneMail om3 = new OneMail(id, from, to, sub, body, time, f_att, f_fa,f_en, f_voi, flag_read==1, str_attach);
		    		list.add(om3);
	    		}while(mCursor.moveToNext());
	    	}
			
		    // The adapter holds the same list object, so later changes to list show after
		    // notifyDataSetChanged.
		    adapter = new myadapter(this, list,message,db_name,username); //truyen mail vao de doc			
			
			mCursor.close();
			mydb.close();
			
		} catch (Exception e) {
			Log.v(tag, "loi do in back");
		}
		finally
		{	
			// Runs on both the success and the exception path, so cursor and database are closed
			// either way.
			if(mCursor != null) mCursor.close();
			mydb.close();
		}
	}
	
	/**
	 * Appends the next five database rows to list from the footer button on the UI thread. If the
	 * range is empty, only a toast is shown, yet the offset still advances by 5, so repeated taps
	 * move past the last row.
	 */
	public void add_more_mail_to_list() 
	{	
		mydb.open();
    	mCursor = mydb.query(i_start_query_more, i_start_query_more + 4);
    	
    	Log.v(tag, "ADD_more_mail");
    	if(mCursor.moveToFirst() && mCursor.getCount()>=1 )
    	{
    		do{
    			int id 				= mCursor.getInt(0);
	    		String from 		= mCursor.getString(1);
	    		String to 			= mCursor.getString(2);
	    		String sub 			= mCursor.getString(3);
	    		String body 		= mCursor.getString(4);
	    		String time 		= mCursor.getString(5);
	    		int flag_attach		= mCursor.getInt(6);
	    		int flag_favorite 	= mCursor.getInt(7);
	    		int flag_encrypt 	= mCursor.getInt(8);
	    		int flag_voice		= mCursor.getInt(9);
	    		int flag_read 		= mCursor.getInt(10);
	    		String str_attach 	= mCursor.getString(11);
	    		boolean f_att = false;
	    		boolean f_fa = false;
	    		boolean f_en = false;
	    		boolean f_voi = false;
	    		
	    		if(flag_attach == 1)
	    			f_att = true;
	    		if(flag_favorite ==1 )
	    			f_fa = true;
	    		if(flag_encrypt ==1 )
	    			f_en = true;
	    		if(flag_voice ==1 )
	    			f_voi = true;
	    		
	    		OneMail om3 = new OneMail(id, from, to, sub, body, time, f_att, f_fa,f_en, f_voi, flag_read==1, str_attach);
	    		list.add(om3);
    		}while(mCursor.moveToNext());
    	}
    	else {
			toast.showmess("tiep tuc get mail tu server online...");			
		}
    	
    	i_start_query_more = i_start_query_more + 5;
    	mCursor.close();
		mydb.close();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Runs add_more_mail_to_list on a worker thread behind a progress dialog that onPostExecute
	 * dismisses.
	 */
	private class load_more_mail extends AsyncTask<String, String, String>{

		ProgressDialog pdialog;
		
		public load_more_mail() {
			pdialog = new ProgressDialog(getGmailActivity.this);
		}
		@Override
		protected void onPreExecute() {
			pdialog.setMessage("Loading ...");
			pdialog.show();
			
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			
			add_more_mail_to_list();
			
			return null;
		}
		
		protected void onPostExecute(String result) {
			pdialog.dismiss();
			super.onPostExecute(result);
		}
		
		
	}
	
	/**
	 * Shows a progress dialog while doinbackGround runs; doInBackground always returns null, so
	 * the result carries nothing and the work is read from the shared fields.
	 */
	private class loadgmail extends AsyncTask<String, String, Message[]>{
		
		ProgressDialog pdialog;
		
		public loadgmail() {
			pdialog = new ProgressDialog(getGmailActivity.this);
		}
		
		@Override
		protected void onPreExecute() {
			String str = getResources().getString(connect_text());
			pdialog.setMessage(str + " \n " + username );			
			pdialog.show();	
			
			super.onPreExecute();
		}
		
		@Override
		protected Message[] doInBackground(String... arg0) {
			
			doinbackGround();	
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Message [] resultMes) {
			Log.v(tag, "on post");
			
			// Runs on the UI thread after every load, including one started by refresh, once list
			// and adapter have been built.
			if(listview.getFooterViewsCount() == 0)
				listview.addFooterView(view);//add footer
			listview.setAdapter(adapter); // do vao listview
			
			pdialog.dismiss();	
			
			// refresh only starts a new loadgmail, so clearing the flag here, before that load
			// ends, keeps its onPostExecute from refreshing again.
			if(flag_notification == true)
			{
				//refresh ->update CSDL
				refresh();
				flag_notification = false;
				nc.cancel(); //cancel the notification in status bar
			}
			
			
			super.onPostExecute(resultMes);
		}	
		
	}
	
	/** The provider's cache name, server fetch and connect text; getYahooActivity overrides them. */
	protected String loai_email() {
		return "gmail";
	}

	protected Message[] getmail_server() {
		return gmailControl.getmail();
	}

	protected int connect_text() {
		return R.string.connect_gmail;
	}

	//menu
	public boolean onCreateOptionsMenu(Menu menu) {
		//layout menu
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.layout_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.item_layout_compose:
			//cho compose
			//intent cho newemail
			//cho vao intent 10ptu username -> password
			value = new String[10];
		    value[0] = username;
		    value[1] = password;
		    value[2] = NEWMAIL;
		    
			intent = new Intent(getGmailActivity.this,newmailActivity.class);
			intent.putExtra(KEY_ARRAY_TO_NEWMAIL, value); //TO-> newmailActivity Doc lay username lam from 
			startActivity(intent);
			break;
		
		case R.id.item_layout_refresh:
			//cho refresh
			toast.showmess("refresh");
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
	
	//clear db, reload mail -> update database
	public void refresh(){
		// Empties the account database and the in-memory list, then starts loadgmail, which finds
		// the database empty and fetches everything from the server again. removeAll(list) clears
		// every element.
		try {
			Log.v(tag, "Tien hanh refresh ...update CSDL...");
			mydb.open();
			mydb.removeALl();
			mydb.close();
			
			list.removeAll(list);
			i_start_query_more = 6;
			new loadgmail().execute("refresh");
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.v(tag, "khong the refresh");			
		}
	}

	//mark tat ca cac mail
	public void mark_all(){
		
		// Sets the check flag on every item, then notifies the adapter so the checkboxes redraw;
		// an empty list only triggers the notify.
		int i_list = list.size();
		
		for(int i=0; i< i_list;i++)
		{
			OneMail o = list.get(i);
			o.setCheck(true);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	//unmark mail
	public void unmark_all(){
		int i_list = list.size();
		
		for(int i=0; i< i_list;i++)
		{
			OneMail o = list.get(i);
			o.setCheck(false);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Deletes every checked item from the server, the database and the list. It requires message
	 * to be set from a server fetch. The mail numbered id maps to message[message.length - id] and
	 * database row id. For example, with 10 messages, mail 1 maps to message[9] and row 1.
	 */
	public void delete_mess(){
		int i_list = list.size();	
		ConvertMessageToList cv = new ConvertMessageToList();
		
		mydb.open();
		
		List<Integer> i_del = new ArrayList<Integer>();
		
		for(int i=0; i< i_list;i++)
		{
			OneMail o = list.get(i);
			if(o.isCheck()==true)
			{
				Log.v(tag, "Tien hanh delete..." + i);
				//delete message server
				cv.delete_message(message, message.length - o.getId() );
				//delete message trong cssdl
				mydb.remove_by_stt(o.getId());
				
				//remove khoi list Arraylist <object>
				i_del.add(i);
			}
		}
		
		//remove tu cuoi len de index khong bi lech
		for(int k = i_del.size() - 1; k >= 0; k--)
			list.remove((int) i_del.get(k));
		
		mydb.close();
		adapter.notifyDataSetChanged();
		// the server removes the marked mail when its folder closes; the list is then read again
		if (cv.close_folder(message))
			refresh();
	}
	
	//hien thong bao khi xoa
	public void Alert_yes_no_delete()
	{
		// Deletion runs only from the OK button; Cancel closes the dialog and changes nothing.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getResources().getString(R.string.alert_yes_no));
		
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				//tien hanh xoa o day
				delete_mess();
			}
		});
		
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				//doan nay kg lam gi
			}
		});
		
		AlertDialog al_dialog = alert.create();
		
		al_dialog.setIcon(R.drawable.err_happy_5);
		
		al_dialog.show();
		
	}
	
	
}
