/*
 * Tests the line list opened from the hall: the province rows and the rows of the chosen province
 * with their status text and icon. It checks that picking a different line closes the list and
 * restarts the VPN on that line's host. Picking the current line goes back without a restart, a
 * faulty line keeps the list open with a toast, the up arrow closes it, and the chosen province is
 * saved for the next start.
 */
package de.blinkt.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import de.blinkt.openvpn.activities.HallActivity;
import de.blinkt.openvpn.activities.LineActivity;
import de.blinkt.openvpn.activities.LoginActivity;
import de.blinkt.openvpn.core.VpnStatus;

public class LineTest extends AppTest {

    /**
     * Checks one line row: its name, its status text, and the resource its status icon was made
     * from.
     */
    private static void assertRow(View row, String name, String status, int icon) {
        assertEquals(name, ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        assertEquals(status, ((TextView) row.findViewById(R.id.txtStatus)).getText().toString());
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.imgStatus)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void linesShowStatusAndAnotherLineRestartsTheVpnOnItsHost() throws Exception {
        HallActivity hall = login("test", "123456");
        connect(hall);
        // Row 1 of province 0 is the second Hangzhou line, on localhost, a different line from the
        // one connected.
        LineActivity line = pick(hall, 0, 1);
        String[] provinces = {"浙江", "安徽", "全国"};
        for (int i = 0; i < provinces.length; i++)
            assertEquals(provinces[i], ((TextView) row(line, R.id.rvPro, i).findViewById(R.id.txtName)).getText().toString());
        // Only the selected province row is painted in the accent color; the others are white.
        assertEquals(line.getResources().getColor(R.color.accent), ((ColorDrawable) row(line, R.id.rvPro, 0).getBackground()).getColor());
        assertEquals(line.getResources().getColor(R.color.white), ((ColorDrawable) row(line, R.id.rvPro, 1).getBackground()).getColor());
        assertRow(row(line, R.id.rvArea, 0), "浙江-杭州-电信", "正常", R.mipmap.normal);
        assertRow(row(line, R.id.rvArea, 2), "浙江-宁波-电信", "拥挤", R.mipmap.yongji);
        // Choosing a different, working line closes the list by itself.
        assertTrue(line.isFinishing());
        launchVpn();
        waitFor(() -> "已连接".equals(text(hall, R.id.txtTime)) && "浙江-杭州-电信线路2".equals(text(hall, R.id.txtArea)));
        // The restart has moved the connection to localhost, the picked line's host.
        assertEquals("Connected to localhost:11940", VpnStatus.getLastCleanLogMessage(app));
    }

    @Test
    public void sameLineGoesBackWithoutRestartFaultyLineStaysUpArrowCloses() throws Exception {
        HallActivity hall = login("test", "123456");
        pick(hall, 0, 1);
        // Drops the LaunchVPN that the first pick started, so the check below sees only what the
        // second pick starts.
        nextActivity();
        LineActivity same = pick(hall, 0, 1);
        assertTrue(same.isFinishing());
        // Picking the line that is already chosen returns result code 1 and starts no LaunchVPN.
        assertEquals(1, shadowOf(same).getResultCode());
        assertEquals(null, nextActivity());
        // Province 1 row 0 is the only Anhui line, whose status marks it as faulty.
        LineActivity faulty = pick(hall, 1, 0);
        assertRow(row(faulty, R.id.rvArea, 0), "安徽-合肥-电信", "故障", R.mipmap.guzhang);
        assertEquals("当前线路故障，请选择其他线路", ShadowToast.getTextOfLatestToast());
        assertFalse(faulty.isFinishing());
        // The up arrow in the action bar finishes the list with no line chosen.
        faulty.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(faulty.isFinishing());
        // the chosen province is saved and read back at the next start
        pick(hall, 2, 0);
        // Clearing the index in memory means only the saved value can bring the 2 back when the
        // login screen starts.
        GlobalData.curSelectProvinceIndex = 0;
        show(LoginActivity.class, null);
        assertEquals(2, GlobalData.curSelectProvinceIndex);
    }
}
