/*
 * Lists the saved login email accounts from the local database and lets the user tick some of
 * them. It hands the ticked usernames and passwords to either the mail viewing activity or a
 * background service. The accounts are read once in onCreate into the list field. The adapter
 * displays that list, and every later action reads its checked flags. Browsing from the button or
 * the menu, and starting the service, all build the same two-list bundle from getListUsername and
 * getLisPassword. The database is opened only around each read or delete and closed straight
 * after.
 */
package uit.mmt02.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import uit.mmt02.R;
import uit.mmt02.adapter.ShowEmailLoginAdapter;
import uit.mmt02.dataAccess.DB_EmailLoginManager_Adapter;
import uit.mmt02.doituong.EmailLoginManager;
import uit.mmt02.doituong.showToast;
import uit.mmt02.service.myService;

public class ListMailActivity extends Activity {
	/**
	 * The adapter is built over list, and the methods below call notifyDataSetChanged after
	 * changing checked flags on list's items so the rows redraw.
	 */
	ArrayAdapter<EmailLoginManager> adapter;
	ListView listview;
	List<EmailLoginManager> list;
	DB_EmailLoginManager_Adapter mydb;
	showToast st;
	String tag="ListMailActivity";
	
	final static String KEY_USERNAME_LOGIN="USERNAMELOGIN";
	final static String KEY_PASSWORD_LOGIN="PASSWORDLOGIN";
	/**
	 * Bundle keys under which the checked usernames and passwords travel, as two parallel string
	 * lists, to showMailActivity and myService.
	 */
	final static String KEY_LIST_USERNAME="listUsername";
	final static String KEY_LIST_PASSWORD="listPassword";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_mail_activity);
		st=new showToast(this);

		listview=(ListView)findViewById(R.id.listview_listmail);
		mydb=new DB_EmailLoginManager_Adapter(getBaseContext());
		// The database is open only for this query: the cursor is turned into a list, then both
		// cursor and database are closed before the adapter is built, so the screen works from
		// memory afterwards.
		mydb.open();
		Cursor mCursor=mydb.get_email_tongmail_newmail();
		list=new ArrayList<EmailLoginManager>();
		list=mydb.convertCursorToList(mCursor);
		mCursor.close();
		mydb.close();
		adapter=new ShowEmailLoginAdapter(this, list);
		listview.setAdapter(adapter);
	}

	public void img_onClick(View v){
		ImageButton btn=(ImageButton)v;
		switch(btn.getId()){
		case R.id.img_listmail_menu:{
			openOptionsMenu();
			break;
		}
		}
	}
	public void btn_onClick(View v){
		Button btn=(Button)v;
		switch(btn.getId()){
		case R.id.btn_listmail_duyet:{
			// Browsing needs at least one ticked account; otherwise a warning dialog is shown and
			// nothing is started.
			if(check_1_cheked()){
				Intent intentShowmail=new Intent(this, showMailActivity.class);
				ArrayList<String> listUsername=getListUsername();
				ArrayList<String> listpassword=getLisPassword();
				Bundle bundle=new Bundle();
				bundle.putStringArrayList(KEY_LIST_USERNAME, listUsername);
				bundle.putStringArrayList(KEY_LIST_PASSWORD, listpassword);
				intentShowmail.putExtras(bundle);
				startActivity(intentShowmail);
				Log.i(tag,"start new intent");
			}
			else{
				String title="chu y!";
				String mess="Chon it nhat 1 email";
				String button="OK";
			AlertDialogshow(title,mess,button);
			}

			break;
		}
		case R.id.btn_listmail_startService:{
			start_Service();
			break;
		}
		case R.id.btn_listmail_stopService:{
			stop_Service();
			break;
		}
		case R.id.btn_listmail_newmail:{
			startActivity(new Intent(this,loginActivity.class));
			break;
		}

		}
	}
	/**
	 * Builds a one-button alert whose listener does nothing, since tapping an AlertDialog button
	 * already dismisses it.
	 */
	public void AlertDialogshow(String title,String mess,String button){
		AlertDialog alert=new AlertDialog.Builder(this).create();
		alert.setTitle(title);
		alert.setMessage(mess);
		alert.setButton(button, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}

	//ham tao menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.listmail_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	//xu ly su kien menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.item_newEmaillogin:{
			startActivity(new Intent(this,loginActivity.class));
			break;
		}
		case R.id.item_duyetmail:{
			adapter.notifyDataSetChanged();
			if(check_1_cheked()){
				Intent intentShowmail=new Intent(this, showMailActivity.class);
				ArrayList<String> listUsername=getListUsername();
				ArrayList<String> listpassword=getLisPassword();
				Bundle bundle=new Bundle();
				bundle.putStringArrayList(KEY_LIST_USERNAME, listUsername);
				bundle.putStringArrayList(KEY_LIST_PASSWORD, listpassword);
				intentShowmail.putExtras(bundle);
				startActivity(intentShowmail);
				Log.i(tag,"start new intent");
			}
			else{
				String title="chu y!";
				String mess="Chon it nhat 1 email";
				String button="OK";
				AlertDialogshow(title,mess,button);
			}
			break;
		}
		case R.id.item_removeEmailLogin:{
			// remove_checked deletes the ticked accounts from the database; this screen then gives
			// way to a new ListMailActivity, whose onCreate re-queries and shows only the remaining
			// rows. The returned count is only logged.
			Log.i("remove login email", String.valueOf(remove_checked()));

			startActivity(new Intent(this,ListMailActivity.class));
			finish();
			break;
		}
		case R.id.item_mark:{
			all_check();
			break;
		}
		case R.id.item_unmark:{
			all_Uncheck();
			break;
		}
		}
		// Every item, handled or not, still reaches the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Returns true at the first checked item and false for an empty list; for example, flags
	 * false, true, false stop the loop at index 1.
	 */
	private boolean check_1_cheked(){
		int n_rows=list.size();
		boolean b=false;
		for(int i=0;i<n_rows;i++){
			if(list.get(i).isChecked()){
			    b=true;
				break;
			}
		}
		return b;
	}
	
	/**
	 * Marks every row and then notifies the adapter so the checkboxes redraw; all_Uncheck does the
	 * same with false.
	 */
	private void all_check(){
		int n_rows=list.size();
		Log.i(tag, String.valueOf(n_rows));
		for(int i=0;i<n_rows;i++){
			
			list.get(i).setChecked(true);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void all_Uncheck(){
		int n_rows=list.size();
		Log.i(tag, String.valueOf(n_rows));
		for(int i=0;i<n_rows;i++){
			
			list.get(i).setChecked(false);
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * Deletes each checked account by username within a single open and close of the database,
	 * counting one per checked row.
	 */
	private int remove_checked(){
		int row_remove=0;
		mydb.open();
		for(int i=0;i<list.size();i++){
			if(list.get(i).isChecked()){
			    mydb.remove_by_username(list.get(i).getUsername());
			    row_remove++;
			}
		}
		mydb.close();
	    return row_remove;
	}
	/**
	 * Collects the usernames of checked rows in list order. getLisPassword walks the same order,
	 * so index i of both results belongs to one account; for example, rows A, B, C with B and C
	 * ticked give usernames B, C and passwords pB, pC.
	 */
	private ArrayList<String> getListUsername(){
		ArrayList<String> alist=new ArrayList<String>();
		for(int i=0;i<list.size();i++){
			if(list.get(i).isChecked()){
				String u=list.get(i).getUsername();
				alist.add(u);
				Log.i(tag, "add: "+u);
			}				
		}
		return alist;
	}
	private ArrayList<String> getLisPassword(){
		ArrayList<String> alist=new ArrayList<String>();
		for(int i=0;i<list.size();i++){
			if(list.get(i).isChecked()){
				String u=list.get(i).getPassword();
				alist.add(u);
				Log.i(tag, "add password");
			}				
		}
		return alist;
	}
	/**
	 * Sends the checked accounts to myService in the same bundle shape used for browsing. There is
	 * no at-least-one check here, so with nothing ticked the service receives two empty lists; any
	 * exception is only logged.
	 */
	public void start_Service(){
		try{
			Intent i_service=new Intent(this,myService.class);
			ArrayList<String> listUsername=getListUsername();
			ArrayList<String> listpassword=getLisPassword();
			Bundle bundle=new Bundle();
			bundle.putStringArrayList(KEY_LIST_USERNAME, listUsername);
			bundle.putStringArrayList(KEY_LIST_PASSWORD, listpassword);
			i_service.putExtras(bundle);
			startService(i_service);
		}
		catch(Exception e){
			Log.e(tag, "startService "+e.toString());
		}
	}
	/**
	 * Stops myService by class; a failure is logged and otherwise ignored.
	 */
	public void stop_Service(){
		try{
			stopService(new Intent(this,myService.class));
		}
		catch(Exception e){
			Log.e(tag, "stopService "+e.toString());
		}
	}
}
