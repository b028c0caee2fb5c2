// Stand-in for the VPN engine library's server entry (one `remote` line of a config).
package de.blinkt.openvpn.core;

import java.io.Serializable;

public class Connection implements Serializable {
    public String mServerName;
    public String mServerPort;
}
