/*
 * Lists the two HTTP methods a request can use; BaseRequest falls back to GET.
 */
package com.xiaomi.gamecenter.sdk.protocol;

public enum HttpMethod {
    GET,
    POST
}
