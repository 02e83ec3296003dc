package it.zenviro.loocup.connector;

/**
 * A connection to the server, as handed to its user.
 */
public interface Connection {

	/**
	 * Gives the connection back.
	 */
	void close();

	/**
	 * @return true while the server still answers on this connection
	 */
	boolean isValid();
}
