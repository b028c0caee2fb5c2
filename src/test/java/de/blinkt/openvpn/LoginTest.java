/*
 * Tests the login screen. It checks that the launcher opens it with the saved check boxes, and
 * that a good login stores the user, starts BackService and fills the node list with decrypted
 * hosts, area codes and the usable country lines. It also checks the empty-field and
 * wrong-password messages, and that the remembered name, password and options come back after a
 * restart, with auto-login logging in with no click.
 */
package de.blinkt.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import de.blinkt.openvpn.activities.LoginActivity;
import de.blinkt.openvpn.core.BackService;
import de.blinkt.openvpn.entity.AreaItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginTest extends AppTest {

    @Test
    public void launcherOpensLoginWithSavedOptions() {
        // Saved before the screen is built, so that loadData reads it when the screen starts.
        GlobalData.saveData(app, "autoBG", true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = show(LoginActivity.class, launch);
        assertEquals("记住密码", text(login, R.id.cbRemPW));
        assertEquals("自动登录", text(login, R.id.cbAutoLogin));
        assertEquals("自动后台", text(login, R.id.cbAutoBg));
        assertTrue(((CheckBox) login.findViewById(R.id.cbAutoBg)).isChecked());
        assertFalse(((CheckBox) login.findViewById(R.id.cbRemPW)).isChecked());
    }

    @Test
    public void loginFetchesDecryptedLinesAndOpensHall() throws Exception {
        // The password kept in the user comes from the form, not from the server's reply.
        login("test", "123456");
        // the credentials go in the body, not in a URL that servers and proxies log
        assertEquals("POST /v1/clientLogin", server.lastLogin);
        assertEquals("test", GlobalData.getUser().getUsername());
        assertEquals("123456", GlobalData.getUser().getPwd());
        // A successful login queues a BackService start.
        assertNotNull(nextService(BackService.class, false));
        List<String> names = new ArrayList<>(), hosts = new ArrayList<>(), codes = new ArrayList<>();
        for (AreaItem item : GlobalData.areaItemList) {
            names.add(item.getName());
            hosts.add(item.getHost());
            codes.add(item.getAreaSignatureCode());
        }
        // Lines keep the server's order; each host shown is the decrypted text, not the encrypted
        // field.
        assertEquals(Arrays.asList("浙江-杭州-电信", "浙江-杭州-电信线路2", "浙江-宁波-电信", "安徽-合肥-电信",
                "全国-电信", "全国-联通", "全国-备用"), names);
        assertEquals(Arrays.asList("127.0.0.1", "localhost", "127.0.0.2", "127.0.0.4", "127.0.0.1", "localhost", "127.0.0.5"), hosts);
        // Area codes are filled in only for province lines; the three country-wide lines keep "".
        assertEquals(Arrays.asList("hzdx", "hzdx", "zjnb", "ahf", "", "", ""), codes);
        assertEquals(Arrays.asList("127.0.0.1", "localhost"), GlobalData.countryLinesList);
    }

    @Test
    public void loginChecksFieldsAndShowsServerRefusal() throws Exception {
        // The empty name is checked first and the empty password second; both toasts are shown at
        // once, before anything is sent to the server.
        LoginActivity login = typeLogin("", "");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        typeLogin("test", "").findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        typeLogin("test", "wrong").findViewById(R.id.btnLogin).performClick();
        // A wrong password reaches the server, which refuses it; the toast shows the refusal and
        // no hall is started.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextActivity());
    }

    @Test
    public void optionsComeBackAfterRestartAndAutoLoginLogsIn() throws Exception {
        LoginActivity login = typeLogin("test", "123456");
        // Each click ticks an unticked box, so both options are on when the login goes out.
        login.findViewById(R.id.cbRemPW).performClick();
        login.findViewById(R.id.cbAutoLogin).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        // Waits for the hall to start, by which point the login has finished and the options are
        // saved.
        awaitActivity();
        // a new process: the statics are lost, the saved options are read back at start
        GlobalData.userName = GlobalData.password = null;
        GlobalData.remPW = GlobalData.autoLogin = false;
        GlobalData.user = null;
        // The restarted screen reads the name, password and boxes back from SharedPreferences.
        LoginActivity restarted = show(LoginActivity.class, null);
        assertEquals("test", text(restarted, R.id.etName));
        assertEquals("123456", text(restarted, R.id.etPassword));
        assertTrue(((CheckBox) restarted.findViewById(R.id.cbRemPW)).isChecked());
        assertTrue(((CheckBox) restarted.findViewById(R.id.cbAutoLogin)).isChecked());
        // With auto-login on, the screen logs in and starts the hall without a click.
        awaitActivity();
        assertEquals("test", GlobalData.getUser().getUsername());
    }
}
