package it.zenviro.connection.pool;

import java.util.logging.Logger;

/**
 * The pool's settings, each read from the system property of its own name.
 */
public class Configuration {

    public String getServerName() {
        return System.getProperty("serverName");
    }

    public String getUserName() {
        return System.getProperty("userName");
    }

    public String getPassword() {
        return System.getProperty("password");
    }

    public String getEnvironment() {
        return System.getProperty("environment");
    }

    public Integer getCCSID() {
        return Integer.getInteger("CCSID");
    }

    /**
     * @return the minimum number of idle connections, null when unset
     */
    public Integer getMinIdle() {
        return Integer.getInteger("minIdle");
    }

    public Logger getLogger() {
        return Logger.getLogger(Configuration.class.getName());
    }
}
