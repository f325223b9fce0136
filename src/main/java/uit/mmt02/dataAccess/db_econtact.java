/*
 * Reads e-mail entries from the device contacts, and adds a new starred contact with a name, an
 * empty mobile number and a home e-mail address, all through the ContentResolver taken from the
 * constructor's Context.
 */
package uit.mmt02.dataAccess;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.util.Log;

public class db_econtact {
	String tag="db_econtact";
	Context  context;
	ContentResolver cr;
	/**
	 * Kept between calls: if a later query throws, get_email_from_contact returns the previous
	 * call's cursor, or null on the first call.
	 */
	Cursor mCursor;
	String email;
	public db_econtact(Context c)
	{
		context=c;
		cr = context.getContentResolver();
	}
	public Cursor get_email_from_contact()
	{
		try
		{
			//any email in a given contact
			mCursor=cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,  null, null, null, null);
			
		}catch(Exception e)
		{
			Log.v(tag,"loi get email");
		}
		return mCursor;
	}
	/**
	 * Uses the older Contacts.People API. The person row is inserted first because the phone and
	 * e-mail rows go under the Uri it returns. The contact name also serves as the log tag.
	 */
	public void add_econtact(String name, String email)
	{
		try
		{
			ContentValues values = new ContentValues();
			values.put(Contacts.People.NAME, name);
			values.put(Contacts.People.STARRED, 1);
			Uri uri=cr.insert(Contacts.People.CONTENT_URI, values);
			 
			//Tiền hành chèn số điện thoại của mới của nhân viên//'
			 
			Uri numUri = Uri.withAppendedPath(uri,Contacts.People.Phones.CONTENT_DIRECTORY);
			 
			values.clear();
			 
			values.put(Contacts.People.Phones.TYPE, Contacts.People.Phones.TYPE_MOBILE);
			 
			values.put(Contacts.People.NUMBER, "");
			 
			cr.insert(numUri, values);
			 
			//thêm email mới cho nhân viên.
			 
			Uri emailUri = Uri.withAppendedPath(uri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
			 
			values.clear();
			 
			values.put(Contacts.People.ContactMethods.KIND, Contacts.KIND_EMAIL);
			 
			values.put(Contacts.People.ContactMethods.DATA, email);
			 
			values.put(Contacts.People.ContactMethods.TYPE, Contacts.People.ContactMethods.TYPE_HOME);
			 
			cr.insert(emailUri, values);
			Log.v(name, "insert thanh cong");
		}catch(Exception e)
		{
			Log.v(name, "Loi add "+e.toString());
		}
		
	}	

}
