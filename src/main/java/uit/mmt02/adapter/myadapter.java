/*
 * Renders each OneMail as a row with number, sender, time, subject, body preview, attachment,
 * encryption and voice icons, and two checkboxes. The left checkbox only toggles the mail's check
 * flag. The favorite checkbox updates the mail, then the matching Message through
 * ConvertMessageToList, then the local database named db_name. Tapping a row opens
 * readmailActivity with the mail id, database name and username as extras. The longer constructor
 * supplies the Message array, database name and username that these listeners use; the shorter one
 * leaves them unset.
 */
package uit.mmt02.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import javax.mail.Message;

import uit.mmt02.R;
import uit.mmt02.activity.readmailActivity;
import uit.mmt02.dataAccess.db_email;
import uit.mmt02.doituong.OneMail;
import uit.mmt02.doituong.showToast;
import uit.mmt02.xuly.ConvertMessageToList;

public class myadapter extends ArrayAdapter<OneMail> {
	showToast st;

	// context la gia tri activity ma ta dang xay dung adapter
	Activity context;
	List<OneMail> list;

	static final String KEY_STT = "_stt", KEY_USERNAME = "username",
			KEY_DB = "_key_db", KEY_BUNDLE = "BUNDLE", KEY_MESS = "message";

	ConvertMessageToList cv;
	String tag = "myadapter";
	String db_name;
	String username;
	OneMail omG;
	/**
	 * This single field is shared by the favorite listener of every row and is recomputed on each
	 * tap, so it holds the index from the latest tap only.
	 */
	int position_mess;
	Message[] mes;

	/**
	 * Sets only the context, the list and the toast helper; mes, db_name, username and cv stay
	 * null.
	 */
	public myadapter(Activity context, List<OneMail> list) {
		super(context, R.layout.row_duyetmail, list);
		/**
		 * truyen context
		 * */
		this.context = context;
		this.list = list;
		st = new showToast(context);

	}

	/**
	 * mes, db_name and username are kept for the favorite listener and the row-click intent; cv is
	 * created here for the favorite updates.
	 */
	public myadapter(Activity context, List<OneMail> list, Message[] mes,
			String db_name, String username) {
		super(context, R.layout.row_duyetmail, list);
		Log.v(tag, "contructor");
		/**
		 * truyen context
		 * */
		this.context = context;
		this.list = list;
		this.mes = mes;
		this.db_name = db_name;
		this.username = username;
		st = new showToast(context);
		cv = new ConvertMessageToList();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater myInflater = context.getLayoutInflater();
		View v = convertView;
		if (v == null) {
			// neu no null thi khoi tao
			v = myInflater.inflate(R.layout.row_duyetmail, null);
		}

		// lay 1 doi tuong OneMail tuc la 1 email tuong ung voi position do
		final OneMail om = list.get(position);

		TextView txtStt, txtFrom, txtTime, txtSub, txtbodySort;
		ImageView img_att, img_voice;
		ImageButton img_enc;
		final CheckBox cb_favorite, cb_check;

		txtStt = (TextView) v.findViewById(R.id.txtSTT);
		txtFrom = (TextView) v.findViewById(R.id.txtNameFrom);
		txtTime = (TextView) v.findViewById(R.id.txtTime);
		txtSub = (TextView) v.findViewById(R.id.txtSub);
		txtbodySort = (TextView) v.findViewById(R.id.txtbodySort);
		img_att = (ImageView) v.findViewById(R.id.image_duyetmail_attach);
		img_voice = (ImageView) v.findViewById(R.id.image_duyetmail_voice);
		img_enc = (ImageButton) v.findViewById(R.id.image_duyetmail_mahoa2);

		// cb_favorite la favorite, cb_check la icon check
		cb_favorite = (CheckBox) v.findViewById(R.id.cb_duyetmail_favorite);
		cb_check = (CheckBox) v.findViewById(R.id.cb_duyetmail_check);

		cb_check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb_check_temp = (CheckBox) v
						.findViewById(R.id.cb_duyetmail_check);
				if (cb_check_temp.isChecked()) {
					om.setCheck(true);
					st.showmess("check left");

				} else {
					om.setCheck(false);
					st.showmess("un check left");

				}

			}
		});

		cb_favorite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb_temp = (CheckBox) v
						.findViewById(R.id.cb_duyetmail_favorite);
				// vi tri cua mail trong mang mes (dem nguoc tu cuoi)
				// (mes is null when the server could not be reached)
				position_mess = mes == null ? -1 : mes.length - om.getId();

				// The index counts back from the end of mes: with 10 messages and mail id 3 it is
				// 7, and with mes null it is -1.
				Log.v("vi tri stard", "la : " + position_mess);
				// A new database helper is made on each tap and opened and closed around each
				// single update.
				db_email mydb = new db_email(context, db_name);

				if (cb_temp.isChecked()) {
					om.setFlagFavorite(true);
					st.showmess("checked");

					// Marking a favorite needs a non-empty message array; otherwise the mail and
					// the checkbox keep the new flag, but only a toast follows, with no converter
					// call and no database write.
					if (mes != null && mes.length > 0 ) {
						cv.set_favorite_true(mes, position_mess);
						mydb.open();
						mydb.update_row_by_id(om.getId(), true);
						mydb.close();
					} else {
						st.showmess("kiem tra lai ket noi mang...");
					}

				} else {
					om.setFlagFavorite(false);
					cv.set_favorite_false(mes, position_mess);
					mydb.open();
					mydb.update_row_by_id(om.getId(), false);
					mydb.close();

					st.showmess("un checked");

				}

			}
		});

		txtStt.setText(String.valueOf(om.getId()));
		txtFrom.setText(list.get(position).getFrom());
		txtTime.setText(list.get(position).getDateSend());
		txtSub.setText(list.get(position).getSub());
		txtbodySort.setText(list.get(position).getBody());

		// Every icon branch sets its visibility explicitly, so a recycled row never keeps icons
		// from the mail it showed before; GONE also frees the icon's space in the layout.
		if (om.isFlagAttach()) {
			img_att.setVisibility(View.VISIBLE);
		} else
			img_att.setVisibility(View.GONE);

		if (om.isFlagEncrypt()) {
			img_enc.setVisibility(View.VISIBLE);
			Log.v(tag, "hien thi is true");

		} else {
			img_enc.setVisibility(View.GONE);
			Log.v(tag, "hien thi is false");

		}

		if (om.isFlagVoice()) {
			img_voice.setVisibility(View.VISIBLE);
		} else {
			img_voice.setVisibility(View.GONE);
		}

		// These are applied after the listeners, and setChecked from code does not trigger an
		// OnClickListener, so restoring the flags here causes no toasts, converter calls or
		// database writes.
		cb_favorite.setChecked(om.isFlagFavorite());
		cb_check.setChecked(om.isCheck());

		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The reading screen receives only the mail id, the database name and the
				// username, under the KEY_ constants declared above.
				Intent I_readmail = new Intent(context,
						readmailActivity.class);

				I_readmail.putExtra(KEY_STT, om.getId());
				I_readmail.putExtra(KEY_DB, db_name);
				I_readmail.putExtra(KEY_USERNAME, username);

				context.startActivity(I_readmail);

				Log.i("myadapter", "item click");
			}
		});

		return v;
	}

}
