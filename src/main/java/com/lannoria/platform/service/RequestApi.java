/*
 * Builds the platform's HTTP requests and adds the query parameters every request carries. append
 * takes a URL or a Uri.Builder and adds the channel, game, app and version numbers from
 * PlatEX.getBaseInfo() and the device IMEI. It then lets the plugin named by the base info's SDK
 * name add its own parameters, and returns the finished URL string. reportBehavior and
 * getProductAdapter run this on a URL built by RequestId and hand it to NetworkManager. Other
 * callers can add the pay SDK or the GSM cell to a builder first.
 */
package com.lannoria.platform.service;

import android.content.Context;
import android.net.Uri;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.lannoria.common.AndroidUtils;
import com.lannoria.common.NetworkManager;
import com.lannoria.platform.PlatEX;
import com.lannoria.platform.ZGPlatform;
import com.lannoria.platform.model.ZenBaseInfo;
import com.lannoria.plugin.sdk.ThirdSdkAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestApi {

    /**
     * The type T of onFinished is chosen by the implementer; getProductAdapter passes a JSONArray
     * as T.
     */
    public interface Callback {
        <T> void onFinished(T data, JSONObject response);

        void onError(String error);
    }

    /**
     * @description 为URL加上公共参数
     */
    public String append(String url) {
        // Delegates to append(Uri.Builder), so a URL that already has a query keeps it and gets
        // the common parameters after it.
        return append(Uri.parse(url).buildUpon());
    }

    /**
     * Mutates the given builder, so a parameter appended before this call stays and comes first.
     * For example, getProductAdapter's productMoneys comes before channel.
     */
    public String append(Uri.Builder builder) {
        Context app = ZGPlatform.getInstance().getApp();
        ZenBaseInfo base = PlatEX.getBaseInfo();
        builder.appendQueryParameter("channel", base.getChannel());
        builder.appendQueryParameter("gameId", String.valueOf(base.getGameId()));
        builder.appendQueryParameter("appId", String.valueOf(base.getAppId()));
        builder.appendQueryParameter("apkVersion", String.valueOf(base.getApkVersion()));
        builder.appendQueryParameter("gameVersion", String.valueOf(base.getGameVersion()));
        builder.appendQueryParameter("sdkVersion", String.valueOf(base.getSdkVersion()));
        builder.appendQueryParameter("imei", AndroidUtils.getImei(app));
        // The active channel plugin's appendQueryParameter hook runs last. The base hook adds
        // nothing, and no plugin of that name means no extra parameters.
        ThirdSdkAdapter sdk = ZGPlatform.getInstance().getPlugin(base.getSdkName());
        if (sdk != null) {
            sdk.appendQueryParameter(builder);
        }
        return builder.toString();
    }

    /**
     * Only adds paySdk to the builder; the caller still has to run append to get the common
     * parameters and the URL string.
     */
    public void append3rdPaySDK(Uri.Builder builder) {
        builder.appendQueryParameter("paySdk", PlatEX.getBaseInfo().getSdkName());
    }

    public void appendGSMCellLocationInfo(Uri.Builder builder) {
        TelephonyManager tm = (TelephonyManager) ZGPlatform.getInstance().getApp()
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            CellLocation location = tm.getCellLocation();
            // A null location or a non-GSM cell fails the instanceof test, so lac and cid are
            // simply left out.
            if (location instanceof GsmCellLocation) {
                builder.appendQueryParameter("lac", String.valueOf(((GsmCellLocation) location).getLac()));
                builder.appendQueryParameter("cid", String.valueOf(((GsmCellLocation) location).getCid()));
            }
        } catch (SecurityException e) {
            // No location permission: the cell is left out.
        }
    }

    /**
     * @description 上报行为数据
     */
    public void reportBehavior(boolean isPlat, String bills) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bills", bills);
        params.put("isPlat", String.valueOf(isPlat));
        // The listener is null, so the answer is ignored; the request goes to the report host, not
        // the main host.
        NetworkManager.getInstance().addStringPostRequest(
                append(RequestId.REPORT_BEHAVIOR.getUrl(PlatEX.getBaseInfo().getReportHost())), params, null);
    }

    public void getProductAdapter(String productMoneys, final Callback callback) {
        Uri.Builder builder = Uri.parse(RequestId.PRODUCT_ADAPTER.getUrl(PlatEX.getBaseInfo().getHost()))
                .buildUpon().appendQueryParameter("productMoneys", productMoneys);
        // The common parameters are added after productMoneys.
        NetworkManager.getInstance().addJsonObjectRequest(append(builder), new NetworkManager.JsonRequestListener() {
            @Override
            public void onFinished(JSONObject response) {
                // optJSONArray gives null when the answer has no products array; the whole answer
                // is passed along as well.
                callback.onFinished(response.optJSONArray("products"), response);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }
}
