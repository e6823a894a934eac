package javax.microedition.io;

/**
 * StreamConnection: a connection with both an input and an output stream.
 */
public interface StreamConnection extends InputConnection, OutputConnection {
}
