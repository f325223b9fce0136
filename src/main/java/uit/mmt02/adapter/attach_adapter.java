/*
 * Shows each attach item as a row with its text and a checkbox, and copies every tap on the
 * checkbox into the item's check flag. getView reuses recycled rows and attaches a listener bound
 * to the current item each time. It then restores the checkbox from that flag.
 */
package uit.mmt02.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import uit.mmt02.R;
import uit.mmt02.doituong.attach;

public class attach_adapter extends ArrayAdapter<attach>{
	Activity context;
	List<attach> list;
	String tag = "att_apdater";
	public attach_adapter(Activity context, List<attach> list) {
		super(context, R.layout.row_attach_layout, list);
		this.context = context;
		this.list = list;
		Log.v(tag, "contructor");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater myInflater = context.getLayoutInflater();
		View v = convertView;
		if (v == null) {
			v = myInflater.inflate(R.layout.row_attach_layout,
					null);
		}
		
		final attach att = list.get(position);
		TextView tv = (TextView) v.findViewById(R.id.tv_row_att);
		CheckBox cb  = (CheckBox) v.findViewById(R.id.cb_row_att);
		
		cb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// v is the tapped checkbox, and findViewById on a view returns the view itself
				// when the id is its own.
				CheckBox cb_temp = (CheckBox) v.findViewById(R.id.cb_row_att);
				if (cb_temp.isChecked()) {
					att.setCheck(true);
				} else {
					att.setCheck(false);

				}
			}
		});
		
		tv.setText(att.getStr_attach());
		
		// This is set last from the model, so a recycled row shows this item's state, and the
		// programmatic change does not trigger the click listener above.
		cb.setChecked(att.isCheck());
		return v;
	}
	
	

}
