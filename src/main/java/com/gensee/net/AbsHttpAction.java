/*
 * Runs HTTP GET and POST requests on a shared thread pool and returns the response body through
 * callbacks. The public do*Request methods check connectivity through the optional IHttpHandler,
 * then call getReq or postReq, which wrap a StringRes in a StreamRes and funnel into the
 * String-body httpRequest. That method opens the connection, follows redirects by calling itself
 * and maps failures to negative codes. On a 200 it passes the open stream to the callback before
 * closing it. All callbacks run on the pool thread, not the caller's.
 */
package com.gensee.net;

import com.gensee.common.GenseeConfig;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;
import com.gensee.utils.ThreadPool;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class AbsHttpAction {
    protected static final String TAG = "AbsHttpAction";
    /**
     * Milliseconds, used for both the connect and the read timeout of each connection; it is read
     * when the request runs, so a change affects only requests that start afterwards.
     */
    private int timeOut = 15000;
    /**
     * Optional; when null the connectivity check is skipped and the request is always attempted.
     */
    public IHttpHandler mHttpHandler;

    public AbsHttpAction(IHttpHandler mHttpHandler) {
        this.mHttpHandler = mHttpHandler;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * Returns at once; the result or error arrives later on a pool thread. When the handler
     * reports no connection, -104 is delivered and nothing is sent.
     */
    public void doGetRequest(final String strUrl, final StringRes response) {
        ThreadPool.getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                if (null != mHttpHandler && !mHttpHandler.isNetConneced()) {
                    response.onConnectError(-104, "");
                    return;
                }
                getReq(strUrl, response);
            }
        });
    }

    public void doPostRequest(final String strUrl, final String param, final Map<String, String> header, final StringRes response) {
        ThreadPool.getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                if (null != mHttpHandler && !mHttpHandler.isNetConneced()) {
                    response.onConnectError(-104, "");
                    return;
                }
                postReq(strUrl, param, header, response);
            }
        });
    }

    /**
     * Sends no extra headers; param must already be form-encoded, because it is written as the
     * body unchanged.
     */
    protected void doPostRequest(String strUrl, String param, StringRes response) {
        doPostRequest(strUrl, param, null, response);
    }

    /**
     * 获取请求
     *
     * @param strUrl 链接
     */
    protected void getReq(final String strUrl, final StringRes response) {
        // The empty String body selects the String overload, so no query string is built here; any
        // parameters must already be in strUrl.
        httpRequest(strUrl, "GET", "", null, new StreamRes() {

            @Override
            public void onConnectError(int code, String msg) {
                response.onConnectError(code, msg);
            }

            @Override
            public void onRes(InputStream inputStream) throws IOException {
                String result = strFromStream(inputStream);
                GenseeLog.d(TAG, "getReq " + strUrl + " result " + result);
                response.onRes(result);
            }
        });
    }

    /**
     * The callback rethrows whatever reading or the StringRes throws, so httpRequest decides how
     * that failure is reported.
     */
    protected void postReq(final String strUrl, String param, Map<String, String> header, final StringRes response) {
        httpRequest(strUrl, "POST", param, header, new StreamRes() {
            @Override
            public void onRes(InputStream inputStream) throws Throwable {
                try {
                    String result = strFromStream(inputStream);
                    GenseeLog.d(TAG, "postReq " + strUrl + " result " + result);
                    response.onRes(result);
                } catch (Throwable throwable) {
                    throw throwable;
                }
            }

            @Override
            public void onConnectError(int code, String msg) {
                response.onConnectError(code, msg);
            }
        });
    }

    /**
     * readLine drops line terminators, so lines are joined with nothing between them: a body
     * "a\nb" yields "ab". The reader uses the platform default charset, not the charset of the
     * response.
     */
    public String strFromStream(InputStream inStr) throws IOException {
        StringBuffer sb = new StringBuffer();
        String line = null;
        BufferedReader in = new BufferedReader(new InputStreamReader(inStr));
        while ((line = in.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * 发送网络请求
     *
     * @param strUrl  链接
     * @param method  请求方式 GET OR POST
     * @param bodyMap 请求参数映射
     */
    protected void httpRequest(String strUrl, String method, Map<String, String> bodyMap, Map<String, String> header, StreamRes streamRes) {
        // Joins the map into key=value pairs separated by '&', with URL-encoded values, in the
        // map's iteration order; a null or empty map leaves body null.
        String body = null;
        if (bodyMap != null && bodyMap.size() > 0) {
            StringBuilder sb = new StringBuilder();
            Set<String> keys = bodyMap.keySet();
            for (String key : keys) {
                sb.append(key);
                sb.append("=");
                sb.append(StringUtil.urlEncode(bodyMap.get(key)));
                sb.append("&");
            }
            // Removes the '&' appended after the last pair, so "a=1&b=2&" becomes "a=1&b=2".
            sb.deleteCharAt(sb.length() - 1);
            body = sb.toString();
        }
        httpRequest(strUrl, method, body, header, streamRes);
    }

    /**
     * 发送网络请求
     *
     * @param request 链接
     * @param method  请求方式 GET OR POST
     * @param body    请求参数
     */
    protected void httpRequest(String request, String method, String body, Map<String, String> header, StreamRes streamRes) {
        String strUrl = request;
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        try {
            GenseeLog.d(TAG, "httpRequest " + strUrl);
            // passSSL replaces the process-wide default HTTPS socket factory, so it also affects
            // every later HttpsURLConnection, not only this one.
            if (strUrl.startsWith("https://")) {
                passSSL();
            }

            // For GET the body becomes a query string after '?'; this test needs the exact
            // uppercase "GET", while the POST test below ignores case.
            if ("GET".equals(method) && !StringUtil.isEmpty(body)) {
                strUrl = strUrl + "?" + body;
            }
            URL url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(method);
            conn.setRequestProperty("User-Agent", GenseeConfig.getUA());
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // Caller headers are set after the defaults, so a header with the same name, such as
            // Content-Type, replaces the default value.
            if (header != null && header.size() > 0) {
                Set<String> keys = header.keySet();
                for (String key : keys) {
                    conn.setRequestProperty(key, header.get(key));
                }
            }
            conn.setConnectTimeout(timeOut);
            conn.setReadTimeout(timeOut);

            // A POST with a null body opens no output stream and sends no body.
            if ("POST".equalsIgnoreCase(method) && body != null) {
                conn.setDoOutput(true);
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.write(body.getBytes("utf-8"));
                out.flush();
                out.close();
            }

            int responseCode = conn.getResponseCode();
            GenseeLog.d(TAG, "httpRequest strUrl " + strUrl + " param " + body + " responseCode " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
            } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_SEE_OTHER
                    || responseCode == 307) {
                // The request is re-sent to the Location URL with the same method, body and
                // headers by recursion, so the callback gets the outcome of the final hop. A
                // missing Location is reported as -100.
                String newLocation = conn.getHeaderField("Location");
                GenseeLog.d(TAG, "httpRequest redirect " + newLocation);
                if (StringUtil.isEmpty(newLocation)) {
                    streamRes.onConnectError(-100,"");
                } else {
                    httpRequest(newLocation, method, body, header, streamRes);
                }
            } else {
                // Any other status, including 2xx codes other than 200, is reported as the raw
                // HTTP code, a positive number.
                streamRes.onConnectError(responseCode, "");
            }
        } catch (UnknownHostException exception) {
            streamRes.onConnectError(-100,"");
            GenseeLog.w(TAG, exception);
        } catch (FileNotFoundException exception) {
            streamRes.onConnectError(-103,"");
            GenseeLog.w(TAG, exception);
        } catch (SocketTimeoutException exception) {
            streamRes.onConnectError(-101,"");
            GenseeLog.w(TAG, exception);
        }catch (SocketException exception){
            streamRes.onConnectError(-101,"");
            GenseeLog.w(TAG,exception);
        } catch (Exception exception) {
            // Anything else, such as a malformed URL, is reported as -102.
            streamRes.onConnectError(-102,"");
            GenseeLog.w(TAG, exception);
        } finally {
            // onRes runs only after a 200. An IOException thrown from it is reported as a connect
            // error; any other exception is only logged. The stream closes when onRes returns, so
            // the callback must finish reading before then.
            if (inputStream != null) {
                try {
                    streamRes.onRes(inputStream);
                } catch (IOException ioException) {
                    streamRes.onConnectError(-102, "");
                    GenseeLog.w(TAG, ioException);
                } catch (Throwable throwable) {
                    GenseeLog.e(TAG, throwable);
                }

                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Disconnect runs in every outcome. After a redirect, the inner call has already
            // released its own connection before this one is released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Has no IHttpHandler, so there is no connectivity check and the default 15-second timeout
     * applies. The StreamRes gets the raw stream, which closes when onRes returns. A null or empty
     * address with a callback is rejected with -102 before any task is submitted.
     */
    public static void getStream(final String addr, final StreamRes res) {
        if ((addr == null || "".equals(addr)) && (res != null)) {
            res.onConnectError(-102,"");
            return;
        }
        ThreadPool.getExecutorService().submit(new Runnable() {

            @Override
            public void run() {
                new AbsHttpAction(null).httpRequest(addr, "GET", "", null, res);
            }
        });
    }

    /**
     * 为HTTPS连接设置默认的TLS SocketFactory
     */
    public static void passSSL() {
        // When no factory can be built, the current default stays in place.
        SSLSocketFactory socketFactory = getDefaultSSLSocketFactory();
        if (socketFactory != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);
        }
    }

    /**
     * Initialising with null key and trust managers makes the context use the platform defaults. A
     * new context is built on each call, and synchronized lets only one thread build one at a
     * time.
     */
    private static synchronized SSLSocketFactory getDefaultSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }


}
