// Stand-in for the product purchase callback of Huawei's HMSAgent.
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.ProductPayResultInfo;

public interface ProductPayHandler {
    void onResult(int retCode, ProductPayResultInfo payInfo);
}
