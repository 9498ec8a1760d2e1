// Stand-in for the product list callback of Huawei's HMSAgent.
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.ProductDetailResult;

public interface GetProductDetailsHandler {
    void onResult(int retCode, ProductDetailResult result);
}
