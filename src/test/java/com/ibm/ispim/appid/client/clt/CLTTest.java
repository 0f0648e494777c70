package com.ibm.ispim.appid.client.clt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.ispim.appid.StubServerSupport;

import org.junit.Test;

/**
 * The CLT's help and option checks, which need no server.
 */
public class CLTTest extends StubServerSupport {

	@Test
	public void noArgumentsOrUnknownCommandPrintTheCommandList() {
		String out = clt("");
		assertNotEquals(0, exitCode);
		assertTrue(out.contains("register-additional-instance"));
		out = clt("", "no-such-command");
		assertNotEquals(0, exitCode);
		assertTrue(out.contains("get-credential"));
	}

	@Test
	public void helpOptionPrintsTheOptionsOfTheCommand() {
		assertTrue(clt("", "login", "-?").contains("--workspace"));
	}

	@Test
	public void plainHttpServerIsRefused() {
		String out = clt("", "login", "-x", "-s", "http://localhost:9443", "-u", "u", "-p", "p");
		assertEquals(1, exitCode);
		assertTrue(out.contains("CTGSAE030E"));
	}

	@Test
	public void silentModeFailsOnAMissingOption() {
		String out = clt("", "login", "-x", "-s", "https://localhost:9443", "-u", "u");
		assertEquals(1, exitCode);
		assertTrue(out.contains("CTGSAE031E"));
	}
}
