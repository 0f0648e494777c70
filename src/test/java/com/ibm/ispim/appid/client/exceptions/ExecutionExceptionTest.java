/*
 * Checks how WorkflowFailureException builds its message. A known message id is looked up and
 * filled with its insert. An unknown id comes back as written, even with a cause attached. An
 * empty id leaves the message null.
 */
package com.ibm.ispim.appid.client.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExecutionExceptionTest {

	@Test
	public void messageComesFromClientMessagesWithItsInserts() {
		assertEquals("CTGSAE021E The MyApp application already exists.",
				new WorkflowFailureException("APPID_CLIENT_ERROR_APPLICATION_ALREADY_EXISTS", "MyApp").getMessage());
	}

	@Test
	public void unknownIdIsShownAsWrittenAndEmptyIdGivesNoMessage() {
		assertEquals("TODO", new WorkflowFailureException("TODO", new RuntimeException()).getMessage());
		assertNull(new WorkflowFailureException("").getMessage());
	}
}
