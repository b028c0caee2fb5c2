// Stand-in for the VPN engine library's service. A start with a profile's UUID opens a TCP
// connection to the profile's first server and reports the states through VpnStatus; the tunnel
// device itself (tun interface, the system's VPN permission) is not rebuilt.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import de.blinkt.openvpn.VpnProfile;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Extends Service, where the library's service is a VpnService.
 */
public class OpenVPNService extends Service {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Socket tunnel;
    private int session;

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public void stopVPN(boolean replaceConnection) {
            closeTunnel();
            if (!replaceConnection) report("NOPROCESS", "No process running", ConnectionStatus.LEVEL_NOTCONNECTED);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returns this binder for every intent, where the library returns it only for the
        // START_SERVICE action and otherwise gives the VpnService binding.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent == null ? null : intent.getStringExtra(getPackageName() + ".profileUUID");
        VpnProfile profile = ProfileManager.get(this, uuid);
        if (profile == null) return START_NOT_STICKY;
        closeTunnel();
        final int current = session;
        ProfileManager.setConnectedVpnProfile(this, profile);
        VpnStatus.setConnectedVPN(profile.getUUIDString());
        final String host = profile.mConnections[0].mServerName;
        final int port = Integer.parseInt(profile.mConnections[0].mServerPort);
        report("CONNECTING", "Connecting to " + host + ":" + port, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        new Thread(() -> {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            } catch (IOException e) {
                if (opened(current, null))
                    report("TRANSPORT_ERROR", "Transport error: " + host + ":" + port + " " + e.getMessage(), ConnectionStatus.LEVEL_NOTCONNECTED);
                return;
            }
            if (opened(current, socket)) report("CONNECTED", "Connected to " + host + ":" + port, ConnectionStatus.LEVEL_CONNECTED);
        }).start();
        return START_NOT_STICKY;
    }

    /** Takes the socket as the tunnel while its session is still the current one, else closes it. */
    private synchronized boolean opened(int forSession, Socket socket) {
        if (forSession == session) {
            tunnel = socket;
            return true;
        }
        closeQuietly(socket);
        return false;
    }

    private synchronized void closeTunnel() {
        session++;
        closeQuietly(tunnel);
        tunnel = null;
    }

    private static void closeQuietly(Socket socket) {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }

    private void report(String state, String message, ConnectionStatus level) {
        mainHandler.post(() -> VpnStatus.updateStateString(state, message, 0, level, null));
    }

    @Override
    public void onDestroy() {
        closeTunnel();
        super.onDestroy();
    }
}
