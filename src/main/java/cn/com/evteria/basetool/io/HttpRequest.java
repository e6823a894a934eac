/*
 * Describes one outgoing HTTP request: URL, method, body, content type, redirect flag and headers.
 * create returns null for a null URL or a POST without a body, and gives a POST with no content
 * type form encoding. The constructor copies the body, so later changes to the caller's array do
 * not reach the request.
 */
package cn.com.evteria.basetool.io;

import java.util.ArrayList;

import unnamed.Pair;

public final class HttpRequest {

    HttpMethod method = HttpMethod.GET;
    String encoding = "";
    String url;
    byte[] body;
    ArrayList headers;
    String contentType;
    boolean followRedirects;



    /**
     * With a body, a missing or empty content type becomes form encoding and GET becomes POST; for
     * example create(url, GET, bytes, null, false) yields a form-encoded POST, while HEAD keeps
     * its method.
     */
    private HttpRequest(String url, byte[] body, HttpMethod method, String contentType, boolean followRedirects) {
        this.url = url;
        this.method = method;
        if (body != null) {
            if (null == contentType || 0 == contentType.length()) {
                contentType = "application/x-www-form-urlencoded";
            }
            this.body = new byte[body.length];
            System.arraycopy(body, 0, this.body, 0, this.body.length);
            if (this.method == HttpMethod.GET) {
                this.method = HttpMethod.POST;
            }
        }
        this.contentType = contentType;
        this.followRedirects = followRedirects;
    }

    public static HttpRequest create(String url, HttpMethod method, byte[] body, String contentType, boolean followRedirects) {
        HttpRequest request = null;
        if (null != url && (method != HttpMethod.POST || null != body)) {
            String type = contentType;
            if (method == HttpMethod.POST && null == contentType) {
                type = "application/x-www-form-urlencoded";
            }

            request = new HttpRequest(url, body, method, type, followRedirects);
        }

        return request;
    }

    
    /**
     * Names match with case-sensitive equals; a repeated name replaces the earlier value in place
     * instead of adding a second entry.
     */
    private void mergeHeader(Pair head) {
        for (Pair header : (ArrayList<Pair>) this.headers) {
            if (((String)head.first).equals(header.first)) {
                header.second = head.second;
                return;
            }
        }
        this.headers.add(head);
    }
    
    public final void addHeader(String key, String value) {
        // The list is created on first use, which mergeHeader relies on.
        if (headers == null) {
            headers = new ArrayList(3);
        }
        
        mergeHeader(new Pair(key, value));
    }
}
