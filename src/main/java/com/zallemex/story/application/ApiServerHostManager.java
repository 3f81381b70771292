/*
 * Holds the base hosts used for API requests and lets callers swap them at run time. The
 * singleton's two host fields start from getDefaultApiHost and getDefaultDynamicApiHost. Those
 * pick a host from the app's release mode and, in release mode 2, from the configured HTTP
 * environment. getApiServerHost hands out the current host for each API code, changeApiHost
 * rewrites a URL while flipping the current host, and isApiChanged reports whether such a flip has
 * happened. API codes 3 and 4 share the dynamic host, code 1 uses the main host and code 5 gets no
 * host.
 */
package com.zallemex.story.application;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.swapper.interfaces.IServerHostManager;

public class ApiServerHostManager implements IServerHostManager {

    /**
     * Created on the first getInstance call; the field initialisers below read AppConfig and
     * Config, so both must be ready before that call.
     */
    private static ApiServerHostManager instance;
    /**
     * Set only by changeApiHost for code 1 and read by isApiChanged; nothing in this class sets it
     * back to false, resetApiServerHost included.
     */
    private boolean apiChanged = false;
    /**
     * Same role as apiChanged for codes 3 and 4, which share one dynamic host.
     */
    private boolean dynamicApiChanged = false;
    /**
     * Defaults are computed once at construction; resetApiServerHost recomputes them from the
     * config as it stands at that moment.
     */
    private String currentApiHost = ApiServerHostManager.getDefaultApiHost();
    private String currentDynamicApiHost = ApiServerHostManager.getDefaultDynamicApiHost();

    private ApiServerHostManager() {
    }

    /**
     * Creation runs under the class lock, so concurrent first calls build only one instance; the
     * read after the block returns the stored one.
     */
    public static ApiServerHostManager getInstance() {
        synchronized (ApiServerHostManager.class) {
            if ( instance == null ) {
                instance = new ApiServerHostManager();
            }
        }
        return instance;
    }


    /**
     * 对请求链接进行替换相应的域名
     */
    @Override
    public synchronized String changeApiHost(String url, int apiName) {
        // String.replace swaps every occurrence of the old host, so the swap only shows in URLs
        // built from the current host; the current host still flips for a URL built from any other
        // host, which is returned unchanged.
        switch ( apiName ) {
            case 3:
            case 4:
                // 在HTTPS与HTTP域名之间切换
                String tmpDynamicHost = currentDynamicApiHost;
                // Toggles between the secure HTTPS host and the plain HTTP host. A URL starting
                // with the secure host is returned with the plain host in its place, and later
                // getApiServerHost calls for codes 3 and 4 return the plain host; the next call
                // flips both back. A host matching neither, such as a dev or staging host, leaves
                // url and state untouched.
                if (tmpDynamicHost.equals("https://secure.story-server.example")) {
                    currentDynamicApiHost = "http://main.story-server.example";
                    url = url.replace(tmpDynamicHost, currentDynamicApiHost);
                    dynamicApiChanged = true;
                } else if (tmpDynamicHost.equals("http://main.story-server.example")) {
                    currentDynamicApiHost = "https://secure.story-server.example";
                    url = url.replace(tmpDynamicHost, currentDynamicApiHost);
                    dynamicApiChanged = true;
                }
                break;
            // For code 1 a match on the main host sets apiChanged; any other current host, such as
            // a dev or staging one, leaves url and flag as they were.
            case 1:
                if (currentApiHost.equals("http://main.story-server.example")) {
                    String tmpApiHost = currentApiHost;
                    currentApiHost = "http://main.story-server.example";
                    url = url.replace(tmpApiHost, currentApiHost);
                    apiChanged = true;
                } else if (currentApiHost.equals("http://main.story-server.example")) {
                    String tmpApiHost = currentApiHost;
                    currentApiHost = "http://main.story-server.example";
                    url = url.replace(tmpApiHost, currentApiHost);
                    apiChanged = true;
                }
                break;
            // Other codes, 5 included, get the URL back as given and change no state.
            default:
                break;
        }

        return url;
    }

    @Override
    public boolean isApiChanged(int apiName) {
        // Code 5 and unknown codes never report a change, matching the codes changeApiHost
        // ignores.
        switch ( apiName ) {
            case 3:
            case 4:
                return dynamicApiChanged;
            case 5:
                return false;
            case 1:
                return apiChanged;
            default:
                return false;
        }
    }

    /**
     * 获取API—SERVER路径
     */
    private synchronized static String getDefaultApiHost() {

        // The main host is the starting value, kept by release mode 1 and by any mode other than 1
        // or 2. Release mode 2 chooses by the HTTP environment setting; online, unrecognised and
        // null values all fall back to the main host.
        String apiHost = "http://main.story-server.example";
        switch (AppConfig.getInstance().getReleaseMode()) {
            case 1:
                apiHost = "http://main.story-server.example";
                break;
            case 2:
                String currentEnv = (String) Config
                        .getValue(SysConfigKey.HTTP_ENVIRONMENT);
                if ("dev".equals(currentEnv)) {
                    apiHost = "http://dev.story-server.example";
                } else if ("t2".equals(currentEnv)) {
                    apiHost = "http://staging.example/redirect/story/t2api";
                } else if ("test".equals(currentEnv)) {
                    apiHost = "http://staging.example/redirect/story/testapi";
                } else if ("ot".equals(currentEnv)) {
                    apiHost = "http://staging.example/redirect/story/otapi";
                } else if ("online".equals(currentEnv)) {
                    apiHost = "http://main.story-server.example";
                } else {
                    apiHost = "http://main.story-server.example";
                }
                break;
            default:
                break;
        }
        return apiHost;
    }
    /**
     * 获取WAP API—SERVER路径, 静态的不需要进行替换
     */
    @Override
    public synchronized String getStaticWapApiServerHost(){
        // Unlike getDefaultApiHost, this starts empty, so a release mode other than 1 or 2 yields
        // an empty string; modes 1 and 2 map exactly as the API host does. It is read from config
        // on every call and never stored, so changeApiHost does not affect it.
        String staticWapApiHost = "";
        switch (AppConfig.getInstance().getReleaseMode()){
            case 1:
                staticWapApiHost = "http://main.story-server.example";
                break;
            case 2:
                String devEnv = (String) Config.getValue(SysConfigKey.HTTP_ENVIRONMENT);
                if ("dev".equals(devEnv)) {
                    staticWapApiHost = "http://dev.story-server.example";
                } else if ("t2".equals(devEnv)) {
                    staticWapApiHost = "http://staging.example/redirect/story/t2api";
                } else if ("test".equals(devEnv)) {
                    staticWapApiHost = "http://staging.example/redirect/story/testapi";
                } else if ("ot".equals(devEnv)) {
                    staticWapApiHost = "http://staging.example/redirect/story/otapi";
                } else if ("online".equals(devEnv)) {
                    staticWapApiHost = "http://main.story-server.example";
                } else {
                    staticWapApiHost = "http://main.story-server.example";
                }
                break;
            default:
                break;
        }
        return staticWapApiHost;
    }

    /**
     * 动态获取API—SERVER路径
     */
    private synchronized static String getDefaultDynamicApiHost() {

        // Release mode 1 and modes other than 1 or 2 use the secure HTTPS host.
        String dynamicApiHost = "https://secure.story-server.example";
        switch (AppConfig.getInstance().getReleaseMode()) {
            case 1:
                dynamicApiHost = "https://secure.story-server.example";
                break;
            case 2:
                String currentEnv = (String) Config
                        .getValue(SysConfigKey.HTTP_ENVIRONMENT);
                // When the HTTPS toggle reads false, every environment gets an HTTPS host; when it
                // reads true, dev, t2, test and ot get plain HTTP hosts while online and
                // unrecognised values keep the secure production host. The cast and unboxing need
                // the setting to hold a non-null Boolean.
                if ( !((Boolean) Config.getValue(SysConfigKey.SETTING_HTTPS_TOGGLE))) {
                    if ("dev".equals(currentEnv)) {
                        dynamicApiHost = "https://dev.story-server.example";
                    } else if ("t2".equals(currentEnv)) {
                        dynamicApiHost = "https://secure-staging.example/redirect/story/t2api";
                    } else if ("test".equals(currentEnv)) {
                        dynamicApiHost = "https://secure-staging.example/redirect/story/testapi";
                    } else if ("ot".equals(currentEnv)) {
                        dynamicApiHost = "https://secure-staging.example/redirect/story/otapi";
                    } else if ("online".equals(currentEnv)) {
                        dynamicApiHost = "https://secure.story-server.example";
                    } else {
                        dynamicApiHost = "https://secure.story-server.example";
                    }
                } else {
                    if ("dev".equals(currentEnv)) {
                        dynamicApiHost = "http://dev.story-server.example";
                    } else if ("t2".equals(currentEnv)) {
                        dynamicApiHost = "http://staging.example/redirect/story/t2api";
                    } else if ("test".equals(currentEnv)) {
                        dynamicApiHost = "http://staging.example/redirect/story/testapi";
                    } else if ("ot".equals(currentEnv)) {
                        dynamicApiHost = "http://staging.example/redirect/story/otapi";
                    } else if ("online".equals(currentEnv)) {
                        dynamicApiHost = "https://secure.story-server.example";
                    } else {
                        dynamicApiHost = "https://secure.story-server.example";
                    }
                }
                break;
            default:
                break;
        }
        return dynamicApiHost;
    }


    @Override
    public synchronized String getApiServerHost(int apiNum) {
        // Unknown codes get the main host and code 5 an empty string. Returned values follow any
        // flip made by changeApiHost until resetApiServerHost restores the defaults.
        String host = currentApiHost;
        switch (apiNum) {
            case 5:
                host = "";
                break;
            case 3:
            case 4:
                host = currentDynamicApiHost;
                break;
            case 1:
                host = currentApiHost;
                break;
            default:
                break;
        }
        return host;
    }

    @Override
    public synchronized String getApiServerHostStandby(int apiNum) {
        // Every code except 5, unknown ones included, gets the same plain production host, and
        // code 5 gets an empty string; the result depends neither on release mode nor on
        // changeApiHost.
        String host = "http://main.story-server.example";
        switch (apiNum) {
            case 5:
                host = "";
                break;
            case 3:
            case 4:
                host = "http://main.story-server.example";
                break;
            case 1:
                host = "http://main.story-server.example";
                break;
            default:
                break;
        }
        return host;
    }

    @Override
    public void resetApiServerHost() {
        // Recomputes both hosts from the current release mode and config; the changed flags keep
        // whatever value they already had.
        currentApiHost = ApiServerHostManager.getDefaultApiHost();
        currentDynamicApiHost = ApiServerHostManager.getDefaultDynamicApiHost();
    }

    /**
     * 获取资源路由URL
     */
    public synchronized String getResourceHost() {

        // Release mode 2 maps dev to the same t2 resource route as t2, and maps ot, online and any
        // other value to the production resource host; other release modes keep that production
        // host.
        String resHost = "http://res.story-server.example";
        switch (AppConfig.getInstance().getReleaseMode()) {
            case 1:
                resHost = "http://res.story-server.example";
                break;
            case 2:
                String currentEnv = (String) Config
                        .getValue(SysConfigKey.HTTP_ENVIRONMENT);
                if ("dev".equals(currentEnv)) {
                    resHost = "http://staging.example/redirect/story/t2res";
                } else if ("t2".equals(currentEnv)) {
                    resHost = "http://staging.example/redirect/story/t2res";
                } else if ("test".equals(currentEnv)) {
                    resHost = "http://staging.example/redirect/story/testres";
                } else if ("ot".equals(currentEnv)) {
                    resHost = "http://res.story-server.example";
                } else if ("online".equals(currentEnv)) {
                    resHost = "http://res.story-server.example";
                } else {
                resHost = "http://res.story-server.example";
            }
            break;
            default:
                break;
        }
        return resHost;
    }

    @Override
    public boolean isCouldChangeApi(int apiNum) {
        // Codes 1, 3 and 4 can be switched, the same codes changeApiHost acts on; 5 and unknown
        // codes cannot.
        switch (apiNum) {
            case 5:
                return false;
            case 3:
            case 4:
                return true;
            case 1:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isDynamicApi(int apiNum) {
        // Codes 3 and 4 are the ones served from currentDynamicApiHost.
        return apiNum == 3 || apiNum == 4;
    }

}
