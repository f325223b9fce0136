/*
 * Contact picker: lists the phone contacts' e-mail addresses (db_econtact.get_email_from_contact)
 * with a checkbox each. Confirming returns result code 55 with the ticked addresses under
 * "key_contact", each followed by ';'. The add button opens add_new_contact, after which the list
 * is read again.
 */
package uit.mmt02.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import uit.mmt02.R;
import uit.mmt02.adapter.econtact_adapter;
import uit.mmt02.dataAccess.db_econtact;
import uit.mmt02.doituong.econtact;

/**
 * Shows the phone contacts' e-mail addresses with a tick box each. It returns the ticked addresses
 * to the screen that opened it.
 */
public class get_econtact_Activity extends Activity {
	static final String KEY_CONTACT = "key_contact";
	/**
	 * The result is sent under code 55 rather than RESULT_OK, so the calling screen must match on
	 * 55.
	 */
	final static int RESULT_GET_ECONTACT = 55;
	/**
	 * The request code is not checked in onActivityResult. Any RESULT_OK reloads the list.
	 */
	int requestcode = 1;
	List<econtact> list;
	ArrayAdapter<econtact> adapter;
	ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getemail_layout);
		listview = (ListView) findViewById(R.id.lv_getemail);
		load_contact();
	}

	// doc lai danh sach email tu danh ba
	void load_contact() {
		// The list is rebuilt from scratch, so ticks made before a reload are lost.
		list = new ArrayList<econtact>();
		Cursor c = new db_econtact(this).get_email_from_contact();
		// A null cursor leaves the list empty.
		if (c != null) {
			int i_name = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			int i_email = c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
			while (c.moveToNext()) {
				// Every contact starts unticked. The confirm button reads the ticks from these
				// same objects, so the adapter must be built on this list.
				list.add(new econtact(c.getString(i_name), c.getString(i_email), false));
			}
			c.close();
		}
		adapter = new econtact_adapter(this, list);
		listview.setAdapter(adapter);
	}

	public void img_onClick(View v) {
		ImageButton img = (ImageButton) v;
		switch (img.getId()) {
		case R.id.img_getmail_backA:
			finish();
			break;
		}
	}

	public void btn_onClick(View v) {
		Button btn = (Button) v;
		switch (btn.getId()) {
		case R.id.btn_getmail_duyet:
			String str_contact = "";
			for (econtact e : list) {
				if (e.isCheck()) {
					str_contact += e.getEmail() + ";";
				}
			}
			Intent data = new Intent();
			data.putExtra(KEY_CONTACT, str_contact);
			setResult(RESULT_GET_ECONTACT, data);
			finish();
			break;
		case R.id.btn_getmail_add:
			startActivityForResult(new Intent(this, add_new_contact.class), requestcode);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from add_new_contact rereads the contacts. A cancelled add leaves the
		// list and its ticks alone.
		if (resultCode == RESULT_OK) {
			load_contact();
		}
	}
}
