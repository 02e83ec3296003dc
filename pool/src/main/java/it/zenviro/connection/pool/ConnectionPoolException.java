package it.zenviro.connection.pool;

/**
 * No connection could be had from the pool.
 */
public class ConnectionPoolException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConnectionPoolException(Exception cause) {
        super(cause);
    }
}
