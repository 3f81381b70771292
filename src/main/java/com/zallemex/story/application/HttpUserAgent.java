/*
 * Supplies the identifying strings and headers attached to outgoing HTTP and download requests.
 * getHttpRequestAgent builds an app-specific agent from version, device, OS, screen, network and
 * channel. getDownloadRequestAgent fills a fixed browser-style template with OS version, locale,
 * model and build id. getHttpRequestHeader copies login tokens and device identifiers from Config
 * into a header map. Each call reads current values, so nothing but the singleton is kept between
 * calls.
 */
package com.zallemex.story.application;

import android.os.Build;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.manager.udid.UdidManager;
import com.m4399.framework.swapper.interfaces.IHttpUserAgent;
import com.m4399.framework.utils.DeviceUtils;

import java.net.URLEncoder;
import java.util.Locale;

public class HttpUserAgent implements IHttpUserAgent {

    private static HttpUserAgent instance;
    
    public static HttpUserAgent getInstance() {
        if (instance == null) {
            instance = new HttpUserAgent();
        }
        return instance;
    }

    private HttpUserAgent() {

    }
    
    @Override
    public String getHttpRequestAgent() {
        // 版本号
        String version = AppConfig.getInstance().getVersionName();
		// 设备型号
        String device = (String)Config.getValue(SysConfigKey.DEVICE_NAME);
        // A name made only of letters, digits, hyphen, space, dot and underscore is sent as is, so
        // "Pixel 5" keeps its space; any other character makes the whole name URL-encoded with the
        // platform default charset, turning spaces into plus signs.
        if (!device.matches("[a-zA-Z0-9- ._]*")) {
            device = URLEncoder.encode(device);
        }
        // 系统版本
        String systemVersion = Build.VERSION.RELEASE;
        
        String resolution =  "";
        int widthPixels = DeviceUtils.getDeviceWidthPixels(BunnyEarsStoryApplication.getInstance());
        int heightPixels = DeviceUtils.getDeviceHeightPixels(BunnyEarsStoryApplication.getInstance());
        resolution = String.valueOf(widthPixels) + "x" + String.valueOf(heightPixels);

        int versionCode = AppConfig.getInstance().getVersionCode();

		// 当前网络类型
        String networkType = NetworkStatusManager.getCurrentNetwork().getNetworkTypeName();

        // 渠道
        String umengChannel = BaseApplication.getApplication().getStartupConfig().getChannel();

        // Example: version "2.1", device "Pixel 5", Android "11", a 1080x2340 screen, version code
        // 21 and channel "abc" give BunnyEarsStory/2.1(android;Pixel
        // 5;11;1080x2340;<network>;21;abc). Fields are joined by semicolons with no escaping; only
        // the device name is encoded.
        StringBuffer agent = new StringBuffer();
        agent.append("BunnyEarsStory");
        agent.append("/");
        agent.append(version);
        agent.append("(android;");
        agent.append(device).append(";");
        agent.append(systemVersion).append(";");
        agent.append(resolution).append(";");
        agent.append(networkType).append(";");
        agent.append(versionCode).append(";");
        agent.append(umengChannel).append(")");

        return agent.toString();
    }

    @Override
    public String getDownloadRequestAgent() {
        final Locale loc = Locale.getDefault();
        StringBuffer buffer = new StringBuffer();

        String version = Build.VERSION.RELEASE;
        // A release string not starting with a digit is reported as 3.1 and an empty one as 1.0,
        // so this slot always begins with a number.
        if (version.length() > 0) {
            if (Character.isDigit(version.charAt(0))) {
                buffer.append(version);
            } else {
                buffer.append("3.1");
            }
        } else {
            buffer.append("1.0");
        }

        buffer.append("; ");
        // Gives for example "en-us" for an English, US locale; the country is lowercased using the
        // default locale's rules.
        final String language = loc.getLanguage();
        if (language != null) {
            buffer.append(normalizeLanguageCode(language));

            final String country = loc.getCountry();
            if (country != null) {
                buffer.append("-");
                buffer.append(country.toLowerCase(Locale.getDefault()));
            }
        } else {
            buffer.append("en");
        }
        buffer.append(";");

        // The model is added only on builds whose codename is REL; the build id follows whenever
        // it is non-empty.
        if ("REL".equals(Build.VERSION.CODENAME)) {
            final String model = Build.MODEL;
            if (model.length() > 0) {
                buffer.append(" ");
                buffer.append(model);
            }
        }

        final String id = Build.ID;
        if (id.length() > 0) {
            buffer.append(" Build/");
            buffer.append(id);
        }

        // The first %s takes the assembled buffer, for example "11; en-us; Pixel 5 Build/RQ3A",
        // and the second takes "Mobile ", whose trailing space separates it from the next token; a
        // fixed suffix is then appended after a comma.
        String xliffg = "Mozilla/5.0 (Linux; U; Android %s)AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 %sSafari/534.30";

        xliffg = String.format(xliffg, buffer.toString(), "Mobile ");
        xliffg += ",SampleGameCenter";
        return xliffg;
    }

    @Override
    public android.support.v4.util.ArrayMap<String, String> getHttpRequestHeader() {
        // The three auth values come straight from Config; only pauth is URL-encoded before going
        // into the map.
        android.support.v4.util.ArrayMap<String, String> header = new android.support.v4.util.ArrayMap<String, String>();
        String auth = (String) Config.getValue(SysConfigKey.AUTH_LOGIN_TOKEN);
        String authcode = (String) Config.getValue(SysConfigKey.AUTH_LOGIN_CODE);
        String pauth = (String)Config.getValue(SysConfigKey.AUTH_PAUTH);
        header.put("mauth", auth);
        header.put("mauthcode", authcode);
        header.put("pauth", URLEncoder.encode(pauth));
        
        String mudid = UdidManager.getInstance().getUdid();
        String mdeviceId = (String) Config.getValue(SysConfigKey.UNIQUEID);
        
        header.put("mudid", mudid);
        header.put("mdeviceId", mdeviceId);
        header.put("a-id", (String) Config.getValue(SysConfigKey.ANDROID_ID));

        // Release mode 2 adds a current-env header made of the package name, a slash and the HTTP
        // environment setting.
        if(BaseApplication.getApplication().getStartupConfig().getReleaseMode() == 2){
            String currentEnv = (String) Config.getValue(SysConfigKey.HTTP_ENVIRONMENT);
            header.put("current-env", BaseApplication.getApplication().getPackageName() + "/" + currentEnv);
        }
        return header;
    }
    
    /**
     * Null comes back as null, and any code other than the three listed below passes through
     * unchanged.
     */
    private String normalizeLanguageCode(final String language) {
        if (language == null) {
            return null;
        }

        // Language code iw is converted to he, ji is converted to yi, in is converted to id
        if ("iw".equals(language)) {
            return "he";
        } else if ("in".equals(language)) {
            return "id";
        } else if ("ji".equals(language)) {
            return "yi";
        }

        return language;
    }
}
