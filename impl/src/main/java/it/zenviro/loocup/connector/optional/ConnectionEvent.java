package it.zenviro.loocup.connector.optional;

import java.util.EventObject;

/**
 * An event of a {@link PooledConnection}, its source.
 */
public class ConnectionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ConnectionEvent(PooledConnection source) {
		super(source);
	}
}
