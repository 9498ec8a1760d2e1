// Stand-in for the HMS SDK's ProductPayRequest: the purchase of a store product.
package com.huawei.hms.support.api.entity.pay;

public class ProductPayRequest {

    public String merchantId;
    public String applicationID;
    public String productNo;
    public String requestId;
    public int sdkChannel;
    public String urlVer;
    public String merchantName;
    public String serviceCatalog;
    public String extReserved;
    public String sign;
}
