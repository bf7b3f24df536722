// Stand-in for Play services' GcmReceiver (com.google.android.gms.gcm, not served). Play services on the phone
// deliver a push as the broadcast com.google.android.c2dm.intent.RECEIVE with the push's data Bundle as its
// extras; this receiver starts the app's service registered for that action with those extras.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class GcmReceiver extends BroadcastReceiver {
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) return;
        Intent service = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(service, 0);
        if (info == null) return;
        service.setClassName(context, info.serviceInfo.name);
        service.putExtras(intent);
        context.startService(service);
    }
}
