/*
 * Keeps a Context so callers can show a short Android Toast message with one showmess call.
 */
package uit.mmt02.doituong;

import android.content.Context;
import android.widget.Toast;

public class showToast {
	Context context;
	public showToast(Context c) {
		this.context=c;
	}
	public void showmess(String str)
	{
		Toast.makeText(context,str, Toast.LENGTH_SHORT).show();
		
	}

}
