/*
 * Builds OkHttp responses by hand and checks which text HttpErrorHandler puts in the
 * ErrorCodeException it throws for an error status. The order tried is the "description" field,
 * then "Error", then the raw JSON body, then the reason phrase when the body is not JSON.
 */
package com.elromex.starcommon.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elromex.starcommon.exceptions.ErrorCodeException;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;

public class HttpErrorHandlerTest {

    @Test
    public void messagePrefersDescriptionThenErrorThenJsonThenReason() throws Exception {
        assertEquals("Bad password", messageOf(400, "{\"description\":\"Bad password\",\"Error\":\"x\"}"));
        assertEquals("Not found", messageOf(404, "{\"Error\":\"Not found\"}"));
        assertEquals("{\"code\":5}", messageOf(500, "{\"code\":5}"));
        assertEquals("Reason", messageOf(502, "<html>gateway</html>"));
    }

    @Test
    public void successCodesPass() throws Exception {
        // 299 passes while 300 throws, so 300 is the first error code; an empty body falls back to
        // the reason phrase.
        new HttpErrorHandler().checkResponse(response(299, "{}"));
        assertEquals("Reason", messageOf(300, ""));
    }

    private static String messageOf(int code, String body) throws Exception {
        try {
            new HttpErrorHandler().checkResponse(response(code, body));
        } catch (ErrorCodeException e) {
            // The exception must carry the response's status code as well.
            assertEquals(code, e.getCode());
            return e.getMessage();
        }
        fail("no error for " + code);
        // Unreachable after fail; it only satisfies the compiler.
        return null;
    }

    private static Response response(int code, String body) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1)
                .code(code)
                .message("Reason")
                .body(ResponseBody.create(MediaType.get("application/json"), body))
                .build();
    }
}
