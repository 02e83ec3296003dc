package it.zenviro.connection.util;

import it.zenviro.loocup.connector.Connection;

/**
 * Tells whether a connection still answers.
 */
public class ConnectionValidator {

    public boolean isValid(Connection connection) {
        return connection.isValid();
    }
}
