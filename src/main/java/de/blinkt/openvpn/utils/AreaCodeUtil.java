/*
 * Maps a "province-city-carrier" label to a short area code by looking it up in the JSON object
 * literal arrayAreaCode. GetAreaCode is the entry point: it parses that string with the Gson
 * instance from GsonUtil, fetches the member named by the key, and returns its string value. Any
 * exception along the way, including the one raised for a label that is not in the table, is
 * caught inside the method and turned into an empty string, so callers must treat "" as "not
 * found". The class holds no mutable state; the table is a constant.
 */
package de.blinkt.openvpn.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * Static-only helper; a lookup reads nothing but its argument and the constant table, so calls
 * need no set-up and no particular order.
 */
public class AreaCodeUtil {

    /**
     * Returns the code stored for key, or "" when there is none. The key must match a table label
     * exactly, with every segment, hyphen and any trailing number: "上海-上海-电信" gives "shdx", while
     * "北京-北京-联通" without one of the "-1" to "-4" suffixes matches nothing and gives "". The codes
     * follow no single rule that could be derived from the label, so they can only come from the
     * table.
     */
    public static String GetAreaCode(String key)
    {
        // The whole body sits in one try so that a parse error, an absent label or a value that
        // cannot be read as a string all end in the same empty-string result.
        try
        {
            // The table string is parsed again on every call, so each lookup pays for building the
            // full object; the parsed result is not kept between calls.
            JsonObject jsonObject =GsonUtil.getGson().fromJson(arrayAreaCode,JsonObject.class);
            // JsonObject.get returns null when the label is absent, and a JsonNull only when the
            // label is present with an explicit JSON null value.
            JsonElement value=jsonObject.get(key);
            // This test screens out only an explicit JSON null; the null returned for an absent
            // label is not an instance of JsonNull, so it passes the test and reaches the next
            // line.
            if (!(value instanceof JsonNull)) {
                // For an absent label this call is made on null and throws NullPointerException,
                // which the catch below turns into "". For a label whose value is a JSON string,
                // getAsString returns that string unchanged.
                return jsonObject.get(key).getAsString();
            }

        }catch (Exception e)
        {
            // The stack trace goes to standard error and the method then falls through to the
            // shared fallback return, so an absent label also leaves a trace on standard error.
            e.printStackTrace();
        }
        // Reached after an explicit JSON null or any caught exception; the empty string is the
        // only signal a caller gets that the lookup failed.
        return "";
    }

    // JSON map from "province-city-carrier" labels to their area codes
    public static final String arrayAreaCode=" {" +
            "\"重庆-垫江-电信\": \"cqdx\"," +
            "\"浙江-衢州-电信\": \"zjqz\"," +
            "\"浙江-舟山-电信\": \"zjzs\"," +
            "\"浙江-温州-电信\": \"zjwz\"," +
            "\"浙江-台州-电信\": \"zjtz\"," +
            "\"浙江-嘉兴-电信\": \"zjjx\"," +
            "\"浙江-绍兴-电信\": \"zjsx\"," +
            "\"浙江-宁波-电信\": \"zjnb\"," +
            "\"浙江-丽水-电信\": \"zjls\"," +
            "\"浙江-金华-电信\": \"zjjh\"," +
            "\"浙江-湖州-电信\": \"zjhz\"," +
            "\"浙江-杭州-电信\": \"hzdx\"," +
            "\"云南-曲靖-电信\": \"ynqj\"," +
            "\"北京-北京-联通-4\": \"bjlt4\"," +
            "\"北京-北京-联通-3\": \"bjlt3\"," +
            "\"北京-北京-联通-2\": \"bjlt2\"," +
            "\"北京-北京-联通-1\": \"bjlt1\"," +
            "\"四川-自贡-联通\": \"sczg\"," +
            "\"四川-自贡-电信\": \"zgdx\"," +
            "\"四川-资阳-联通\": \"sczy\"," +
            "\"四川-雅安-联通\": \"scya\"," +
            "\"四川-遂宁-电信\": \"scsn\"," +
            "\"四川-攀枝花-电信\": \"scpzh\"," +
            "\"四川-内江-电信\": \"scnj\"," +
            "\"四川-南充-联通\": \"scnc\"," +
            "\"四川-乐山-联通\": \"scls\"," +
            "\"四川-乐山-电信\": \"lsdx\"," +
            "\"四川-锦阳-联通\": \"scjy\"," +
            "\"四川-锦阳-电信\": \"jydx\"," +
            "\"四川-德阳-联通\": \"scdy\"," +
            "\"四川-德阳-电信\": \"dydx\"," +
            "\"四川-达州-电信\": \"scdz\"," +
            "\"四川-阿坝-联通\": \"scab\"," +
            "\"上海-上海-电信\": \"shdx\"," +
            "\"陕西-榆林-电信\": \"sxyl\"," +
            "\"陕西-汉中-电信\": \"sxhz\"," +
            "\"陕西-安康-电信\": \"sxak\"," +
            "\"山西-太原-联通\": \"sxty\"," +
            "\"山西-晋城-电信\": \"sxjc\", " +
            "\"山西-晋中-电信\": \"sxjz\"," +
            "\"山西-忻州-电信\": \"sxxz\"," +
            "\"山东-淄博-电信\": \"sdzb\"," +
            "\"四川-眉山-联通\": \"scms\", " +
            "\"山东-烟台-电信\": \"sdyt\"," +
            "\"山东-威海-电信\": \"sdwh\"," +
            "\"山东-泰安-电信\": \"sdta\"," +
            "\"山东-日照-电信\": \"sdrz\", " +
            "\"山东-临沂-联通\": \"sdly\"," +
            "\"山东-莱芜-电信\": \"sdlw\"," +
            "\"山东-济南-电信\": \"sdjn\", " +
            "\"山东-菏泽-联通\": \"sdhz\"," +
            "\"山东-德州-联通\": \"sddz\", " +
            "\"山东-滨州-电信\": \"sdbz\"," +
            "\"青海-黄南-电信\": \"qhhn\", " +
            "\"宁夏-中卫-电信\": \"nxzw\", " +
            "\"宁夏-银川-联通\": \"nxyc\", " +
            "\"宁夏-石嘴山-联通\": \"nxszs\", " +
            "\"宁夏-固原-电信\": \"nxgy\", " +
            "\"内蒙古-锡林郭勒-电信\": \"xlgl\", " +
            "\"内蒙古-呼和浩特-联通\": \"hhht\"," +
            "\"内蒙古-鄂尔多斯-联通\": \"erds\", " +
            "\"内蒙古-包头-电信\": \"btdx\"," +
            "\"安徽-蚌埠-电信\": \"ahbb\"," +
            "\"内蒙古-赤峰-电信\": \"cfdx\"," +
            "\"辽宁-营口-联通\": \"lnyk\"," +
            "\"辽宁-铁岭-联通\": \"lntl\"," +
            "\"辽宁-沈阳-电信\": \"lnsy\"," +
            "\"辽宁-盘锦-联通\": \"lnpj\"," +
            "\"辽宁-盘锦-电信\": \"pjdx\"," +
            "\"辽宁-辽阳-联通\": \"lnly\"," +
            "\"辽宁-辽阳-电信\": \"lydx\"," +
            "\"辽宁-锦州-联通\": \"lnjz\"," +
            "\"辽宁-锦州-电信\": \"jzdx\"," +
            "\"辽宁-葫芦岛-联通\": \"lnhhd\"," +
            "\"辽宁-抚顺-联通\": \"lnfs\"," +
            "\"辽宁-抚顺-电信\": \"fsdx\"," +
            "\"辽宁-丹东-电信\": \"lndd\"," +
            "\"辽宁-大连-联通\": \"lndl\"," +
            "\"辽宁-营口-电信\": \"ykdx\"," +
            "\"辽宁-本溪-电信\": \"lnbx\"," +
            "\"辽宁-鞍山-联通\": \"lnas\"," +
            "\"辽宁-鞍山-电信\": \"asdx\"," +
            "\"江西-宜春-电信\": \"jxyc\"," +
            "\"江西-新余-电信\": \"jxxy\"," +
            "\"江西-上饶-电信\": \"jssr\"," +
            "\"江西-萍乡-电信\": \"jxpx\"," +
            "\"江西-南昌-电信\": \"jxnc\"," +
            "\"江西-九江-电信\": \"jxjj\"," +
            "\"江西-景德镇-电信\": \"jxjdz\"," +
            "\"江西-吉安-电信\": \"jxja\"," +
            "\"江西-赣州-电信\": \"jxgz\"," +
            "\"江西-抚州-电信\": \"jxfz\"," +
            "\"江苏-镇江-电信\": \"jszj\"," +
            "\"江苏-扬州-电信\": \"jsyz\"," +
            "\"江苏-盐城-电信\": \"jsyc\"," +
            "\"江苏-无锡-电信\": \"jswx\"," +
            "\"江苏-泰州-电信\": \"jstz\"," +
            "\"江苏-宿迁-电信\": \"jssq\"," +
            "\"江苏-苏州-电信\": \"jssz\"," +
            "\"江苏-南通-电信\": \"jsnt\"," +
            "\"江苏-南京-电信\": \"jsnj\"," +
            "\"江苏-连云港-联通\": \"jslyg\"," +
            "\"江苏-连云港-电信\": \"lygdx\"," +
            "\"江苏-淮安-电信\": \"jsha\"," +
            "\"吉林-延边-联通\": \"jlyb\"," +
            "\"吉林-通化-联通\": \"jlth\"," +
            "\"吉林-松原-电信\": \"jlsy\"," +
            "\"吉林-四平-联通\": \"jlsp\"," +
            "\"吉林-辽源-联通\": \"jlly\"," +
            "\"吉林-吉林-联通\": \"jljl\"," +
            "\"吉林-长春-联通\": \"jlcc\"," +
            "\"吉林-白山-联通\": \"jlbs\"," +
            "\"湖南-株洲-联通\": \"hnzz\"," +
            "\"湖南-益阳-电信\": \"hnyy\"," +
            "\"湖南-邵阳-电信\": \"sydx\"," +
            "\"湖南-郴州-电信\": \"hncz\"," +
            "\"湖南-长沙-电信\": \"hncs\"," +
            "\"湖南-常德-电信\": \"hncd\"," +
            "\"湖北-宜昌-联通\": \"hbyc\"," +
            "\"湖北-襄阳-电信\": \"hbxy\"," +
            "\"湖北-咸宁-联通\": \"hbxn\"," +
            "\"湖北-武汉-联通\": \"hbwh\"," +
            "\"湖南-天门-联通\": \"hntm\"," +
            "\"湖北-随州-电信\": \"hbsz\"," +
            "\"湖北-荆门-电信\": \"hbjm\"," +
            "\"湖北-黄石-联通\": \"hbhs\"," +
            "\"湖北-黄冈-联通\": \"hbhg\"," +
            "\"黑龙江-牡丹江-联通\": \"mdj\"," +
            "\"黑龙江-哈尔滨-联通\": \"hrb\"," +
            "\"黑龙江-绥化-电信\": \"hljsh\"," +
            "\"河南-濮阳-电信\": \"hnpy\"," +
            "\"河南-驻马店-联通\": \"hnzmd\"," +
            "\"河南-信阳-联通\": \"hnxy\"," +
            "\"河南-商丘-联通\": \"hnsq\"," +
            "\"河南-三门峡-联通\": \"hnsmx\"," +
            "\"河南-洛阳-联通\": \"hnly\"," +
            "\"河北-张家口-联通\": \"hbzjk\"," +
            "\"河北-邢台-联通\": \"hbxt\"," +
            "\"河北-唐山-联通\": \"hbts\"," +
            "\"河北-秦皇岛-联通\": \"hbqhd\"," +
            "\"河北-衡水-电信\": \"hslt\"," +
            "\"河北-邯郸-联通\": \"hbhd\"," +
            "\"河北-沧州-联通\": \"hbcz\"," +
            "\"河北-保定-联通\": \"hbbd\"," +
            "\"河北-廊坊-联通\": \"hblf\"," +
            "\"海南-五指山-电信\": \"hnwzs\"," +
            "\"海南-万宁-电信\": \"hnwn\"," +
            "\"海南-屯昌-电信\": \"hntc\"," +
            "\"海南-三亚-电信\": \"hnsy\"," +
            "\"海南-琼中-电信\": \"hnqz\"," +
            "\"海南-琼海-电信\": \"hnqh\"," +
            "\"海南-乐东-电信\": \"hnld\"," +
            "\"海南-海口-电信\": \"hnhk\"," +
            "\"海南-白沙-电信\": \"hnbs\"," +
            "\"贵州-兴义-电信\": \"gzxy\"," +
            "\"贵州-铜仁-电信\": \"gztr\"," +
            "\"贵州-凯里-电信\": \"gzkl\"," +
            "\"广西-贵港-电信\": \"gxgg\"," +
            "\"广东-珠海-电信\": \"gdzh\"," +
            "\"广东-中山-电信\": \"gdzs\"," +
            "\"广东-肇庆-电信\": \"gdzq\"," +
            "\"广东-云浮-电信\": \"gdyf\"," +
            "\"广东-阳江-电信\": \"gdyj\"," +
            "\"广东-深圳-电信\": \"gdsz\"," +
            "\"广东-揭阳-电信\": \"gdjy\"," +
            "\"广东-江门-电信\": \"gdjm\"," +
            "\"广东-惠州-联通\": \"gdhz\"," +
            "\"广东-广州-电信\": \"gdgz\"," +
            "\"广东-东莞-联通\": \"gddg\"," +
            "\"广东-韶关-电信\": \"gdsg\"," +
            "\"甘肃-武威-联通\": \"gsww\"," +
            "\"福建-漳州-电信\": \"fjzz\"," +
            "\"福建-厦门-电信\": \"fjxm\"," +
            "\"福建-三明-电信\": \"fjsm\"," +
            "\"福建-泉州-电信\": \"fjqz\"," +
            "\"福建-莆田-电信\": \"fjpt\"," +
            "\"福建-宁德-电信\": \"fjnd\"," +
            "\"福建-南平-电信\": \"fjnp\"," +
            "\"福建-福州-电信\": \"fjfz\"," +
            "\"安徽-宣城-电信\": \"ahxc\"," +
            "\"安徽-铜陵-电信\": \"ahtl\"," +
            "\"安徽-宿州-电信\": \"ahsz\"," +
            "\"安徽-六安-电信\": \"ahla\"," +
            "\"安徽-黄山-电信\": \"ahhs\"," +
            "\"安徽-淮南-电信\": \"ahhn\"," +
            "\"安徽-淮北-电信\": \"ahhb\"," +
            "\"安徽-合肥-电信\": \"ahf\"," +
            "\"安徽-阜阳-电信\": \"ahfy\"," +
            "\"安徽-池州-电信\": \"ahcz\"," +
            "\"安徽-安庆-电信\": \"ahaq\"," +
            "\"安徽-滁州-电信\": \"czdx\"," +
            "\"安徽-亳州-电信\": \"ahbz\"," +
             "\"安徽-芜湖-电信\": \"ahwh\"," +
             "\"河南-焦作-电信\": \"hnjz\"," +
            "\"安徽-马鞍山-电信\": \"ahmas\"," +
            "\"江苏-常州-电信\": \"jscz\"}";
}
