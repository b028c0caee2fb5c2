// Stand-in for the VPN engine library's allowed-apps screen: the installed apps with a check box
// each; a change updates the profile's mAllowedAppsVpn and saves the profile.
package de.blinkt.openvpn.fragments;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;

/**
 * Lists each installed app as a check box, ticked when its package is in the profile's
 * mAllowedAppsVpn; each toggle adds or removes that package and saves the whole profile at once.
 */
public class Settings_Allowed_Apps extends Fragment {
    private VpnProfile mProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uuid = requireArguments().getString(requireContext().getPackageName() + ".profileUUID");
        mProfile = ProfileManager.get(requireContext(), uuid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        PackageManager pm = requireContext().getPackageManager();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            CheckBox box = new CheckBox(requireContext());
            box.setText(app.loadLabel(pm) + "\n" + app.packageName);
            box.setChecked(mProfile.mAllowedAppsVpn.contains(app.packageName));
            box.setOnCheckedChangeListener((button, checked) -> {
                if (checked) mProfile.mAllowedAppsVpn.add(app.packageName);
                else mProfile.mAllowedAppsVpn.remove(app.packageName);
                ProfileManager.getInstance(requireContext()).saveProfile(requireContext(), mProfile);
            });
            list.addView(box);
        }
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(list);
        return scroll;
    }
}
