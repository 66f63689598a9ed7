/*
 * Singleton entry point that opens live or replay screens and runs in-app payments. startLive
 * chooses the activity from the play type and the device, and saves a share URL before launching.
 * onGotoPay parses an order, then either pays through Alipay synchronously or sends a WeChat pay
 * request. onPayResp reports the outcome back to the context as JSON. onGotoPay stores the context
 * and orderId that onPayResp reads, so results can only be reported after an order has been
 * started. WX_sign builds the WeChat signature using the MD5 hex helpers at the end.
 */
package com.gensee.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.gensee.entity.PlayParams;
import com.gensee.holder.chat.ExpressionResource;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.PagesActivity;
import com.gensee.ui.VodActivity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.PayResult;
import com.gensee.utils.PreferUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播和回放的封装类
 */
public class GSLive {

    private static final String TAG = "GSLive";
    public static final String PAY_TYPE_ALIPAY = "1";//支付宝支付
    public static final String PAY_TYPE_WEIXIN = "2";//微信支付
    /**
     * Used as the appId of the WeChat request, as the id passed to registerApp, and inside the
     * signature string.
     */
    public static final String APP_KEY_WX = "YOUR_WX_APP_ID";//微信APP ID
    private Context context;
    private static GSLive ins;
    private com.tencent.mm.opensdk.openapi.IWXAPI wxApi;
    /**
     * The "id" of the last order passed to onGotoPay; it is included in every payment result.
     */
    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    /**
     * Creates the instance lazily on first use; the inner check stops two threads that pass the
     * outer check from each creating one.
     */
    public static GSLive getIns() {
        if (null == ins) {
            synchronized (GSLive.class) {
                if (null == ins) {
                    ins = new GSLive();
                }
            }
        }

        return ins;
    }

    private GSLive() {
    }

    /**
     * 根据参数拼装直播回放页面url
     * @param context 上下文.
     * @param playParams 播放参数.
     */
    public void startLive(Context context, PlayParams playParams) {

        // Expression resources are loaded before either screen opens.
        ExpressionResource.initExpressionResource(context);

        Intent intent = new Intent();
        intent.putExtra("GS_INIT_PARAM", playParams);

        String shareUrl = null;

        // getPlay_type() must be non-null; any value other than "live" opens the replay screen.
        if (playParams.getPlay_type().equals("live")) {
            shareUrl = String.format("http://%s/training/site/s/%s", playParams.getDomain(), playParams.getNumber());

            // Tablets get PadReceiverActivity; phones get LiveActivity.
            if (GenseeUtils.isPad(context)) {
                intent.setClass(context, PadReceiverActivity.class);
            } else {
                intent.setClass(context, LiveActivity.class);
            }
        } else {
            shareUrl = String.format("http://%s/training/site/v/%s", playParams.getDomain(), playParams.getNumber());

            intent.setClass(context, VodActivity.class);
        }

        // The share address is saved before the activity starts, so the new screen can read it.
        PreferUtil.getIns().putShareAddr(shareUrl);

        context.startActivity(intent);
    }

    /**
     * 获取当前IDC.
     */
    public String roomIDCGetCurrent() {
        return PlayerLive.getIns().getmPlayer().getCurIdc();
    }

    /**
     * 设置IDC.
     */
    public void roomIDCSetCurrent(String id) {
        PlayerLive.getIns().getmPlayer().setIdcId(id, null);
    }

    /**
     * data is JSON with "id", "payType" and "orderInfo". A missing field reads as "", so an
     * unknown or absent payType does nothing and reports nothing.
     */
    public void onGotoPay(Context context, String data) {
        this.context = context;
        String payType = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            orderId = jsonObject.optString("id");
            payType = jsonObject.optString("payType");
            String orderInfo = jsonObject.optString("orderInfo");
            if (payType.equals(PAY_TYPE_ALIPAY)) {
                // Alipay needs an Activity, so the context must be one. payV2 returns only when
                // the payment flow ends, which makes this branch report its result synchronously.
                PayTask alipay = new PayTask((Activity) context);
                GenseeLog.i(TAG, "alipay orderInfo:" + orderInfo);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                GenseeLog.i(TAG, "alipay.payV2 result:" + result);
                PayResult payResult = new PayResult(result);
                payResult.getResult();
                String resultCode = payResult.getResultStatus();
                // "9000" is logged as success and any other status as failure; either way the raw
                // status is passed to onPayResp.
                if (TextUtils.equals(resultCode, "9000")) {
                    GenseeLog.i(TAG, "alipay result 9000, success!");
                } else {
                    GenseeLog.w(TAG, "alipay result resultStatus:" + resultCode + ", fail!");
                }
                onPayResp(payType, resultCode);
            } else if (payType.equals(PAY_TYPE_WEIXIN)) {
                //微信支付
                if (wxApi == null) {
                    // The WeChat API object is created once and reused on later payments.
                    wxApi = WXAPIFactory.createWXAPI(context, null);
                }
                // If WeChat is not installed, nothing is sent and no result is reported.
                if (wxApi.isWXAppInstalled()) {

                    boolean registerResult = wxApi.registerApp(APP_KEY_WX);
                    GenseeLog.i(TAG, "registerResult:" + registerResult);

                    // orderInfo holds nested JSON here; if it is malformed, the JSONException
                    // below reports "9999".
                    JSONObject infoObject = new JSONObject(orderInfo);

                    PayReq req = new PayReq();
                    req.appId = APP_KEY_WX;
                    req.partnerId = infoObject.optString("partnerid");
                    req.prepayId = infoObject.optString("prepayid");
                    req.nonceStr = infoObject.optString("noncestr");
                    req.timeStamp = infoObject.optString("timestamp");
                    req.packageValue = infoObject.optString("package");
                    // The signature is computed locally from the same fields placed in the
                    // request.
                    req.sign = WX_sign(req.prepayId, req.nonceStr, req.partnerId, req.timeStamp);
                    GenseeLog.i(TAG, "req.sign:" + req.sign);

                    // Only the send outcome is logged; this branch does not call onPayResp.
                    boolean sendResult = wxApi.sendReq(req);
                    GenseeLog.i(TAG, "sendResult:" + sendResult);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            GenseeLog.e(TAG, e.getMessage());
            // payType is whatever was read before the failure, and is "" if the outer JSON itself
            // was invalid.
            onPayResp(payType, "9999");
        }
    }

    /**
     * 支付结果回调
     *
     * @param payType    支付类型：1-支付宝支付；2-微信支付
     * @param resultCode 支付结果码
     */
    public void onPayResp(String payType, String resultCode) {
        // Sends {"payType","orderId","resultCode"} to the stored context, which must be a
        // PagesActivity; if building the JSON fails, an empty string is sent.
        GenseeLog.i(TAG, "onPayResp() called with: payType = [" + payType + "], resultCode = [" + resultCode + "]], orderId = [" + orderId + "]");
        JSONObject jsonObject = new JSONObject();
        String res = "";
        try {
            jsonObject.put("payType", payType);
            jsonObject.put("orderId", orderId);
            jsonObject.put("resultCode", resultCode);
            res = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((PagesActivity) context).onPayResp(res);
    }


    /**
     * 微信支付需要签名
     */
    public String WX_sign(String prepayid, String noncestr, String partnerid, String timestamp) {
        // TreeMap keeps keys in ascending order, so the string is always appid, noncestr, package,
        // partnerid, prepayid, timestamp. Empty or null values are skipped. Example:
        // "appid=A&noncestr=N&package=Sign=WXPay&partnerid=P&prepayid=Y&timestamp=T&key=A", whose
        // MD5 is returned as uppercase hex.
        SortedMap<String, Object> parameters = new TreeMap<String, Object>();
        parameters.put("appid", APP_KEY_WX);
        parameters.put("partnerid", partnerid);
        parameters.put("prepayid", prepayid);
        parameters.put("package", "Sign=WXPay");
        parameters.put("noncestr", noncestr);
        parameters.put("timestamp", timestamp);
        StringBuffer sb = new StringBuffer();
        Set es = parameters.entrySet();//所有参与传参的参数按照accsii排序（升序）
        Iterator it = es.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String k = (String) entry.getKey();
            Object v = entry.getValue();
            if (null != v && !"".equals(v)
                    && !"sign".equals(k) && !"key".equals(k)) {
                sb.append(k + "=" + v + "&");
            }
        }
        sb.append("key=" + APP_KEY_WX);
        // getBytes uses the platform default charset.
        String sign = getMessageDigest(sb.toString().getBytes()).toUpperCase();
        return sign;
    }

    /**
     * MD5加密
     */
    public static String md5(String data) {
        // Null or empty input returns ""; otherwise the result is 32 lowercase hex characters.
        String result = "";
        if (!TextUtils.isEmpty(data)) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] bytes = md.digest(data.getBytes());
                for (byte b : bytes) {
                    // Masking gives the unsigned value, and single digits are padded, so byte 0x0A
                    // becomes "0a" rather than "a".
                    int i = b & 0xff;
                    String hexString = Integer.toHexString(i);
                    if (hexString.length() == 1) {
                        hexString = "0" + hexString;
                    }
                    result += hexString;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * MD5加密
     */
    public final static String getMessageDigest(byte[] b) {
        // Returns lowercase hex, two characters per digest byte, or null if hashing throws.
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(b);
            byte[] md = mdInst.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended when shifted, but masking with 0xf keeps only the high
                // nibble; for byte 0xA3 this yields 'a' and then '3'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        }catch (Exception e){
            return null;
        }
    }
}
