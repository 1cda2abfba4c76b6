/*
 * Long-lived service that runs a ServiceShakeController for as long as the service exists. It
 * keeps itself in the foreground with a notification that opens FlashActivity when tapped.
 * onCreate builds and starts the controller before posting the notification, and onDestroy stops
 * it again. Binding is refused. Each start command only returns the sticky-compatibility flag, so
 * repeated starts add no work.
 */
package com.lorrorio.shakeflashlight;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class EverRuningService extends  Service {

    ShakeController serviceController;
    
    private void startNotification() {

        Intent notificationIntent = new Intent(this, FlashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification notification =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.flashlight_icon)
                        .setContentTitle("\nShake Flashlight")
                        .setContentIntent(pendingIntent)
                        .build();
        
        // Moves the service to the foreground under notification id 10. Another call with the same
        // id would replace this notification rather than add a second one.
        startForeground(10, notification);
    }

    public EverRuningService(){
    
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;

    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onCreate() {

         serviceController = new ServiceShakeController(this , this);
         serviceController.start();

        super.onCreate();
        startNotification();
    }

    @Override
    public void onDestroy() {
        if (serviceController != null){
             serviceController.stop();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY_COMPATIBILITY asks the system to recreate the service after it is killed,
        // without promising that onStartCommand is delivered again. onCreate therefore does all
        // the setup.
        return Service.START_STICKY_COMPATIBILITY;
    }

    private static final Class[] booleanParamTypes = { boolean.class };
    private static final Class[] startForegroundParamTypes = { int.class,
            Notification.class };
    private static final Class[] setForegroundParamTypes = { boolean.class };
    private Object[] singleArgs = new Object[1];
    private Object[] startForegroundArgs = new Object[2];
    private Object[] setForegroundArgs = new Object[1];

}
