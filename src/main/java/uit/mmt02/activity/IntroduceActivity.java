/*
 * Shows the introduction layout and opens the login activity when its next image button is tapped;
 * this screen is not finished, so it stays on the back stack.
 */
package uit.mmt02.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import uit.mmt02.R;

public class IntroduceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduce);
	}

	public void img_onClick(View v){
		ImageButton btn=(ImageButton)v;
		switch(btn.getId()){
		case R.id.img_intro_next:{
			Log.v("introduce","next");
			startActivity(new Intent(this,loginActivity.class));
			break;
			}
		}
	}

}
