package de.blinkt.openvpn;

import android.content.Context;
import android.content.SharedPreferences;

import org.xxtea.XXTEA;

import de.blinkt.openvpn.entity.AreaItem;
import de.blinkt.openvpn.entity.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * State shared by the screens, services and receivers, with the options kept in SharedPreferences.
 */
public class GlobalData {
    /** Key of the XXTEA encryption of the node list's host fields. */
    public static final String XXTEA_KEY = "blinkt-node-key";
    private static final String PREFS = "GlobalData";

    public static VpnProfile vpnProfile;
    public static List<AreaItem> areaItemList = new ArrayList<>();
    public static List<String> countryLinesList = new ArrayList<>();
    public static int curSelectLineIndex, curSelectProvinceIndex, curSelectCityIndex;
    public static AreaItem curSelectLAreaItem;
    public static boolean autoReconnect, autoTimeSwitch, isConnected;
    public static int autoSwitchType = -1, autoTime;
    public static User user;
    public static String userName, password;
    public static boolean remPW, autoLogin, autoBG;

    public static User getUser() {
        return user;
    }

    /** Reads the saved options back, as the app starts. */
    public static void loadData(Context context) {
        SharedPreferences sp = prefs(context);
        userName = sp.getString("userName", "");
        password = sp.getString("password", "");
        remPW = sp.getBoolean("remPW", false);
        autoLogin = sp.getBoolean("autoLogin", false);
        autoBG = sp.getBoolean("autoBG", false);
        autoReconnect = sp.getBoolean("autoReconnect", false);
        curSelectProvinceIndex = sp.getInt("selectProvinceIndex", 0);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveData(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveData(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** Decrypts a host field of the node list: Base64 text of XXTEA-encrypted UTF-8. */
    public static String DecryptXXTEA(String data) {
        return XXTEA.decryptBase64StringToString(data, XXTEA_KEY);
    }

    /** One usable country line's host, picked at random; "" when there is none. */
    public static String GetOneCountryLine() {
        if (countryLinesList.isEmpty()) return "";
        return countryLinesList.get(new Random().nextInt(countryLinesList.size()));
    }
}
