// Stand-in for the VPN engine library's profile store: profiles in memory, each also written to the
// app's files as <uuid>.vp, the list of UUIDs and the connected profile's mark in SharedPreferences.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import de.blinkt.openvpn.VpnProfile;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ProfileManager {
    private static final String PREFS = "VPNList";
    private static ProfileManager instance;
    private final Map<String, VpnProfile> profiles = new HashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        // A new instance starts empty, where the library's getInstance also loads every stored
        // profile named in the saved list; here a profile is read only when get asks for its UUID.
        if (instance == null) instance = new ProfileManager();
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
    }

    public void removeAllProfile(Context context) {
        for (String uuid : prefs(context).getStringSet("vpnlist", new HashSet<>()))
            context.deleteFile(uuid + ".vp");
        profiles.clear();
        saveProfileList(context);
    }

    public void saveProfileList(Context context) {
        prefs(context).edit().putStringSet("vpnlist", new HashSet<>(profiles.keySet())).apply();
    }

    public void saveProfile(Context context, VpnProfile profile) {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(profile.getUUIDString() + ".vp", Context.MODE_PRIVATE))) {
            out.writeObject(profile);
        } catch (Exception e) {
            VpnStatus.logException(e);
        }
    }

    /** The profile with this UUID: the one in memory, else the stored one; null when there is none. */
    public static VpnProfile get(Context context, String uuid) {
        ProfileManager pm = getInstance(context);
        VpnProfile profile = pm.profiles.get(uuid);
        if (profile != null || uuid == null) return profile;
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(uuid + ".vp"))) {
            profile = (VpnProfile) in.readObject();
            pm.addProfile(profile);
        } catch (Exception e) {
            VpnStatus.logException(e);
        }
        return profile;
    }

    static void setConnectedVpnProfile(Context context, VpnProfile profile) {
        prefs(context).edit().putString("lastConnectedProfile", profile.getUUIDString()).apply();
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        prefs(context).edit().remove("lastConnectedProfile").apply();
    }
}
