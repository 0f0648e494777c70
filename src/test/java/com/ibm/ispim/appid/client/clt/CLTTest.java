/*
 * Checks CLT behaviour that needs no running server. The cases are the command list, per-command
 * help, string lookups, refusal of plain HTTP, host parsing, and a missing option in silent mode.
 * Each run goes through clt(), which captures standard output and records the exit code.
 */
package com.ibm.ispim.appid.client.clt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.ispim.appid.StubServerSupport;
import com.ibm.ispim.appid.client.utils.HttpService;
import com.ibm.ispim.appid.client.utils.StringProvider;

import java.io.File;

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
	public void stringsAreReadWithoutKeepingTheFileOpen() {
		// Open descriptors are counted through /proc/self/fd, so this test needs a system that has
		// /proc.
		File openFiles = new File("/proc/self/fd");
		int before = openFiles.list().length;
		for (int i = 0; i < 100; i++) {
			StringProvider.getString("cmd_hlp_cmds_line0");
		}
		// The limit of 50 new descriptors over 100 lookups allows unrelated descriptors but fails
		// if each lookup leaves its file open.
		assertTrue(openFiles.list().length < before + 50);
	}

	@Test
	public void plainHttpServerIsRefused() {
		// Only the http scheme differs from a valid call, and it alone gives exit code 1 with
		// CTGSAE030E.
		String out = clt("", "login", "-x", "-s", "http://localhost:9443", "-u", "u", "-p", "p");
		assertEquals(1, exitCode);
		assertTrue(out.contains("CTGSAE030E"));
	}

	@Test
	public void serverUrlKeepsTheWholeHostName() throws Exception {
		assertEquals("pim-server.example.com", HttpService.getURL("https://pim-server.example.com:9443").getHost());
	}

	@Test
	public void silentModeFailsOnAMissingOption() {
		// Without -p, silent mode (-x) asks nothing and fails with CTGSAE031E.
		String out = clt("", "login", "-x", "-s", "https://localhost:9443", "-u", "u");
		assertEquals(1, exitCode);
		assertTrue(out.contains("CTGSAE031E"));
	}
}
