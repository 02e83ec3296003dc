package it.zenviro.loocup.connector.optional;

import it.zenviro.loocup.connector.Connection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The physical connection to the server: a socket that sends one UTF-8 line
 * and reads one line back.
 */
public class PooledConnection {

	private final Socket socket;

	private final BufferedReader reader;

	private final Writer writer;

	private final List<ConnectionEventListener> listeners = new ArrayList<ConnectionEventListener>();

	private final Connection connection = new Connection() {

		@Override
		public boolean isValid() {
			try {
				return "OK".equals(send("NOOP"));
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * Leaves the socket open and tells the listeners whether it can be used again.
		 */
		@Override
		public void close() {
			ConnectionEvent event = new ConnectionEvent(PooledConnection.this);
			boolean valid = isValid();
			for (ConnectionEventListener listener : listeners) {
				if (valid) {
					listener.connectionClosed(event);
				} else {
					listener.connectionErrorOccurred(event);
				}
			}
		}
	};

	PooledConnection(Socket socket) throws IOException {
		this.socket = socket;
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
	}

	/**
	 * @return the server's answer, null at the end of the stream
	 */
	String send(String line) throws IOException {
		writer.write(line + "\n");
		writer.flush();
		return reader.readLine();
	}

	public Connection getConnection() {
		return connection;
	}

	public void addConnectionEventListener(ConnectionEventListener listener) {
		listeners.add(listener);
	}

	/**
	 * Closes the socket.
	 */
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// the socket is unusable either way
		}
	}
}
