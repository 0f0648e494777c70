/*
 * Three constructors reach ExecutionException: a message id alone, a cause with inserts, or
 * inserts only; the cause is otherwise null.
 */
package com.ibm.ispim.appid.client.exceptions;

/**
 * A step of a client workflow failed.
 */
public class WorkflowFailureException extends ExecutionException {

	private static final long serialVersionUID = 1L;

	public WorkflowFailureException(String messageId) {
		super(messageId, null);
	}

	public WorkflowFailureException(String messageId, Throwable cause, String... inserts) {
		super(messageId, cause, inserts);
	}

	public WorkflowFailureException(String messageId, String... inserts) {
		super(messageId, null, inserts);
	}
}
