// Stand-in for the VPN engine library's config parser: reads the directives of an .ovpn file and
// turns its `remote HOST [PORT]` lines into a profile's connections.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class ConfigParser {
    private final List<String[]> directives = new ArrayList<>();

    public void parseConfig(Reader reader) throws IOException {
        BufferedReader br = new BufferedReader(reader);
        for (String line; (line = br.readLine()) != null; ) {
            line = line.trim();
            // Splits on whitespace only, where the library parser also handles quoted arguments
            // and inline blocks such as <ca>.
            if (!line.isEmpty() && !line.startsWith("#") && !line.startsWith(";"))
                directives.add(line.split("\\s+"));
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        List<Connection> connections = new ArrayList<>();
        for (String[] d : directives) {
            if (!d[0].equals("remote")) continue;
            if (d.length < 2) throw new ConfigParseError("remote without a host");
            Connection c = new Connection();
            c.mServerName = d[1];
            // A port directive is ignored here, unlike the library.
            c.mServerPort = d.length > 2 ? d[2] : "1194";
            connections.add(c);
        }
        if (connections.isEmpty()) throw new ConfigParseError("no remote in config");
        VpnProfile profile = new VpnProfile();
        profile.mConnections = connections.toArray(new Connection[0]);
        profile.mServerName = profile.mConnections[0].mServerName;
        profile.mServerPort = profile.mConnections[0].mServerPort;
        return profile;
    }

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }
}
