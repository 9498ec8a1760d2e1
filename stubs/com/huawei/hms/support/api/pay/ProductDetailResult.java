// Stand-in for the HMS SDK's ProductDetailResult: the products found and the numbers not found.
package com.huawei.hms.support.api.pay;

import com.huawei.hms.support.api.entity.pay.ProductDetail;
import com.huawei.hms.support.api.entity.pay.ProductFailObject;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailResult {

    private final String requestId;
    private final List<ProductDetail> productList = new ArrayList<>();
    private final List<ProductFailObject> failList = new ArrayList<>();

    public ProductDetailResult(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public List<ProductDetail> getProductList() {
        return productList;
    }

    public List<ProductFailObject> getFailList() {
        return failList;
    }
}
