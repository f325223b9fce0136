/*
 * Stores short text templates in a SQLite table, each with a number (_stt), its text and a tag,
 * and insertDB fills them from string resources sub1 to sub10. After open(), callers read all
 * templates or filter by number or tag through the query overloads, delete one by its exact text,
 * and call close() when done.
 */
package uit.mmt02.dataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import uit.mmt02.R;
import uit.mmt02.doituong.templates_sub;

public class db_sub_templates {
	static final String  TAG_SUB="sub";
	static final String DB_NAME = "SUB_TEMPLATES";
	static final String DB_TABLE ="TEMPLATES";
	static final int VERSION=1;
	String tag ="sub_templates";
	Context context;
	Dbhelper dbhelper;
	SQLiteDatabase db;
	String sql;
	static final String STT ="_stt";
	static final String MESSAGE="_message";
	static final String TAG="_tag";
	/**
	 * Shared by all three query overloads, so their cursors always hold _stt at index 0, _message
	 * at 1 and _tag at 2.
	 */
	static final String[] OUTPUT={STT,MESSAGE,TAG};
	
	public db_sub_templates(Context context) {
		super();
		this.context = context;
	}
	public db_sub_templates open()
	{
		dbhelper= new Dbhelper(context, DB_NAME, null, VERSION);
		db =dbhelper.getWritableDatabase();
		Log.v(tag, "Open DB sub");
		return this;
	}
	public void close()
	{
		dbhelper.close();
		Log.v(tag,"Close Db sub");
	}
	
	/**
	 * Returns the new row id, -1 if SQLite rejects the row, or 0 when an exception is caught;
	 * nothing stops two rows from sharing a _stt.
	 */
	public long insert(templates_sub sub)
	{
		long rows=0;
		try
		{
			ContentValues cv = new ContentValues();
			cv.put(STT, sub.getId());
			cv.put(MESSAGE, sub.getMessage());
			cv.put(TAG, sub.getTag());
			rows = db.insert(DB_TABLE, null, cv);
			Log.v(TAG, "insert thanh cong message :"+sub.getMessage());
		}catch(Exception e)
		{
			Log.v(tag,"Loi insert "+e.toString());
		}
		return rows;
	}
	public Cursor query()
	{
		Cursor mCursor=null;
		try
		{
			mCursor =db.query(DB_TABLE,OUTPUT, null, null, null, null, null);
		}catch(Exception e)
		{
			Log.v(tag,"Loi query all "+e.toString());
		}
		return mCursor;
	}
	/**
	 * Distinct query for one number, with the number joined into the text as "_stt = 3"; returns
	 * null if the query throws.
	 */
	public Cursor query(int stt)
	{
		Cursor mCursor=null;
		try
		{
			String selected = "_stt = "+ stt;
			mCursor=db.query(true, DB_TABLE,OUTPUT, selected, null, null, null, null, null);
		}catch(Exception e)
		{
			Log.v(tag,"Loi query stt "+e.toString());
		}
		return mCursor;
	}
	/**
	 * The parameter hides the tag field, so a failure is logged under the tag value passed in, not
	 * "sub_templates".
	 */
	public Cursor query(String tag)
	{
		Cursor mCursor=null;
		try
		{
			String selected = "_tag = ?";
			mCursor=db.query(true, DB_TABLE, OUTPUT, selected, new String[] {tag}, null, null, null, null);
		}catch(Exception e)
		{
			Log.v(tag,"Loi query tag "+e.toString());
		}
		return mCursor;
	}
	/**
	 * Deletes every row whose text equals mess exactly; how many were deleted is not returned.
	 */
	public void delete(String mess)
	{
		try
		{
			String selected = "_message = ?";
			db.delete(DB_TABLE, selected, new String[] {mess});
			Log.v(tag,"delete thanh cong "+mess);
		}catch(Exception e)
		{
			Log.v(tag,"loi delete message"+e.toString());
		}
		
	}
	/**
	 * Numbers the ten resource strings 1 to 10 in list order, tags them all "sub", and returns 10
	 * even when single inserts fail, since insert catches its own errors. Nothing checks for
	 * existing rows, so a second call adds ten more copies.
	 */
	public int insertDB()
	{
		int count=0;
		List<String> list_mess= new ArrayList<String>();
		list_mess.add(context.getResources().getString(R.string.sub1));
		list_mess.add(context.getResources().getString(R.string.sub2));
		list_mess.add(context.getResources().getString(R.string.sub3));
		list_mess.add(context.getResources().getString(R.string.sub4));
		list_mess.add(context.getResources().getString(R.string.sub5));
		list_mess.add(context.getResources().getString(R.string.sub6));
		list_mess.add(context.getResources().getString(R.string.sub7));
		list_mess.add(context.getResources().getString(R.string.sub8));
		list_mess.add(context.getResources().getString(R.string.sub9));
		list_mess.add(context.getResources().getString(R.string.sub10));
		try
		{
			for(String mess : list_mess)
			{
				count++;
				templates_sub sub = new templates_sub(count, mess, TAG_SUB);
				this.insert(sub);
			}
			Log.v(tag,"insert db thanh cong ...");
		}catch(Exception e)
		{
			Log.v(tag,"Loi insert db "+e.toString());
		}
		return count;
	}
	public class Dbhelper extends SQLiteOpenHelper
	{

		public Dbhelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			sql="CREATE TABLE "+DB_TABLE+" ("+
					"_id integer primary key autoincrement, "+
					STT + " integer, "+
					MESSAGE + " text, "+
					TAG + " text"+
					");";
			db.execSQL(sql);
			Log.v(tag, "khoi tao table "+DB_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			sql="drop table if exists "+DB_TABLE;
			db.execSQL(sql);
			Log.v(tag ,"drop table "+DB_TABLE);
		}
		
	}

}
