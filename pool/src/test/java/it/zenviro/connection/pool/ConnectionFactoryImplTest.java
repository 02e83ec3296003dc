/*
 * Runs the pool in a Weld container against a ConnectorServer stub, passing the address and login
 * through system properties. Each test builds its own container through start(), and stop() closes
 * it and the server afterwards. The tests cover reuse of a closed connection, a refused login, a
 * connection broken while borrowed, and idle connections closing with the container.
 */
package it.zenviro.connection.pool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import it.zenviro.loocup.connector.Connection;

import java.io.IOException;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.ConnectorServer;

public class ConnectionFactoryImplTest {

    private ConnectorServer server;
    private WeldContainer container;

    @Before
    public void startServer() throws IOException {
        // Port 0 picks a free port, which getPort reports for serverName.
        server = new ConnectorServer(0, "demo", "secret");
        System.setProperty("serverName", "localhost:" + server.getPort());
        System.setProperty("userName", "demo");
        System.setProperty("password", "secret");
    }

    @After
    public void stop() throws IOException {
        // The last test closes the container itself, so it is closed here only while still
        // running.
        if (container.isRunning()) {
            container.close();
        }
        server.close();
    }

    private ConnectionFactory start() {
        container = new Weld().initialize();
        return container.select(ConnectionFactory.class).get();
    }

    @Test
    public void closedConnectionIsBorrowedAgain() throws ConnectionPoolException {
        ConnectionFactory factory = start();
        Connection first = factory.getConnection();
        Connection second = factory.getConnection();
        assertNotSame(first, second);
        assertTrue(first.isValid() && second.isValid());
        first.close();
        assertSame(first, factory.getConnection());
    }

    @Test(expected = ConnectionPoolException.class)
    public void wrongPasswordIsRefused() throws ConnectionPoolException {
        // Set before start(), so the login sends the wrong password and the stub answers KO.
        System.setProperty("password", "wrong");
        start().getConnection();
    }

    @Test
    public void brokenConnectionLeavesThePool() throws Exception {
        ConnectionFactory factory = start();
        Connection broken = factory.getConnection();
        server.close();
        // The new server listens on the same port, since close() waits for the acceptor to free
        // it. The borrowed connection stays on the dropped session, so its close() finds it
        // invalid.
        server = new ConnectorServer(server.getPort(), "demo", "secret");
        broken.close();
        Connection next = factory.getConnection();
        assertNotSame(broken, next);
        assertTrue(next.isValid());
    }

    @Test
    public void closingTheContainerClosesIdleConnections() throws ConnectionPoolException {
        Connection connection = start().getConnection();
        connection.close();
        container.close();
        assertFalse(connection.isValid());
    }
}
