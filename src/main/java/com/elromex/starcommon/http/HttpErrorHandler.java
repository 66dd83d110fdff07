package com.elromex.starcommon.http;

import com.fasterxml.jackson.databind.JsonNode;
import com.elromex.starcommon.exceptions.ErrorCodeException;
import com.elromex.starcommon.utils.JsonMapper;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.Range;

/**
 * Default error handler for HTTP errors. It parses erroneous response (using error data scheme) and throws exceptions.
 */
public class HttpErrorHandler {
    /**
     * Both ends are inclusive, so 200 and 299 count as success while 300 does not.
     */
    public static final Range<Integer> SUCCESS_CODES = Range.between(200, 299);

    private final Range<Integer> acceptedCodes;

    /**
     * Constructor for accepting all standard success codes
     * @see #SUCCESS_CODES
     */
    public HttpErrorHandler() {
        this(SUCCESS_CODES);
    }

    public HttpErrorHandler(Range<Integer> acceptedCodes) {
        this.acceptedCodes = acceptedCodes;
    }

    /**
     * Check response for error code. If code is not accepted, then {@link ErrorCodeException} is thrown.
     * @param response to check
     * @throws ErrorCodeException check if error occurred
     * @throws IOException checking converting problem
     */
    public void checkResponse(Response response) throws ErrorCodeException, IOException {
        // Any code outside the range fails, including redirects when the default range is used.
        if (!acceptedCodes.contains(response.code())) {
            String message = null;
            ResponseBody body = response.body();
            if (body != null) {
                // Reading bytes consumes the body, so the caller cannot read it again after a
                // failed check.
                message = parseErrorMessage(body.bytes());
            }
            // Falls back to the HTTP status text when the body is missing or cannot be parsed as
            // JSON.
            if (message == null) {
                message = response.message();
            }
            throw new ErrorCodeException(response.code(), message);
        }
    }

    /**
     * Prefers "description", then "Error", then the whole JSON text; returns null only when
     * nothing parses.
     */
    private String parseErrorMessage(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            JsonNode node = JsonMapper.getInstance().getMapper().readTree(data);
            if (node != null) {
                JsonNode description = node.get("description");
                if (description != null) {
                    return description.asText();
                }

                JsonNode error = node.get("Error");
                if (error != null) {
                    return error.asText();
                }

                // For example {"code":5} has neither key, so the message becomes "{\"code\":5}".
                return node.toString();
            }
        }
        catch (IOException e) {}
        return null;
    }
}
