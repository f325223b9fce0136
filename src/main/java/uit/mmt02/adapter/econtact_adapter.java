/*
 * Lists econtact entries as rows of name, email and a checkbox, for choosing contacts by ticking
 * them. Each getView call reuses a recycled row when one is available and attaches a new click
 * listener that writes the checkbox state into this entry's check flag. It then restores the
 * checkbox from that flag.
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

import java.util.List;

import uit.mmt02.R;
import uit.mmt02.doituong.econtact;

public class econtact_adapter extends ArrayAdapter<econtact> {

	Activity context;
	List<econtact> list;
	
	public econtact_adapter(Activity context, List<econtact> list) {
		super(context, R.layout.row_email, list);
		/**
		 * truyen context
		 * */
		this.context = context;
		this.list = list;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater myInflater = context.getLayoutInflater();
		View v = convertView;
		if (v == null) {
			v = myInflater.inflate(R.layout.row_email,
					null);
		}
		
		final econtact e= list.get(position);
		TextView txt_name, txt_email;
		
		txt_name = (TextView) v.findViewById(R.id.txt_getmail_name);
		txt_email = (TextView) v.findViewById(R.id.txt_getmail_email);
		CheckBox cb_check = (CheckBox) v.findViewById(R.id.cb_getmail_check);
		cb_check.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener's v is the checkbox that was clicked, and findViewById matches its
				// own id, so cb is that checkbox.
				CheckBox cb = (CheckBox) v.findViewById(R.id.cb_getmail_check);
				if (cb.isChecked()) {
					e.setCheck(true);
				}else {

					e.setCheck(false);
				}
			}
		});
		txt_name.setText(e.getName());
		txt_email.setText(e.getEmail());
		
		// The model drives the checkbox: a recycled row would otherwise keep the previous
		// contact's tick, and setting it from code does not fire the OnClickListener.
		cb_check.setChecked(e.isCheck());
		
		
		return v;
	}

}
