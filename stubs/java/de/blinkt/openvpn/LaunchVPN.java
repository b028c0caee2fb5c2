// Stand-in for the VPN engine library's launch screen: finds the profile by its UUID, starts
// OpenVPNService with it and finishes. The system's VPN permission dialog is not rebuilt.
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

public class LaunchVPN extends Activity {
    public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uuid = getIntent().getStringExtra(EXTRA_KEY);
        if (ProfileManager.get(this, uuid) == null) {
            Log.e("LaunchVPN", "no profile with UUID " + uuid);
        } else {
            Intent start = new Intent(this, OpenVPNService.class);
            start.putExtra(getPackageName() + ".profileUUID", uuid);
            startService(start);
        }
        finish();
    }
}
