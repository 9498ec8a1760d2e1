/*
 * A final holder class with one public string constant and nothing else.
 */
package com.my.ToyCrushCN.huawei;

public final class GlobalParam {

	// the merchant's own PKCS#8 private key, in Base64, that signs pay and order requests
	public static final String PAY_RSA_PRIVATE = "YOUR_PAY_RSA_PRIVATE";
}
