/*
 * Rebuilds a OneMail from a database cursor whose columns 0 to 11 hold id, from, to, subject,
 * body, time, five integer flags and the attachment string, in that order.
 */
package uit.mmt02.xuly;

import android.database.Cursor;

import uit.mmt02.doituong.OneMail;

public class XulySql {
	int i_id, i_stt, i_favorite, i_encrypt, i_voice;
	String from, to, sub, body, time, attach;
	OneMail om;
	Cursor mCursor;
	/**
	 * Walks every row but returns only the last one. An empty cursor gives a default OneMail, and
	 * close is called only when at least one row was read.
	 */
	public OneMail cv_get_by_stt(Cursor mCursor){
		OneMail om3 = new OneMail();
		if (mCursor.moveToFirst()) {
			do {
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
				boolean f_att, f_fa, f_en, f_voi;
				// Only the value 1 counts as true; 0 or any other number gives false.
				if (flag_attach == 1) {
					f_att = true;
				} else f_att = false;
				
				if (flag_favorite == 1) {
					f_fa = true;
				} else f_fa = false;
				
				if (flag_encrypt == 1) {
					f_en = true;
				} else f_en = false;
				
				if (flag_voice == 1) {
					f_voi = true;
				} else f_voi = false;
				
				om3 = new OneMail(id, from, to, sub, body, time, f_att, f_fa, f_en, f_voi, flag_read==1, str_attach);
			} while (mCursor.moveToNext());
			mCursor.close();
		}
		return om3;
	}	
}
