/*
 * Tests how NativeClient API calls send requests and handle responses, against a local JDK
 * HttpServer. Each test sets a canned reply with answer, makes a call through NativeClientAPI,
 * then checks what the handler recorded about the request and what the call returned or threw. The
 * reply body is a four-byte header, holding a status code and a total length, followed by TLV
 * bytes built with TlvBytes.
 */
package com.draratro.snei.np.nativeclient.api;

import static com.draratro.snei.np.nativeclient.tlv.TlvBytes.cat;
import static com.draratro.snei.np.nativeclient.tlv.TlvBytes.list;
import static com.draratro.snei.np.nativeclient.tlv.TlvBytes.str;
import static com.draratro.snei.np.nativeclient.tlv.TlvBytes.tlv;
import static com.draratro.snei.np.nativeclient.tlv.TlvBytes.u16;
import static com.draratro.snei.np.nativeclient.tlv.TlvBytes.u32;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientAPI;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.InputErrorReason;
import com.draratro.snei.np.nativeclient.exception.InputFieldId;
import com.draratro.snei.np.nativeclient.exception.NativeInputException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class APIBaseTest {

    private HttpServer server;
    private NativeClient client;
    /**
     * The HTTP status and body the handler sends back; both are set before a call and read when
     * the request arrives.
     */
    private int httpStatus;
    private byte[] answer;
    /**
     * Request details the handler captures on each call and the next request overwrites, for the
     * tests to assert on.
     */
    private String path;
    private String form;
    private String userAgent;
    private String mediaInfo;

    @Before
    public void setUp() throws Exception {
        // Binds to the loopback address on port 0, so the system picks a free port, which the
        // client is then pointed at.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            // Decodes the whole form body so that assertions can look for plain pairs such as
            // skuId=sku-1.
            form = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8), "UTF-8");
            userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            mediaInfo = exchange.getRequestHeaders().getFirst("X-MediaInformation");
            exchange.sendResponseHeaders(httpStatus, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        client = new NativeClient("127.0.0.1", server.getAddress().getPort(), false,
                NativeClient.ApiType.STORE, NativeClient.PlatformType.XPERIA, 5000, 5000, "en");
        client.setVersion(16);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void answer(int status, byte[] body) {
        // Resets the HTTP status to 200 on every call, so a test that wants an HTTP error must set
        // httpStatus after calling answer, as the 503 and 500 cases do.
        httpStatus = 200;
        // Header bytes: 0 and the status as a single byte, then the total length counting the four
        // header bytes; an empty body with status 99 gives 00 63 00 04.
        answer = cat(new byte[] {0, (byte) status}, u16(4 + body.length), body);
    }

    @Test
    public void callPostsItsParamsAndReadsTheBodyAfterTheHeader() throws Exception {
        answer(NativeServerSpec.OK.getCode(), str(Tag.PRODUCT_ID_TLV, "sku-1"));

        AddCartItem api = NativeClientAPI.addCartItem(client, "sku-1", "r-9");

        assertEquals("/native/store/addCartItem.action", path);
        assertTrue(form, form.contains("skuId=sku-1") && form.contains("rewardIds=r-9"));
        assertEquals("NP Client Lib/4.4.1", userAgent);
        assertEquals(NativeClient.PlatformType.XPERIA.name() + "/480x854", mediaInfo);
        assertEquals("sku-1",
                ((StringTLV) api.getParser().getInstance(Tag.PRODUCT_ID_TLV)).getValue());
    }

    @Test(expected = NativeInputException.class)
    public void badRequestListBecomesInputException() throws Exception {
        // A bad-request status whose body is a list of input errors, each naming a field id and a
        // reason code.
        answer(NativeServerSpec.BAD_REQUEST.getCode(), list(Tag.INPUT_ERROR_TLV,
                tlv(Tag.INPUT_ERROR_TLV, u32(InputFieldId.PASSWORD.getId()),
                        u32(InputErrorReason.TOO_SHORT.getCode()))));
        NativeClientAPI.resetAccountPassword(client, "x");
    }

    @Test
    public void statusesWithoutBodyUnknownStatusesAndHttpErrorsAreThrown() throws Exception {
        // An error status with no body must surface as a plain NativeServerException that carries
        // the code, not as an input exception.
        answer(NativeServerSpec.SESSION_EXPIRED.getCode(), new byte[0]);
        try {
            NativeClientAPI.getCartItems(client);
            fail();
        } catch (NativeServerException e) {
            assertFalse(e instanceof NativeInputException);
            assertEquals(NativeServerSpec.SESSION_EXPIRED.getCode(), e.getCode());
        }

        // A status code the client has no definition for comes back as an UndefinedServerException
        // holding the raw code.
        answer(99, new byte[0]);
        try {
            NativeClientAPI.getCartItems(client);
            fail();
        } catch (UndefinedServerException e) {
            assertEquals(99, e.getCode());
        }

        answer(0, new byte[0]);
        httpStatus = 503;
        try {
            NativeClientAPI.getCartItems(client);
            fail();
        } catch (HttpResponseException e) {
            assertEquals(503, e.getStatusCode());
        }
    }

    @Test
    public void httpErrorsLeaveTheClientUsable() throws Exception {
        answer(0, new byte[0]);
        httpStatus = 500;
        // Three failing calls in a row each throw the HTTP error, and the OK reply that follows
        // still succeeds on the same client.
        for (int i = 0; i < 3; i++) {
            try {
                NativeClientAPI.getCartItems(client);
                fail();
            } catch (HttpResponseException e) {
                assertEquals(500, e.getStatusCode());
            }
        }

        answer(NativeServerSpec.OK.getCode(), new byte[0]);
        NativeClientAPI.getCartItems(client);
    }
}
