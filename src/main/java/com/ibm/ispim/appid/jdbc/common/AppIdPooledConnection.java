/*
 * Wraps one physical connection for a connection pool. getConnection hands out proxy handles that
 * forward every call except close to that connection. Closing a handle leaves the connection open
 * and sends connectionClosed to each registered ConnectionEventListener, while close on this
 * object closes the physical connection itself. Connection and statement listeners share one list,
 * and connectionClosed is the only event sent.
 */
package com.ibm.ispim.appid.jdbc.common;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.EventListener;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * This class is used to manage pooled connections.
 *
 */
public class AppIdPooledConnection implements PooledConnection {
	private final static Logger logger = Logger.getLogger(AppIdPooledConnection.class.getName());

	/**
	 * One synchronized Vector holds both kinds of listener, so either remove method takes an
	 * object out whatever its kind.
	 */
	private final Vector<EventListener> eventListeners;
	private Connection _connection;
	
	/**
	 * Constructs a pooled connection.
	 * 
	 * @param connection
	 *            The connection to hold.
	 */
	public AppIdPooledConnection(Connection connection) {
		logger.log(Level.INFO, "Initializing pooled connection ..");
		this._connection = connection;
		eventListeners = new Vector<EventListener>();
		logger.log(Level.INFO, "Initializing pooled connection OK.");
	}
	
	/* (non-Javadoc)
	 * @see javax.sql.PooledConnection#addConnectionEventListener(javax.sql.ConnectionEventListener)
	 */
	@Override
	public void addConnectionEventListener(ConnectionEventListener listener) {
		logger.log(Level.INFO, "Adding connection listeners ..");
		// The check uses equals, so adding the same listener twice keeps one entry, even across
		// the two add methods.
		if (!eventListeners.contains(listener)) {
			eventListeners.add(listener);
			logger.log(Level.INFO, "Added connection listeners OK.");
		}
	}

	/* (non-Javadoc)
	 * @see javax.sql.PooledConnection#addStatementEventListener(javax.sql.StatementEventListener)
	 */
	@Override
	public void addStatementEventListener(StatementEventListener listener) {
		logger.log(Level.INFO, "Adding statement listeners ..");
		if (!eventListeners.contains(listener)) {
			eventListeners.add(listener);
			logger.log(Level.INFO, "Added statement listeners OK.");
		}
	}

	/* (non-Javadoc)
	 * @see javax.sql.PooledConnection#close()
	 */
	@Override
	public void close() throws SQLException {
		// Closes the physical connection without notifying listeners; a null connection is
		// skipped.
		if (_connection != null) {
			_connection.close();
		}
		logger.log(Level.INFO, "Connection closed OK.");
	}

	/**
	 * @return A handle on the held connection. Closing the handle leaves the held connection open
	 *         and tells the connection event listeners, so that the pool can hand it out again.
	 */
	@Override
	public Connection getConnection() throws SQLException {
		logger.log(Level.INFO, "Connection request received, returning the connection held..");
		// Each call makes a new proxy, so several handles can share the one held connection.
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// Only a method named close is caught. Every other call, toString, equals
						// and hashCode included, goes to the held connection.
						if (!method.getName().equals("close")) {
							try {
								// args is null for methods with no arguments, which Method.invoke
								// accepts.
								return method.invoke(_connection, args);
							} catch (InvocationTargetException e) {
								// Rethrows the real cause, so callers see the exception the driver
								// threw rather than a reflection wrapper.
								throw e.getCause();
							}
						}
						ConnectionEvent event = new ConnectionEvent(AppIdPooledConnection.this);
						// Loops over an array copy, so a listener can remove itself during the
						// callback without disturbing the loop. Statement listeners in the list
						// are skipped.
						for (EventListener listener : eventListeners.toArray(new EventListener[0])) {
							if (listener instanceof ConnectionEventListener) {
								((ConnectionEventListener) listener).connectionClosed(event);
							}
						}
						// close returns void, so the handler's result is null.
						return null;
					}
				});
	}

	/* (non-Javadoc)
	 * @see javax.sql.PooledConnection#removeConnectionEventListener(javax.sql.ConnectionEventListener)
	 */
	@Override
	public void removeConnectionEventListener(ConnectionEventListener listener) {
		// Removing a listener that was never added does nothing.
		eventListeners.remove(listener);
		logger.log(Level.INFO, "Connection listeners removed OK.");
	}

	/* (non-Javadoc)
	 * @see javax.sql.PooledConnection#removeStatementEventListener(javax.sql.StatementEventListener)
	 */
	@Override
	public void removeStatementEventListener(StatementEventListener listener) {
		eventListeners.remove(listener);
		logger.log(Level.INFO, "Statement listeners removed OK.");
	}

	
}
