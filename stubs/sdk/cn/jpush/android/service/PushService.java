// Stand-in for the JPush Android client (cn.jpush.android), which no registry serves: the SDK's push
// service, which the app only looks for among the running services. No push connection is kept here.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
