package analytics.util;

import javax.net.SocketFactory;

/**
 * The shared holder of the factory that TcpClient opens its sockets with. While socketFactory is
 * null, TcpClient opens plain sockets.
 */
public final class SocketFactoryProvider {
    public static SocketFactoryProvider instance;
    public static SocketFactory socketFactory;
}
