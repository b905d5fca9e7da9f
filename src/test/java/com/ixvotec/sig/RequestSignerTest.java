/*
 * Checks that RequestSigner.makeSig gives the same signature for the HTTP method in either case,
 * and a different one when the method, the path, a parameter or the key changes. params builds the
 * same three order parameters each time, with only productCode varying, so each assertNotEquals
 * changes one input from the first signature.
 */
package com.ixvotec.sig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RequestSignerTest {

    private static HashMap<String, String> params(String productCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("socialId", "openid42");
        params.put("productCode", productCode);
        params.put("isFirst", "1");
        return params;
    }

    /** The two agents sign "post" and "POST"; the order server checks with the method it receives. */
    @Test
    public void signatureCoversMethodPathParametersAndKey() throws Exception {
        String sig = RequestSigner.makeSig("post", "/dx/pay/getOrderId", params("dx.diamond04"), "key&");
        // Since post and POST sign alike, the method's letter case does not enter the signature.
        assertEquals(sig, RequestSigner.makeSig("POST", "/dx/pay/getOrderId", params("dx.diamond04"), "key&"));
        assertNotEquals(sig, RequestSigner.makeSig("GET", "/dx/pay/getOrderId", params("dx.diamond04"), "key&"));
        assertNotEquals(sig, RequestSigner.makeSig("POST", "/mno/pay/get_order", params("dx.diamond04"), "key&"));
        assertNotEquals(sig, RequestSigner.makeSig("POST", "/dx/pay/getOrderId", params("dx.diamond05"), "key&"));
        assertNotEquals(sig, RequestSigner.makeSig("POST", "/dx/pay/getOrderId", params("dx.diamond04"), "key"));
    }
}
