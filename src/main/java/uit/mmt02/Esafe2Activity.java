package uit.mmt02;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import uit.mmt02.activity.IntroduceActivity;
import uit.mmt02.activity.ListMailActivity;
import uit.mmt02.dataAccess.DB_EmailLoginManager_Adapter;
import uit.mmt02.doituong.showToast;

public class Esafe2Activity extends Activity {
	showToast st;
	String tag = "Esafe2Activity";
	SharedPreferences sp;
	static final String FLAGCHECK = "flagCheck", DB_SHAREPRE ="db_checkFirstLogin" , COUNT_ESAFE = "count_Esafe";
	//so lan chay chuong trinh
	int solan_chay_chuongtrinh;
	MediaPlayer mp;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		startMusic();
		st = new showToast(getBaseContext());
		//kiem tra xem co phai truy cap lan dau ko
		sp = this.getSharedPreferences(DB_SHAREPRE, Context.MODE_PRIVATE);
		//tao editor cho sharepreferences
		SharedPreferences.Editor	spEditor =sp.edit();
		//lay solan chay chuong trinh len
		solan_chay_chuongtrinh = sp.getInt(COUNT_ESAFE, 1);
		Log.v(tag, "Esafe duoc chay lan  : "+solan_chay_chuongtrinh);
		//Sau khi kiem tra xong thi luu soln chay chuong trinh nay len
		//vi bay gio dang chay roi , vay de +1 de luu len nhap
		spEditor.putInt(COUNT_ESAFE, solan_chay_chuongtrinh+1);
		spEditor.commit();
		//neu la lan dau chay chuong trinh thi kiem tra xen la dau hay ko da

		Boolean check_firstLogin = false;		//mac dinh la ko phai truy cap lan dau

		DB_EmailLoginManager_Adapter mydb = new DB_EmailLoginManager_Adapter(this);
		mydb.open();
		//lay danh sach email da luu
		Cursor mCursor= mydb.get_email_tongmail_newmail();
		if(mCursor.getCount()==0){
			check_firstLogin =true;//la lan dau truy cap
		}
		mCursor.close();
		mydb.close();
		//neu la la lan dau truy cap thi start form help
		if(check_firstLogin){
			Intent i = new Intent(this, IntroduceActivity.class);
			startActivity(i);
		}else{ //COn neu ko phai lan dau thi cho vao lick mail luon
			Intent i = new Intent(this, ListMailActivity.class);
			startActivity(i);	
		}


	}
	public void img_onClick(View v){
		ImageButton img = (ImageButton)v;
		switch(img.getId()){
		case R.id.img_main_next:
			startActivity(new Intent(this, ListMailActivity.class));
			break;
		}

	}

	public void startMusic(){
		mp= MediaPlayer.create(getBaseContext(), R.raw.btn_click);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer played) {
				played.release();
			}
		});
		mp.start();
	}
}
