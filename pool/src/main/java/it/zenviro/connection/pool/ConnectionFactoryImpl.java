package it.zenviro.connection.pool;

import it.zenviro.connection.util.ConnectionValidator;
import it.zenviro.loocup.connector.Connection;
import it.zenviro.loocup.connector.optional.ConnectionEvent;
import it.zenviro.loocup.connector.optional.ConnectionEventListener;
import it.zenviro.loocup.connector.optional.ConnectionPoolDatasource;
import it.zenviro.loocup.connector.optional.PooledConnection;

import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * A factory abstracted by a pool of connections
 */
@ApplicationScoped
public class ConnectionFactoryImpl extends BasePoolableObjectFactory<PooledConnection> implements
        ConnectionFactory,
        ConnectionEventListener {

    private static final long serialVersionUID = 1L;
    private ObjectPool<PooledConnection> objectPool;
    private final static int A_MINUTE_IN_MILLIS = 60000;
    @Inject
    private Instance<Configuration> configurationInstance;
    /**
     * 2 * 60000 = 120000 ms, so the evictor runs every two minutes.
     */
    private final int TIME_BETWEEN_EVICTION_RUNS_MILLIS = 2 * A_MINUTE_IN_MILLIS;
    private static final Logger LOGGER = Logger.getLogger(ConnectionFactoryImpl.class.getName());
    private ConnectionValidator connectionValidator;
    private ConnectionPoolDatasource connectionPoolDatasource;

    /**
     * Called when the underline poolables connection has been closed. It will be
     * used again.
     *
     * @param event the {@link   ConnectionEvent} when a connection has been closed
     */
    @Override
    public void connectionClosed(ConnectionEvent event) {
        PooledConnection pooledConnection = (PooledConnection) event.getSource();
        try {
            // A closed connection goes back to the pool as idle and stays open for reuse.
            getObjectPool().returnObject(pooledConnection);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Called when the underline connection has gone bad A call to this method
     * destroy the connection.
     *
     * @param event the {@link ConnectionEvent} when a connection has gone bad
     */
    @Override
    public void connectionErrorOccurred(ConnectionEvent event) {
        LOGGER.warning("Connection error occurred");
        PooledConnection pooledConnection = (PooledConnection) event.getSource();
        try {
            // The pool drops the connection and closes it through destroyObject.
            getObjectPool().invalidateObject(pooledConnection);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates an object pool
     *
     * @param minIdle the minimun number of idle connections in the pool
     * @return the configured pool
     */
    private ObjectPool<PooledConnection> createGenericObjectPool(Integer minIdle) {
        // This instance is the pool's factory: the pool calls makeObject, validateObject and
        // destroyObject on it.
        GenericObjectPool<PooledConnection> op = new GenericObjectPool<PooledConnection>(this);
        op.setTimeBetweenEvictionRunsMillis(TIME_BETWEEN_EVICTION_RUNS_MILLIS);
        op.setTestWhileIdle(true); // Test while Idle
        op.setMinIdle(minIdle);
        op.setMaxIdle(12);
        // With WHEN_EXHAUSTED_GROW, commons-pool 1.x creates a new connection instead of waiting,
        // so 20 is not a hard cap and the max wait below applies only to the blocking policy.
        op.setMaxActive(20);

        /*
         * The { @link   #WHEN_EXHAUSTED_GROW} option lets the pool create a new
         * connection when it is exhausted.
         */
        op.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_GROW);

        // set the max wait time in ms
        op.setMaxWait(A_MINUTE_IN_MILLIS);
        // Each eviction run checks at most 4 idle connections with validateObject, because
        // test-while-idle is on; any that fail are destroyed.
        op.setNumTestsPerEvictionRun(4);
        return op;
    }

    /**
     * Closes the connection removed from the pool
     *
     * @param pooledConnection the {@link PooledConnection}.
     */
    @Override
    public void destroyObject(PooledConnection pooledConnection) {
        LOGGER.finer("Destroing connection...");
        pooledConnection.close();
    }

    /**
     * Get a connection from the pool
     *
     * @return the connection
     * @throws ConnectionPoolException if a connection cannot be borrowed from
     * the pool
     */
    @Override
    public Connection getConnection() throws ConnectionPoolException {
        LOGGER.fine("Num active: " + getObjectPool().getNumActive());
        LOGGER.fine("Num idle: " + getObjectPool().getNumIdle());
        try {
            // Only the inner Connection reaches the caller; the pooled wrapper goes back to the
            // pool only through the listener events.
            return getObjectPool().borrowObject().getConnection();
        } catch (Exception e) {
            throw new ConnectionPoolException(e);
        }
    }

    /**
     * Get the pool
     *
     * @return the pool
     */
    private ObjectPool<PooledConnection> getObjectPool() {
        return objectPool;
    }

    /**
     * Initialisation for the Factory
     */
    @PostConstruct
    public void init() {
        Configuration configuration = configurationInstance.get();

        // Used when the configuration gives no minimum idle count.
        Integer minIdle = 4;

        if (null != configuration.getMinIdle()) {
            minIdle = configuration.getMinIdle();
        }
        // makeObject reads connectionPoolDatasource, which is set below, so no connection can be
        // made until init has finished.
        setObjectPool(createGenericObjectPool(minIdle));

        connectionPoolDatasource = new ConnectionPoolDatasource();
        connectionPoolDatasource.setServerName(configuration.getServerName());
        connectionPoolDatasource.setUser(configuration.getUserName());
        connectionPoolDatasource.setPassword(configuration.getPassword());
        connectionPoolDatasource.setEnv(configuration.getEnvironment());
        connectionPoolDatasource.setCCSID(configuration.getCCSID());
        connectionPoolDatasource.setLogger(configuration.getLogger());
        connectionValidator = new ConnectionValidator();
   }

    /**
     * Make an object by a borrowing pool invocation
     *
     * @return the object created
     * @throws Exception an error has occurred
     */
    @Override
    public PooledConnection makeObject() throws Exception {
        PooledConnection pooledConnection = connectionPoolDatasource.getPooledConnection();
        // Without this listener, closing or failing a connection would never reach
        // connectionClosed or connectionErrorOccurred, so borrowed connections would never go back
        // to the pool.
        pooledConnection.addConnectionEventListener(this);
        return pooledConnection;
    }

    private void setObjectPool(ObjectPool<PooledConnection> objectPool) {
        this.objectPool = objectPool;
    }

    /**
     * Teminate the pool factory
     */
    @PreDestroy
    public void shutdown() {
        try {
            ObjectPool<PooledConnection> pool = getObjectPool();
            // clear destroys the idle connections; connections still borrowed are not closed here.
            pool.clear();
            pool.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validate an {@link  PooledConnection}
     *
     * @param pooledConnection the connection to validate
     * @return true if the connection is valid, false otherwise
     */
    @Override
    public boolean validateObject(PooledConnection pooledConnection) {
        // A false result makes the pool destroy the connection.
        return connectionValidator.isValid(pooledConnection.getConnection());
    }
}
