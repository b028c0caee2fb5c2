/*
 * While started, keeps a repeating alarm that broadcasts to AutoUpdateReceiver every
 * GlobalData.autoTime minutes, and watches VpnStatus state changes to decide whether to keep the
 * schedule. onCreate registers the state listener and binds to OpenVPNService; onDestroy cancels
 * the alarm, removes the listener and unbinds. Each start command re-arms the alarm from the
 * current time.
 */
package de.blinkt.openvpn.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import de.blinkt.openvpn.GlobalData;
import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;

public class AutoUpdateService extends Service implements VpnStatus.StateListener {

    /**
     * Binder to OpenVPNService, set when the bind started in onCreate completes and cleared on
     * disconnect.
     */
    private IOpenVPNServiceInternal mService;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("AutoUpdateService", "onStartCommand");
        // Repeated start requests replace the previous alarm rather than adding another.
        startAlarm();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        Log.v("AutoUpdateService", "onCreate");
        // Removed again in onDestroy so a destroyed service receives no further state callbacks.
        VpnStatus.addStateListener(this);
        //先绑定服务
        Intent i = new Intent(this, OpenVPNService.class);
        i.setAction("de.blinkt.openvpn.START_SERVICE");
        bindService(i, mConnection, Context.BIND_AUTO_CREATE);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.v("AutoUpdateService", "onDestroy");
        super.onDestroy();
        AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // pendingIntent stays null if startAlarm never ran, so the cancel is skipped.
        if (null != pendingIntent) {
            mAlarmManager.cancel(pendingIntent);
            pendingIntent = null;
        }
        VpnStatus.removeStateListener(this);
        unbindService(mConnection);
    }

    /**
     * The broadcast PendingIntent of the current alarm, kept so the next startAlarm or onDestroy
     * can cancel it.
     */
    PendingIntent pendingIntent;

    public void startAlarm() {
        AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Cancelling first keeps a single repeating alarm registered.
        if (null != pendingIntent) {
            mAlarmManager.cancel(pendingIntent);
        }
        Intent alarmIntent = new Intent(this, AutoUpdateReceiver.class);
        // Request code 16 is also used by BackService, but the intents target different receivers,
        // so the two PendingIntents stay distinct.
        pendingIntent = PendingIntent.getBroadcast(this, 16, alarmIntent, 0);
        // The first trigger is now and the period is autoTime minutes in milliseconds, e.g.
        // autoTime 30 gives 30 * 60 * 1000 = 1800000; inexact repeating lets the system shift or
        // batch deliveries, and the wakeup type fires even while the device sleeps.
        mAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), GlobalData.autoTime * 60 * 1000, pendingIntent);
    }

    private void stopVPN(VpnProfile profile) {
        // Acts only when the active VPN is this profile; the disconnected state is recorded even
        // if the binder is not yet connected.
        if (VpnStatus.isVPNActive() && profile.getUUIDString().equals(VpnStatus.getLastConnectedVPNProfile())) {
            ProfileManager.setConntectedVpnProfileDisconnected(this);
            if (mService != null) {
                try {
                    mService.stopVPN(false);
                } catch (RemoteException e) {
                    VpnStatus.logException(e);
                }
            }
        }
    }

    /**
     * Saves the profile before launching because the intent carries only its UUID; any failure is
     * shown to the user as a short toast with the exception message.
     */
    private void startVPN(VpnProfile profile) {
        try {
            ProfileManager.getInstance(this).saveProfile(this, profile);
            Intent intent = new Intent(this, LaunchVPN.class);
            intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", profile.getUUID().toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setConnectedVPN(String uuid) {
    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {
        // Each state string listed here is ignored; only states outside the list reach the default
        // branch.
        switch (state) {
            case "CONNECTING":
            case "AUTH":
            case "AUTH_PENDING":
            case "ASSIGN_IP":
            case "WAIT":
            case "GET_CONFIG":
            case "RESOLVE":
            case "TCP_CONNECT":
            case "ADD_ROUTES":
            case "CONNECTED":
            case "RECONNECTING":
            case "EXITING":
            case "DISCONNECTED":
                break;
            default:
                Log.v("updateState", "service stop auto time");
                // With the auto switch on, type 1 re-arms the alarm, restarting its period from
                // now; any other type turns the switch off and stops this service, and onDestroy
                // then cancels the alarm.
                if (GlobalData.autoTimeSwitch) {
                    if (GlobalData.autoSwitchType == 1) {
                        startAlarm();
                    } else {
                        GlobalData.autoTimeSwitch = false;
                        stopSelf();
                    }
                }
        }
    }
}
