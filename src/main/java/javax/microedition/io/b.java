package javax.microedition.io;

/**
 * HttpConnection under its short name.
 */
public interface b extends HttpConnection {
}
