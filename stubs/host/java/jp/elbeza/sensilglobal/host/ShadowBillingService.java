/*
 * Robolectric runs these in place of the native methods, so each call is only recorded, never
 * delivered.
 */
package jp.elbeza.sensilglobal.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.elbeza.sensilglobal.BillingService;

/**
 * Stand-in for the native game behind BillingService's native methods: each records its call.
 */
@Implements(BillingService.class)
public class ShadowBillingService {

    @Implementation
    protected static void nativeResponseBuyProduct(boolean result, String productId, String signature) {
        NativeCalls.record("nativeResponseBuyProduct", result, productId, signature);
    }

    @Implementation
    protected static void nativeResponseProductList(boolean result, String data) {
        NativeCalls.record("nativeResponseProductList", result, data);
    }
}
