// Stand-in for Huawei's HMSAgent: HMS connect, update check, game sign-in and float window, store and billing.
// It answers at once: connected, one local player signed in, the catalogue's products, every purchase unpaid;
// a test's own call may set other codes.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.util.Log;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.GetProductDetailsHandler;
import com.huawei.android.hms.agent.pay.handler.ProductPayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.ProductDetail;
import com.huawei.hms.support.api.entity.pay.ProductDetailRequest;
import com.huawei.hms.support.api.entity.pay.ProductFailObject;
import com.huawei.hms.support.api.entity.pay.ProductPayRequest;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.ProductDetailResult;
import com.huawei.hms.support.api.pay.ProductPayResultInfo;

import java.util.HashMap;
import java.util.Map;

public final class HMSAgent {

    public static final String TAG = "HMSAgent";

    public static int connectCode = AgentResultCode.HMSAGENT_SUCCESS;

    public static void connect(Activity activity, ConnectHandler handler) {
        // Answers at once with connectCode and ignores the activity; HMSAgent connects to the HMS
        // service first and reports later.
        handler.onConnect(connectCode);
    }

    public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
        handler.onResult(AgentResultCode.HMSAGENT_SUCCESS);
    }

    public static final class AgentResultCode {
        public static final int HMSAGENT_SUCCESS = 0;
    }

    public static final class Game {

        public static int loginCode = AgentResultCode.HMSAGENT_SUCCESS;

        public static void login(LoginHandler handler, int forceLogin) {
            boolean signedIn = loginCode == AgentResultCode.HMSAGENT_SUCCESS;
            handler.onResult(loginCode, signedIn ? new GameUserData("Player", "local", 1, 1) : null);
        }

        public static void showFloatWindow(Activity activity) {
            // Only logs the line the tests count; HMSAgent shows Huawei's game float window over
            // the activity.
            Log.i(TAG, "float window shown");
        }

        public static void hideFloatWindow(Activity activity) {
            Log.i(TAG, "float window hidden");
        }
    }

    public static final class Pay {

        public static final int NOT_IN_CATALOGUE = 404;

        /** The store's products: no=price pairs joined by ',', from HMS_PRODUCTS; none when unset. */
        public static String catalogue = System.getenv("HMS_PRODUCTS");

        /** What productPay and getOrderDetail answer: 30000, cancelled, so nothing is paid. */
        public static int payCode = 30000;

        public static void getProductDetails(ProductDetailRequest request, GetProductDetailsHandler handler) {
            Map<String, String> prices = new HashMap<>();
            if (catalogue != null) {
                for (String product : catalogue.split(",")) {
                    String[] noPrice = product.split("=", 2);
                    if (noPrice.length == 2) {
                        prices.put(noPrice[0].trim(), noPrice[1].trim());
                    }
                }
            }
            ProductDetailResult result = new ProductDetailResult(request.requestId);
            for (String no : request.productNos.split("\\|")) {
                if (prices.containsKey(no)) {
                    result.getProductList().add(new ProductDetail(no, prices.get(no)));
                } else {
                    result.getFailList().add(new ProductFailObject(no, NOT_IN_CATALOGUE, "not in the catalogue"));
                }
            }
            handler.onResult(AgentResultCode.HMSAGENT_SUCCESS, result);
        }

        public static void productPay(ProductPayRequest request, ProductPayHandler handler) {
            // Answers at once with payCode and an unsigned result; HMSAgent opens Huawei's payment
            // screen and returns a signed result.
            handler.onResult(payCode, new ProductPayResultInfo(payCode, request.requestId));
        }

        public static void getOrderDetail(OrderRequest request, GetOrderHandler handler) {
            handler.onResult(payCode, new OrderResult(payCode, request.getRequestId()));
        }
    }
}
