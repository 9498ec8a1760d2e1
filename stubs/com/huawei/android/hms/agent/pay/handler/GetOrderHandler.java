// Stand-in for the order query callback of Huawei's HMSAgent.
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.OrderResult;

public interface GetOrderHandler {
    void onResult(int retCode, OrderResult checkPayResult);
}
