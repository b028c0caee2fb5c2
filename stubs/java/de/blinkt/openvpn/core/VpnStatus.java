// Stand-in for the VPN engine library's status hub: records the last state and tells the listeners.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    private static final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    private static String lastMessage = "";
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static String lastConnectedVpn;

    public static void addStateListener(StateListener listener) {
        // A new listener is not told the current state here, where the library calls it at once
        // with the last state.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    public static void updateStateString(String state, String msg, int resid, ConnectionStatus level, Intent intent) {
        lastMessage = msg;
        lastLevel = level;
        Log.i("VpnStatus", state + " " + msg);
        for (StateListener listener : listeners) listener.updateState(state, msg, resid, level, intent);
    }

    public static void setConnectedVPN(String uuid) {
        lastConnectedVpn = uuid;
        for (StateListener listener : listeners) listener.setConnectedVPN(uuid);
    }

    public static String getLastConnectedVPNProfile() {
        return lastConnectedVpn;
    }

    public static boolean isVPNActive() {
        return lastLevel != ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    public static String getLastCleanLogMessage(Context context) {
        return lastMessage;
    }

    public static void logException(Exception e) {
        Log.e("VpnStatus", "error", e);
    }
}
