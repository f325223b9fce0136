/*
 * Lets the user type a message and returns it to the calling activity under KEY_NEW_SUB_TEMP with
 * RESULT_OK.
 */
package uit.mmt02.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import uit.mmt02.R;

public class addsubtempActivity extends Activity {
	EditText txtmess;
	final static String KEY_NEW_SUB_TEMP="new_sub_temp";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subtemp_add);
		txtmess=(EditText)findViewById(R.id.txt_addsubtemp_mess);
	}
	public void img_onClick(View v){
		ImageButton img=(ImageButton)v;
		switch(img.getId()){
		// Finishing here without setResult leaves the caller with RESULT_CANCELED and no data.
		case R.id.img_addsubtemp_backA:{
			finish();
			break;
		}
		case R.id.img_addsubtemp_menu:{
			openOptionsMenu();
			break;
		}
		}
	}
	 public void btn_onClick(View v){
		 Button btn=(Button)v;
		 switch(btn.getId()){
		 case R.id.btn_addsubtemp_OK:{
			 Intent intent=new Intent();
			 // The text is returned as typed, untrimmed, and may be empty.
			 intent.putExtra(KEY_NEW_SUB_TEMP, txtmess.getText().toString());
			 setResult(RESULT_OK, intent);
			 finish();
			 break;
		 }
	 }
}
}
