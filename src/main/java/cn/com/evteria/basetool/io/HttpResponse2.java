/*
 * Holds a response's status code, charset, body and headers; statusCode stays -1 and charset empty
 * until set.
 */
package cn.com.evteria.basetool.io;

import java.util.ArrayList;
import java.util.HashMap;

public class HttpResponse2 {

    public final byte[] getBody() {
        return body;
    }

    public final int getStatusCode() {
        return statusCode;
    }
    
    int statusCode;
    String charset;
    byte[] body;
    ArrayList headers;
    HashMap headerMap;
    
    public HttpResponse2() {
        charset = "";
        statusCode = -1;
        headers = new ArrayList(1);
        headerMap = new HashMap(6);
    }
}
