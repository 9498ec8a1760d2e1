// Stand-in for the HMS SDK's ProductPayResultInfo: a purchase's result; the stand-in store does not sign it.
package com.huawei.hms.support.api.pay;

public class ProductPayResultInfo {

    private final int returnCode;
    private final String requestId;
    public String sign;

    public ProductPayResultInfo(int returnCode, String requestId) {
        this.returnCode = returnCode;
        this.requestId = requestId;
    }
}
