package it.zenviro.loocup.connector.optional;

import java.util.EventListener;

/**
 * Told when the handle of a {@link PooledConnection} is closed.
 */
public interface ConnectionEventListener extends EventListener {

	void connectionClosed(ConnectionEvent event);

	void connectionErrorOccurred(ConnectionEvent event);
}
