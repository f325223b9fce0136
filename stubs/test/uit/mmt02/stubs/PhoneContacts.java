/*
 * Stand-in for the phone's contacts provider, which belongs to the device: it keeps the people
 * that the legacy Contacts.People inserts add (name, phone, e-mail contact methods) and answers
 * ContactsContract's e-mail rows with each address and its owner's name.
 */
package uit.mmt02.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

@SuppressWarnings("deprecation")
public class PhoneContacts extends ContentProvider {
	final List<String> names = new ArrayList<String>();
	final List<String[]> emails = new ArrayList<String[]>(); // person id, address

	/** Registers one provider for both the ContactsContract and the legacy Contacts authority. */
	public static PhoneContacts install() {
		PhoneContacts p = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		ShadowContentResolver.registerProviderInternal(Contacts.AUTHORITY, p);
		return p;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Email._ID,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Email.DATA });
		if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString())) {
			for (int i = 0; i < emails.size(); i++) {
				String[] e = emails.get(i);
				c.addRow(new Object[] { i + 1, e[0], names.get(Integer.parseInt(e[0]) - 1), e[1] });
			}
		}
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<String> path = uri.getPathSegments();
		if (path.size() == 1) {
			names.add(values.getAsString(Contacts.People.NAME));
			return ContentUris.withAppendedId(Contacts.People.CONTENT_URI, names.size());
		}
		if (Contacts.People.ContactMethods.CONTENT_DIRECTORY.equals(path.get(2))
				&& Integer.valueOf(Contacts.KIND_EMAIL).equals(values.getAsInteger(Contacts.People.ContactMethods.KIND))) {
			emails.add(new String[] { path.get(1), values.getAsString(Contacts.People.ContactMethods.DATA) });
			return ContentUris.withAppendedId(uri, emails.size());
		}
		return ContentUris.withAppendedId(uri, 1); // a phone row: nothing here reads it back
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
