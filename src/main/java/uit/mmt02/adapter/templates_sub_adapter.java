/*
 * Lists templates_sub entries as rows of id and message and acts as a picker. Tapping a row sets
 * RESULT_OK with that row's message under KEY_SUB_TEMP, then finishes the host Activity, so the
 * activity that started it for a result receives the chosen text.
 */
package uit.mmt02.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import uit.mmt02.R;
import uit.mmt02.doituong.templates_sub;

public class templates_sub_adapter extends ArrayAdapter<templates_sub> {
	static final String KEY_SUB_TEMP = "SUB TEMPLATES";
	Activity context;
	/** list hien tai dang xet*/
	List<templates_sub> list;
	/**
	 * This is overwritten with the position on every getView call, so it reflects the row drawn
	 * most recently, not the row that was tapped.
	 */
	int location;

	public templates_sub_adapter(Activity context, List<templates_sub> list) {
		super(context, R.layout.row_templates_sub, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		location = position;
		View v = convertView;
		if (v == null) {
			v = context.getLayoutInflater().inflate(
					R.layout.row_templates_sub, null);
		}
		final templates_sub sub = list.get(position);
		TextView txtstt, txtmessage;
		txtstt = (TextView) v.findViewById(R.id.txt_stt);
		txtmessage = (TextView) v.findViewById(R.id.txt_message);
		txtstt.setText(String.valueOf(sub.getId()));
		txtmessage.setText(sub.getMessage());

		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.v("adapter sub", "cham nhe ^^");
				Intent data = new Intent();
				data.putExtra(KEY_SUB_TEMP, sub.getMessage());
				// The result has to be set before finish(), because the value present when the
				// Activity closes is the one delivered to the caller.
				context.setResult(Activity.RESULT_OK, data);
				context.finish();

			}
		});
		return v;
	}

}
