/*
 * Hosts the Settings_Allowed_Apps fragment for the profile UUID passed in the "mProfileUUID"
 * extra, and closes when the action bar up arrow is pressed.
 */
package de.blinkt.openvpn.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.fragments.Settings_Allowed_Apps;

public class SettingAllowActivity extends BaseActivity{

    Settings_Allowed_Apps fragmentAllow;
    private String mProfileUUID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_allow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, and that null is passed on to the
        // fragment unchanged.
        mProfileUUID = intent.getStringExtra("mProfileUUID");
        Bundle args=new Bundle();
        // The key is the package name plus ".profileUUID", so the fragment must read that same
        // key.
        args.putString(getPackageName() + ".profileUUID", mProfileUUID);
        fragmentAllow=new Settings_Allowed_Apps();
        fragmentAllow.setArguments(args);
        // After a recreation the fragment manager has already restored the list.
        if(savedInstanceState==null) getSupportFragmentManager().beginTransaction().add(R.id.layoutContainer,fragmentAllow).commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes the activity without setting a result.
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
