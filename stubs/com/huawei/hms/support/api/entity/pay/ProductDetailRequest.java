// Stand-in for the HMS SDK's ProductDetailRequest: the store products asked for, their numbers joined by '|'.
package com.huawei.hms.support.api.entity.pay;

public class ProductDetailRequest {

    public String merchantId;
    public String applicationID;
    public String requestId;
    public String productNos;
}
