package it.zenviro.connection.pool;

import it.zenviro.loocup.connector.Connection;

/**
 * Hands out connections to the server.
 */
public interface ConnectionFactory {

    /**
     * @return a connection, given back by its close()
     * @throws ConnectionPoolException if no connection can be had
     */
    Connection getConnection() throws ConnectionPoolException;
}
