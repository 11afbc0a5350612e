/*
 * Connects Unity game scripts to the platform layer and sends results back to them. Each entry
 * point (login, switchAccount, pay, action) first stores the caller's Unity object and method name
 * in its own static array, then starts platform work, mostly on the main thread. Callbacks later
 * read that array through onLoginBack, onSwitchAccountBack, onPayBack or onEvent, which all end in
 * sendMessage, which wraps the result in JSON for UnitySendMessage. An entry point must therefore
 * run before its callback, or the callback finds its array null. action dispatches by reflection
 * to this class's public static (Context, String) methods, such as getUserInfo or getApkVersion.
 */
package com.lannoria.platform;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.lannoria.common.AndroidUtils;
import com.lannoria.common.BaseHelper;
import com.lannoria.common.TimeStatistics;
import com.lannoria.platform.define.ZenErrorCode;
import com.lannoria.platform.model.ZenBaseInfo;
import com.lannoria.platform.model.ZenPayInfo;
import com.lannoria.platform.service.RequestApi;
import com.lannoria.plugin.pay.ICustomPayUI;
import com.lannoria.plugin.sdk.ThirdSdkDispatcher;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mPlatform, mSequHandler, mFuncHandler, getBaseInfo and the analytics and web-dialog helpers are
 * not declared here and come from PlatEX.
 */
public class PlatUnity extends PlatEX {
    /**
     * Values of the methodName field in messages to Unity, which tell the receiving script which
     * request a reply belongs to.
     */
    public static final String ACTION = "action";
    /**
     * Result codes sent to Unity as the errorCode string: FAILED "0", SUCCEED "1", CANCELED "2".
     */
    public static final int CANCELED = 2;
    public static final int FAILED = 0;

    public static final String LOGIN = "login";

    public static final String PAY = "pay";

    public static final int SUCCEED = 1;

    public static final String SWITCHACCOUNT = "switchAccount";

    /**
     * Holds {objectName, callbackMethodName, callbackId} of the latest action call. onEvent and
     * WEB_CALLBACK.action read entries 0 and 1, so they throw NullPointerException if action has
     * never run.
     */
    static String[] actionObjs;

    /**
     * Not assigned in this class. Every reflective action call and platform call passes it, so it
     * must be set before any entry point is used.
     */
    public static Context mContext;

    /**
     * Last user JSON built by buildUserJson and returned by getUserInfo. It stays null until a
     * switch succeeds or buildUserJson is otherwise called.
     */
    public static String mUserJson;

    /**
     * Read by onLoginBack. Each new login call replaces it, so only the most recent caller
     * receives the reply.
     */
    static String[] loginObjs;

    static String[] payObjs;

    static String[] switchObjs;

    /**
     * @description 游戏中点击了登录按钮
     */
    public static void login(final String objectName, final String callbackMethodName, final long callbackId) {
        // The array is assigned inside the main-thread runnable, so a login reply that arrives
        // before this runnable runs would see the previous value.
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loginObjs = new String[] { objectName, callbackMethodName, String.valueOf(callbackId) };
                TimeStatistics.appendTime("gameInitSucc");
                mSequHandler.sendEmptyMessage(4);
                reportNewbieRoadmap(mContext, "200|4", true);

            }
        });
    }

    /**
     * @description 游戏中点击了切换帐户按钮
     */
    public static void switchAccount(final String objectName, final String callbackMethodName,
            final long callbackId) {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Set before the platform call so that either callback below can read it.
                switchObjs = new String[] { objectName, callbackMethodName, String.valueOf(callbackId) };
                mPlatform.switchAccount(mContext, new IPlatformCallback() {
                    @Override
                    public void onFinished(String content) {
                        // On success the raw content goes through buildUserJson, which adds imei
                        // and channelid and also caches the result in mUserJson.
                        onSwitchAccountBack(SUCCEED, buildUserJson(mContext, content));
                    }

                    @Override
                    public void onError(ZenErrorCode errCode, String msg) {
                        // Only LOGIN_CANCLE maps to CANCELED and every other error maps to FAILED.
                        // In both cases the data field carries a short text message instead of
                        // user JSON.
                        if (ZenErrorCode.LOGIN_CANCLE == errCode) {
                            onSwitchAccountBack(CANCELED, "登录取消");
                        } else {
                            onSwitchAccountBack(FAILED, "登录失败");
                        }
                    }
                });

            }
        });

    }

    /**
     * Runs on the caller's thread. payProduct moves the actual payment onto the main thread by
     * itself.
     */
    public static void pay(final String objectName, final String callbackMethodName, final String productJson,
            final long callbackId) {
        // Stored before payProduct so its callbacks reach this caller through onPayBack.
        payObjs = new String[] { objectName, callbackMethodName, String.valueOf(callbackId) };
        payProduct(productJson);
    }

    /**
     * 通过反射调用与action对应的同名静态方法，参数为(Context, String)
     */
    public static String action(final String objectName, final String callbackMethodName, final int action ,final String json,
            final long callbackId) {
        actionObjs = new String[] { objectName, callbackMethodName, String.valueOf(callbackId) };
        // A null name means the action number has no mapped method, and the call returns an empty
        // string.
        String methodName = JNIDefine.getMethodName(action);
        if(methodName != null){
            try {
                Class<?>[] parameterTypes = {Context.class, String.class};
                Object[] args = {mContext, json};
                // getMethod finds only public methods whose parameters are exactly (Context,
                // String). Void methods such as exitGameMore invoke normally but return null, so
                // action still returns "".
                Method method = PlatUnity.class.getMethod(methodName, parameterTypes);

                // The target argument is ignored for static methods, so passing the Class object
                // works.
                Object result = method.invoke(PlatUnity.class, args);
                if(result instanceof String){
                    return (String)result;
                }
            } catch (Exception e) {
                // A missing method, an access failure or an exception thrown by the invoked method
                // is only printed, and the call then falls through to "".
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * The action number is sent in the errorCode field, so onEvent(105, json) reaches Unity as
     * errorCode "105" with callbackId 0.
     */
    public static void onEvent(final int action, String result) {
                sendMessage(ACTION, action, result, actionObjs[0], actionObjs[1], 0);
    }

    public static void onLoginBack(int errCode, String userJson) {
        sendMessage(LOGIN, errCode, userJson, loginObjs[0], loginObjs[1], 0);
    }

    public static void onSwitchAccountBack(final int errCode, final String userJson) {
                sendMessage(SWITCHACCOUNT, errCode, userJson, switchObjs[0], switchObjs[1], 0);

    }

    public static void onPayBack(int errCode, String productJson) {
        sendMessage(PAY, errCode, productJson, payObjs[0], payObjs[1], 0);

    }

    /**
     * @description 发送消息到Unity
     */
    public static void sendMessage(String methodName, int code, String data, String objectName, String callbackName,
            long callbackId) {
        sendMessage(methodName, code, data, null, objectName, callbackName, callbackId);
    }

    /**
     * @description 发送消息到Unity
     */
    public static void sendMessage(String methodName, int code, String data, String payInfo, String objectName,
            String callbackName, long callbackId) {
        // Produces {"methodName":…,"callbackId":…,"data":…,"errorCode":"1"}. errorCode is a
        // string, and a null data value leaves its key out because org.json removes the mapping on
        // put(null).
        JSONObject json = new JSONObject();
        try {
            json.put("methodName", methodName);
            json.put("callbackId", callbackId);
            json.put("data", data);
            json.put("errorCode", String.valueOf(code));
            if (!TextUtils.isEmpty(payInfo)) {
                json.put("payInfo", payInfo);
            }
            Log.e("cowboy", "sendMessage:" + objectName + callbackName + callbackId + " " + methodName + " " + code);
            // The UnitySendMessage call runs only if every put succeeded, because a JSONException
            // skips it.
            UnityPlayer.UnitySendMessage(objectName, callbackName, json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * @description 账户登录或切换账户回调，用于处理userJson
     */
    public static String buildUserJson(Context context, String userJson) {
        // If the string does not parse, the original text is cached and returned unchanged.
        JSONObject json = BaseHelper.string2JSON(userJson);
        if (json != null) {
            try {
                // putOpt ignores null values, so a missing IMEI or channel leaves that key out
                // instead of storing null.
                json.putOpt("imei", AndroidUtils.getImei(context));
                json.putOpt("channelid", getBaseInfo().getChannel());
                userJson = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mUserJson = userJson;
        return userJson;
    }

    /**
     * @description 解析商品信息并在主线程发起支付
     */
    public static void payProduct(String productJson) {
        // Input that does not parse as JSON is dropped silently, and Unity gets no pay reply.
        JSONObject obj = BaseHelper.string2JSON(productJson);
        if (obj != null) {
            try {
                obj.putOpt("positive_scene", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AndroidUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                	ZenPayInfo payInfo = null;
                	try {
                		 // A Gson parse failure leaves payInfo null, and the runnable then returns
                		 // without calling onPayBack.
                		 payInfo = new Gson().fromJson(productJson, ZenPayInfo.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
                   
                    if (payInfo != null) {
                        // The description Unity sent is replaced by the formatted one from
                        // buildProductDescr before the platform sees it.
                        payInfo.setGoodsdesc(buildProductDescr(payInfo));
                    }else{
                        return;
                    }
                    

                    IPlatformCallback callback = buildCallback(payInfo.isNeedprotect());
                    // Personalized payments add a custom UI hook whose onShow reports the order to
                    // Unity as action event 105.
                    if (payInfo.isPersonalized()) { // 个性化支付
                        mPlatform.pay(mContext, callback, payInfo, buildCustomUI(payInfo));
                    } else {
                        mPlatform.pay(mContext, callback, payInfo);
                    }
                }

                private ICustomPayUI buildCustomUI(final ZenPayInfo payInfo) {
                    return new ICustomPayUI() {
                        @Override
                        public void onShow(final String orderNumber, final JSONObject personalJSON) {
                            // Builds {order, goodsid, desc, htmlMsg} from the personal JSON's
                            // descr and descr1. optString turns missing fields into empty strings.
                            JSONObject json = new JSONObject();
                            try {
                                json.putOpt("order", orderNumber);
                                json.putOpt("goodsid", payInfo.getGoodsid());
                                json.putOpt("desc", personalJSON.optString("descr"));
                                json.putOpt("htmlMsg", personalJSON.optString("descr1"));
                                onEvent(105, json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                }

                private IPlatformCallback buildCallback(final boolean needProtect) {
                	return new IPlatformCallback() {
    					
    					@Override
    					public void onFinished(String content) {
    						if(needProtect){
    							 try {
                                     JSONObject json = new JSONObject(productJson);
                                     json.putOpt("goodsid", json.optString("goodsid"));
                                     onPayBack(SUCCEED, json.toString());
                                 } catch (JSONException e) {
                                     e.printStackTrace();
                                 }
    						}else{
    							 try {
                                     JSONObject json = new JSONObject(productJson);
                                     json.putOpt("goodsid", json.optString("goodsid"));
                                     onPayBack(SUCCEED, json.toString());
                                 } catch (JSONException e) {
                                     e.printStackTrace();
                                 }
    						}
    					}
    					@Override
    					public void onError(ZenErrorCode errCode, String msg) {
    						// Only SDK_PAY_CANCEL becomes CANCELED, and any other error is FAILED.
    						// The reply still carries the product JSON so Unity can match it by
    						// goodsid.
    						int code = FAILED;
                            if (errCode == ZenErrorCode.SDK_PAY_CANCEL) {
                                code = CANCELED;
                            }
                            try {
                                JSONObject json = new JSONObject(productJson);
                                json.putOpt("goodsid", json.optString("goodsid"));
                                onPayBack(code, json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
    					}
    				};
                }

                // Currency example: goodtype 0, coin 10, goodscount 1000 gives "10,000" followed
                // by the cy_game_coin string. Item example: goodscount 3 and desc "Sword" give
                // "3个Sword", while a count of 1 gives just "Sword".
                private String buildProductDescr(ZenPayInfo payInfo) {
                    StringBuilder sb = new StringBuilder();
                    if (payInfo.getGoodtype() == 0) { // 如果是充值，则显示数量，如：100魔币
                        sb.append(new DecimalFormat(",###").format(payInfo.getCoin() * payInfo.getGoodscount()));
                        sb.append(mContext.getString(R.string.cy_game_coin));
                    } else {
                        if (payInfo.getGoodscount() > 1) {
                            sb.append(payInfo.getGoodscount()).append("个");
                        }
                        sb.append(payInfo.getGoodsdesc());
                    }
                    return sb.toString();
                }
            });
        }
    }

    /**
     * @description 支付，不显示loading界面
     */
    public static void payWithoutUi(final Context context, String productJson) {
        // Invalid JSON is ignored. The context parameter exists so action can reach this method by
        // reflection.
        JSONObject json = BaseHelper.string2JSON(productJson);
        if (json != null) {
            try {
                // The flag travels inside the product JSON that payProduct parses into ZenPayInfo.
                json.putOpt("without_ui", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            payProduct(json.toString());
        }

    }

    /**
     * @description 显示width=screenwidth，height=screenheight的embed类型的网页
     */
    public static void showFitXYWeb(Context context, String json) {
        JSONObject obj = BaseHelper.string2JSON(json);
        // Handler message 4 carries the parsed object and message 5 carries null. The choice
        // depends only on whether the JSON parsed.
        int what = obj != null ? 4 : 5;
        if (obj != null) {
            String url = obj.optString("url");
            if (!TextUtils.isEmpty(url)) {
                try {
                    // The string form of RequestApi().append(url) gets "&embedded=1" added. An
                    // empty or missing url is sent on unchanged.
                    obj.putOpt("url", new RequestApi().append(url) + "&embedded=1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        mFuncHandler.sendMessage(mFuncHandler.obtainMessage(what, obj));
    }

    /**
     * Hands a web dialog's pay, onEvent and action calls on to Unity's side.
     */
    static final WebViewCallback WEB_CALLBACK = new WebViewCallback() {
        @Override
        public void pay(String productJson) {
            payProduct(productJson);
        }

        @Override
        public void onEvent(int action, String json) {
        	PlatUnity.onEvent(action, json);
        }

        @Override
        public void action(int action, String params) {
            // This throws NullPointerException if the Unity side has never called action, because
            // actionObjs would still be null.
            PlatUnity.action(actionObjs[0],
                    actionObjs[1], action, params, 0);
        }
    };

    /**
     * @description 显示与URL对应的Web对话框
     */
    public static void showWebDialog(final Context context, final String url) {
        // An empty or null url opens nothing.
        if (!TextUtils.isEmpty(url)) {
            AndroidUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // "&backFlag=1" is added to the string form of RequestApi().append(url) before
                    // the dialog opens with WEB_CALLBACK.
                    String newUrl = new RequestApi().append(url) + "&backFlag=1";
                    Dialog dialog = showWebDialog(context, newUrl, WEB_CALLBACK);
                    if (newUrl.startsWith("http://www.game-portal.example/activity/mobile/activity")) {
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        });

                    }

                }
            });
        }

    }

    /**
     * Both arguments are ignored. They exist only so that action can find the method by
     * reflection.
     */
    public static String getUserInfo(Context context, String json) {
        return mUserJson;
    }

    public static String getApkVersion(Context context, String json) {
        ZenBaseInfo aBaseInfo = getBaseInfo();
        // When gameId equals appId, the APK version is reported; otherwise the game version is.
        boolean isApkVersion = aBaseInfo.getGameId() == aBaseInfo.getAppId();
        return String.valueOf(isApkVersion ? aBaseInfo.getApkVersion() : aBaseInfo.getGameVersion());
    }

    public static String getQFBalance(final Context context, String json) {
        // The dispatcher's result is cast to String, so it must be a String or null.
        Object coin = new ThirdSdkDispatcher("QI_FAN").invoke("getQFCoin", null, null);
        return (String) coin;
    }

    public static void onAnalyticsEventWithValues(Context context, String json) {
        JSONObject aJsonObject = BaseHelper.string2JSON(json);
        JSONArray aJsonArray = null;
        if (aJsonObject != null) {
            // Example: {"type":1,"key":"buy","value":[{"key":"item","value":"sword"}]} records
            // event "buy" with {item=sword}. Type 0 records a plain event, and any other type does
            // nothing.
            int aEventType = aJsonObject.optInt("type");
            String aEventID = aJsonObject.optString("key");
            if (aEventType == 1) {
                HashMap<String, String> aParameters = new HashMap<String, String>();
                aJsonArray = aJsonObject.optJSONArray("value");
                for (int i = 0; i < aJsonArray.length(); i++) {
                    JSONObject aValue = aJsonArray.optJSONObject(i);
                    aParameters.put(aValue.optString("key"), aValue.optString("value"));
                }
                onAnalyticsEventWithValues(context, aEventID, aParameters);
            } else if (aEventType == 0) {
                onAnalyticsEvent(context, aEventID);
            }

        }
    }

    public static void getProductAdapter(Context context, String newProductJson) {
        // The adapted product content reaches Unity as action event 106. Errors are dropped, so
        // Unity gets no reply on failure.
        getProductAdapter(context, newProductJson, new IPlatformCallback() {
            @Override
            public void onFinished(String content) {
            	PlatUnity.onEvent(106, content);
            }

            @Override
            public void onError(ZenErrorCode errCode, String msg) {
            }
        });
    }

	public static void onFinallyBroken(Context context, String json) {
		AndroidUtils.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				
			}
		});
		
		
	}

	public static void exitGameMore(Context context, String params) {
		// Forwards the context and params to the QI_FAN dispatcher's exitGameMore with matching
		// parameter types, and ignores any result.
		Class<?>[] paramTypes = { Context.class, String.class };
		Object[] paramValues = { context, params };
		new ThirdSdkDispatcher("QI_FAN").invoke("exitGameMore", paramTypes, paramValues);
	}

	public static void loginBySDK(Context context, String params) {
		
	}
	
}
