/*
 * Tests the hall screen after logging in as test. It covers the account and line shown and the
 * VpnProfile built from the login reply, connecting and disconnecting through the bound
 * OpenVPNService, and the auto-reconnect option surviving a restart. It also covers the
 * allowed-apps screen, switching accounts, the heartbeat alarm, the fallback to a country line
 * after a transport error, and the back key.
 */
package de.blinkt.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import de.blinkt.openvpn.activities.HallActivity;
import de.blinkt.openvpn.activities.LoginActivity;
import de.blinkt.openvpn.activities.SettingAllowActivity;
import de.blinkt.openvpn.core.BackService;

public class HallTest extends AppTest {

    @Test
    public void hallShowsAccountLineAndBuildsProfile() throws Exception {
        HallActivity hall = login("test", "123456");
        assertEquals("账号：test", text(hall, R.id.txtAccount));
        assertEquals("有效期至2027-12-31", text(hall, R.id.txtAccountTime));
        assertEquals("浙江-杭州-电信", text(hall, R.id.txtArea));
        assertEquals("未连接", text(hall, R.id.txtTime));
        // The profile takes its user name and password from the login form, its key password from
        // the reply's keyword, and its server from the host of the first line.
        VpnProfile profile = GlobalData.vpnProfile;
        assertEquals("test", profile.mUsername);
        assertEquals("123456", profile.mPassword);
        assertEquals("kw-test", profile.mKeyPassword);
        assertEquals("127.0.0.1", profile.mConnections[0].mServerName);
        assertEquals("11940", profile.mConnections[0].mServerPort);
    }

    @Test
    public void connectShowsConnected() throws Exception {
        HallActivity hall = login("test", "123456");
        connect(hall);
        assertEquals("已连接", text(hall, R.id.txtTime));
        assertEquals(View.VISIBLE, hall.findViewById(R.id.btnDisconnect).getVisibility());
        assertEquals(View.VISIBLE, hall.findViewById(R.id.btnSwitch).getVisibility());
        assertEquals(View.GONE, hall.findViewById(R.id.btnConnect).getVisibility());
    }

    @Test
    public void disconnectStopsTheBoundService() throws Exception {
        HallActivity hall = login("test", "123456");
        connect(hall);
        hall.findViewById(R.id.btnDisconnect).performClick();
        waitFor(() -> "未连接".equals(text(hall, R.id.txtTime)));
        assertFalse(GlobalData.isConnected);
        assertEquals(View.VISIBLE, hall.findViewById(R.id.btnConnect).getVisibility());
    }

    @Test
    public void autoReconnectIsSavedAndSetOnTheNextStart() throws Exception {
        HallActivity hall = login("test", "123456");
        // With reconnect off the retry maximum is "0"; after the box is ticked, the next line pick
        // rebuilds the profile with "-1".
        assertEquals("0", GlobalData.vpnProfile.mConnectRetryMax);
        hall.findViewById(R.id.cbDuanXian).performClick();
        pick(hall, 0, 1);
        assertEquals("-1", GlobalData.vpnProfile.mConnectRetryMax);
        // The flag in memory is cleared, so only loadData at the next start of the login screen
        // can set it back from SharedPreferences.
        GlobalData.autoReconnect = false;
        show(LoginActivity.class, null);
        assertTrue(GlobalData.autoReconnect);
    }

    @Test
    public void allowedAppsChoiceIsSavedInTheProfile() throws Exception {
        HallActivity hall = login("test", "123456");
        hall.findViewById(R.id.txtSetAllow).performClick();
        Intent intent = nextActivity();
        assertEquals(GlobalData.vpnProfile.getUUIDString(), intent.getStringExtra("mProfileUUID"));
        ActivityController<SettingAllowActivity> screen = Robolectric.buildActivity(SettingAllowActivity.class, intent).setup();
        // a rotation restores the one list, it adds no second one
        assertEquals(1, screen.recreate().get().getSupportFragmentManager().getFragments().size());
        SettingAllowActivity allow = screen.get();
        // Goes from the container to its first child and then to that child's first child, which
        // holds one CheckBox per app; each box's text ends with the package name.
        ViewGroup apps = (ViewGroup) ((ViewGroup) ((ViewGroup) allow.findViewById(R.id.layoutContainer)).getChildAt(0)).getChildAt(0);
        CheckBox own = null;
        for (int i = 0; i < apps.getChildCount(); i++)
            if (((CheckBox) apps.getChildAt(i)).getText().toString().endsWith(app.getPackageName())) own = (CheckBox) apps.getChildAt(i);
        assertFalse(own.isChecked());
        // Ticking the box adds the package to the profile's allowed apps at once; no save button
        // is involved.
        own.performClick();
        assertTrue(GlobalData.vpnProfile.mAllowedAppsVpn.contains(app.getPackageName()));
    }

    @Test
    public void switchAccountLogsOutAndNextLoginUsesTheNewAccount() throws Exception {
        HallActivity hall = login("test", "123456");
        hall.findViewById(R.id.btnSwitchAcc).performClick();
        Intent loginIntent = awaitActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // Both flags are set and nothing else, so the new login screen replaces the whole task and
        // back cannot return to the hall.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, loginIntent.getFlags());
        // Logging out also stops BackService.
        assertNotNull(nextService(BackService.class, true));
        // the token is revoked: a second logout shows the server's message
        hall.findViewById(R.id.btnSwitchAcc).performClick();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The new login replaces the user, and the profile is rebuilt from the new form values
        // rather than kept from the first account.
        login("demo", "654321");
        assertEquals("demo", GlobalData.vpnProfile.mUsername);
        assertEquals("654321", GlobalData.vpnProfile.mPassword);
    }

    @Test
    public void heartbeatAlarmReachesTheServer() throws Exception {
        login("test", "123456");
        // Runs the BackService start that login queued, since recorded service starts do not run
        // on their own here; its start schedules a repeating alarm.
        startService(BackService.class, nextService(BackService.class, false));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // 60 * 1000 ms: one heartbeat a minute.
        assertEquals(60 * 1000, alarm.getIntervalMs());
        // Sends the alarm's PendingIntent as if the alarm had fired; the test then waits until the
        // server has a heartbeat stored under the user's token.
        alarm.operation.send();
        waitFor(() -> server.heartbeats.containsKey(GlobalData.getUser().getToken()));
    }

    @Test
    public void transportErrorMovesToACountryLineOnlyWhenOneExists() throws Exception {
        HallActivity hall = login("test", "123456");
        pick(hall, 0, 2);
        assertEquals("127.0.0.2", GlobalData.vpnProfile.mServerName);
        // With no country line to move to, the error is only shown in the status text and no new
        // activity is started.
        GlobalData.countryLinesList.clear();
        launchVpn();
        waitFor(() -> text(hall, R.id.txtTime).startsWith("Transport error"));
        assertNull(nextActivity());
        GlobalData.countryLinesList.add("localhost");
        // The connect click starts one LaunchVPN; the transport error that follows starts a second
        // one, on the country line.
        hall.findViewById(R.id.btnConnect).performClick();
        launchVpn();
        launchVpn();
        // The fallback profile's user name is the account name, then "@", then the failed line's
        // area code: test + "@" + zjnb.
        assertEquals("test@zjnb", GlobalData.vpnProfile.mUsername);
        assertEquals("localhost", GlobalData.vpnProfile.mConnections[0].mServerName);
        waitFor(() -> GlobalData.isConnected);
    }

    @Test
    public void backKeyDoesNothing() throws Exception {
        HallActivity hall = login("test", "123456");
        hall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        hall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The hall consumes both key events, so the back key neither finishes it nor leaves the
        // screen.
        assertFalse(hall.isFinishing());
    }
}
