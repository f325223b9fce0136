/*
 * Reports whether the device has a connected mobile or Wi-Fi network, using the Context passed to
 * the constructor to reach ConnectivityManager.
 */
package uit.mmt02.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class connectionManager {
	Context context;
	String tag="connection Manager";
	public connectionManager(Context _context)
	{
		Log.i(tag, "check connection");
		context=_context;
		
	}
	//check ket noi da dang ket noi chua .
	public  boolean checkConn()
	{
		ConnectivityManager conMgr =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net_mobie = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo net_wifi= conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        
        // Either network type in the CONNECTED state is enough; a type the device lacks comes back
        // null and counts as not connected.
        if ((net_mobie != null && net_mobie.getState() == NetworkInfo.State.CONNECTED) ||
            (net_wifi != null && net_wifi.getState() == NetworkInfo.State.CONNECTED)) {
        	
        	return true;
        }
        else
        {
        	return false;
        }
	}
}
