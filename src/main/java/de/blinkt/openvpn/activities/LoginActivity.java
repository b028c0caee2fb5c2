/*
 * Signs the user in and loads the line list before opening HallActivity. login checks the two
 * fields and posts the credentials as a form to "/v1/clientLogin". When errcode is 0 it stores the
 * returned User in GlobalData, starts BackService and calls getArea. getArea fetches
 * "/v1/getNodeList" with the user's token and rebuilds GlobalData.areaItemList and
 * countryLinesList, then goHallAty saves the settings and replaces the task with HallActivity.
 * OkHttp callbacks run off the main thread, so every toast and progress-bar change is posted with
 * runOnUiThread.
 */
package de.blinkt.openvpn.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.blinkt.openvpn.Config;
import de.blinkt.openvpn.GlobalData;
import de.blinkt.openvpn.R;
import de.blinkt.openvpn.core.BackService;
import de.blinkt.openvpn.entity.AreaItem;
import de.blinkt.openvpn.entity.User;
import de.blinkt.openvpn.utils.AreaCodeUtil;
import de.blinkt.openvpn.utils.GsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LoginActivity extends Activity{

    EditText etName,etPassword;
    Button btnLogin;
    /**
     * Set in onCreate to this activity; the anonymous callbacks use it for runOnUiThread and as
     * the toast context.
     */
    LoginActivity activity;
    ProgressBar pbLoad;
    CheckBox cbRemPW,cbAutoLogin,cbAutoBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads stored values first, so the GlobalData fields copied into the views below already
        // hold them.
        GlobalData.loadData(this);

        // setStatusBarColor needs API 21. requestWindowFeature has to run before setContentView,
        // or Android throws once the content has been added.
        if (Build.VERSION.SDK_INT >= 21) {
            //去掉标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_login);
        etName = findViewById(R.id.etName);
        etPassword = findViewById(R.id.etPassword);
        cbRemPW = findViewById(R.id.cbRemPW);
        cbAutoLogin = findViewById(R.id.cbAutoLogin);
        cbAutoBg = findViewById(R.id.cbAutoBg);

        pbLoad = findViewById(R.id.pbLoad);
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        activity  = this;
        pbLoad.setVisibility(View.GONE);
        // Pre-fills the fields from GlobalData, which holds the saved credentials only if they
        // were saved through goHallAty.
        etName.setText(GlobalData.userName);
        etPassword.setText(GlobalData.password);
        cbRemPW.setChecked(GlobalData.remPW);
        cbAutoLogin.setChecked(GlobalData.autoLogin);
        cbAutoBg.setChecked(GlobalData.autoBG);
        // Puts the cursor at the end of the pre-filled text.
        etName.setSelection(etName.getText().length());
        etPassword.setSelection(etPassword.getText().length());

        cbRemPW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each checkbox change is mirrored into GlobalData and saved at once, so the
                // choice persists even if login never succeeds.
                GlobalData.remPW = cbRemPW.isChecked();
                GlobalData.saveData(LoginActivity.this,"remPW",cbRemPW.isChecked());
            }
        });

        cbAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalData.autoLogin = cbAutoLogin.isChecked();
                GlobalData.saveData(LoginActivity.this,"autoLogin",cbAutoLogin.isChecked());
            }
        });

        cbAutoBg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalData.autoBG = cbAutoBg.isChecked();
                GlobalData.saveData(LoginActivity.this,"autoBG",cbAutoBg.isChecked());
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the activity becomes visible, so with autoLogin on, a login
        // request goes out on each return and not only on first launch.
        if(GlobalData.autoLogin) login();
    }

    /**
     * Called only after the line list has been loaded. It saves the three flags again, and saves
     * the typed credentials only when remember-password is on; otherwise any previously stored
     * credentials are left as they were.
     */
    private void goHallAty(){
        GlobalData.saveData(this,"autoBG",cbAutoBg.isChecked());
        GlobalData.saveData(this,"autoLogin",cbAutoLogin.isChecked());
        GlobalData.saveData(this,"remPW",cbRemPW.isChecked());
        if(GlobalData.remPW){
            String user=etName.getText().toString();
            String pw =etPassword.getText().toString();
            GlobalData.userName=user;
            GlobalData.password=pw;
            GlobalData.saveData(this,"userName",user);
            GlobalData.saveData(this,"password",pw);
        }

        Intent intent=new Intent(this,HallActivity.class);
        // CLEAR_TASK together with NEW_TASK removes this activity and the rest of the task, so
        // pressing back in HallActivity does not return to the login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    //版本提示弹框
    private void showUpgradeDialog(String updateMsg,String url,boolean enforce) {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("发现新版本");
        normalDialog.setMessage(updateMsg);
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        // The url captured by the lambda is parsed only when the confirm button is
                        // pressed, and it is opened with a generic VIEW intent.
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);

                    }
                });
        // When enforce is true, only the confirm button is offered.
        if(!enforce){
            normalDialog.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }

        // 显示
        normalDialog.create().show();
    }

    //版本更新
    private void getVersion(){
        // Queries the version endpoint with a fixed version "1.0". In the response, data.result is
        // read as an int: any non-zero value shows the upgrade dialog, 2 makes that dialog
        // enforced, and 0 goes on to auto login.
        pbLoad.setVisibility(View.VISIBLE);
        String url = Config.ApiUrl+"/v1/version?platform=android&version=1.0";
        Log.v("tag","url:"+url);
        OkHttpClient client=new OkHttpClient();
        Request request=new Request.Builder().url(url).build();
        // enqueue runs the request on an OkHttp worker thread, so the callbacks below must not
        // touch views directly.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "请求错误"+e.getMessage(), Toast.LENGTH_SHORT).show();
                        pbLoad.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbLoad.setVisibility(View.GONE);
                    }
                });
                // The body is read before the success check so it is consumed in both branches; an
                // OkHttp body can be read only once.
                final String data=response.body().string();
                Log.v("tag","data=="+data);
                if(response.isSuccessful()){
                    try {
                        Gson gson=GsonUtil.getGson();
                        final JsonObject jsonObject = gson.fromJson(data, JsonObject.class);
                        // getAsString followed by parseInt accepts errcode sent as either a number
                        // or a string, such as 0 or "0". A non-numeric value throws, and the outer
                        // catch only prints it.
                        final int code = Integer.parseInt(jsonObject.get("errcode").getAsString());
                        final String msg = jsonObject.get("msg").getAsString();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbLoad.setVisibility(View.GONE);
                                if(code!=0){
                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                }else{
                                    try {
                                        JsonObject object =jsonObject.getAsJsonObject("data");
                                        int result = Integer.parseInt(object.get("result").getAsString());
                                        String url = "http://www.baidu.com";
                                        showUpgradeDialog(object.get("content").getAsString(), url, result==2);
                                        // The dialog only offers the link; login is started
                                        // automatically only for result 0 and only when autoLogin
                                        // is set.
                                        if(result!=0){
                                            showUpgradeDialog(object.get("content").getAsString(), object.get("url").getAsString(), result==2);
                                        }else{
                                            if(GlobalData.autoLogin) login();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "请求错误 code=="+response.code(), Toast.LENGTH_SHORT).show();
                            pbLoad.setVisibility(View.GONE);
                        }
                    });
                }

            }
        });

    }

    private void login(){
        final String username=etName.getText().toString();
        final String pw=etPassword.getText().toString();
        // Empty fields are rejected before the spinner is shown, so the progress bar stays hidden
        // on these early returns.
        if(TextUtils.isEmpty(username)){
            Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(pw)){
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        pbLoad.setVisibility(View.VISIBLE);
        String url = Config.ApiUrl+"/v1/clientLogin";
        Log.v("tag","url:"+Config.ApiUrl+"/v1/clientLogin");
        // The platform and version fields are sent as fixed values with the credentials.
        RequestBody body=new FormBody.Builder().add("username",username).add("password",pw).add("platform","android").add("version","1.0").build();
        OkHttpClient client=new OkHttpClient();
        Request request=new Request.Builder().url(url).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "请求错误"+e.getMessage(), Toast.LENGTH_SHORT).show();
                        pbLoad.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbLoad.setVisibility(View.GONE);
                    }
                });
                // Read on the worker thread; both the parsing and the branch on errcode happen
                // here before anything is posted to the UI.
                final String data=response.body().string();
                Log.v("tag","data=="+data);
                if(response.isSuccessful()){
                    try {
                        // Declared final because the UI runnable reuses it at 460 to map the data
                        // object.
                        final Gson gson=new Gson();
                        final JsonObject jsonObject = gson.fromJson(data, JsonObject.class);
                        final int code = Integer.parseInt(jsonObject.get("errcode").getAsString());
                        final String msg = jsonObject.get("msg").getAsString();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbLoad.setVisibility(View.GONE);
                                if(code!=0){
                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                }else{
                                    try {
                                        JsonObject object =jsonObject.getAsJsonObject("data");
                                        // The User comes from the "data" object, and its password
                                        // is then set from the typed field rather than from the
                                        // response.
                                        GlobalData.user= gson.fromJson(object, User.class);
                                        GlobalData.getUser().setPwd(pw);
                                        GlobalData.vpnProfile = null;
                                        //启动后台服务
                                        Intent intent=new Intent(LoginActivity.this,BackService.class);
                                        // BackService is started before the node list arrives;
                                        // getArea only enqueues its request, so this runnable
                                        // returns at once.
                                        startService(intent);
                                        //获取线路列表
                                        getArea();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Reached when "data" is missing or cannot be mapped to
                                        // User; the spinner was already hidden above.
                                        Toast.makeText(activity, "请求错误", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Catches JSON or errcode parse failures on the worker thread and posts a
                        // generic error toast.
                        activity.runOnUiThread(() -> Toast.makeText(activity, "请求错误", Toast.LENGTH_SHORT).show());
                    }
                }else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "请求错误 code=="+response.code(), Toast.LENGTH_SHORT).show();
                            pbLoad.setVisibility(View.GONE);
                        }
                    });
                }

            }
        });
    }

    /**
     * Needs GlobalData.user to be set, because the token goes into the query string; only the path
     * without the token is logged.
     */
    private void getArea(){
        String url = Config.ApiUrl+"/v1/getNodeList?token="+GlobalData.getUser().getToken();
        Log.v("tag","url:"+Config.ApiUrl+"/v1/getNodeList");
        OkHttpClient client=new OkHttpClient();
        Request request=new Request.Builder().url(url).build();
        // Shown again because login's response handler has just hidden it.
        pbLoad.setVisibility(View.VISIBLE);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "请求错误", Toast.LENGTH_SHORT).show();
                        pbLoad.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbLoad.setVisibility(View.GONE);
                    }
                });
                final String data=response.body().string();
                if(response.isSuccessful()){
                    try {
                        Gson gson = new Gson();
                        final JsonObject jsonObject = gson.fromJson(data, JsonObject.class);
                        final int code = Integer.parseInt(jsonObject.get("errcode").getAsString());
                        final String msg = jsonObject.get("msg").getAsString();
                        // The global lists are cleared and refilled on the OkHttp worker thread
                        // before navigation is posted, so HallActivity sees the complete lists.
                        if(code==0){
                            JsonArray dataJson = jsonObject.getAsJsonArray("data");
                            GlobalData.areaItemList.clear();
                            GlobalData.countryLinesList.clear();
                            for (int i = 0; i < dataJson.size(); i++) {
                                JsonObject item = dataJson.get(i).getAsJsonObject();
                                // Collects every host for one node: the "host" value first, then
                                // each comma-separated entry of "host2", both passed through
                                // GlobalData.DecryptXXTEA.
                                List<String> lineHost=new ArrayList<>();
                                if (item.has("host")) {
                                    String host=item.get("host").getAsString();
                                    lineHost.add(GlobalData.DecryptXXTEA(host));
                                }
                                if (item.has("host2")) {
                                    String host=item.get("host2").getAsString();
                                    // An empty host2 is skipped, since splitting an empty string
                                    // would add one empty host.
                                    if(!host.isEmpty()){
                                        host=GlobalData.DecryptXXTEA(host);
                                        String[] lines=host.split(",");
                                        for (int j=0;j<lines.length;j++){
                                            lineHost.add(lines[j]);
                                        }
                                    }
                                }
                                // Builds one AreaItem per host, each deserialised afresh from the
                                // same JSON object so they are separate objects. For example, node
                                // "X" with a host and host2 "a,b" yields "X", "X线路2" and "X线路3".
                                for (int j = 0; j < lineHost.size(); j++) {
                                    //获取地区信息
                                    AreaItem areaItem = gson.fromJson(item, AreaItem.class);
                                    //加上线路
                                    String name = areaItem.getName();
                                    areaItem.setHost(lineHost.get(j));
                                    if(j!=0) areaItem.setName(name+"线路"+(j+1));
                                    //全国线路记录可用主机，其他设置签名码
                                    if(TextUtils.equals("全国",areaItem.getProvince())||areaItem.getProvince().isEmpty()){
                                        if(TextUtils.equals(areaItem.getStatus(),"1"))GlobalData.countryLinesList.add(lineHost.get(j));
                                    }else{
                                        areaItem.setAreaSignatureCode(AreaCodeUtil.GetAreaCode(name));
                                    }
                                    GlobalData.areaItemList.add(areaItem);
                                }
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.v("tag","data=="+data);
                                    pbLoad.setVisibility(View.GONE);
                                    try {
                                        // Navigation runs on the UI thread, after the lists are
                                        // complete.
                                        goHallAty();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }else{
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                    pbLoad.setVisibility(View.GONE);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Covers JSON shape errors in the node list; the lists may already be
                        // partly cleared or refilled when this is reached.
                        activity.runOnUiThread(() -> Toast.makeText(activity, "请求错误", Toast.LENGTH_SHORT).show());
                    }

                }else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "请求错误 code=="+response.code(), Toast.LENGTH_SHORT).show();
                            pbLoad.setVisibility(View.GONE);
                        }
                    });
                }

            }
        });
    }




}
