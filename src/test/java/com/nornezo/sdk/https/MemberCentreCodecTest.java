/*
 * Checks the AuthCodec transform used for encoded message bodies, and how HttpHelper.parseContent
 * handles such bodies. One test round-trips a JSON request through ENCODE and DECODE. The other
 * encodes a product-list response and passes its bytes to parseContent with a TypeToken for
 * ResponseBean<ProductsResp> and a last argument of true, then reads fields back from the typed
 * header and body.
 */
package com.nornezo.sdk.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;
import com.nornezo.sdk.authcode.AuthCodec;
import com.nornezo.sdk.models.resp.ResponseBean;
import com.nornezo.sdk.models.resp.user.ProductsResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Type;

@RunWith(RobolectricTestRunner.class)
public class MemberCentreCodecTest {

    private static final String KEY = "12345678";

    @Test
    public void encodedBodyComesBackWithTheAppKeyOnly() throws Exception {
        String json = "{\"request\":{\"body\":{\"user_name\":\"张三\"}}}";
        String wire = AuthCodec.transform(json, KEY, "ENCODE");
        // The wire form must differ from the plain JSON, which shows the call really transformed
        // it.
        assertNotEquals(json, wire);
        assertEquals(json, AuthCodec.transform(wire, KEY, "DECODE"));
        // Decoding with a different key gives back an empty string, not the JSON.
        assertEquals("", AuthCodec.transform(wire, "87654321", "DECODE"));
    }

    @Test
    public void encodedProductListParsesIntoItsBody() throws Exception {
        String json = "{\"response\":{\"header\":{\"result\":{\"code\":\"0\",\"desc\":\"ok\"}},"
                + "\"body\":{\"products\":{\"product\":[{\"product_id\":\"p1\",\"price\":\"15\"}]}}}}";
        Type type = new TypeToken<ResponseBean<ProductsResp>>() {}.getType();
        ResponseBean resp = HttpHelper.parseContent(RuntimeEnvironment.getApplication(),
                AuthCodec.transform(json, KEY, "ENCODE").getBytes(), type, true);
        ProductsResp body = (ProductsResp) resp.getResponse().getBody();
        assertEquals("p1", body.products.product.get(0).product_id);
        assertEquals("0", resp.getResponse().getHeader().result.code);
        // Empty input yields null instead of a ResponseBean.
        assertNull(HttpHelper.parseContent(RuntimeEnvironment.getApplication(), new byte[0], type, true));
    }
}
