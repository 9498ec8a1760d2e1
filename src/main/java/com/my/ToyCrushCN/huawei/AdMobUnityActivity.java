/*
 * Bridges a Unity game to the HMS (Huawei Mobile Services) agent for connection, game login,
 * product lookup and in-app payment, and to the QQ ads SDK for a bottom banner and interstitials.
 * Unity calls the public methods; results return through UnityPlayer.UnitySendMessage to the
 * "GameEngine" and "AdBanner" objects. onCreate connects (which then loads product details), adds
 * a bottom overlay window for banners and starts login. A purchase waits for an authenticated
 * login, saves its request id in SharedPreferences before paying, and unclear pay results are
 * settled later by an order query against that saved id. The static methods rely on _instance,
 * which is set only in onCreate.
 */
package com.my.ToyCrushCN.huawei;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.GetProductDetailsHandler;
import com.huawei.android.hms.agent.pay.handler.ProductPayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.entity.pay.ProductDetail;
import com.huawei.hms.support.api.entity.pay.ProductDetailRequest;
import com.huawei.hms.support.api.entity.pay.ProductFailObject;
import com.huawei.hms.support.api.entity.pay.ProductPayRequest;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.ProductDetailResult;
import com.huawei.hms.support.api.pay.ProductPayResultInfo;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Most callers reach this activity through static state, so only one live instance is assumed and
 * each onCreate replaces it.
 */
public class AdMobUnityActivity extends UnityPlayerActivity {

	private static final String QQ_ADS_APP_ID = "YOUR_QQ_ADS_APP_ID";
	private static final String QQ_ADS_INTERSTITIAL_ID = "YOUR_QQ_ADS_INTERSTITIAL_ID";
	private static final String QQ_ADS_INTERSTITIAL_ID_2 = "YOUR_QQ_ADS_INTERSTITIAL_ID_2";

	private static final String QQ_ADS_BANNER_ID = "YOUR_QQ_ADS_BANNER_ID";
	private static final String QQ_ADS_BANNER_ID_2 = "YOUR_QQ_ADS_BANNER_ID_2";

	private static final String QQ_ADS_SPLASH_ID = "YOUR_QQ_ADS_SPLASH_ID";

	private static final String TAG = "HuaweiSDK ";
	/**
	 * Set in onCreate and read by every static entry point, so those entry points must only run
	 * after onCreate has run.
	 */
	private static AdMobUnityActivity _instance;
	/**
	 * Shared by both interstitial variants. It is set by either variant's receive callback and
	 * cleared by either show method, so one variant's loaded ad can make the other variant's show
	 * method run.
	 */
	boolean qqInterstitialLoaded = false;

	/**
	 * Becomes true only after a login callback reports success with getIsAuth() == 1, and is never
	 * reset in this class.
	 */
	private static boolean loginFlag = false;
	/**
	 * Set when PurchaseItem is called before login; the login callback either replays the stored
	 * purchase or reports "FAIL" and clears it.
	 */
	private static boolean pendingPurchase = false;

	/**
	 * These hold the latest purchase's arguments so the login callback can replay it and the pay
	 * and order-query callbacks can report purchaseId back to Unity.
	 */
	private static String purchaseId;
	private static String purchasePrice;
	private static String purchaseProductName;
	private static String purchaseProductDesc;

	/**
	 * Bound to the main looper so that the ad and toast work posted from Unity calls runs on the
	 * UI thread.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	private WindowManager mWindowManager;
	/**
	 * Configured once in onCreate and reused whenever a banner method re-adds miBannerlayout to
	 * the window.
	 */
	private WindowManager.LayoutParams mWmParams;

	private BannerView qqBannerView = null;
	private UnifiedBannerView qqBannerView2 = null;

	QQBannerListener qqBannerListener;
	QQInterstitialListener qqInterstitialListener;

	private InterstitialAD qqInterstitialAd;
	private UnifiedInterstitialAD qqInterstitialAd2;

	/**
	 * Overlay container added straight to the WindowManager, so banners sit above the Unity view
	 * rather than inside its layout. Both banner variants are added as children here.
	 */
	private LinearLayout miBannerlayout;

	/**
	 * Stays null until the first product-details result arrives. After that it holds
	 * "productNo|price" pairs joined by "|", or "" when the lookup returns no result.
	 */
	String productDetailString;

	/**
	 * Holds the code from the HMS connect callback and stays 0 until then. The interstitial
	 * methods run only while it is <= 0.
	 */
	int huaweiConnectResult = 0;

	public static AdMobUnityActivity instance() {
		return _instance;
	}

	/**
	 * The order matters: the ad listeners are created before any ad method can use them, product
	 * details are requested only after HMS connects, and the overlay is attached before login.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_instance = this;

        Log.i(TAG, "onCreate  enter");

        qqBannerListener = new QQBannerListener();
        qqInterstitialListener = new QQInterstitialListener();

        HMSAgent.connect(this, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                Log.d(TAG, "HMS connect end:" + rst);
                huaweiConnectResult = rst;

                // Runs in the connect callback so the details request goes out only after a
                // connect attempt has finished, whatever its result code.
                RequestProductDetails();
            }
        });

        HMSAgent.checkUpdate(this, new CheckUpdateHandler() {
            @Override
            public void onResult(int rst) {
                Log.d(TAG, "check app update rst:" + rst);
            }
        });

        //创建WindowManager实例
        mWindowManager = (WindowManager)_instance.getSystemService(Context.WINDOW_SERVICE);

        //设置LayoutParams(全局变量）相关参数
        mWmParams = new WindowManager.LayoutParams();
        // NOT_TOUCH_MODAL lets touches outside the banner reach the game, and NOT_FOCUSABLE keeps
        // the overlay from taking key focus away from the Unity view.
        mWmParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL |
                LayoutParams.FLAG_NOT_FOCUSABLE;
        mWmParams.height = LayoutParams.WRAP_CONTENT;
        mWmParams.width = LayoutParams.MATCH_PARENT;
        mWmParams.alpha = 1.0f;
        mWmParams.format = PixelFormat.RGBA_8888;
        mWmParams.gravity = Gravity.BOTTOM;
        miBannerlayout = new LinearLayout(_instance);
        // The overlay is attached at once, so it is already in the window before any banner is
        // shown. hideQQBanner removes it and the Show methods re-add it.
        mWindowManager.addView(miBannerlayout, mWmParams);

        // Login starts at launch, so loginFlag is usually set before the first purchase.
        // PurchaseItem still handles the case where it is not.
        login();
	}

    /**
     * Asks HMS for the price of every product number in productNos and caches the reply in
     * productDetailString. GetProductDetails later sends that cache to Unity.
     */
    private void RequestProductDetails(){
        ProductDetailRequest request = new ProductDetailRequest();
        Log.d(TAG, "RequestProductDetails: begin");
        DateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom rd = new SecureRandom();
        // Builds a 5-digit suffix from a signed random int. For example, -1234567 % 100000 gives
        // -34567, which is negated to 34567; the result always falls in 0..99999.
        int seed = rd.nextInt() % 100000;
        if (seed < 0){
            seed = -seed;
        }
        String rId = format.format(new Date());
        // %05d zero-pads the suffix, so 42 becomes "00042". Appended to the 17-character
        // timestamp, it gives a 22-character request id.
        rId = String.format("%s%05d", rId, seed);
        //填写购买的商品ID，多个ID以竖线分割
        request.merchantId = "YOUR_MERCHANT_ID";
        request.applicationID = "YOUR_APP_ID";
        request.requestId = rId;
        // Product numbers are separated by "|". Unity later receives prices only for the ones
        // listed in this string.
        request.productNos = "coinsPack1|coinsPack2|coinsPack3|coinsPack4|coinsPack5|coinsPack6|limitPack";
        HMSAgent.Pay.getProductDetails(request, new GetProductDetailsHandler() {
            @Override
            public void onResult(int rst, ProductDetailResult productDetailResult) {
                if (productDetailResult != null) {
                    Log.d(TAG, "getProductDetails: getRequestId=" + productDetailResult.getRequestId() + " rstCode=" + rst);
                    List<ProductDetail> productDetailsLst = productDetailResult.getProductList();

                    if (productDetailsLst != null) {
                        // The cache is rebuilt from scratch on every reply, so a repeated request
                        // replaces the old pairs instead of appending to them.
                        productDetailString = "";
                        for (int i = 0; i < productDetailsLst.size(); i++) {
                            ProductDetail productDetail = productDetailsLst.get(i);
                            Log.d(TAG, "getProductDetails: No=" + productDetail.getProductNo() +
                                    "\n Title=" + productDetail.getProductName() +
                                    "\n Desc=" + productDetail.getProductDesc() +
                                    "\n Price=" + productDetail.getPrice() +
                                    "\n");
                            // A separator goes before every pair except the first. For example,
                            // products A at 6.00 and B at 12.00 give "A|6.00|B|12.00", a flat list
                            // that Unity reads two fields at a time.
                            if(i > 0){
                                productDetailString += "|";
                            }
                            productDetailString += productDetail.getProductNo();
                            productDetailString += "|";
                            productDetailString += productDetail.getPrice();
                        }
                    }

                    // Products the service rejected are only logged. They do not appear in
                    // productDetailString.
                    List<ProductFailObject> productDetailsFailLst = productDetailResult.getFailList();
                    if(productDetailsFailLst != null) {
                        for (int i = 0; i < productDetailsFailLst.size(); i++) {
                            ProductFailObject productFailObject = productDetailsFailLst.get(i);
                            Log.d(TAG, "getProductDetailsFail: No=" + productFailObject.getProductNo() + "  rstCode=" + productFailObject.getCode() + "  msg="+productFailObject.getMsg() +"\n");
                        }
                    }
                } else {
                    // An empty string marks a failed lookup, so Unity gets "" rather than null,
                    // which is what it would get if no reply had arrived.
                    productDetailString = "";
                    Log.d(TAG, "getProductDetails: error=" + rst + "\n");
                }
            }
        });
    }

	/**
	 * Sends the cached result with no new request. If called before the details callback has run,
	 * Unity receives null.
	 */
	protected void GetProductDetails(){
		Log.d(TAG, "getProductDetails: enter   productDetailString=" + productDetailString);
		UnityPlayer.UnitySendMessage("GameEngine", "NotifyProductLoaded", productDetailString);
	}

    /**
     * Only writes a "true" flag under "splashAd" in the "user_info" preferences; nothing in this
     * class reads that flag back.
     */
    public void EnableSplashAd() {
            Log.i(TAG, "EnableSplashAd  enter");
            SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);
            settings.edit().putString("splashAd", "true").commit();
    }

    /**
     * Starts the HMS game login; the result callback is the only place where loginFlag is set and
     * where a deferred purchase is resumed or failed.
     */
    private void login() {
        Log.d(TAG, "game login: begin");
        HMSAgent.Game.login(new LoginHandler() {
            /**
             * get game user data
             *
             * @param retCode 联网结果code
             * @param userInfo 玩家信息
             */
            @Override
            public void onResult(int retCode, GameUserData userInfo) {
                // Both a success code and a non-null user are required; anything else counts as
                // failure.
                if (retCode == HMSAgent.AgentResultCode.HMSAGENT_SUCCESS && userInfo != null){
                    Log.d(TAG, "game login: onResult: retCode=" + retCode + "  user=" + userInfo.getDisplayName() + "|"+userInfo.getPlayerId()+"|"+userInfo.getIsAuth()+"|"+userInfo.getPlayerLevel());
                    // Only authenticated users unlock purchasing. With any other getIsAuth()
                    // value, loginFlag stays false and pendingPurchase stays set until a later
                    // login result.
                    if(userInfo.getIsAuth() == 1) {
                        loginFlag = true;
                        // The flag is cleared before the replay, so the nested PurchaseItem call,
                        // which now sees loginFlag true, goes straight to payment instead of
                        // queuing again.
                        if (pendingPurchase) {
                            pendingPurchase = false;

                            PurchaseItem(_instance, purchaseId, purchasePrice,
                                    purchaseProductName,
                                    purchaseProductDesc);
                        }
                    }
                } else {
                    Log.d(TAG, "game login: onResult: retCode=" + retCode);
                    // A failed login ends any waiting purchase with "FAIL", so Unity is not left
                    // waiting for a purchase result.
                    if (pendingPurchase) {
                        UnityPlayer.UnitySendMessage("GameEngine", "PurchaseCorns", "FAIL");
                        pendingPurchase = false;
                    }
                }
            }

            /**
             * login change
             */
            @Override
            public void onChange() {
                // When the account changes, login runs again so that loginFlag and any pending
                // purchase follow the new user.
                Log.d(TAG, "game login: login changed!");
                login();
            }
        }, 1);
    }

	/**
	 * The HMS float window is shown on resume and hidden again in onPause, so it appears only
	 * while the game is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        HMSAgent.Game.showFloatWindow(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
        HMSAgent.Game.hideFloatWindow(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A view added through WindowManager is not removed with the activity, so the overlay has
		// to be detached here. The parent check skips the removal when hideQQBanner has already
		// removed it.
		if (miBannerlayout.getParent() != null) mWindowManager.removeView(miBannerlayout);
	}

    /**
     * Builds a signed order query for a saved request id. The sign is computed last because
     * getStringForSign reads the fields already set, and a field changed after signing would not
     * match the sign.
     */
    private OrderRequest createOrderReq(String rId) {
        OrderRequest oReq = new OrderRequest();
        Log.d(TAG, "game checkPay: begin="+rId);
        oReq.setRequestId(rId);
        oReq.setTime(String.valueOf(System.currentTimeMillis()));
        oReq.setKeyType("1");
        oReq.setMerchantId("YOUR_MERCHANT_ID");
        oReq.sign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(oReq),
                GlobalParam.PAY_RSA_PRIVATE);
        return oReq;

    }


    /**
     * Builds a signed pay request for a catalogue product number. It uses the same
     * timestamp-plus-random request id scheme as RequestProductDetails, and all fields are filled
     * in before signing.
     */
    private ProductPayRequest createProductPayReq(String productNo){
        ProductPayRequest requestPay = new ProductPayRequest();
        //支付流水号，用于客户定位日志，排查问题，最迟在支付结果回调中可用，必填
        DateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom rd = new SecureRandom();
        int seed = rd.nextInt() % 100000;
        if (seed < 0){
            seed = -seed;
        }
        String rId = format.format(new Date());
        rId = String.format("%s%05d", rId, seed);

        requestPay.merchantId = "YOUR_MERCHANT_ID";
        requestPay.applicationID = "YOUR_APP_ID";
        requestPay.productNo = productNo;
        requestPay.requestId = rId;
        requestPay.sdkChannel = 1;
        requestPay.urlVer = "2";
        requestPay.merchantName = "示例工作室";
        requestPay.serviceCatalog = "X6";
        requestPay.extReserved = "reserve";
        // The sign covers every field set above, so any change to those fields has to happen
        // before this line.
        requestPay.sign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(requestPay), GlobalParam.PAY_RSA_PRIVATE);
        return requestPay;
    }

	/**
	 * Builds a signed amount-based pay request in CNY. PurchaseItem uses createProductPayReq
	 * instead.
	 */
	private PayReq createPayReq(float totalAmount, String productName, String detail) {

		PayReq payReq = new PayReq();
		// 支付流水号，用于客户定位日志，排查问题，最迟在支付结果回调中可用，必填
		DateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		SecureRandom rd = new SecureRandom();
		int seed = rd.nextInt() % 100000;
		if (seed < 0) {
			seed = -seed;
		}
		String rId = format.format(new Date());
		rId = String.format("%s%05d", rId, seed);

		// The amount is rounded to two decimals: 6f becomes "6.00" and 0.5f becomes "0.50".
		String amount = String.format("%.2f", totalAmount);

		payReq.productName = productName;
		payReq.productDesc = detail;
        payReq.merchantId = "YOUR_MERCHANT_ID";
        payReq.applicationID = "YOUR_APP_ID";
		payReq.amount = amount;
		payReq.requestId = rId;
		payReq.country = "CN";
		payReq.currency = "CNY";
		payReq.sdkChannel = 1;
		payReq.urlVer = "2";
		payReq.merchantName = "示例工作室";
		payReq.serviceCatalog = "X6";
		payReq.extReserved = "Reserved";
		payReq.sign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(payReq),
				GlobalParam.PAY_RSA_PRIVATE);


		return payReq;
	}

	/**
	 * Unity entry point for buying one product. The arguments are kept in static fields so that a
	 * purchase made before login can be replayed by the login callback. Once logged in, the
	 * request id is saved before paying so that an interrupted payment can still be resolved by
	 * CheckRequestId.
	 */
	public static void PurchaseItem(Context _context,
                                    final String id,
                                    String price,
                                    String productName,
                                    String productDesc){
            Log.d(TAG, "PurchaseItem called id="+id);

            purchaseId = id;
            purchasePrice = price;
            purchaseProductName = productName;
            purchaseProductDesc = productDesc;
            // When not logged in, the purchase is queued instead of paid, and login() either
            // resumes it or reports "FAIL".
            if (!loginFlag) {
                pendingPurchase = true;

                 _instance.login();
            } else {
                ProductPayRequest req = _instance.createProductPayReq(purchaseId);
                // The id is saved before productPay starts, so the order survives even if the
                // result callback never runs and can be queried through CheckRequestId.
                _instance.StoreRequestId(req.requestId, purchaseId);

                HMSAgent.Pay.productPay(req, new ProductPayHandler() {
                    @Override
                    public void onResult(int retCode, ProductPayResultInfo payInfo) {
                        // 支付成功
                        if (retCode == 0 && payInfo != null) {
                            // A success code alone does not grant the item; the result's sign must
                            // also pass a check against the embedded public key.
                            boolean checkRst = PaySignUtil.checkSign(payInfo,
                                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkztgCTwUQ/s633z9KaP/O9XcSuu/gHFC7VC7z5YOH2Qk2XHemIUaj1xNZo1SRdLw7/GItgY3tmm5/EoO5dz8w/EyB9g3TxnSmUrxsg23d0Aemd+o01s3RwyLpk6hDqNyi39xtSNuY0pybrOz9l5kqzufJc+5/np2ipegB/ueV6tTXlUgau9TujhZ5V+OqVMpOnwKGfL0I5RCZd2zPqSL1f2jwOFmQiBkN2gQ+jViuWOum/Ml0dWK6SRc33ZandnHn9gQY2vMJMTanlQ5a8NiHGNcb0dbHN94KxP9oFBbWqeeqYAtHOrBSWpI+hsrg3wQbhV1WJ7bYz6sCJW1aw+sRwIDAQAB");
                            Log.d(TAG, "PMS pay: onResult: pay success and checksign=" + checkRst + "\n");
                            // On a verified success, the saved record is cleared so a later
                            // CheckRequestId does not grant the item twice, and then Unity
                            // receives the product id.
                            if(checkRst) {
                                _instance.RemoveRequestId();
                                UnityPlayer.UnitySendMessage("GameEngine", "PurchaseCorns", purchaseId);
                            } else {
                                _instance.CheckRequestId();
                            }
                        }
                        else if (retCode == -1005) {
                            // This code is logged as still waiting, so the saved id is kept and
                            // the order is queried at once.
                            Log.d(TAG, "PMS pay: onResult: need wait for result, rstcode=" + retCode + "\n");
                            _instance.CheckRequestId();
                        } else if(retCode != 30002 && retCode != 30005 && retCode != 30003) {
                            // Any code outside the waiting set counts as a final failure: the
                            // record is cleared and Unity receives "FAIL".
                            Log.d(TAG, "PMS pay: onResult: pay fail=" + retCode + "\n");
                            _instance.RemoveRequestId();
                            UnityPlayer.UnitySendMessage("GameEngine", "PurchaseCorns", "FAIL");
                        } else {
                            // 30002, 30005 and 30003 are also logged as waiting, so they take the
                            // same query path as -1005.
                            Log.d(TAG, "PMS pay: onResult: need wait for result, rstcode=" + retCode + "\n");
                            _instance.CheckRequestId();
                        }
                    }
                });
            }


    }

    /**
     * Overwrites the single saved record, so only the latest purchase can be recovered by
     * CheckRequestId.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    void StoreRequestId(String rId, String pId){
            Log.d(TAG, "StoreRequestId called rId="+rId);
            SharedPreferences sp = getSharedPreferences("RequestIdStore", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("requestId", rId);
            editor.putString("purchaseId", pId);
            editor.apply();
            editor.commit();
    }

    /**
     * Empty strings mark "no unfinished order", which is the state that CheckRequestId tests for.
     */
    @SuppressLint("NewApi")
    void RemoveRequestId(){
            Log.d(TAG, "RemoveRequestId called ");
            SharedPreferences sp = getSharedPreferences("RequestIdStore", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("requestId", "");
            editor.putString("purchaseId", "");
            editor.apply();
            editor.commit();
    }

    /**
     * Static entry point, so Unity can ask for any unfinished order to be resolved, for example
     * after a restart.
     */
    public static void CheckRequestId(final Context _context){
        Log.d(TAG, "CheckRequestId called  from unity3d");
        _instance.CheckRequestId();
    }

    /**
     * Queries the payment service about the saved request id and settles the order. A verified
     * payment grants purchaseId, a payment whose sign fails the check reports "FAIL", and the
     * record is then cleared; a few result codes keep the record for another query.
     */
    void CheckRequestId(){
        Log.d(TAG, "RemoveRequestId called ");
        SharedPreferences sp = getSharedPreferences("RequestIdStore", MODE_PRIVATE);
        String rId = sp.getString("requestId", "");
        // After a process restart, the static purchaseId is empty, so it is restored from the
        // saved record.
        if(purchaseId==null || purchaseId.equals("")) {
            purchaseId = sp.getString("purchaseId", "");
        }

        // A query is sent only when both a request id and a product id are saved; empty strings
        // mean there is no unfinished order.
        if(!rId.equals("") && !purchaseId.equals("")) {
            Log.d(TAG, "RemoveRequestId have unfinished order. Start query status!");
            OrderRequest oReq = createOrderReq(rId);
            HMSAgent.Pay.getOrderDetail(oReq, new GetOrderHandler() {
                @Override
                public void onResult(int retCode, OrderResult checkPayResult) {
                    Log.d(TAG, "game checkPay:   retCode=" + retCode);
                    // If no result object comes back, nothing is reported and the record is kept,
                    // so a later call can retry the query.
                    if (checkPayResult != null) {
                        // The handler's code is acted on only when it matches the code inside the
                        // result; on a mismatch, nothing is changed.
                        if (checkPayResult.getReturnCode() == retCode) {
                            if (retCode == 0) {
                                boolean rstCh = PaySignUtil.checkSign(checkPayResult,
                                        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkztgCTwUQ/s633z9KaP/O9XcSuu/gHFC7VC7z5YOH2Qk2XHemIUaj1xNZo1SRdLw7/GItgY3tmm5/EoO5dz8w/EyB9g3TxnSmUrxsg23d0Aemd+o01s3RwyLpk6hDqNyi39xtSNuY0pybrOz9l5kqzufJc+5/np2ipegB/ueV6tTXlUgau9TujhZ5V+OqVMpOnwKGfL0I5RCZd2zPqSL1f2jwOFmQiBkN2gQ+jViuWOum/Ml0dWK6SRc33ZandnHn9gQY2vMJMTanlQ5a8NiHGNcb0dbHN94KxP9oFBbWqeeqYAtHOrBSWpI+hsrg3wQbhV1WJ7bYz6sCJW1aw+sRwIDAQAB");
                                if (rstCh) {
                                    //支付完成，可以发放商品
                                    Log.d(TAG, "支付成功，发放商品");
                                    UnityPlayer.UnitySendMessage("GameEngine", "PurchaseCorns", purchaseId);
                                } else {
                                    //未完成或失败，提示用户
                                    Log.d(TAG, "验证签名失败，支付失败");
                                    UnityPlayer.UnitySendMessage("GameEngine", "PurchaseCorns", "FAIL");
                                }
                                // The record is cleared after a paid result whether or not the
                                // sign check passed, so the order is settled only once.
                                _instance.RemoveRequestId();
                            } else if (retCode != 30012 && retCode != 30013 && retCode != 30002 && retCode != 30005) {
                                // 其余返回码表示订单仍在处理中，保留请求ID以便稍后再查
                                _instance.RemoveRequestId();
                            }
                        }
                    }
                }
            });
        } else {
            // Nothing is saved, so there is nothing to report to Unity.
            Log.d(TAG, "RemoveRequestId no unfinished order ");
        }
    }

    /**
     * Posts the toast to the main looper, so callers on any thread can use it; it needs _instance
     * to be set.
     */
    public static void showTipsInUiThread(final String str,final int duration){
            mHandler.post(new Runnable() {//发送消息：通过handler处理runnable的 run方法
                @Override
                public void run() {
                    Toast.makeText(_instance, str, duration).show();
                }
            });
    }

	/**
	 * Sizes a banner to the full display width at a 6.4:1 ratio; for example, a width of 1080 px
	 * gives a height of round(168.75) = 169 px.
	 */
	private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
		Point outSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(outSize);
		return new FrameLayout.LayoutParams(outSize.x, Math.round(outSize.x / 6.4f));
	}

    //QQ banner ad
    public void ShowQQBanner() {
        // Shows the classic QQ banner. The view is created and loaded only once; later calls just
        // re-attach the overlay that hideQQBanner removed, keeping the banner already loaded.
        Log.i(TAG, "ShowQQBanner  enter");
        mHandler.post(new Runnable() {
            @Override
            public void run(){
            try {
                // Re-adds the overlay if hideQQBanner removed it. The check avoids adding the same
                // view to the window twice.
                if (miBannerlayout.getParent() == null) mWindowManager.addView(miBannerlayout, mWmParams);
                // The null check limits this to one banner view, so repeated Unity calls do not
                // stack banners or send new load requests.
                if (qqBannerView == null) {
                    Log.i(TAG, "ShowQQBanner  request  banner ads");

                    qqBannerView = new BannerView(_instance, ADSize.BANNER, QQ_ADS_APP_ID, QQ_ADS_BANNER_ID);
                    // 注意：如果开发者的banner不是始终展示在屏幕中的话，请关闭自动刷新，否则将导致曝光率过低。
                    // 并且应该自行处理：当banner广告区域出现在屏幕后，再手动loadAD。
                    qqBannerView.setRefresh(30);
                    qqBannerView.setADListener(new AbstractBannerADListener() {

                        @Override
                        public void onNoAD(AdError error) {
                            Log.i(TAG, String.format("Banner onNoAD，eCode = %d, eMsg = %s",
                                    error.getErrorCode(), error.getErrorMsg()));
                        }

                        @Override
                        public void onADReceiv() {
                            Log.i(TAG, "ONBannerReceive");
                        }
                    });
                    /* 发起广告请求，收到广告数据后会展示数据   */
                    qqBannerView.loadAD();
                    // Exceptions from the ad SDK or the window are caught and logged, so they do
                    // not crash the posted UI task.
                    miBannerlayout.addView(qqBannerView);
                    Log.i(TAG, "ShowQQBanner  request  banner ads leave");
                }
            } catch (Exception e) {
                Log.i(TAG, "ShowQQBanner  exception");
                e.printStackTrace();
            }
            }
        });
    }

    /**
     * Same flow as ShowQQBanner, using the unified banner and the shared qqBannerListener. Both
     * variants can end up as children of miBannerlayout if both are called.
     */
    public void ShowQQBanner2() {
        Log.i(TAG, "ShowQQBanner 2.0 enter");
        mHandler.post(new Runnable() {
            @Override
            public void run(){
            try {
                if (miBannerlayout.getParent() == null) mWindowManager.addView(miBannerlayout, mWmParams);
                if (qqBannerView2 == null) {
                    Log.i(TAG, "ShowQQBanner  request  banner ads");

                    // qqBannerListener only logs, so banner load failures are not reported to
                    // Unity.
                    qqBannerView2 = new UnifiedBannerView(_instance, QQ_ADS_APP_ID, QQ_ADS_BANNER_ID_2, qqBannerListener);

                    /* 发起广告请求，收到广告数据后会展示数据   */
                    qqBannerView2.loadAD();
                    miBannerlayout.addView(qqBannerView2);
                    Log.i(TAG, "ShowQQBanner 2.0 request  banner ads leave");
                }
            } catch (Exception e) {
                Log.i(TAG, "ShowQQBanner 2.0 exception");
                e.printStackTrace();
            }
            }
        });
    }

    /**
     * Detaches the whole overlay and keeps the banner views and their loaded ads inside it, so a
     * later Show call restores them without a new request.
     */
    public void hideQQBanner() {
        Log.i(TAG, "hideQQBanner  enter");
        mHandler.post(new Runnable() {
            @Override
            public void run(){
                if( miBannerlayout != null && miBannerlayout.getParent() != null){
                     mWindowManager.removeView(miBannerlayout);
                }
            }
        });
    }

    //QQ interstitial ad
    public void showQQInterstitial() {
        // Shows a loaded classic interstitial. If none is ready, it starts a load instead, so the
        // call that triggers the load displays nothing and a later call shows the ad.
        Log.i(TAG, "showQQInterstitial  enter  ==");
        // Interstitials run only while huaweiConnectResult is <= 0, including before the connect
        // callback has run.
        if(huaweiConnectResult <=0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The flag is cleared after showing, so each loaded ad is shown at most
                        // once.
                        if (qqInterstitialLoaded) {
                            qqInterstitialAd.showAsPopupWindow();
                            qqInterstitialLoaded = false;
                        } else {
                            loadQQInterstitial();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Creates a new classic interstitial on each load. Its close callback loads again, so after
     * the first show another ad is usually being fetched.
     */
    public void loadQQInterstitial() {
        Log.i(TAG, "loadQQInterstitial  enter  ==");
        if(huaweiConnectResult <=0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // When an ad is already waiting, the call is skipped, so it is not thrown
                        // away and reloaded.
                        if (!qqInterstitialLoaded) {
                            qqInterstitialAd = new InterstitialAD(_instance, QQ_ADS_APP_ID, QQ_ADS_INTERSTITIAL_ID);
                            qqInterstitialAd.setADListener(new AbstractInterstitialADListener() {

                                @Override
                                public void onNoAD(AdError error) {
                                    Log.i(TAG, String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
                                            error.getErrorCode(), error.getErrorMsg()));
                                    UnityPlayer.UnitySendMessage("AdBanner", "NotifyQQInterstitialFailed", "Test");
                                }

                                @Override
                                public void onADReceive() {
                                    Log.i(TAG, "onADReceive");
                                    UnityPlayer.UnitySendMessage("AdBanner", "NotifyQQInterstitialLoaded", "Test");
                                    // Unity is notified before the flag is set. Both happen on the
                                    // callback thread, and the flag is what the show method
                                    // checks.
                                    qqInterstitialLoaded = true;
                                }

                                @Override
                                public void onADClosed() {
                                    Log.i(TAG, "onADClosed  call load AD");
                                    // Reloading on close keeps the chain of ready ads going
                                    // without Unity having to call load again.
                                    loadQQInterstitial();
                                }
                            });
                            qqInterstitialAd.loadAD();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Unified-interstitial counterpart of showQQInterstitial, with the same gate and the same
     * shared loaded flag.
     */
    public void showQQInterstitial2() {
        Log.i(TAG, "showQQInterstitial 2.0 enter  ==");
        if(huaweiConnectResult <=0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (qqInterstitialLoaded) {
                            qqInterstitialAd2.show();
                            qqInterstitialLoaded = false;
                        } else {
                            loadQQInterstitial2();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Creates a unified interstitial that reports to the shared qqInterstitialListener. That
     * listener sets the loaded flag and reloads when the ad is closed.
     */
    public void loadQQInterstitial2() {
        Log.i(TAG, "loadQQInterstitial 2.0 enter  ==");
        if(huaweiConnectResult <=0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!qqInterstitialLoaded) {
                            qqInterstitialAd2 = new UnifiedInterstitialAD(_instance, QQ_ADS_APP_ID, QQ_ADS_INTERSTITIAL_ID_2, qqInterstitialListener);
                            qqInterstitialAd2.loadAD();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

	/**
	 * Opens this game's page in the HMS app market by naming its activity directly. If the
	 * activity is missing, startActivity throws and the toast is shown instead.
	 */
	public static void UserRate(Context _context) {
		Log.i(TAG, "UserRate  enter");
		try {
			Log.i(TAG, "UserRate  send intent");
			Intent intent=new Intent(Intent.ACTION_VIEW);
			ComponentName cn=new ComponentName(STORE_PACKAGE_ID, START_ACTIVITY);
			intent.setComponent(cn);
			intent.setData(Uri.parse("appmarket://details?id=" + "com.my.ToyCrushCN.huawei"));
			_instance.startActivity(intent);
		} catch(Exception e) {
			Toast.makeText(_instance, "没有检测到华为应用商店", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The store package and activity are used by both UserRate and DownloadGame.
	 */
	private static final String STORE_PACKAGE_ID = "com.huawei.appmarket";
	private static final String START_ACTIVITY = "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity";

	/**
	 * Opens one of three other games' store pages, chosen by a 1-based index string; any other
	 * number does nothing.
	 */
	public static void DownloadGame(Context _context, String gameIndex) {
		Log.i(TAG, "DownloadGame  enter");
		try {
            // A non-numeric index throws NumberFormatException; the catch below handles it and
            // shows the same store-missing toast.
            int gIndex = Integer.parseInt(gameIndex);
            Log.i(TAG, "DownloadGame  gameIndex = " + gameIndex);
            switch (gIndex) {
                case 1:
                {
                    Intent intent=new Intent(Intent.ACTION_VIEW);
                    ComponentName cn=new ComponentName(STORE_PACKAGE_ID, START_ACTIVITY);
                    intent.setComponent(cn);

                    intent.setData(Uri.parse("appmarket://details?id=" + "com.my.FairyQuestCN.huawei"));
                    _instance.startActivity(intent);
                }
                    break;
                case 2:
                {
                    Intent intent=new Intent(Intent.ACTION_VIEW);
                    ComponentName cn=new ComponentName(STORE_PACKAGE_ID, START_ACTIVITY);
                    intent.setComponent(cn);

                    intent.setData(Uri.parse("appmarket://details?id=" + "com.my.FishCN.huawei"));
                    _instance.startActivity(intent);
                }
                    break;
                case 3:
                {
                    Intent intent=new Intent(Intent.ACTION_VIEW);
                    ComponentName cn=new ComponentName(STORE_PACKAGE_ID, START_ACTIVITY);
                    intent.setComponent(cn);

                    intent.setData(Uri.parse("appmarket://details?id=" + "com.mygame.charmheroes.huawei"));
                    _instance.startActivity(intent);
                }
                    break;
                default:
                    break;
            }
		} catch(Exception e) {
            Log.i(TAG, "DownloadGame  exception e = " + e.toString());
			Toast.makeText(_instance, "没有检测到华为应用商店", Toast.LENGTH_SHORT).show();
		}
	}

	// check current device has notch in screen or not
	public static boolean hasNotchInScreen(Context context) {
      // Detects a screen notch through a device-specific class that is looked up by reflection. It
      // returns false whenever that class or method is missing or the call fails.
      boolean ret = false;
 	  Log.i(TAG, "hasNotchInScreen  enter");
 	  try {
 	     try {
 	        ClassLoader cl = context.getClassLoader();
 	        Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
 	        Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
 	        // The class object is passed as the receiver, which Java reflection ignores for a
 	        // static method; the result is unboxed to boolean.
 	        ret = (boolean) get.invoke(HwNotchSizeUtil);
 	    } catch (ClassNotFoundException e) {
 	        Log.e(TAG, "hasNotchInScreen ClassNotFoundException");
 	    } catch (NoSuchMethodException e) {
 	        Log.e(TAG, "hasNotchInScreen NoSuchMethodException");
 	    } catch (Exception e) {
 	        Log.e(TAG, "hasNotchInScreen Exception");
 	    }
 	  } catch (Throwable e) {
 	  }
 	// The outer catch also absorbs Errors thrown while loading the class, so the method always
 	// returns a value and never throws.
 	return ret;
 	}

 	/**
 	 * Listener for the unified banner; every callback only logs, so no banner event reaches Unity.
 	 */
 	public class QQBannerListener implements UnifiedBannerADListener {

        @Override
        public void onADReceive() {
					Log.i(TAG, "QQ Banner  onADReceive  enter");
        }

        @Override
        public void onNoAD(AdError adError) {
            Log.i(TAG, "QQ Banner  onNoAD  getErrorCode=" + adError.getErrorCode());
            Log.i(TAG, "QQ Banner  onNoAD  getErrorMsg=" + adError.getErrorMsg());
        }

        @Override
        public void onADExposure() {
            Log.i(TAG, "QQ Banner  onADExposure  enter");
        }

        @Override
        public void onADClosed() {
            Log.i(TAG, "QQ Banner  onADClosed  enter");
        }

        @Override
        public void onADLeftApplication() {
            Log.i(TAG, "QQ Banner  onADLeftApplication  enter");
        }

        @Override
        public void onADOpenOverlay() {
            Log.i(TAG, "QQ Banner  onADOpenOverlay  enter");
        }

        @Override
        public void onADCloseOverlay() {
            Log.i(TAG, "QQ Banner  onADCloseOverlay  enter");
        }

        @Override
        public void onADClicked() {
            Log.i(TAG, "QQ Banner  onADClicked  enter");
        }
    }

    /**
     * Listener for the unified interstitial. It drives the shared loaded flag, tells the
     * "AdBanner" Unity object about load results, and reloads after a close.
     */
    public class QQInterstitialListener implements UnifiedInterstitialADListener {

      //插屏广告加载完成
      @Override
      public void onADReceive() {
        Log.i(TAG, "QQ Interstitial  onADReceive  enter");
          UnityPlayer.UnitySendMessage("AdBanner", "NotifyQQInterstitialLoaded", "Test");
          // Setting the shared flag lets the next showQQInterstitial2 call display this ad.
          qqInterstitialLoaded = true;
      }

      @Override
      public void onNoAD(AdError adError) {
          Log.i(TAG, "QQ Interstitial  onNoAD  getErrorCode=" + adError.getErrorCode());
          Log.i(TAG, "QQ Interstitial  onNoAD  getErrorMsg=" + adError.getErrorMsg());
          Log.i(TAG, String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
                  adError.getErrorCode(), adError.getErrorMsg()));
          // The flag is not changed on failure, so the next show call starts a new load.
          UnityPlayer.UnitySendMessage("AdBanner", "NotifyQQInterstitialFailed", "Test");
      }

      //插屏广告关闭
      @Override
      public void onADClosed() {
          // Reloading after close keeps another unified interstitial ready for the next show
          // request.
          Log.i(TAG, "onADClosed  call load AD");

					/* 广告关闭后的回调方法
					 * 开发者可以在此处进行场景恢复和广告的再次load
					 */
          loadQQInterstitial2();
      }

      //插屏广告曝光
      @Override
      public void onADExposure() {
      Log.i(TAG, "QQ Interstitial  onADExposure  enter");
      }

      //插屏广告点击
      @Override
      public void onADClicked() {
      Log.i(TAG, "QQ Interstitial  onADClicked  enter");
      }

      //插屏广告离开程序
      @Override
      public void onADLeftApplication() {
      Log.i(TAG, "QQ Interstitial  onADLeftApplication  enter");
      }

      //插屏广告打开
      @Override
      public void onADOpened() {
      Log.i(TAG, "QQ Interstitial  onADOpened  enter");
      }

	}
}
