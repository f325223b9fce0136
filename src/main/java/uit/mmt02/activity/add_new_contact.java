/*
 * Form screen that stores a new contact's name and email through db_econtact; on success it
 * returns RESULT_OK to the caller and closes, while cancel just finishes.
 */
package uit.mmt02.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import uit.mmt02.R;
import uit.mmt02.dataAccess.db_econtact;
import uit.mmt02.doituong.showToast;

public class add_new_contact extends Activity {

	EditText txtemail,txtname;
	db_econtact mydb;
	showToast st;
	int requestCode=0;
	String email,name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_contact);
		txtemail=(EditText)findViewById(R.id.txt_add_newcontact_email);
		txtname=(EditText)findViewById(R.id.txt_add_newcontact_name);
		mydb=new db_econtact(this);
		st=new showToast(this);
	}
	public void btn_onClick(View v){
		Button btn=(Button)v;
		switch(btn.getId()){
		case R.id.btn_add_newcontact_OK:{
			// Both fields must hold more than whitespace; if either is blank a toast shows the
			// blank-field message and the form stays open.
			if(txtemail.getText().toString().trim().length()>0 && txtname.getText().toString().trim().length()>0)
				add_contact();
			else{
				st.showmess(getResources().getString(R.string.email_err_blank));
			}
			break;
		}
		case R.id.btn_add_newcontact_cancel:{
			finish();
			break;
		}
		}
	}
	public void add_contact(){
		try{
		// The name is stored as typed and the email trimmed; if add_econtact throws, the error is
		// logged and the form stays open with no result set.
		name=txtname.getText().toString();
		email=txtemail.getText().toString().trim();
		mydb.add_econtact(name, email);
		st.showmess("them email thanh cong ");
		setResult(Activity.RESULT_OK);
		finish();
		}
		catch(Exception e){
			Log.v("addnewcontact","err add new contact"+e.toString());
		}
	}

}
