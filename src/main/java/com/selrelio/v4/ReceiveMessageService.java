/*
 * Relays text messages from EventCenter to receivers inside this app as broadcasts. When the
 * service is created it registers its listener with itself as the source, and onDestroy removes
 * that source. Each message is sent as an intent with action tag_selrelio and the text under the
 * extra "cmdBackStr".
 */
package com.selrelio.v4;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selrelio.v4.event.EventCenter;
import com.selrelio.v4.listener.ReceiveMessageListener;

public class ReceiveMessageService extends Service {
    public static String tag_selrelio = "selrelio.smart.home.v4";
    private ReceiveMessageListener messageEvent = new ReceiveMessageListener() {
        @Override
        public void onReceiveMessage(String msg) {
            Intent intent = new Intent();
            intent.setAction(ReceiveMessageService.tag_selrelio);
            // Limiting the broadcast to this package means only receivers inside the app get it.
            intent.setPackage(ReceiveMessageService.this.getPackageName());
            intent.putExtra("cmdBackStr", msg);
            Log.d("zzz", "cmdBackStr = " + msg);
            ReceiveMessageService.this.getApplication().sendBroadcast(intent);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("ReceiveMessageService", "ReceiveMessageService.onCreate()");
        addEvents();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("ReceiveMessageService", "ReceiveMessageService.onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Unregisters under the same source that addEvents used, so this instance stops getting
        // messages once it is destroyed.
        EventCenter.removeSource(this);
        super.onDestroy();
    }

    /**
     * Called from onCreate, so the listener is registered once for each service instance.
     */
    protected void addEvents() {
        EventCenter.addListenerWithSource(this, this.messageEvent);
    }
}
