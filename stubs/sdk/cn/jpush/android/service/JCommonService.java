// Stand-in for the JPush Android client (cn.jpush.android), which no registry serves: the service the
// app extends. No push connection is kept here, so it does nothing and binds nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
