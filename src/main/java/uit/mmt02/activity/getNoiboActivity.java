/*
 * Shows a mail list for the logged-in account. onCreate reads the username, password and a
 * notification flag from the launching intent, then a background task fills a ListView from a
 * per-account SQLite database, filled through MdeamonControl when the first query finds no rows;
 * otherwise the server list is still fetched for stars and deletes, and the database saved again
 * when the server's mail moved. The fields list, adapter, mydb and mCursor carry shared state
 * between that load, the footer's "more" button, the menu actions and deletion, so doinbackGround
 * must have created mydb and adapter before any of those run. Paging reads five rows per footer
 * click, and refresh empties the database and list and reruns the load.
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
import uit.mmt02.mailControl.MdeamonControl;
import uit.mmt02.xuly.ConvertMessageToList;

public class getNoiboActivity extends Activity {
	static final String tag = "getNoiboActivity";
	static final String LOAI_SEND = "LOAISEND";
	/**
	 * KEY_USERNAME_LOGIN, KEY_PASSWORD_LOGIN and KEY_NOTIFICATION name the extras onCreate reads;
	 * NEWMAIL and KEY_ARRAY_TO_NEWMAIL build the compose intent in onOptionsItemSelected.
	 */
	static final String KEY_USERNAME_LOGIN = "USERNAMELOGIN";
	static final String KEY_PASSWORD_LOGIN = "PASSWORDLOGIN";
	static final String ATTACH = "attach";
	static final String ENCRYPT = "encrypt";
	static final String NEWMAIL = "NEWMAIL";
	static final String REPLY = "REPLY";
	static final String FORWARD = "FORWARD";
	static final String KEY_ARRAY_TO_NEWMAIL = "KeyArrToNewMail";
	static final String VOICE = "voice"; 
	static final String FROM = "from";
	static final String	TO = "to";
	static final String SUB = "sub";
	static final String BODY = "body";
	static final String TIME = "time";
	static final String DATE = "date";
	static final String KEY_NOTIFICATION = "notification";
	
	String username;
	String password;
	/**
	 * When true, the first finished load calls refresh at once and then clears the flag, so the
	 * load that refresh starts does not refresh again.
	 */
	boolean flag_notification;
	
	ListView listview;
	Button btn_logout;
	Button btn_more;
	List<OneMail> list;
	MdeamonControl mdeamonControl;
	/**
	 * Holds the server's messages from this load (fetched too when the list came from the
	 * cache); the adapter's star and delete_mess index into it.
	 */
	Message[] message;
	ArrayAdapter<OneMail> adapter;
	showToast toast;
	int n;
	Cursor mCursor;
	db_email mydb;
	Intent intent;
	LayoutInflater Linflater;
	View view;
	/**
	 * First row for the next footer page. The initial load reads rows 1 to 5, so paging starts at
	 * 6; each click reads start to start+4 and then adds 5, giving 6–10, then 11–15.
	 */
	int i_start_query_more = 6;

	Bundle bundle;
	
	String[] value;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_email_login);

        listview = (ListView)findViewById(R.id.listview_list_email);       
         
        toast = new showToast(getBaseContext());
        list = new ArrayList<OneMail>();
        
        Linflater = getLayoutInflater();
        // Inflated once; it holds the more and logout buttons and the email label, and is attached
        // to the list only in onPostExecute.
        view = Linflater.inflate(R.layout.footer_list_mail, null);
        
        // getExtras returns null when the launching intent carries no extras, so the reads below
        // depend on the caller supplying them.
        bundle = getIntent().getExtras();
        username = bundle.getString(KEY_USERNAME_LOGIN);
        password = bundle.getString(KEY_PASSWORD_LOGIN);
        flag_notification = bundle.getBoolean(KEY_NOTIFICATION);
        
        // The load runs off the UI thread; the footer buttons wired below depend on the mydb and
        // adapter it creates.
        new load_noibo_async().execute(tag);
        
        btn_more = (Button)view.findViewById(R.id.btn_foot_more);
        btn_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toast.showmess(getResources().getString(R.string.addmore)+" . . .");
				// Runs on the UI thread here, so the next page is queried from the database
				// synchronously.
				add_more_mail_to_list();
			}
		});
        btn_logout = (Button)view.findViewById(R.id.btn_foot_logout);
        btn_logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts ListMailActivity without finishing this activity.
				startActivity(new Intent(getNoiboActivity.this, ListMailActivity.class));
			}
		});
        TextView txt_email = (TextView)view.findViewById(R.id.txt_foot_email);
        txt_email.setText(username);
	}	
	/**
	 * Shows a progress dialog, runs doinbackGround on a worker thread, then attaches the footer
	 * and adapter on the UI thread; the Message[] result is always null, and the data travels
	 * through the adapter field instead.
	 */
	private class load_noibo_async extends AsyncTask<String, String, Message[]>{
		ProgressDialog pdialog = new ProgressDialog(getNoiboActivity.this);
		@Override
		protected void onPreExecute() {
			String connectText = getResources().getString(R.string.connect_noibo);
			pdialog.setMessage( connectText+" \n"+username);				
			pdialog.show();			
			super.onPreExecute();
		}
		@Override
		protected Message[] doInBackground(String... params) {
			doinbackGround();
			return null;		 
		}
		
		@Override
		protected void onPostExecute(Message[] resultMes) {
			Log.v(tag, "on post");
			// ListView requires a footer to be added before setAdapter on older platform versions,
			// hence this order.
			if(listview.getFooterViewsCount() == 0)
				listview.addFooterView(view);			
			listview.setAdapter(adapter);			
			pdialog.dismiss();
			
			if(flag_notification){
				// refresh wipes the database, so a launch from a notification ends up reloading
				// mail from the server.
				refresh();
				flag_notification = false;
			}
			super.onPostExecute(resultMes);
		}
	}
	public  void doinbackGround(){		
		try{
			
			Log.v(tag, "doinBackGroud");
			// a new list, as the one shown stays with the old adapter until onPostExecute
			list = new ArrayList<OneMail>();
			mdeamonControl =new MdeamonControl(username, password);
			
			// The database name comes from the part before '@', e.g. "an@host" gives
			// "db_an_noibo"; a username without '@' is used whole.
			String[] parts = username.split("@");
			
			String db_name = "db_"+parts[0]+"_noibo";
			
			Log.v(tag, "db_name: "+db_name);
			mydb = new db_email(getNoiboActivity.this, db_name);
			//open csdl & lay cursor
			mydb.open();
			
			// A count of zero from the first five rows is taken to mean the database is empty.
			mCursor = mydb.query(1, 5);
			
			int i_tongmail = mCursor.getCount();			
			
			Log.v(tag, "GGGGGGGGGG TONGMAIL: "+i_tongmail+" ---");
			
			// kiem tra Co ton tai CSDL ko
			if(i_tongmail == 0){
				Log.v(tag, "CSDL trong, load mail tu server ...");
				mCursor.close();
				//lay mai tu mail server
				message = mdeamonControl.getmail();
				
				// luu vao CSDL
				mydb.save_msg_to_db(message);
				Log.v(tag, "save mail vao csdl tai khoan "+username);
				int length_mess = message == null ? 0 : message.length;	
				
				// kiem tra so mail can get
				if(length_mess<5){							
					mCursor = mydb.query(1, length_mess);
				}
				else{
					mCursor = mydb.query(1, 5);
				}
			}
			else{
				Log.v(tag, "Da co csdl, load csdl sqlite");
				// the server list is fetched too, for the star and delete; the cache is saved
				// again when the server's mail moved since it was written
				message = mdeamonControl.getmail();
				if(mydb.update_from_server(message)){
					mCursor.close();
					mCursor = mydb.query(1, 5);
				}
			}			
			
			Log.v(tag, "SO ROW save: "+mCursor.getCount());
			
			// Column indexes 0 to 11 must match db_email's table layout; each integer flag counts
			// as true only when it equals 1.
			if(mCursor.moveToFirst()){
				do{
					//lay cac cot cua CSDL
					int id = mCursor.getInt(0);
					String from = mCursor.getString(1);
					String to = mCursor.getString(2);
					String sub = mCursor.getString(3);
					String body = mCursor.getString(4);
					String time = mCursor.getString(5);
					int flag_attach = mCursor.getInt(6);
					int flag_favorite = mCursor.getInt(7);					
					int flag_encrypt = mCursor.getInt(8);
					int flag_voice = mCursor.getInt(9);
					int flag_read = mCursor.getInt(10);
					String str_attach = mCursor.getString(11);
					
					boolean f_att;
					if(flag_attach==1) f_att = true;
					else f_att=false;
					
					boolean f_fa;
					if(flag_favorite==1) f_fa = true;
					else f_fa=false;
					
					boolean f_en;
					if(flag_encrypt==1) f_en = true;
					else f_en=false;
					
					boolean f_voi;
					if(flag_voice==1) f_voi = true;
					else f_voi=false;					
					
					OneMail om3=new OneMail(id, from, to, sub, body, time,
							f_att, f_fa, f_en, f_voi, flag_read==1, str_attach);
					
					list.add(om3);			
				}while(mCursor.moveToNext());
			}
			
			//Khoi tao Adapter
			adapter = new myadapter(this, list, message, db_name, username);			
			mCursor.close();
			mydb.close();			
		}catch(Exception e){
			Log.e(tag, "loi do in back" + e.toString());
		}finally{
			if(mCursor != null) mCursor.close();
			mydb.close();
		}
		
	}
	//--------------------------load more mail when click footer-------------
	public void add_more_mail_to_list(){
		// Reopens the database, which the load closed when it finished.
		mydb.open();
		mCursor	=mydb.query(i_start_query_more, i_start_query_more+4);					
		Log.v(tag, "ADD_more_mail");
		// When the page has no rows, only a toast is shown.
		if(mCursor.moveToFirst() && mCursor.getCount()>=1){
			do{
				//lay cac cot cua CSDL
				int id = mCursor.getInt(0);
				String from = mCursor.getString(1);
				String to = mCursor.getString(2);
				String sub = mCursor.getString(3);
				String body = mCursor.getString(4);
				String time = mCursor.getString(5);
				int flag_attach = mCursor.getInt(6);
				int flag_favorite = mCursor.getInt(7);					
				int flag_encrypt = mCursor.getInt(8);
				int flag_voice = mCursor.getInt(9);
				int flag_read = mCursor.getInt(10);
				String str_attach = mCursor.getString(11);
				
				boolean f_att;
				if(flag_attach==1) f_att = true;
				else f_att=false;
				
				boolean f_fa;
				if(flag_favorite==1) f_fa = true;
				else f_fa=false;
				
				boolean f_en;
				if(flag_encrypt==1) f_en = true;
				else f_en=false;
				
				boolean f_voi;
				if(flag_voice==1) f_voi = true;
				else f_voi=false;					
				
				OneMail om3=new OneMail(id, from, to, sub, body, time,
						f_att, f_fa, f_en, f_voi, flag_read==1, str_attach);
				
				list.add(om3);			
			}while(mCursor.moveToNext());
		}
		else{
			toast.showmess("tiep tuc get mail tu server online...");
		}
		// The offset advances whether or not rows were found.
		i_start_query_more+=5;
		mCursor.close();
		mydb.close();
		adapter.notifyDataSetChanged();
		
	}
	//---------------------- xu ly onMenu---------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.layout_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.item_layout_compose: 
			// Only slots 0 to 2 are filled (username, password, mode NEWMAIL); the other seven
			// stay null.
			value = new String[10];
			value[0] = username;
			value[1] = password;
			value[2] = NEWMAIL;
			
			intent = new Intent(getNoiboActivity.this, newmailActivity.class);
			intent.putExtra(KEY_ARRAY_TO_NEWMAIL, value);
			startActivity(intent);
			
			break;
		case R.id.item_layout_refresh: 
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
		default:break;
		
		}
		
		return super.onOptionsItemSelected(item);
	}	
	//-----------------------------------------------
	
	public void refresh(){
		try{
			Log.v(tag, "Tien hanh refresh ..."+"update CSDL...");
			mydb.open();
			// Emptying the table makes the next load's first query count zero, forcing a fresh
			// fetch from the server.
			mydb.removeALl();
			mydb.close();
			// Empties the list in place, so the adapter, which holds the same list, sees the
			// change.
			list.removeAll(list);
			i_start_query_more = 6;
			new load_noibo_async().execute("refresh");
			// Runs while the new load is still going, so the list shows empty until onPostExecute
			// sets the new adapter.
			adapter.notifyDataSetChanged();
		}catch(Exception e){
			Log.v(tag, "khong the refresh");
		}
		
	}
	/**
	 * Check flags set here select which items delete_mess removes.
	 */
	public void mark_all(){
		int i_list = list.size();
		for(int i=0; i<i_list; i++){
			OneMail o3 = list.get(i);
			o3.setCheck(true);
		}
		adapter.notifyDataSetChanged();
	}
	public void unmark_all(){
		int i_list = list.size();
		for(int i=0; i<i_list; i++){
			OneMail o3 = list.get(i);
			o3.setCheck(false);
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * For each checked mail numbered id, removes the server message at message.length-id (the
	 * newest is numbered 1, e.g. with 5 messages mail 1 maps to index 4) and the database row id,
	 * then drops the recorded positions from the list.
	 */
	public void delete_mess(){		
		int i_list = list.size();
		ConvertMessageToList cv = new ConvertMessageToList(); 
		
		//Connect db_email
		mydb.open();
		//List luu nhu~ng vi tri xoa trong list
		List<Integer> i_del = new ArrayList<Integer>();
		
		for(int i=0; i<i_list; i++){
			//lay ra tung oneMail (1 mail oneMail) trong list
			OneMail o3 = list.get(i);			
			if(o3.isCheck()==true){
				Log.v(tag, "Tien hanh delete..."+new Integer(i).toString());
				// delete ben sever. m.length-id: mail moi nhat co so 1
				// (member cuoi cua array Message-message[]).
				cv.delete_message(message, message.length-o3.getId());	
				//Delete ben csdl. id trong db bat dau tu 1
				mydb.remove_by_stt(o3.getId());
				//luu tru nhung phan tu can delete trong list
				i_del.add(new Integer(i));
				
			}			
		}
		
		//delete trong list, tu cuoi len de cac position con lai khong bi lech
		for(int k = i_del.size() - 1; k >= 0; k--){
			list.remove((int) i_del.get(k));
		}
		mydb.close();
		
		adapter.notifyDataSetChanged();
		// the server removes the marked mail when its folder closes; the list is then read again
		if (cv.close_folder(message))
			refresh();
	}
	/**
	 * Asks for confirmation; only OK runs delete_mess, and Cancel just closes the dialog.
	 */
	public void Alert_yes_no_delete(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getResources().getString(R.string.alert_yes_no));
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delete_mess();
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});		
		AlertDialog al_dialog = alert.create();
		al_dialog.setIcon(R.drawable.err_happy_5);
		al_dialog.show();
	}
	
	/**
	 * Wraps add_more_mail_to_list in a progress dialog, calling it from a worker thread and
	 * dismissing the dialog when done.
	 */
	private class load_more_mail extends AsyncTask<String, String, String>{
		
		ProgressDialog pdialog = new ProgressDialog(getNoiboActivity.this);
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
		@Override
		protected void onPostExecute(String result) {
			pdialog.dismiss();
			super.onPostExecute(result);
		}	
	}
}
