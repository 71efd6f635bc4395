/*
 * Receiver that calls Utils.isOnline with the context on every broadcast it gets and ignores the
 * result.
 */
package bel.cankayabelediyesi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        Utils.isOnline(context);
    }
}
