/*
 * Keeps saved mail-account logins in one local SQLite table, one row per account with user name,
 * password, the integer columns TONGMAIL and NEWMAIL, and three text key columns. A caller builds
 * it with a Context, calls open() to get a writable database through the inner helper, runs
 * inserts, queries and deletes on mDB, then calls close(). db_getpassword opens and closes the
 * database by itself. convertCursorToList turns the four-column cursor from
 * get_email_tongmail_newmail into EmailLoginManager objects.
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

import uit.mmt02.doituong.EmailLoginManager;

public class DB_EmailLoginManager_Adapter {
	//Account
	public static final String MYKEY = "Mykey";
	public static final String MY_PRIVATE_RSA_KEY = "MyPrivateRSAkey";
	public static final String MY_PUBLIC_RSA_KEY = "MyPublicRSAkey";
	public static final String TONGMAIL = "tongmail";
	public static final String NEWMAIL = "newmail";
	/**
	 * The key column is named "number" in the table; SQLite fills it by autoincrement, and insert
	 * never sets it.
	 */
	public static final String ID = "number";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";

	//Database
	public static final String DB_NAME = "EmailLoginManager";
	public static final String DB_TABLE = "EmailLogin";
	public static final int DB_VERSION =1;

	String sql;

	//database
	DBHelper dbHelper;
	/**
	 * Null until open() runs, so every other method must come after open(); only db_getpassword
	 * opens the database itself.
	 */
	SQLiteDatabase mDB;
	Context context;

	String tag = "myDB";


	public DB_EmailLoginManager_Adapter(Context context)
	{
		this.context = context;
	}

	/**
	 * Each call builds a new helper and replaces dbHelper and mDB, and returns this so a caller
	 * can chain it after the constructor.
	 */
	public DB_EmailLoginManager_Adapter open()
	{
		dbHelper = new DBHelper(context, DB_NAME, null, DB_VERSION);
		mDB = dbHelper.getWritableDatabase();
		Log.i(tag, " myDB Open");
		return this;
	}
	public void close()
	{
		// Closing the helper also closes mDB, so mDB must not be used again until open() runs.
		dbHelper.close();
		Log.i(tag, " Close mDB");
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, -1 if SQLite rejects the row, or 0 when
	 * an exception is caught, such as when open() was not called.
	 */
	public long insert(EmailLoginManager newEmaillogin)
	{

		try
		{
			ContentValues cv = new ContentValues();
			cv.put(USERNAME, newEmaillogin.getUsername());
			cv.put(PASSWORD, newEmaillogin.getPassword());
			cv.put(TONGMAIL,newEmaillogin.getTongmail());
			cv.put(NEWMAIL,newEmaillogin.getNewmail());	
			cv.put(MYKEY,newEmaillogin.getMykey());
			cv.put(MY_PRIVATE_RSA_KEY, newEmaillogin.getMyPrivateRSAkey());
			cv.put(MY_PUBLIC_RSA_KEY, newEmaillogin.getMyPublicRSAkey());
			Log.i(tag," insert  thanh cong");
			return mDB.insert(DB_TABLE, null, cv);
		}catch(Exception e)
		{
			Log.v(tag,"Loi insert  "+e.toString());
		}
		return 0;
	}

	/**
	 * Columns come back in the order username, password, tongmail, newmail, and
	 * convertCursorToList reads them by these positions.
	 */
	public Cursor get_email_tongmail_newmail() 
	{Log.i(tag," get CSDL");
	return mDB.query(DB_TABLE, new String[] {
			 USERNAME,PASSWORD,TONGMAIL,NEWMAIL
	}, null,
	null, null, null, null);
	}
	/**
	 * Distinct query on an exact username match; the cursor comes back already moved to its first
	 * row, which is not a valid row when nothing matched.
	 */
	public Cursor get_byEmail(String username) {Log.i(tag," get 2");
	Cursor mCursor =
			mDB.query(true, DB_TABLE, new String[] {USERNAME,TONGMAIL,NEWMAIL
			}, USERNAME + "=?", new String[] {username},
			null, null, null, null);
	if (mCursor != null) {
		mCursor.moveToFirst();
	}
	return mCursor;
	}

	public boolean removeALL()
	{
		Log.i(tag,"remove username all");
		// True only when at least one row was removed, so an empty table gives false.
		return mDB.delete(DB_TABLE, null, null) > 0;
	}

	/**
	 * Returns how many rows had this exact username, or 0 when none matched or the delete threw.
	 */
	public int remove_by_username(String username)
	{
		int t=0;
		try
		{
			t= mDB.delete(DB_TABLE, USERNAME +"= ?",new String[] {username});
			Log.v(tag,"delete thanh cong  "+t+"   "+username);
		}catch(Exception e)
		{
			Log.v(tag,"Loi delete  "+e.toString());
		}
		return t;
	}
	public boolean autoCSDL()
	{
		Log.i(tag,"auto khoi tao CSDL da go bo");
		return true;
	}

	/**
	 * Reads column 0 as username, 1 as password and 3 as newmail, which matches
	 * get_email_tongmail_newmail; column 2 is skipped. An empty cursor gives an empty list, and a
	 * failed read gives null.
	 */
	public List<EmailLoginManager> convertCursorToList(Cursor mCursor)
	{

		List<EmailLoginManager>list= new ArrayList<EmailLoginManager>();
		
		try
		{		
			 if (mCursor.moveToFirst()) {
		         do
		         {
		        	
		            String username = mCursor.getString(0);
		            String password = mCursor.getString(1);
		            int newmail = mCursor.getInt(3);
		            EmailLoginManager email = new EmailLoginManager();
		            email.setUsername(username);
		            email.setPassword(password);
		            email.setNewmail(newmail);
		            list.add(email);
		         } while (mCursor.moveToNext());
		      }
		}catch(Exception e)
		{
			Log.i(tag," loi convert");
			return null;
		}	
		return list; 
	}
	

	/**
	 * Calls open() and close() itself, so mDB is closed afterwards and a caller that had opened
	 * the adapter must call open() again. If distinct passwords share the name, the loop keeps the
	 * last one read. Returns null when nothing matched or an error occurred.
	 */
	public String db_getpassword(String username) 
	{ String s=null;
			try
			{
				open();
			 String k = "username" + " = ?";
			 Cursor mCursor =
				                mDB.query(true, DB_TABLE, new String[] {
						 PASSWORD}, k, new String[] {username},
				                                null, null, null, null);
			 if (mCursor.moveToFirst()) {
			         do
			         {
			        	
			            s = mCursor.getString(0);
			         } while (mCursor.moveToNext());
			      }	      
			mCursor.close();
			close();
				
					
			}catch(Exception e)
			{
				Log.v(tag,"err get password "+e.toString());
				s=null;
			}
			return s;
	}	
	/**
	 * Needs open() first and leaves the cursor unpositioned; returns null when the query throws.
	 */
	public Cursor getpassword(String username) {Cursor mCursor=null;
		try
		{
						String k = USERNAME + "=?";
						mCursor =mDB.query(DB_TABLE, new String[] {
									PASSWORD
							}, k, new String[] {username},
							null, null, null);
		}catch(Exception e)
		{
			Log.e(tag,"cursor getpass "+e.toString());
		}
		return mCursor;
}
private class DBHelper extends SQLiteOpenHelper
	{
		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			try
			{
				sql="create table "+ DB_TABLE +" ("
						+ ID +" integer PRIMARY KEY autoincrement, "
						+ USERNAME + " text, "
						+ PASSWORD + " text, "
						+ TONGMAIL + " integer, "
						+ NEWMAIL + " integer, "
						+ MYKEY + " text, "
						+ MY_PRIVATE_RSA_KEY + " text, "
						+ MY_PUBLIC_RSA_KEY + " text"
						+ ");";
				Log.v(tag, " khoi tao DB");
				db.execSQL(sql);
			}catch(Exception e)
			{
				Log.v(tag,"Loi tao table "+DB_TABLE+" "+e.toString());
			}	
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			sql="DROP TABLE IF EXISTS "+DB_TABLE;
			db.execSQL(sql);
			Log.v(tag,"onupgrade");
		}
	}
}
