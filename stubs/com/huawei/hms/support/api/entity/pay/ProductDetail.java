// Stand-in for the HMS SDK's ProductDetail: a store product and its price.
package com.huawei.hms.support.api.entity.pay;

public class ProductDetail {

    private final String productNo;
    private final String price;

    public ProductDetail(String productNo, String price) {
        this.productNo = productNo;
        this.price = price;
    }

    public String getProductNo() {
        return productNo;
    }

    public String getProductName() {
        // The name repeats the product number and the description is always empty; the SDK's
        // ProductDetail gives what the store holds.
        return productNo;
    }

    public String getProductDesc() {
        return "";
    }

    public String getPrice() {
        return price;
    }
}
