package com.ibm.ispim.appid.client.clt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CLTTest {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout;

	@Before
	public void captureOutput() {
		stdout = System.out;
		System.setOut(new PrintStream(out, true));
		// one process runs one command; here the modes of the previous run are still set
		ConsoleIO.setSilentModeEnabled(false);
	}

	@After
	public void restoreOutput() {
		System.setOut(stdout);
	}

	@Test
	public void noArgumentsOrUnknownCommandPrintTheCommandList() {
		assertNotEquals(0, new CLT().run(new String[0]));
		assertTrue(out.toString().contains("register-additional-instance"));
		out.reset();
		assertNotEquals(0, new CLT().run(new String[] { "no-such-command" }));
		assertTrue(out.toString().contains("get-credential"));
	}

	@Test
	public void helpOptionPrintsTheOptionsOfTheCommand() {
		new CLT().run(new String[] { "login", "-?" });
		assertTrue(out.toString().contains("--workspace"));
	}

	@Test
	public void plainHttpServerIsRefused() {
		assertEquals(1, new CLT().run(new String[] { "login", "-x", "-s", "http://localhost:9443", "-u", "u", "-p", "p" }));
		assertTrue(out.toString().contains("CTGSAE030E"));
	}

	@Test
	public void silentModeFailsOnAMissingOption() {
		assertEquals(1, new CLT().run(new String[] { "login", "-x", "-s", "https://localhost:9443", "-u", "u" }));
		assertTrue(out.toString().contains("CTGSAE031E"));
	}
}
