// Stand-in for the VPN engine library's profile class (not served by any registry): only the members
// that this app calls, written from its callers.
package de.blinkt.openvpn;

import de.blinkt.openvpn.core.Connection;

import java.io.Serializable;
import java.util.HashSet;
import java.util.UUID;

public class VpnProfile implements Serializable {
    private final UUID mUuid = UUID.randomUUID();
    public Connection[] mConnections = new Connection[0];
    public String mServerName;
    public String mServerPort;
    public String mUsername;
    public String mPassword;
    public String mKeyPassword;
    public String mConnectRetryMax;
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();

    public UUID getUUID() {
        return mUuid;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }
}
