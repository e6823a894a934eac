/*
 * Turns an HttpRequest into an Apache HttpClient request, which is POST with the body and content
 * type, HEAD, or otherwise GET. It then applies the redirect flag and any extra headers, and
 * executes the request on the client from HttpClientFactory.newClient(). Status, headers, charset
 * and body are copied into an HttpResponse2.
 */
package cn.com.evteria.basetool.io;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

import unnamed.Pair;

/**
 * Sends an HttpRequest through the shared client of HttpClientFactory. Returns null when the
 * request is null or the network fails.
 */
public final class HttpExecutor {

    public static HttpResponse2 execute(Context context, HttpRequest request) {
        if (request == null) {
            return null;
        }
        HttpRequestBase method;
        // Any other method value, null included, falls through to GET.
        if (request.method == HttpMethod.POST) {
            HttpPost post = new HttpPost(request.url);
            ByteArrayEntity entity = new ByteArrayEntity(request.body);
            entity.setContentType(request.contentType);
            post.setEntity(entity);
            method = post;
        } else if (request.method == HttpMethod.HEAD) {
            method = new HttpHead(request.url);
        } else {
            method = new HttpGet(request.url);
        }
        HttpClientParams.setRedirecting(method.getParams(), request.followRedirects);
        if (request.headers != null) {
            // addHeader appends rather than replaces, so repeated header names are all sent.
            for (Pair header : (ArrayList<Pair>) request.headers) {
                method.addHeader((String) header.first, (String) header.second);
            }
        }
        try {
            HttpResponse response = HttpClientFactory.newClient().execute(method);
            HttpResponse2 result = new HttpResponse2();
            result.statusCode = response.getStatusLine().getStatusCode();
            // Every response header goes into the list in response order, and its name and value
            // also go into headerMap.
            for (Header header : response.getAllHeaders()) {
                result.headers.add(new Pair(header.getName(), header.getValue()));
                result.headerMap.put(header.getName(), header.getValue());
            }
            if (response.getEntity() != null) {
                String charset = EntityUtils.getContentCharSet(response.getEntity());
                // An empty string stands in when the entity names no charset, so callers need not
                // test for null.
                result.charset = charset == null ? "" : charset;
                result.body = EntityUtils.toByteArray(response.getEntity());
            } else {
                // With no entity, as a HEAD reply can be, the body is an empty array rather than
                // null.
                result.body = new byte[0];
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // Aborting the failed request releases its connection before null is returned.
            method.abort();
            return null;
        }
    }
}
