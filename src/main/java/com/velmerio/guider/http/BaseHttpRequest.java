/*
 * Base for the request classes: it keeps the caller's listener and one AsyncHttpClient shared by
 * every instance. Before each get or post it prepares that client. The current time is cut to the
 * hour and formatted, then hashed with a fixed key into a token. Headers carrying the token and
 * the time are added, and the cookie store is rebuilt from the logged-in user. Headers and cookies
 * live on the static client, so each request's values stay in place for the requests that follow.
 * Subclasses supply only the URL and the response handler.
 */
package com.velmerio.guider.http;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.common.model.JBackUser;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.utils.Debug;
import com.velmerio.guider.utils.MD5Utils;
import com.velmerio.guider.utils.NetUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.shiro.crypto.hash.Md5Hash;

/**
 * http请求基类
 */
public class BaseHttpRequest {
    protected HttpResponseInterface mHttpResponseInterface = null;
    /**
     * Created by the first constructor that finds it null, then reused by every instance. Headers
     * and cookies set for one request therefore remain on the client for later ones.
     */
    protected static AsyncHttpClient mClient;
    private static final String HTTP_HEADER_KEY_DEVICE_ID = "deviceId";
    private static final String HTTP_HEADER_KEY_DEVICE_TYPE = "deviceType";
    private final static String publicKey = "TOKEN_KEY_PLACEHOLDER";

    public BaseHttpRequest(HttpResponseInterface httpResponseInterface) {
        mHttpResponseInterface = httpResponseInterface;
        if (mClient == null) {
            mClient = new AsyncHttpClient();
        }
    }

    /**
     * params must be non-null, because its toString is logged before the request is sent.
     */
    protected RequestHandle get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        Debug.error("url = " + url);
        Debug.error(params.toString());
        // The time string is computed once, so the token and the secTime header come from the same
        // value. For example, a clock reading of 14:37:52 gives the form ending 14:00:00 for both.
        String currentTime = dateToString(getEnCodeTime());
        String token = getToken(currentTime);
        initHeader(context, currentTime, token);
        setCookie(context, token, mClient);
        return mClient.get(context, url, params, responseHandler);
    }

    protected RequestHandle post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        Debug.error("url = " + url);
        Debug.error("params = " + params.toString());
        String currentTime = dateToString(getEnCodeTime());
        String token = getToken(currentTime);
        initHeader(context, currentTime, token);
        setCookie(context, token, mClient);
        return mClient.post(context, url, params, responseHandler);
    }

    /**
     * Convert Date to String
     */
    public static String dateToString(Date date) {
        String datetime;
        // A null date gives an empty string instead of throwing. Otherwise the device's default
        // time zone applies, so the token depends on the device clock and zone.
        if (date == null) {
            datetime = "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            datetime = sdf.format(date);
        }
        return datetime;
    }

    /**
     * 初始化http头部信息
     */
    private void initHeader(Context context, String currentTime, String token) {
        // With a null context no headers are touched, so any left from an earlier request stay on
        // the shared client.
        if (context != null) {
            try {
                mClient.addHeader(HTTP_HEADER_KEY_DEVICE_ID, NetUtil.getDeviceId(context, false));
                mClient.addHeader(HTTP_HEADER_KEY_DEVICE_TYPE, "android");
                mClient.addHeader("backToken", token);
                mClient.addHeader("secTime", currentTime);
                // The package-info lookup can throw. The catch below then skips the version and
                // key headers, while the four headers already added remain.
                String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                String tag = "airmall_Android_V" + version;
                // key is the MD5 of the version tag plus a fixed suffix, which ties the header
                // value to the installed version name.
                String key = MD5Utils.MD5Encode(tag + "VERSION_SALT_PLACEHOLDER");
                mClient.addHeader("version", tag);
                mClient.addHeader("key", key);
                mClient.addHeader("backUser", "test");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the cookie store for the logged-in user. With no user it does nothing, and the
     * client keeps whatever store it had.
     */
    static void setCookie(Context context, String token, AsyncHttpClient mClient) {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        User user = BaseApp.getLoginUser();
        if (user != null) {
            JBackUser jBackUser = new JBackUser();
            jBackUser.setId((long) user.getSellerId());
            jBackUser.setName(user.getUsername());
            jBackUser.setType(2);
            List<Integer> storeIds = new ArrayList<Integer>();
            storeIds.add(user.getStoreId());
            jBackUser.setStoreIds(storeIds);
            jBackUser.setCounterIds(user.getCounterIdList());
            jBackUser.setSellerType(user.getType());
            try {
                // The user record is serialized to JSON and URL-encoded. That encoded text is both
                // the backUser cookie value and part of the input to the userToken hash.
                String personStr = URLEncoder.encode(JSONObject.toJSONString(jBackUser), "utf-8");
                String enuser = encrypt(token, personStr);
                BasicClientCookie cookie = new BasicClientCookie("backUser", personStr);
                String domain = NetUtil.getDomainHost();
                // Only the part before the first slash becomes the cookie domain, so a host of the
                // form name/path becomes name.
                if (domain.contains("/")) {
                    domain = domain.substring(0, domain.indexOf("/"));
                }

                cookie.setDomain(domain);
                cookie.setPath("/");
                // Clearing first drops an earlier user's cookies, including the ones the store had
                // persisted, before the five new cookies are added.
                myCookieStore.clear();
                myCookieStore.addCookie(cookie);
                BasicClientCookie uCookie = new BasicClientCookie("userToken", enuser);
                uCookie.setDomain(domain);
                uCookie.setPath("/");
                myCookieStore.addCookie(uCookie);

                BasicClientCookie backTokenCookie = new BasicClientCookie("backToken", token);
                backTokenCookie.setDomain(domain);
                backTokenCookie.setPath("/");
                myCookieStore.addCookie(backTokenCookie);

                BasicClientCookie globalCookie = new BasicClientCookie("global", "airmall");
                globalCookie.setDomain(domain);
                globalCookie.setPath("/");
                myCookieStore.addCookie(globalCookie);

                BasicClientCookie hybridCookie = new BasicClientCookie("hybrid", "true");
                hybridCookie.setDomain(domain);
                hybridCookie.setPath("/");
                myCookieStore.addCookie(hybridCookie);

                mClient.setCookieStore(myCookieStore);
            } catch (Exception e) {
                // On any failure here the new store is not attached. The request still goes out
                // with the client's previous store.
                Log.e("cookie", "", e);
            }
        }
    }

    /**
     * 加密
     */
    public static String encrypt(String backToken, String personStr) {
        Md5Hash md5Hash = new Md5Hash("USER_TOKEN_SALT_PLACEHOLDER" + backToken + personStr);
        return md5Hash.toHex();
    }

    /**
     * 获取token
     */
    private static String getToken(String currentTime) {
        Md5Hash md5Hash = new Md5Hash(getKey(currentTime));
        return md5Hash.toHex();
    }

    /**
     * 用时间拼接密钥
     */
    private static String getKey(String currentTime) {
        return publicKey + currentTime + publicKey;
    }

    /**
     * 获取当前加密时间（精确到小时）
     */
    private static Date getEnCodeTime() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR));
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        date = calendar.getTime();

        return date;
    }

    /**
     * Callback contract for the request classes. action is the request code chosen by the calling
     * class and bean is the parsed reply object. throwable is null when a reply arrived but could
     * not be parsed.
     */
    public interface HttpResponseInterface {
        void onHttpSuccess(int action, int statusCode, Object bean);

        void onHttpFailure(int action, int statusCode, Throwable throwable);
    }
}
