/*
 * Accumulates a base URL with query parameters, an HTTP method, an optional JSON body, content and
 * accept types, and an optional bearer token. build() passes these to the RestCall constructor,
 * which opens the connection and sends the body at once. Content-Type and Accept default to JSON,
 * and a method must be set before build().
 */
package zeyt.mobile.model;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * REST request builder.
 */
public class RestCallBuilder {
    public static final String APPLICATION_JSON = "application/json";

    private static final String ENCODING = "UTF-8";

    private StringBuilder urlBuilder;
    private String contentType, accept, token;
    private HttpMethod method;
    private JSONObject body;

    public RestCallBuilder(String baseUrl) {
        if (baseUrl == null || baseUrl.isEmpty()) {
            throw new IllegalArgumentException();
        }
        urlBuilder = new StringBuilder(baseUrl);
        contentType = accept = APPLICATION_JSON;
    }

    /**
     * Takes alternating key/value strings and needs an even count. Keys are appended raw and
     * values URL-encoded, so ("a","x y","b","1") appends "?a=x+y&b=1". A zero-length array appends
     * a lone '?'.
     */
    public RestCallBuilder withParameters(String... parameters) {
        if (parameters == null || parameters.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
        urlBuilder.append('?');
        for (int i = 0; i < parameters.length; ++i) {
            String key = parameters[i];
            // The pre-increment consumes the value, so together with the loop's increment the
            // index advances one pair per pass.
            String value = parameters[++i];
            urlBuilder.append(key).append('=');
            try {
                urlBuilder.append(URLEncoder.encode(value, ENCODING));
            } catch (UnsupportedEncodingException e) {
                // ignore
            }
            // Adds '&' only when another pair follows, so no trailing separator is written.
            if (i + 1 < parameters.length) {
                urlBuilder.append('&');
            }
        }

        return this;
    }

    public RestCallBuilder withMethod(HttpMethod method) {
        if (method == null) {
            throw new IllegalArgumentException();
        }
        this.method = method;

        return this;
    }

    public RestCallBuilder withBody(JSONObject body) {
        if (body == null) {
            throw new IllegalArgumentException();
        }
        this.body = body;

        return this;
    }

    public RestCallBuilder useFormat(String contentType, String accept) {
        if (contentType == null || accept == null) {
            throw new IllegalArgumentException();
        }
        this.contentType = contentType;
        this.accept = accept;

        return this;
    }

    public RestCallBuilder authenticated(String token) {
        // A null token still produces the header value "bearer " with nothing after it.
        this.token = "bearer " + (token == null ? "" : token);

        return this;
    }

    /**
     * Can throw IOException because RestCall's constructor connects and writes the body here.
     */
    public RestCall build() throws IOException {
        if (method == null) {
            throw new IllegalStateException();
        }

        return new RestCall(urlBuilder.toString(), method, body, contentType, accept, token);
    }

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
