/*
 * Holds login settings given through setters and, on each getPooledConnection call, opens a new
 * socket and sends one tab-separated login line. The PooledConnection is returned only when the
 * server answers OK; otherwise its socket is closed and an IOException is thrown. serverName and
 * logger must be set first, while an unset user, password, env or CCSID is sent as the text null.
 */
package it.zenviro.loocup.connector.optional;

import java.io.IOException;
import java.net.Socket;
import java.util.logging.Logger;

/**
 * Opens logged-in {@link PooledConnection}s to the server.
 */
public class ConnectionPoolDatasource {

	private String serverName;

	private String user;

	private String password;

	private String env;

	private Integer ccsid;

	private Logger logger;

	/**
	 * @param serverName the server as "host:port"
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public void setCCSID(Integer ccsid) {
		this.ccsid = ccsid;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Connects and logs in.
	 *
	 * @throws IOException if the server cannot be reached or refuses the login
	 */
	public PooledConnection getPooledConnection() throws IOException {
		// Splitting at the last colon turns "host:9000" into host "host" and port 9000; with no
		// colon, colon is -1 and substring throws.
		int colon = serverName.lastIndexOf(':');
		Socket socket = new Socket(serverName.substring(0, colon), Integer.parseInt(serverName.substring(colon + 1)));
		PooledConnection pooledConnection = new PooledConnection(socket);
		try {
			// A null answer, when the server ends the stream, is not "OK" and falls through to the
			// refusal below.
			if ("OK".equals(pooledConnection.send(user + "\t" + password + "\t" + env + "\t" + ccsid))) {
				logger.info("Connected to " + serverName + " as " + user);
				return pooledConnection;
			}
		} catch (IOException e) {
			// The socket is closed before rethrowing, so a failed exchange leaves it closed.
			pooledConnection.close();
			throw e;
		}
		pooledConnection.close();
		throw new IOException("Login of " + user + " refused by " + serverName);
	}
}
