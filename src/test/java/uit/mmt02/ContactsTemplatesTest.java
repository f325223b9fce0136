/*
 * Robolectric tests of the contact picker, adding a contact, and subject templates, each reached
 * from the compose screen. Before each test PhoneContacts.install sets up the phone contacts, and
 * Binh and Chi are added through db_econtact, so the picker shows them as rows 0 and 1. The tests
 * check how picked addresses join the To field and that a new contact is listed after adding. They
 * also check that a chosen template becomes the subject and that added templates are kept. compose
 * and rows are shared with the other test classes.
 */
package uit.mmt02;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import uit.mmt02.activity.add_new_contact;
import uit.mmt02.activity.addsubtempActivity;
import uit.mmt02.activity.get_econtact_Activity;
import uit.mmt02.activity.newmailActivity;
import uit.mmt02.activity.sub_templatesActivity;
import uit.mmt02.dataAccess.db_econtact;
import uit.mmt02.stubs.PhoneContacts;

@RunWith(RobolectricTestRunner.class)
public class ContactsTemplatesTest {
	@Before
	public void phoneContacts() {
		PhoneContacts.install();
		db_econtact contacts = new db_econtact(RuntimeEnvironment.getApplication());
		contacts.add_econtact("Binh", "binh@yahoo.com");
		contacts.add_econtact("Chi", "chi@hotmail.com");
	}

	static newmailActivity compose() {
		return Robolectric.buildActivity(newmailActivity.class,
				new Intent().putExtra("KeyArrToNewMail", new String[] { "an@gmail.com", "pw", "NEWMAIL", null, null }))
				.setup().get();
	}

	/**
	 * Laying out with a fixed 2000-pixel height creates a child view for every row, so getChildAt
	 * reaches each one.
	 */
	static ListView rows(Activity a, int id) {
		ListView l = (ListView) a.findViewById(id);
		l.measure(0, 0);
		l.layout(0, 0, 480, 2000);
		return l;
	}

	/**
	 * Ticks the given rows, confirms, checks the picker's code 55, and returns its result intent
	 * for the caller to hand back.
	 */
	static Intent pick(newmailActivity c, int... positions) {
		c.findViewById(R.id.img_newmail_addRecipients).performClick();
		get_econtact_Activity picker = AppTestSupport.follow(c, get_econtact_Activity.class);
		ListView l = rows(picker, R.id.lv_getemail);
		for (int p : positions) {
			l.getChildAt(p).findViewById(R.id.cb_getmail_check).performClick();
		}
		picker.findViewById(R.id.btn_getmail_duyet).performClick();
		assertEquals(55, shadowOf(picker).getResultCode());
		return shadowOf(picker).getResultIntent();
	}

	@Test
	public void pickedContactsJoinWhatWasTypedInTo() {
		newmailActivity c = compose();
		EditText to = (EditText) c.findViewById(R.id.txt_newmail_to);
		to.setText("dung@uit.edu.vn");
		Intent picked = pick(c, 0, 1);
		// Picked addresses come back in row order, each followed by ';'.
		assertEquals("binh@yahoo.com;chi@hotmail.com;", picked.getStringExtra("key_contact"));
		shadowOf(c).receiveResult(new Intent(c, get_econtact_Activity.class), 55, picked);
		assertEquals("dung@uit.edu.vn;binh@yahoo.com;chi@hotmail.com;", to.getText().toString());

		// a second pick appends to what the first one gave
		shadowOf(c).receiveResult(new Intent(c, get_econtact_Activity.class), 55, pick(c, 0));
		assertEquals("dung@uit.edu.vn;binh@yahoo.com;chi@hotmail.com;binh@yahoo.com;", to.getText().toString());
	}

	@Test
	public void addingAContactNeedsNameAndEmailThenThePickerListsIt() {
		get_econtact_Activity picker = Robolectric.setupActivity(get_econtact_Activity.class);
		picker.findViewById(R.id.btn_getmail_add).performClick();
		add_new_contact add = AppTestSupport.follow(picker, add_new_contact.class);
		((EditText) add.findViewById(R.id.txt_add_newcontact_email)).setText("em@uit.edu.vn");
		add.findViewById(R.id.btn_add_newcontact_OK).performClick();
		// An e-mail with no name is rejected with the email_err_blank toast, and the screen does
		// not return.
		assertEquals(add.getString(R.string.email_err_blank), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.txt_add_newcontact_name)).setText("Em");
		add.findViewById(R.id.btn_add_newcontact_OK).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		// RESULT_OK makes the picker reread the contacts, so the new one appears as the third row.
		shadowOf(picker).receiveResult(new Intent(picker, add_new_contact.class), Activity.RESULT_OK, null);
		ListView l = rows(picker, R.id.lv_getemail);
		assertEquals(3, l.getAdapter().getCount());
		assertEquals("Em", ((TextView) l.getChildAt(2).findViewById(R.id.txt_getmail_name)).getText().toString());
		assertEquals("em@uit.edu.vn", ((TextView) l.getChildAt(2).findViewById(R.id.txt_getmail_email)).getText().toString());
	}

	@Test
	public void aTemplateBecomesTheSubjectAndNewTemplatesAreKept() {
		newmailActivity c = compose();
		c.findViewById(R.id.btn_newmail_subtemp).performClick();
		sub_templatesActivity templates = AppTestSupport.follow(c, sub_templatesActivity.class);
		ListView l = rows(templates, R.id.lv_sub);
		// On first opening the template list is seeded with ten templates.
		assertEquals(10, l.getAdapter().getCount());
		// Row 2 is the third template, so the subject becomes sub3.
		l.getChildAt(2).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(templates).getResultCode());
		shadowOf(c).receiveResult(new Intent(c, sub_templatesActivity.class), Activity.RESULT_OK,
				shadowOf(templates).getResultIntent());
		assertEquals(c.getString(R.string.sub3), ((EditText) c.findViewById(R.id.txt_newmail_sub)).getText().toString());

		// refresh empties the list shown, and a template added then is shown
		shadowOf(templates).clickMenuItem(R.id.item_subtemp_refresh);
		// Refresh empties only the list shown. The stored templates are still there when the
		// screen is reopened below.
		assertEquals(0, ((ListView) templates.findViewById(R.id.lv_sub)).getAdapter().getCount());
		shadowOf(templates).clickMenuItem(R.id.item_subtemp_add);
		addsubtempActivity add = AppTestSupport.follow(templates, addsubtempActivity.class);
		((EditText) add.findViewById(R.id.txt_addsubtemp_mess)).setText("Hop lop");
		add.findViewById(R.id.btn_addsubtemp_OK).performClick();
		shadowOf(templates).receiveResult(new Intent(templates, addsubtempActivity.class), Activity.RESULT_OK,
				shadowOf(add).getResultIntent());
		assertEquals(1, ((ListView) templates.findViewById(R.id.lv_sub)).getAdapter().getCount());

		// reopened: the ten are seeded only once and the added one stays
		ListView again = rows(Robolectric.setupActivity(sub_templatesActivity.class), R.id.lv_sub);
		// Reopening gives the ten seeded templates plus the added one, so seeding did not repeat,
		// and "Hop lop" is at position 10.
		assertEquals(11, again.getAdapter().getCount());
		assertEquals("Hop lop", ((TextView) again.getChildAt(10).findViewById(R.id.txt_message)).getText().toString());
	}
}
