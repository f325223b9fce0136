/*
 * Lists subject templates from the db_sub_templates database. The first time the table is found
 * empty it is seeded, then queried again. The user can add templates through addsubtempActivity;
 * each one is appended to the visible list and inserted into the database. The database is opened
 * and closed around each use rather than held open.
 */
package uit.mmt02.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import uit.mmt02.R;
import uit.mmt02.adapter.templates_sub_adapter;
import uit.mmt02.dataAccess.db_sub_templates;
import uit.mmt02.doituong.templates_sub;

public class sub_templatesActivity extends Activity {
	
	 static final String KEY_NEW_SUB_TEMP="new_sub_temp";
	//khai bao
	String tag="sub_tempActivity";
	ArrayAdapter<templates_sub> adapter;
	List<templates_sub> list;
	ListView listView;
	Cursor mCursor;
	db_sub_templates db;
	
	int requestCode=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_templates);
		//dinh nghia
		 listView = (ListView) findViewById(R.id.lv_sub);
			 list = new ArrayList<templates_sub>();
			 db= new db_sub_templates(this);
			 db.open();
			 mCursor=db.query();
			 //kiem tra co csdl chua
			 if(!mCursor.moveToFirst()){
				 Log.v(tag, "ko co csdl, bat dau insert");
				 db.insertDB();
				 mCursor.close();
				 db.close();
				 db.open();
				 mCursor=db.query();	
			 }
			 else{
				 Log.v(tag, "da co csdl...");
			 }
			 Log.v(tag, "doc csdl ");
			if(mCursor.moveToFirst()){
					do{
						// Columns are read by position: 0 id, 1 text, 2 tag.
						int stt=mCursor.getInt(0);
						 String mess =   mCursor.getString(1); 
						 String tag =   mCursor.getString(2); 
						 list.add(new templates_sub(stt, mess, tag));
						 Log.v(tag, "add thanh cong vao list  "+mess);
				 } while(mCursor.moveToNext());
			}
			mCursor.close();
			db.close();
			 adapter=new templates_sub_adapter(this, list);
			 listView.setAdapter(adapter);
	}
	
	public void img_onClick(View v){
		ImageButton img=(ImageButton)v;
		switch (img.getId()) {
		case R.id.img_subtemp_backA:
			this.finish();
			break;
		case R.id.img_subtemp_menu:
			openOptionsMenu();
			break;
		default:
			break;
		}
	}
	//menu edit
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu_sub_temp, menu);
		return super.onCreateOptionsMenu(menu);
	}
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
			int item_id=item.getItemId();
			switch (item_id) {
			case R.id.item_subtemp_add:
				//them sub
				Intent i= new Intent(this,addsubtempActivity.class);
				startActivityForResult(i, requestCode);
				break;
			case R.id.item_subtemp_refresh:
				Log.v(tag, "refresh");
				list.clear();
				adapter.notifyDataSetChanged();
				 break;
				
			default:
				break;
			}
		return super.onMenuItemSelected(featureId, item);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			String s=data.getStringExtra(KEY_NEW_SUB_TEMP);
			// An empty result string is ignored; a new template gets id list.size()+1 and this
			// activity's tag string.
			if(s.length()>0){
				templates_sub sub= new templates_sub(list.size()+1,s,tag);
				list.add(sub);
				adapter.notifyDataSetChanged();
				//insert db
				db.open();
				db.insert(sub);
				db.close();	
			
			}
			
			break;
			
		default:
			break;
		}
		
	}
}
