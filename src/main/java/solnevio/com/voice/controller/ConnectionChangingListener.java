/*
 * Starts or stops BlaBlaService in response to data-state, connectivity and boot broadcasts. On
 * boot the service is always started. For the other two actions the active network decides: if it
 * is connected the service starts, and otherwise the service stops, UserController.sipConnected is
 * cleared and connectedAfterDisconnection is set. Any exception is logged and passed to
 * CrashedHandler.
 */
package solnevio.com.voice.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import solnevio.com.voice.utilities.CrashedHandler;
import solnevio.com.voice.view.BlaBlaService;

import java.util.Timer;

public class ConnectionChangingListener extends BroadcastReceiver {
    public static final String                  MethodTag = "ConnectionChangingListener , Method==> "   ;
    public static final String                  ExceptionTag = "BlaBlaConnectApplication , Exception==> "   ;
    /**
     * This raw action string is matched along with CONNECTIVITY_ACTION and ACTION_BOOT_COMPLETED,
     * and any other action does nothing.
     */
    private static final String ACTION_DATA_STATE_CHANGED = "android.intent.action.ANY_DATA_STATE";
    Timer timer = new Timer();
    /**
     * This class only ever sets the flag to true, each time a broadcast finds no connected
     * network, so it stays true until other code clears it.
     */
    public static boolean connectedAfterDisconnection =false;
    @Override
    public void onReceive(Context context, Intent intent) {

        try{
            // An intent with a null action throws here, and the catch block below handles it.
            if (intent.getAction().equals(ACTION_DATA_STATE_CHANGED) || intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) || intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                // Boot is checked before network state, so the service starts even when no network
                // is up yet.
                if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
                    intent = new Intent(context, BlaBlaService.class);
                    context.startService(intent);
                }
                else if (activeNetInfo != null && activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
                    intent = new Intent(context, BlaBlaService.class);
                    context.startService(intent);
                }else{

                    UserController.sipConnected=false;
                    intent = new Intent(context, BlaBlaService.class);

                    context.stopService(intent);
					connectedAfterDisconnection = true;
                }

            }
        }
        catch(Exception ex){


            Log.d("com.solneVio", ExceptionTag,ex);

            CrashedHandler.handle(context);
        }
    }




}
