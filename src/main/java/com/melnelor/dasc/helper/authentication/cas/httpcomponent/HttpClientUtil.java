/*
 * Sends HTTP requests through one shared default client and returns each response with its body
 * already read into memory, so the caller can read it repeatedly without closing the response.
 * getResult decodes such a body as UTF-8 text and is meant to be given a response that came from
 * execute.
 */
package com.melnelor.dasc.helper.authentication.cas.httpcomponent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {

    /**
     * Created once per class load and shared by every call, so connections are pooled across
     * requests; nothing here closes it.
     */
    private static final CloseableHttpClient httpClient = HttpClients.createDefault();

    /** The context may be null. The body is read here, so the connection goes back to the pool unclosed. */
    public static CloseableHttpResponse execute(HttpContext context, HttpUriRequest request) throws IOException {
        CloseableHttpResponse response = httpClient.execute(request, context);
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            // BufferedHttpEntity copies the whole stream into memory and is repeatable, so the
            // body survives several reads.
            response.setEntity(new BufferedHttpEntity(entity));
        }
        return response;
    }

    public static String getResult(CloseableHttpResponse response) throws IOException {
        return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
    }
}
