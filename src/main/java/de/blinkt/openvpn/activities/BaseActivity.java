package de.blinkt.openvpn.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that use the support action bar and fragments.
 */
public class BaseActivity extends AppCompatActivity {
}
