/*
 * Request methods an HttpRequest can hold; a body turns GET into POST.
 */
package cn.com.evteria.basetool.io;

public enum HttpMethod {
    GET, POST, HEAD;
}
