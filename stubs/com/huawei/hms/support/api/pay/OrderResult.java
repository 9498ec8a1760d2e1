// Stand-in for the HMS SDK's OrderResult: an order query's result; the stand-in store does not sign it.
package com.huawei.hms.support.api.pay;

public class OrderResult {

    private final int returnCode;
    private final String requestId;
    public String sign;

    public OrderResult(int returnCode, String requestId) {
        this.returnCode = returnCode;
        this.requestId = requestId;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
