/*
 * Gives each Robolectric test class one fixture. Before each test it resets the GlobalData
 * switches the tests change, builds a fresh OpenVPNService and registers its binder so the app's
 * bindService calls reach that instance. After each test it tears down every screen and service
 * built through show or startService, then stops the VPN. Helpers drive the app the way a user
 * would: typeLogin and login fill in the login form, pick goes through the line list, and connect
 * presses connect and runs the LaunchVPN that this starts. waitFor idles the main looper in a loop
 * so that replies posted from other threads get run.
 */
package de.blinkt.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import apiserver.ApiServer;
import de.blinkt.openvpn.activities.HallActivity;
import de.blinkt.openvpn.activities.LineActivity;
import de.blinkt.openvpn.activities.LoginActivity;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the stand-in server in this process, one OpenVPNService that binds, and
 * what the system would do (start recorded activities and services), with the screens torn down after.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The field is static and set only while it is null, so the first test builds the server and
     * every later test in the JVM reuses it.
     */
    static ApiServer server;
    final Application app = RuntimeEnvironment.getApplication();
    OpenVPNService vpn;
    /**
     * Activity and service controllers, in the order they were built; stopAll tears them down in
     * that same order.
     */
    private final List<Object> controllers = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        if (server == null) server = new ApiServer(ApiServer.API_PORT, ApiServer.VPN_PORT, "stubs/server/data.json");
        // GlobalData is static and outlives each test, so the connection flag, the timed-switch
        // settings, the selection indexes and the chosen line are put back to their starting
        // values here.
        GlobalData.isConnected = GlobalData.autoTimeSwitch = false;
        GlobalData.autoTime = GlobalData.curSelectLineIndex = GlobalData.curSelectCityIndex = 0;
        GlobalData.autoSwitchType = -1;
        GlobalData.curSelectLAreaItem = null;
        vpn = Robolectric.buildService(OpenVPNService.class).create().get();
        // Any bindService call for OpenVPNService then gets this instance's binder, so the app and
        // the test drive the same service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class), vpn.onBind(null));
    }

    @After
    public void stopAll() throws Exception {
        for (Object c : controllers) {
            // Activities go through pause, stop and destroy; anything else in the list is taken to
            // be a ServiceController.
            if (c instanceof ActivityController) ((ActivityController<?>) c).pause().stop().destroy();
            else ((ServiceController<?>) c).destroy();
        }
        ((IOpenVPNServiceInternal) vpn.onBind(null)).stopVPN(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends Activity> T show(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume, so its views exist and are
        // visible before the caller touches them.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    <T extends android.app.Service> T startService(Class<T> cls, Intent intent) {
        // Delivers the intent with flags 0 and start id 1, the way the system would on a first
        // start.
        ServiceController<T> c = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        controllers.add(c);
        return c.get();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 10 s. Each round idles the main looper first, so that work
        // posted by background threads runs before done is checked. The test fails once the
        // deadline has passed.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the next activity that the app starts, and takes it. */
    Intent awaitActivity() throws InterruptedException {
        // peek leaves the intent in the queue; nextActivity then removes it, so the next call sees
        // the activity after it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return nextActivity();
    }

    /** The next started (or stopped) service of this class, skipping others and bindings. */
    Intent nextService(Class<?> cls, boolean stopped) {
        // Each intent that is read leaves the queue, even when it is skipped, so skipped intents
        // are not seen by later calls.
        for (Intent i; (i = stopped ? shadowOf(app).getNextStoppedService() : shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(cls.getName()) && !OpenVPNService.START_SERVICE.equals(i.getAction())) return i;
        // Reached when the queue runs empty without a match.
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    LoginActivity typeLogin(String name, String password) {
        LoginActivity login = show(LoginActivity.class, null);
        ((TextView) login.findViewById(R.id.etName)).setText(name);
        ((TextView) login.findViewById(R.id.etPassword)).setText(password);
        return login;
    }

    /** Logs in through the login screen and opens the hall screen that it starts. */
    HallActivity login(String name, String password) throws InterruptedException {
        // The click sends the login request; the hall is started only once the reply has come
        // back, which awaitActivity waits for.
        typeLogin(name, password).findViewById(R.id.btnLogin).performClick();
        Intent hall = awaitActivity();
        assertEquals(HallActivity.class.getName(), hall.getComponent().getClassName());
        return show(HallActivity.class, hall);
    }

    /** Runs the LaunchVPN screen that the app starts, and the OpenVPNService start it asks for. */
    void launchVpn() throws InterruptedException {
        Intent launch = awaitActivity();
        assertEquals(LaunchVPN.class.getName(), launch.getComponent().getClassName());
        // Only create runs. The service intent that LaunchVPN starts is then handed straight to
        // this test's vpn instance rather than to a newly built service.
        Robolectric.buildActivity(LaunchVPN.class, launch).create();
        vpn.onStartCommand(nextService(OpenVPNService.class, false), 0, 1);
    }

    /** Opens the line list from the hall, picks a row of a province and hands the result back. */
    LineActivity pick(HallActivity hall, int province, int row) {
        hall.findViewById(R.id.txtLine).performClick();
        // Takes the line-list intent that the click started; it is reused below so that the result
        // is matched to that request.
        Intent intent = nextActivity();
        LineActivity line = show(LineActivity.class, intent);
        row(line, R.id.rvPro, province).performClick();
        row(line, R.id.rvArea, row).performClick();
        // Picking a row that closes the list sets a result, and here nothing carries it back to
        // the hall, so it is delivered to the hall by hand.
        if (line.isFinishing()) shadowOf(hall).receiveResult(intent, shadowOf(line).getResultCode(), null);
        return line;
    }

    static View row(Activity activity, int list, int position) {
        // Idling lets the RecyclerView lay out its rows; findViewByPosition finds only rows that
        // are laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(list)).getLayoutManager().findViewByPosition(position);
    }

    void connect(HallActivity hall) throws InterruptedException {
        hall.findViewById(R.id.btnConnect).performClick();
        launchVpn();
        // Returns once the app's own state reports the tunnel as up, not when the screen's text
        // changes.
        waitFor(() -> GlobalData.isConnected);
    }
}
