/*
 * Sends one HTTP request per instance on a background thread and reports the outcome through an
 * IHttpResp callback. The static httpGet and httpPost helpers build an instance and start a new
 * Thread on it. run() opens the connection and picks GET when no form parameters were given and
 * POST otherwise. It follows 301/302 redirects by re-entering itself with the new URL, then reads
 * the body. Any status code, including error codes, reaches onResp as an HttpResult, while
 * exceptions become a string resource id via getConnectErrMsg and reach onConnectErr, both on the
 * worker thread rather than the caller's.
 */
package com.gensee.net;

import android.text.TextUtils;

import com.gensee.common.GenseeConfig;
import com.gensee.eschool.R;
import com.gensee.utils.GenseeLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * Http连接服务器 ,可以添加身份验证
 */
public class HttpProxy implements Runnable {
    private static final String TAG = "HttpProxy-->";
    /**
     * Public and non-final, but SERVER_API_URL below copies its value once at class
     * initialisation, so reassigning it later leaves SERVER_API_URL unchanged.
     */
    public static String SERVER_URL = "http://192.168.1.108/";
    public static final String APP_API = "appapi";
    /**
     * Joined with File.separator, which is "/" on Android, so the result is the base URL, the API
     * segment and a trailing slash.
     */
    public static final String SERVER_API_URL = SERVER_URL + APP_API + File.separator;

    /**
     * Milliseconds, used for both the connect and the read timeout, so each phase may wait up to
     * 30 seconds before a SocketTimeoutException.
     */
    public static final int HTTP_REQ_TIMEOUT = 30 * 1000;

    /**
     * Form fields for POST; a null map makes run() send GET, while a non-null map, even an empty
     * one, makes it send POST.
     */
    protected Map<String, String> params;
    protected IHttpResp httpResp;
    protected String url;
    /**
     * Applied after the default headers, so an entry named User-Agent or Content-Type replaces the
     * default value.
     */
    protected Map<String, String> headParams;

    public HttpProxy(String url) {
        this.url = url;
    }

    public HttpProxy(String url, IHttpResp httpResp) {
        this.httpResp = httpResp;
        this.url = url;
    }

    public HttpProxy(Map<String, String> headParams, String url, IHttpResp httpResp) {
        this.httpResp = httpResp;
        this.url = url;
        this.headParams = headParams;
    }

    public HttpProxy(String url, Map<String, String> params, IHttpResp httpResp) {
        this.httpResp = httpResp;
        this.url = url;
        this.params = params;
    }

    /**
     * Builds a form body by URL-encoding each value (null becomes empty), writing keys as given,
     * joining pairs with & and dropping the trailing &. For {a="x y", b=null} it yields a=x+y&b=,
     * in the map's iteration order. Returns null for a null or empty map.
     */
    private byte[] getRequestData() {
        if (params != null && params.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(URLEncoder.encode(checkString(entry.getValue())));
                sb.append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString().getBytes();
        }
        return null;
    }

    /**
     * Reads to end of input in 1 KB chunks and decodes all bytes with the platform default
     * charset; a null stream throws NullPointerException, which run() reports as a connection
     * failure.
     */
    public static String dealResponseResult(InputStream inputStream) throws Exception {
        String resultData = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, len);
        }
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }

    @Override
    public void run() {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        HttpResult httpResult = null;
        try {
            URL url = new URL(this.url);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(HTTP_REQ_TIMEOUT);
            urlConnection.setReadTimeout(HTTP_REQ_TIMEOUT);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);// 使用post就不能使用缓存
            urlConnection.setRequestProperty("User-Agent", GenseeConfig.getUA());
            // Sent for GET requests too, not only when a body is posted.
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            if (headParams != null && headParams.size() > 0) {
                for (Map.Entry<String, String> entry : headParams
                        .entrySet()) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // Only a null params selects GET; an empty map still sends POST, just with no body,
            // because getRequestData returns null for it.
            if (params == null) {
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                urlConnection.connect();
            } else {
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);// 请求提供上传的数据
                byte[] data = getRequestData();
                if (data != null && data.length > 0) {
                    // Body length in bytes, e.g. 8 for a=x+y&b=.
                    urlConnection.setRequestProperty("Content-Length", String
                            .valueOf(data.length));

                    // The body has to be written before getResponseCode below, which completes the
                    // request and waits for the reply.
                    OutputStream outputStream = urlConnection.getOutputStream();
                    // 发送post的参数,并刷新发送post的参数
                    outputStream.write(data);
                    outputStream.flush();
                    outputStream.close();
                }
            }

            int responseCode = urlConnection.getResponseCode();
            GenseeLog.i(TAG, "responseCode:" + responseCode);
            GenseeLog
                    .i(TAG, "getHeaderFields:" + urlConnection.getHeaderFields());
            // CONNECT_OK equals HTTP 200, so only a 200 reads the normal input stream.
            if (responseCode == HttpProxy.IHttpResp.CONNECT_OK) {
                inputStream = urlConnection.getInputStream();
            } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                // Followed only when Location is non-empty; otherwise inputStream stays null and
                // the body read below throws, ending in onConnectErr.
                String location = urlConnection.getHeaderField("Location");
                if (!TextUtils.isEmpty(location)) {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    // Re-enters run() on the same thread with params kept, so a redirected POST is
                    // posted again to the new address and each hop nests one more call. The inner
                    // run delivers the callback; after the return, this call's finally sees
                    // httpResult and inputStream null and only disconnects again.
                    this.url = location;
                    run();
                    return;
                }
            } else {
                // Any other code, such as 404 or 500, reads the error body and still reaches the
                // caller through onResp with that code, not onConnectErr.
                inputStream = urlConnection.getErrorStream();
            }

            // This is created after the body is read, so a read that throws gives the caller
            // onConnectErr alone.
            String resultData = dealResponseResult(inputStream);
            httpResult = new HttpResult();
            httpResult.setResultCode(responseCode);
            httpResult.setResultValue(resultData);

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            GenseeLog.e(TAG, e);
            // onConnectErr receives the resource id from getConnectErrMsg, not the negative
            // CONNECT_* code.
            httpResp.onConnectErr(getConnectErrMsg(IHttpResp.CONNECT_TIME_OUT));
        } catch (UnknownHostException e) {
            e.printStackTrace();
            GenseeLog.e(TAG, e);
            httpResp.onConnectErr(getConnectErrMsg(IHttpResp.CONNECT_UNKNOWN_HOST));
        } catch (Exception e) {
            e.printStackTrace();
            GenseeLog.e(TAG, e);
            httpResp.onConnectErr(getConnectErrMsg(IHttpResp.CONNECT_FAILURE));
        } finally {
            // Cleanup runs before onResp, so the callback gets a result whose body was fully read
            // and whose connection is already closed.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Non-null only when the body was read completely, so a request ends in either
            // onConnectErr from a catch or onResp here.
            if (httpResult != null) {
                httpResp.onResp(httpResult);
            }
        }
    }

    /**
     * Starts a new thread per call and returns at once; the non-null params map makes run() POST,
     * and the callback arrives on that thread.
     */
    public static void httpPost(String url, Map<String, String> params,
                                IHttpResp httpResp) {
        HttpProxy connSvr = new HttpProxy(url, params, httpResp);
        Thread thread = new Thread(connSvr);
        thread.start();
    }

    /**
     * params stays null, so run() sends GET.
     */
    public static void httpGet(String url, IHttpResp httpResp) {
        HttpProxy connSvr = new HttpProxy(url, httpResp);
        Thread thread = new Thread(connSvr);
        thread.start();
    }

    /**
     * GET that also sends each entry of headParams as a request header.
     */
    public static void httpGet(Map<String, String> headParams, String url, IHttpResp httpResp) {
        HttpProxy connSvr = new HttpProxy(headParams, url, httpResp);
        Thread thread = new Thread(connSvr);
        thread.start();
    }

    private String checkString(String str) {
        if (null == str) {
            str = "";
        }

        return str;
    }

    /**
     * 获取连接错误提示消息
     * 说明:获取连接错误提示消息:CONNECT_TIME_OUT，CONNECT_UNKNOWN_HOST，CONNECT_FAILURE
     *
     * @param connectFailure 错误码
     */
    protected int getConnectErrMsg(int connectFailure) {
        int msgId = R.string.connect_req_failure;
        if (connectFailure == IHttpResp.CONNECT_UNKNOWN_HOST || connectFailure == IHttpResp.CONNECT_FAILURE) {
            msgId = R.string.connect_req_connect_failure;
        } else if (connectFailure == IHttpResp.CONNECT_TIME_OUT) {
            msgId = R.string.connect_req_timeout_failure;
        }
        return msgId;
    }

    /**
     * CONNECT_OK is compared with real HTTP status codes; the negative values never come from a
     * server and serve only as inputs to getConnectErrMsg.
     */
    public static interface IHttpResp {
        //成功
        public static final int CONNECT_OK = 200;
        //失败
        public static final int CONNECT_FAILURE = -1000;
        //连接超时
        public static final int CONNECT_TIME_OUT = -1001;
        //不知道的Host
        public static final int CONNECT_UNKNOWN_HOST = -1002;

        /**
         * http返回回调
         *
         * @param httpResult
         */
        public void onResp(HttpResult httpResult);

        /**
         * 连接错误回调
         *
         * @param code
         */
        void onConnectErr(int code);
    }
}
