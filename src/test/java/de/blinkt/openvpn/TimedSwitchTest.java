/*
 * Tests the timed line switch on the hall. Starting it needs a switch mode and a minute count
 * above zero, and it queues an AutoUpdateService start that carries the minutes. The service's
 * repeating alarm restarts the VPN, and pressing the button again stops the service. When the VPN
 * stops in a state that is not listed, the service re-arms a random switch, or, with mode 0, ends
 * the timed switch and stops itself.
 */
package de.blinkt.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import de.blinkt.openvpn.activities.HallActivity;
import de.blinkt.openvpn.core.AutoUpdateService;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;

import java.time.Duration;

public class TimedSwitchTest extends AppTest {

    /**
     * Types the minute count and presses the start/stop button, which toggles between the two.
     */
    private void press(HallActivity hall, String minutes) {
        ((TextView) hall.findViewById(R.id.etSwitchTime)).setText(minutes);
        hall.findViewById(R.id.btnStartTime).performClick();
    }

    /**
     * Idles after sending, so that the work the alarm posts has run before the test checks
     * anything.
     */
    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void timedSwitchRestartsTheVpnOnTheCurrentLineUntilStopped() throws Exception {
        HallActivity hall = login("test", "123456");
        connect(hall);
        hall.findViewById(R.id.rbSwitchCur).performClick();
        press(hall, "1");
        assertEquals("停止", text(hall, R.id.btnStartTime));
        Intent start = nextService(AutoUpdateService.class, false);
        // The time extra holds the minutes as typed, here 1.
        assertEquals(1, start.getIntExtra("time", 0));
        startService(AutoUpdateService.class, start);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // 1 minute becomes 60 * 1000 ms between alarms.
        assertEquals(60 * 1000, alarm.getIntervalMs());
        fire(alarm);
        // In current-line mode the restart keeps the server on the current line's host.
        assertEquals("127.0.0.1", GlobalData.vpnProfile.mServerName);
        launchVpn();
        waitFor(() -> GlobalData.isConnected);
        hall.findViewById(R.id.btnStartTime).performClick();
        assertEquals("启动", text(hall, R.id.btnStartTime));
        assertNotNull(nextService(AutoUpdateService.class, true));
    }

    @Test
    public void startNeedsAModeAndAMinuteCount() throws Exception {
        HallActivity hall = login("test", "123456");
        press(hall, "1");
        // With no mode chosen, the mode toast comes first, before the minutes are checked.
        assertEquals("请先选择随机方式", ShadowToast.getTextOfLatestToast());
        hall.findViewById(R.id.rbSwitchAll).performClick();
        press(hall, "0");
        assertEquals("请输入时间", ShadowToast.getTextOfLatestToast());
        // A count of 0 is rejected: the switch stays off and no service start is queued.
        assertFalse(GlobalData.autoTimeSwitch);
        assertNull(nextService(AutoUpdateService.class, false));
        press(hall, "2");
        assertEquals("停止", text(hall, R.id.btnStartTime));
        assertEquals(2, nextService(AutoUpdateService.class, false).getIntExtra("time", 0));
    }

    @Test
    public void unlistedStateReArmsRandomSwitchAndStopsTheCurrentOne() throws Exception {
        login("test", "123456");
        GlobalData.autoTimeSwitch = true;
        // Mode 1 is the random switch this test is named after; the minute count is 1.
        GlobalData.autoSwitchType = 1;
        GlobalData.autoTime = 1;
        AutoUpdateService service = startService(AutoUpdateService.class, new Intent(app, AutoUpdateService.class));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        IOpenVPNServiceInternal binder = (IOpenVPNServiceInternal) vpn.onBind(null);
        // 30 s in, a stop that is not in any listed state re-arms the alarm to fire at once, with
        // its trigger time equal to the current elapsed time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        binder.stopVPN(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GlobalData.autoTimeSwitch);
        assertEquals(SystemClock.elapsedRealtime(), alarms.peekNextScheduledAlarm().triggerAtTime);
        fire(alarms.getNextScheduledAlarm());
        // The random pick sets the chosen line to the list entry at curSelectLineIndex and points
        // the profile at that line's host.
        assertSame(GlobalData.areaItemList.get(GlobalData.curSelectLineIndex), GlobalData.curSelectLAreaItem);
        assertEquals(GlobalData.curSelectLAreaItem.getHost(), GlobalData.vpnProfile.mServerName);
        // With mode 0, the same kind of stop ends the timed switch and the service stops itself
        // instead of re-arming.
        GlobalData.autoSwitchType = 0;
        binder.stopVPN(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GlobalData.autoTimeSwitch);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
