/*
 * Caches up to ten server messages of one mail account in a SQLite database named by the caller,
 * one row per message with its text fields and flags. The last five characters of that name decide
 * which converter save_msg_to_db uses to turn a javax.mail Message into a OneMail, which insert
 * then stores. Callers open() before use and close() afterwards. update_from_server checks the
 * cache against a fresh Message array and rebuilds it through removeALl and save_msg_to_db when
 * they differ.
 */
package uit.mmt02.dataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import javax.mail.Message;

import uit.mmt02.doituong.OneMail;
import uit.mmt02.xuly.ConvertMessageToList;
import uit.mmt02.xuly.cv_mess_hotmail_to_list;
import uit.mmt02.xuly.cv_mess_noibo_to_list;
import uit.mmt02.xuly.cv_mess_yahoo_to_list;

public class db_email {
	String tag="db_email";
	static	final String table_name="table_store_email";
	static final int VERSION=1;
	db_helper my_db_helper ;
	SQLiteDatabase mydb;
	Context context;
	String db_name,loai_email;
	String sql;
	/**
	 * _id is the SQLite autoincrement key, while _stt holds OneMail.getId() and is the column that
	 * queries, updates and deletes select on.
	 */
	static final String ID="_id";
	static final String STT="_stt";
	static final String FROM="_from";
	static final String TO="_to";
	static final String SUB="_sub";
	static final String BODY="_body";	
	static final String TIME="_time";
	static final String ATTACH="_attach";
	static final String FAVORITE="_favorite";
	static final String ENCRYPT="_encrypt";
	static final String VOICE = "_voice";
	static final String READ="_read";
	static final String STR_ATTACH="_str_attach";
	
	/**
	 * Column order matters: update_from_server reads index 0 as _stt and index 3 as _sub from
	 * cursors built with this array.
	 */
	final static String[] SQL_QUERY_ALL= {STT,FROM,TO,SUB,BODY,TIME,ATTACH,FAVORITE,ENCRYPT,VOICE,READ,STR_ATTACH};
	
	
	
	public db_email(Context context,String db_name)
	{
		this.context = context;
		this.db_name = db_name;
		// For example "abc_gmail" gives "gmail" and "abc_hotmail" gives "tmail"; a name shorter
		// than five characters throws StringIndexOutOfBoundsException here.
		loai_email=db_name.substring(db_name.length()-5,db_name.length());
		
	}
	
	public db_email open()
	{
		my_db_helper = new db_helper(context,db_name, null, VERSION);
		mydb = my_db_helper.getWritableDatabase();
		Log.v(tag, "Open");
		return this;
	}
	public void close()
	{
		my_db_helper.close();
		Log.v(tag, "Close");
	}
	
	/**
	 * Boolean flags are stored as SQLite integers 1 or 0, and STR_ATTACH is set only when the
	 * attachment flag is true, otherwise it stays NULL. Returns the row id, -1 if SQLite rejects
	 * the row, or 0 when an exception is caught.
	 */
	public long insert(OneMail om)
	{
		long row_insert =0;
		try
		{
			ContentValues cv = new ContentValues();
			
			cv.put(STT, om.getId());
			cv.put(FROM, om.getFrom());
			cv.put(TO, om.getTo());
			cv.put(SUB, om.getSub());
			cv.put(BODY, om.getBody());
			cv.put(TIME,om.getDateSend());
			Log.v(tag,"insert time ");
			
			cv.put(ATTACH,om.isFlagAttach());
			String ata;
			if(om.isFlagAttach())
				ata="true";
			else
				ata="false";
			Log.v(tag, "insert att la:  "+ata);
			cv.put(FAVORITE,om.isFlagFavorite());
			Log.v(tag, "insert favorite ");
			if(om.isFlagEncrypt())
				Log.v(tag,"insert Encrypt is true");
			cv.put(ENCRYPT,om.isFlagEncrypt());
			Log.v(tag, "insert enc ");
			cv.put(VOICE,om.isFlagVoice());
			Log.v(tag,"insert voice ");
			cv.put(READ,om.isFlagRead());
			Log.v(tag, "insert read ");
			if(om.isFlagAttach())
			{
				cv.put(STR_ATTACH,om.getStr_attach());
				Log.v(tag,"insert chuoi attach ...");
			}
			else
			{
				Log.v(tag,"insert chuoi trong ..");
			}
			row_insert =mydb.insert(table_name, null, cv);
			Log.v(tag, "insert thanh cong : "+om.getSub());
		}catch(Exception e)
		{
			Log.v(tag, "Loi insert "+e.toString());
		}
		return row_insert;
	}
	
	
	public Cursor query()
	{
		Cursor cursor =null;
		try
		{
			
			Log.v(tag, "Thuc hien query ...");
			cursor = mydb.query(table_name, SQL_QUERY_ALL, null, null, null, null, null);
			
		}catch(Exception e)
		{
			Log.v(tag, "Loi get "+e.toString());
		}
		return cursor;
	}
	/**
	 * Both ends are inclusive: query(1, 5) builds the selection "_stt >= 1 AND _stt <= 5".
	 */
	public Cursor query(int start,int end)
	{
		Cursor cursor = null;
		try
		{
			Log.v(tag, "Thuc hien query tu "+start+" den "+end);
			String selection = "_stt >= "+start+" AND _stt <= "+end;
			cursor =mydb.query(table_name, SQL_QUERY_ALL, selection, null, null, null, null);
			
		}catch(Exception e)
		{
			Log.v(tag,"Loi query start - end :  "+e.toString());
		}
		return cursor;
	}
	
	
	public boolean removeALl()
	{
		Log.i(tag,"remove CSDL my email...");
		return	mydb.delete(table_name, null, null) > 0;
	}
	public void save_msg_to_db(Message[]mess)
	{
		try
		{
			// Walks backwards from the last array element and stops after ten, so 25 messages give
			// indices 24 down to 15, and 3 messages give 2, 1 and 0. An exception from a converter
			// or from insert ends the loop, and rows already inserted stay.
			for(int i=mess.length-1;i> mess.length-11&&  i>=0;i--)
				if(loai_email.equals("gmail"))
				{
					
				ConvertMessageToList cv = new ConvertMessageToList();
				OneMail o_mail =	cv.get1mail(mess, i);
				Log.v(tag,"insert gmail : "+i+" ===============================\n\r");
				insert(o_mail);
				}
				else
				{
					if(loai_email.equals("yahoo"))
					{
						cv_mess_yahoo_to_list cv_yahoo = new cv_mess_yahoo_to_list();
						Log.v(tag,"insert yahoo mail : "+i+" ===============================\n\r");
						insert(cv_yahoo.get1mail(mess, i));
					}
					else
					{
						if(loai_email.equals("tmail"))
						{
							cv_mess_hotmail_to_list cv_hotmail = new cv_mess_hotmail_to_list();
							Log.v(tag,"insert hotmail mail :"+i+" ===============================\n\r");
							insert(cv_hotmail.get1mail(mess, i));
						}
						else
						{
							// Any suffix other than "gmail", "yahoo" or "tmail" reaches this
							// converter.
							cv_mess_noibo_to_list cv = new 	cv_mess_noibo_to_list();
							Log.v(tag,"insert mail Noi bo : "+i+" ===============================\n\r");
							insert(cv.get1mail(mess, i));
						}
					}
				}
				
		}catch(Exception e)
		{
			Log.v(tag,"Loi save mail to db"+e.toString());
		}
	}
	
	
	
	// The cache holds the newest 10 server mails, numbered from the newest (see save_msg_to_db).
	// Mail that came or went on the server since then shifts those numbers, so the rows no longer
	// stand for the mails at their numbers: then the cache is saved again from mess, as a refresh
	// does, and true is returned. Without server messages the cache is kept.
	public boolean update_from_server(Message[] mess)
	{
		if(mess == null)
			return false;
		Cursor c = query();
		// A count mismatch, such as 9 cached rows against 25 server messages, marks the cache
		// stale without comparing any subjects.
		boolean same = c.getCount() == Math.min(10, mess.length);
		try
		{
			// The row numbered k is matched with mess[length - k], so with 25 messages _stt 1
			// pairs with mess[24]. A number outside 1..length throws, and the catch also treats
			// that as stale.
			while(same && c.moveToNext())
				same = TextUtils.equals(c.getString(3), mess[mess.length - c.getInt(0)].getSubject());
		}catch(Exception e)
		{
			Log.v(tag,"cache khong khop server "+e.toString());
			same = false;
		}
		c.close();
		if(!same)
		{
			removeALl();
			save_msg_to_db(mess);
		}
		return !same;
	}
	
	/**
	 * Sets the favorite flag on every row whose _stt equals id, and returns how many rows changed,
	 * 0 if none matched or the update threw.
	 */
	public int update_row_by_id(int id, boolean flag_favorite)
	{
		int update=0;
		try
		{
			ContentValues cv = new ContentValues();
			cv.put(FAVORITE,flag_favorite);
			
			Log.v(tag, "tien hanh update ");
			update=mydb.update(table_name, cv, " _stt = "+id, null);
			Log.v(tag,"update thanh cong..."+update);
		}catch(Exception e)
		{
			Log.v(tag,"update that bai "+e.toString());
		}
		return update;
	}
	
	public Cursor query_get_by_stt(int _stt)
	{
		Log.i(tag,"get by stt...");
		// The value is written first, as in "7 = _stt", which selects the same rows as "_stt = 7";
		// errors are not caught here.
		String selection = _stt + " = "+"_stt";
		return mydb.query(true, table_name, SQL_QUERY_ALL, selection, null, null, null, null, null);
		
	}
	/**
	 * Removes every row with this _stt and returns the count; errors reach the caller.
	 */
	public int remove_by_stt(int stt)
	{
		String whereClause = "_stt = "+stt;
		int i_row_delete =mydb.delete(table_name, whereClause, null);
		Log.v(tag, "delete thanh cong "+stt);
		return i_row_delete;
	}

	public class db_helper extends SQLiteOpenHelper
	{

		public db_helper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Runs only when the database file is new; onUpgrade drops the table when VERSION rises.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			sql = "create table "+ table_name+"("+
					"_id integer PRIMARY KEY autoincrement, "+
					STT+" integer, "+
					FROM+" text, "+
					TO+" text, "+
					SUB+" text, "+
					BODY+" text, "+
					TIME+" text, "+
					ATTACH+" numerric, "+
					FAVORITE+" numeric, "+
					ENCRYPT+" numeric, "+
					VOICE+ " numeric,"+
					READ+ " numeric,"+
					STR_ATTACH+ " text"+
					");";
			db.execSQL(sql);
			Log.v(tag, "Khoi tao table : "+table_name);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			sql="drop table if exists "+ table_name;
			db.execSQL(sql);
			Log.v(tag, "Ungrade "+table_name);
		}
		
	}

}
