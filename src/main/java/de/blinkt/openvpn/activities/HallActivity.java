/*
 * Runs the main screen for a single VPN profile kept in GlobalData. On creation it builds that
 * profile from the bundled client.ovpn asset, fills in the logged-in user and the current line,
 * and stores it as the only saved profile. Connect hands the profile's UUID to LaunchVPN, and
 * disconnect goes through the OpenVPN service binder held in mService. While resumed, the activity
 * is bound to that service and receives VpnStatus state updates, which redraw the buttons and
 * status text and can move the connection to another host after a transport error. It also starts
 * and stops the timed line-switch service and logs out over HTTP before returning to the login
 * screen.
 */
package de.blinkt.openvpn.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.blinkt.openvpn.Config;
import de.blinkt.openvpn.GlobalData;
import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.R;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.AutoUpdateService;
import de.blinkt.openvpn.core.BackService;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;
import de.blinkt.openvpn.utils.GsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as the VpnStatus state listener only between onResume and onPause. It is also the listener
 * for the buttons and cancel of showDisconnectDialog, and each of those paths ends the activity.
 */
public class HallActivity extends Activity implements VpnStatus.StateListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    TextView txtArea, txtTime, txtIp,txtAccount, txtAccountTime,txtSetAllow, txtLine,txtTitle;
    Button btnConnect, btnDisconnect, btnSwitch, btnStartTime,btnSwitchAcc;
    /**
     * Assigned in initView and used as the Context in OkHttp callbacks and updateState. It is set
     * before onResume registers the state listener, so updateState never sees it null.
     */
    HallActivity activity;

    RadioButton rbSwitchCur, rbSwitchAll;
    RadioGroup rgSwitch;
    EditText etSwitchTime;
    LinearLayout layoutSwitchFS;
    CheckBox cbDuanXian;
    Handler handler = new Handler();


    /**
     * initView runs before initProfile. So updateConnectState("") first draws with whatever
     * GlobalData already holds, and it needs areaItemList to have an entry at curSelectLineIndex
     * even before the profile exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hall);

        initView();


        initProfile();

    }

    /**
     * Both line-picker launches use request code 1. Only the pair request 1 / result 16 is acted
     * on, so any other result leaves the current connection as it is. The order is stop, then
     * rewrite the host and retry limit from GlobalData, then start again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 16) {
            stopVPN(GlobalData.vpnProfile);
            // If the profile is null or the index is out of range, the exception is only printed,
            // and the VPN stays stopped because stopVPN has already run.
            try {
                GlobalData.vpnProfile.mConnections[0].mServerName = GlobalData.areaItemList.get(GlobalData.curSelectLineIndex).getHost();
                GlobalData.vpnProfile.mServerName = GlobalData.areaItemList.get(GlobalData.curSelectLineIndex).getHost();
                // "-1" is stored when auto reconnect is on and "0" when it is off. The profile
                // keeps this value as a string.
                GlobalData.vpnProfile.mConnectRetryMax = GlobalData.autoReconnect ? "-1" : "0";
                startVPN(GlobalData.vpnProfile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds every view, attaches the listeners, restores the checkbox and radio choices from
     * GlobalData, then writes the account text and the initial status.
     */
    private void initView() {
        txtArea = findViewById(R.id.txtArea);
        txtTime = findViewById(R.id.txtTime);
        txtIp = findViewById(R.id.txtIp);
        txtAccount = findViewById(R.id.txtAccount);
        btnSwitchAcc= findViewById(R.id.btnSwitchAcc);
        txtAccountTime = findViewById(R.id.txtAccountTime);
        btnConnect = findViewById(R.id.btnConnect);
        btnDisconnect = findViewById(R.id.btnDisconnect);
        btnSwitch = findViewById(R.id.btnSwitch);
        btnStartTime = findViewById(R.id.btnStartTime);
        txtSetAllow = findViewById(R.id.txtSetAllow);
        rbSwitchCur = findViewById(R.id.rbSwitchCur);
        rbSwitchAll = findViewById(R.id.rbSwitchAll);
        etSwitchTime = findViewById(R.id.etSwitchTime);
        layoutSwitchFS = findViewById(R.id.layoutSwitchFS);
        rgSwitch = findViewById(R.id.rgSwitch);
        cbDuanXian = findViewById(R.id.cbDuanXian);
        txtLine = findViewById(R.id.txtLine);
        txtTitle = findViewById(R.id.txtTitle);


        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initProfile leaves the profile null if the asset cannot be read or parsed, so
                // connect does nothing in that case.
                if (GlobalData.vpnProfile != null) {
                    startVPN(GlobalData.vpnProfile);
                }
            }
        });

        btnDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalData.vpnProfile != null) {
                    stopVPN(GlobalData.vpnProfile);
                }
            }
        });
        // Both this button and txtLine open the line picker with request code 1, and
        // onActivityResult handles the result.
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HallActivity.this, LineActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        btnSwitchAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        // Toggles the timed auto switch. A switching mode is required only when turning it on.
        // When autoTimeSwitch is already true the guard is skipped, so stopping always works. For
        // example, with the switch off and neither radio checked, the toast appears and nothing
        // changes.
        btnStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSwitchTime.clearFocus();
                if (!GlobalData.autoTimeSwitch && !rbSwitchCur.isChecked() && !rbSwitchAll.isChecked()) {
                    Toast.makeText(HallActivity.this, "请先选择随机方式", Toast.LENGTH_SHORT).show();
                    return;
                }
                GlobalData.autoTimeSwitch = !GlobalData.autoTimeSwitch;
                // 1 when the "all" option is chosen or neither is checked; 0 only when the
                // "current" option is checked. Matches how initView restores the two options.
                GlobalData.autoSwitchType = !rbSwitchCur.isChecked() ? 1 : 0;

                if (GlobalData.autoTimeSwitch) {
                    Intent intent = new Intent(HallActivity.this, AutoUpdateService.class);
                    try {
                        // If the text is not an integer, the exception is printed, autoTime keeps
                        // its previous value and the intent gets no "time" extra. The zero check
                        // below then decides whether the service starts.
                        GlobalData.autoTime = Integer.parseInt(etSwitchTime.getText().toString());
                        intent.putExtra("time", GlobalData.autoTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // autoTimeSwitch was already flipped to true above, so it is turned off again.
                    if (GlobalData.autoTime == 0) {
                        Toast.makeText(HallActivity.this, "请输入时间", Toast.LENGTH_SHORT).show();
                        GlobalData.autoTimeSwitch = false;
                        return;
                    }
                    // The service is started only after the flag is true and autoTime is nonzero.
                    startService(intent);
                } else {
                    stopAutoService();
                }
                // On the stop path stopAutoService has already refreshed the label, so this second
                // refresh shows the same text.
                updateAutoTimeState();
            }
        });
        txtSetAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HallActivity.this, SettingAllowActivity.class);
                // Hands over the current profile's UUID string so the settings screen can find
                // this profile.
                intent.putExtra("mProfileUUID", GlobalData.vpnProfile.getUUIDString());
                startActivity(intent);
            }
        });

        // The saved value is applied before the listener is attached, so this initial setChecked
        // does not write the preference back.
        cbDuanXian.setChecked(GlobalData.autoReconnect);
        cbDuanXian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updates the flag and persists it. The running connection is not changed: the new
                // value only takes effect the next time onActivityResult, initProfile or the
                // transport-error path rewrites mConnectRetryMax.
                GlobalData.autoReconnect = cbDuanXian.isChecked();
                GlobalData.saveData(HallActivity.this, "autoReconnect", cbDuanXian.isChecked());
            }
        });
        txtLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HallActivity.this, LineActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        activity=this;
        // autoSwitchType 0 restores the current-line option and 1 restores the all-lines option.
        // Any other value leaves both unchecked, which makes the start button ask for a mode.
        rbSwitchCur.setChecked(GlobalData.autoSwitchType == 0);
        rbSwitchAll.setChecked(GlobalData.autoSwitchType == 1);
        updateAutoTimeState();

        txtTitle.setText("示例ip官网:vpnsite.example");
        // GlobalData.getUser() must be non-null here, because the username and expiry are read
        // without a check.
        txtAccount.setText("账号："+GlobalData.getUser().getUsername());
        txtAccountTime.setText("有效期至"+GlobalData.getUser().getExpiretime());

        // An empty state makes the disconnected branch show the fixed not-connected text instead
        // of a log message.
        updateConnectState("");
    }

    /**
     * All three buttons are routed to this activity's onClick(DialogInterface, int), and a back
     * press or outside tap reaches onCancel.
     */
    private void showDisconnectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_cancel);
        builder.setMessage(R.string.cancel_connection_query);
        builder.setNegativeButton(android.R.string.cancel, this);
        builder.setPositiveButton(R.string.cancel_connection, this);
        builder.setNeutralButton(R.string.reconnect, this);
        builder.setOnCancelListener(this);
        builder.show();
    }


    /**
     * StateListener requires this method, and it is left empty. Whether this profile is the
     * connected one is checked in updateState by comparing UUIDs.
     */
    @Override
    public void setConnectedVPN(String uuid) {

    }

    /**
     * The positive button marks the profile disconnected and asks the bound service to stop. If
     * mService is not yet bound, only the ProfileManager state changes. The neutral button
     * relaunches LaunchVPN for the last connected profile. Every button, including negative, ends
     * with finish().
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ProfileManager.setConntectedVpnProfileDisconnected(this);
            if (mService != null) {
                try {
                    mService.stopVPN(false);
                } catch (RemoteException e) {
                    VpnStatus.logException(e);
                }
            }
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            Intent vpnPermissionIntent = new Intent(this, LaunchVPN.class);
            vpnPermissionIntent.putExtra(LaunchVPN.EXTRA_KEY, VpnStatus.getLastConnectedVPNProfile());
            vpnPermissionIntent.setAction(Intent.ACTION_MAIN);
            startActivity(vpnPermissionIntent);
        }
        finish();

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }


    /**
     * Builds the profile while GlobalData.vpnProfile is null, which each login sets. Credentials
     * come from the logged-in user and the host from the current line. Stored profiles are cleared
     * first so only this one remains.
     */
    private void initProfile() {
        try {
            if (GlobalData.vpnProfile == null) {
                InputStream conf = getResources().getAssets().open("client.ovpn");
                ConfigParser cp = new ConfigParser();
                // InputStreamReader without a charset uses the platform default encoding to read
                // the asset.
                InputStreamReader isr = new InputStreamReader(conf);
                cp.parseConfig(isr);
                GlobalData.vpnProfile = cp.convertProfile();
                GlobalData.vpnProfile.mUsername = GlobalData.getUser().getUsername();
                GlobalData.vpnProfile.mPassword = GlobalData.getUser().getPwd();
                GlobalData.vpnProfile.mKeyPassword = GlobalData.getUser().getKeyword();
                GlobalData.vpnProfile.mConnections[0].mServerName = GlobalData.areaItemList.get(GlobalData.curSelectLineIndex).getHost();
                GlobalData.vpnProfile.mServerName = GlobalData.areaItemList.get(GlobalData.curSelectLineIndex).getHost();
                GlobalData.vpnProfile.mConnectRetryMax = GlobalData.autoReconnect ? "-1" : "0";
                getPM().removeAllProfile(this);
                addProfile(GlobalData.vpnProfile);
                // Skipped when any step above throws, which leaves the asset stream open. A
                // failure after convertProfile leaves a partly filled vpnProfile that is not null,
                // so it is never rebuilt.
                conf.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将config添加到配置列表中
     */
    private void addProfile(VpnProfile profile) {
        getPM().addProfile(profile);
        getPM().saveProfileList(this);
        getPM().saveProfile(this, profile);
    }

    /**
     * 获取ProfileManager
     */
    private ProfileManager getPM() {
        return ProfileManager.getInstance(this);
    }

    /**
     * 中断当前VPN连接
     */
    private void stopVPN(VpnProfile vpnProfile) {
        if (VpnStatus.isVPNActive() && vpnProfile.getUUIDString().equals(VpnStatus.getLastConnectedVPNProfile())) {
            ProfileManager.setConntectedVpnProfileDisconnected(this);
            if (mService != null) {
                try {
                    mService.stopVPN(false);
                } catch (RemoteException e) {
                    VpnStatus.logException(e);
                }
            }
        }
        stopAutoService();
    }

    /**
     * 启动所选配置的VPN连接
     *
     * @param vpnProfile 配置
     */
    private void startVPN(VpnProfile vpnProfile) {
        getPM().saveProfile(this, vpnProfile);
        Intent intent = new Intent(this, LaunchVPN.class);
        intent.putExtra(LaunchVPN.EXTRA_KEY, vpnProfile.getUUID().toString()); //UUID字符串
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    /**
     * Holds the latest clean log message. It is shown as the status text while disconnected for
     * any state other than empty or NOPROCESS.
     */
    private String mLastStatusMessage = "";

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {
        runOnUiThread(() -> {
            mLastStatusMessage = VpnStatus.getLastCleanLogMessage(activity);
            mLastIntent = intent;
            Log.v("updateState:",state);
            Log.v("tag",mLastStatusMessage);
            GlobalData.isConnected=VpnStatus.isVPNActive() && GlobalData.vpnProfile.getUUIDString().equals(VpnStatus.getLastConnectedVPNProfile())&& TextUtils.equals(state, "CONNECTED");

            updateConnectState(state);
            // 仅在未知状态时刷新自动切换按钮
            switch (state) {
                case "CONNECTED":
                case "RECONNECTING":
                case "AUTH_PENDING":
                case "EXITING":
                case "GET_CONFIG":
                case "CONNECTING":
                case "ASSIGN_IP":
                case "AUTH":
                case "WAIT":
                case "TCP_CONNECT":
                case "ADD_ROUTES":
                case "DISCONNECTED":
                case "RESOLVE":
                    break;
                default:
                    Log.v("updateState", "stop auto time");
                    updateAutoTimeState();
                    break;
            }

            // On a transport error, if the selected area has a signature code, the connection
            // moves to the host from GetOneCountryLine. An empty host leaves things as they are.
            // The username becomes name@code, and it stays on the profile for later connects
            // because nothing here resets it.
            if (TextUtils.equals(state, "TRANSPORT_ERROR") && GlobalData.curSelectLAreaItem != null && !GlobalData.curSelectLAreaItem.getAreaSignatureCode().isEmpty()) {
                String newHost = GlobalData.GetOneCountryLine();
                if (!newHost.isEmpty()) {
                    stopVPN(GlobalData.vpnProfile);
                    String newAccount = GlobalData.getUser().getUsername() + "@" + GlobalData.curSelectLAreaItem.getAreaSignatureCode();
                    Log.v("tag", "newHost:" + newHost + "  newAccount:" + newAccount);
                    GlobalData.vpnProfile.mConnections[0].mServerName = newHost;
                    GlobalData.vpnProfile.mServerName = newHost;
                    GlobalData.vpnProfile.mUsername = newAccount;
                    GlobalData.vpnProfile.mConnectRetryMax = GlobalData.autoReconnect ? "-1" : "0";
                    startVPN(GlobalData.vpnProfile);
                }
            }
        });

    }

    /**
     * Both branches read areaItemList at curSelectLineIndex, so the index must stay valid. The IP
     * line is hidden in both branches. While disconnected, "" or "NOPROCESS" shows the fixed text,
     * and other states such as "CONNECTING" show mLastStatusMessage.
     */
    private void updateConnectState(String state) {
        if (GlobalData.isConnected) {
            btnDisconnect.setVisibility(View.VISIBLE);
            btnConnect.setVisibility(View.GONE);
            btnSwitch.setVisibility(View.VISIBLE);
            txtArea.setText(GlobalData.areaItemList.get(GlobalData.curSelectLineIndex).getName());
            txtIp.setVisibility(View.GONE);
            txtTime.setText("已连接");
            txtIp.setText("");

        } else {
            btnDisconnect.setVisibility(View.GONE);
            btnConnect.setVisibility(View.VISIBLE);
            btnSwitch.setVisibility(View.GONE);
            txtArea.setText(GlobalData.areaItemList.get(GlobalData.curSelectLineIndex).getName());
            txtIp.setVisibility(View.GONE);
            if (state.isEmpty()||TextUtils.equals( "NOPROCESS",state)) {
                txtTime.setText("未连接");
            } else
                txtTime.setText(mLastStatusMessage);
        }
    }

    /**
     * 获取当前连接IP
     */
    private void getIp() {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url("http://203.0.113.10:2222/api/getip.html")
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "请求错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                if (response.isSuccessful()) {
                    try {
                        JsonObject jsonObject = new Gson().fromJson(data, JsonObject.class);
                        int code = Integer.parseInt(jsonObject.get("code").getAsString());
                        String ip = jsonObject.get("ip").getAsString();
                        String address = jsonObject.get("address").getAsString();
                        if (code == 1) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    txtIp.setVisibility(View.VISIBLE);
                                    txtIp.setText("当前地址：" + address + " " + ip);
                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "请求错误 code==" + response.code(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
    }

    /**
     * 注销
     */
    private void logout() {
        // The session token is sent as a query parameter.
        String url = Config.ApiUrl + "/v1/clientLogout?token=" + GlobalData.getUser().getToken();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "请求错误" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                if (response.isSuccessful()) {
                    try {
                        JsonObject jsonObject = GsonUtil.getGson().fromJson(data, JsonObject.class);
                        // errcode and msg are both read before posting. If either is missing or
                        // errcode is not numeric, the response is only printed, even when the
                        // logout succeeded.
                        int code = Integer.parseInt(jsonObject.get("errcode").getAsString());
                        String msg = jsonObject.get("msg").getAsString();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.v("tag", "data==" + data);
                                if (code != 0) {
                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

                                } else {
                                    // On errcode 0, the code stops the VPN and the timed switch,
                                    // stops BackService, and opens LoginActivity with
                                    // NEW_TASK|CLEAR_TASK. The flags clear the current task,
                                    // including this screen.
                                    try {
                                        stopVPN(GlobalData.vpnProfile);
                                        Intent intent = new Intent(HallActivity.this, BackService.class);
                                        stopService(intent);
                                        Intent logoutIntent = new Intent(HallActivity.this, LoginActivity.class);
                                        logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(logoutIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "请求错误 code==" + response.code(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        VpnStatus.addStateListener(this);

        // Bind to the service
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

    }


    @Override
    public void onPause() {
        super.onPause();
        VpnStatus.removeStateListener(this);
        unbindService(mConnection);
    }

    /**
     * This field is null until onServiceConnected runs and is set back to null only by
     * onServiceDisconnected. Both stop paths check it before calling stopVPN.
     */
    private IOpenVPNServiceInternal mService;
    /**
     * Holds the intent delivered with the latest state update.
     */
    private Intent mLastIntent;
    /**
     * Converts the raw binder into the AIDL interface that stopVPN and the dialog's positive
     * button call.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.v("tag", "onNewIntent");
    }

    /**
     * The label reads "停止" while timed switching is on and "启动" while it is off. It comes only
     * from GlobalData.autoTimeSwitch, not from whether the service is running.
     */
    private void updateAutoTimeState() {
        btnStartTime.setText(GlobalData.autoTimeSwitch ? "停止" : "启动");
    }

    /**
     * stopService has no effect when the service is not running, so callers call this
     * unconditionally. The flag is cleared and the label refreshed either way.
     */
    private void stopAutoService() {
        stopService(new Intent(HallActivity.this, AutoUpdateService.class));
        GlobalData.autoTimeSwitch = false;
        updateAutoTimeState();
    }

}
