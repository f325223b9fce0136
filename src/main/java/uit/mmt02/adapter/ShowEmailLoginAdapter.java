/*
 * Binds a list of EmailLoginManager entries to rows that show a username, a new-mail count and a
 * checkbox, and keeps each entry's checked flag in step with the user's taps. getView reuses a
 * recycled row when one is given and attaches fresh listeners that capture the current entry. It
 * then fills the texts and sets the checkbox from the model. Tapping the row itself only shows a
 * short toast with the username.
 */
package uit.mmt02.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import uit.mmt02.R;
import uit.mmt02.doituong.EmailLoginManager;

public class ShowEmailLoginAdapter extends ArrayAdapter<EmailLoginManager>{

	Activity context;
	List<EmailLoginManager> list;
	public ShowEmailLoginAdapter(Activity context , List<EmailLoginManager> list) {
		super(context, R.layout.row_email_login_manager, list);

		this.context = context;
		this.list = list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater myInflater = context.getLayoutInflater();
		View v = convertView;
		if (v == null) {
			v = myInflater.inflate(R.layout.row_email_login_manager,
					null);
		}
		// The listeners below close over this entry and are attached again on every call, so a
		// recycled row never writes to the entry it showed before.
		final EmailLoginManager em = list.get(position);
		TextView  txt_username, txt_newmail;
		
		
		txt_username = (TextView) v.findViewById(R.id.txt_username);
		txt_newmail = (TextView) v.findViewById(R.id.txt_newmail);
		
		CheckBox cb_check = (CheckBox) v.findViewById(R.id.cb_adapter_check);
		
		cb_check.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The clicked view is the checkbox itself, and findViewById also matches a view's
				// own id, so cb_temp is that same checkbox.
				CheckBox cb_temp = (CheckBox) v.findViewById(R.id.cb_adapter_check);
				if (cb_temp.isChecked()) {
					em.setChecked(true);
				} else {
					em.setChecked(false);
				}

			}
		});
		
		
		
		txt_username.setText(em.getUsername());
		txt_newmail.setText(context.getResources().getString(R.string.newmail) +"  " +  String.valueOf(em.getNewmail()));
		
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(context, em.getUsername(), Toast.LENGTH_SHORT).show();

			}
		});
				
		// This runs after the listener is attached, and setChecked called from code does not fire
		// an OnClickListener, so restoring the state here never writes back to the entry.
		cb_check.setChecked(em.isChecked());
		
		return v;
	}

	
}
