/*
 * Reports whether the device is online, meaning its mobile or Wi-Fi network exists and is in the
 * CONNECTED state; other network types are not checked.
 */
package hr.talronor.caffebarorders;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetChecker
{

    public static boolean isNetworkAvaliable(Context ctx)
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each type is checked for null before its state is read, because getNetworkInfo returns
        // null for a type the device lacks; && binds tighter than ||, so the checks pair up per
        // type.
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
    }

}
