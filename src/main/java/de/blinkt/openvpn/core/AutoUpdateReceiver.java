/*
 * On each broadcast from the alarm set by AutoUpdateService, stops the current VPN profile if it
 * is the active one, points the shared GlobalData profile at an area host and relaunches it
 * through LaunchVPN. With autoSwitchType 1 the area is picked at random and written back into
 * GlobalData; otherwise the stored curSelectLineIndex is reused. All inputs are GlobalData static
 * fields, and failures during the switch are caught and only logged, so no restart happens then.
 */
package de.blinkt.openvpn.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import de.blinkt.openvpn.GlobalData;
import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;

import java.util.Random;

public class AutoUpdateReceiver extends BroadcastReceiver {

    /**
     * Binder to OpenVPNService, set by mConnection once binding completes and cleared on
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
    public void onReceive(Context context, Intent intent) {
        Log.v("AutoUpdateReceiver", "onReceive");
        //先绑定服务
        Intent i = new Intent(context, OpenVPNService.class);
        i.setAction("de.blinkt.openvpn.START_SERVICE");
        // Binds through the application context because a receiver's own context cannot bind; the
        // connection arrives later, so mService is usually still null for the stop call just
        // below. Each firing has a new receiver, so its binding is released right after.
        context.getApplicationContext().bindService(i, mConnection, Context.BIND_AUTO_CREATE);
        stopVPN(context, GlobalData.vpnProfile);
        context.getApplicationContext().unbindService(mConnection);
        try {
            if (GlobalData.autoSwitchType == 1) {
                // With three areas, nextInt(3) yields 0, 1 or 2; an empty list makes nextInt
                // throw, which the catch below absorbs.
                GlobalData.curSelectLineIndex = new Random().nextInt(GlobalData.areaItemList.size());
                GlobalData.curSelectLAreaItem = GlobalData.areaItemList.get(GlobalData.curSelectLineIndex);
            }
            // Both the first connection entry and the profile-level server name get the same host.
            GlobalData.vpnProfile.mConnections[0].mServerName = GlobalData.areaItemList.get(GlobalData.curSelectLineIndex).getHost();
            GlobalData.vpnProfile.mServerName = GlobalData.areaItemList.get(GlobalData.curSelectLineIndex).getHost();
            // The retry limit is kept as a string: "-1" when autoReconnect is on, "0" otherwise.
            GlobalData.vpnProfile.mConnectRetryMax = GlobalData.autoReconnect ? "-1" : "0";
            startVPN(context, GlobalData.vpnProfile);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void stopVPN(Context context, VpnProfile profile) {
        // Acts only when a VPN is active and its last connected profile UUID equals this
        // profile's; the disconnected state is recorded even when no binder is available to call
        // stopVPN.
        if (VpnStatus.isVPNActive() && profile.getUUIDString().equals(VpnStatus.getLastConnectedVPNProfile())) {
            ProfileManager.setConntectedVpnProfileDisconnected(context);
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
     * Saves the edited profile before launching because the intent carries only the profile's
     * UUID; FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
     * context.
     */
    private void startVPN(Context context, VpnProfile profile) {
        Log.v("AutoUpdateService", "startVPN");
        ProfileManager.getInstance(context).saveProfile(context, profile);
        Intent intent = new Intent(context, LaunchVPN.class);
        intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", profile.getUUID().toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        context.startActivity(intent);
    }
}
