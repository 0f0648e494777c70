/*
 * Runs each CLT command as a user would, against the stub server loaded from stubs/pim-data.json.
 * The tests check exit codes, printed messages and the files left in the workspace. Most runs go
 * through clt() and register() inside this JVM, with answers fed on standard input. One test
 * starts a separate JVM so that a failing whoami comes first on its PATH. Another starts a second
 * stub server with two admin domains on a free port.
 */
package com.ibm.ispim.appid.client.clt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.ispim.appid.StubServerSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The CLT's commands, run as a user runs them, against the PIM server stand-in.
 */
public class CltCommandsTest extends StubServerSupport {

	/**
	 * JUnit creates a new test object for each method, so this cache lasts for one test only.
	 */
	private String workspace;

	@BeforeClass
	public static void start() throws Exception {
		startServer("stubs/pim-data.json");
	}

	private String workspace() {
		if (workspace == null) {
			workspace = folder.getRoot().getPath();
		}
		return workspace;
	}

	/**
	 * Fixes the instance type to CLT; the more arguments are appended after the standard
	 * registration options.
	 */
	private String registerClt(String command, String application, String instance, String... more) {
		return register(command, workspace(), application, "CLT", instance, more);
	}

	@Test
	public void installCertificateAsksAndKeepsTheAcceptedCertificate() {
		// Answering n rejects the server certificate: exit code 1, CTGSAE025E, and no keystore
		// written to the workspace.
		String out = clt("n\n", "install-certificate", "-s", url, "-w", workspace());
		assertEquals(1, exitCode);
		assertTrue(out, out.contains("CTGSAE025E"));
		assertFalse(new File(workspace(), "keystore").exists());

		out = clt("y\n", "install-certificate", "-s", url, "-w", workspace());
		assertEquals(out, 0, exitCode);
		assertTrue(out.contains("certificate of the server is installed"));
		// trusted now: nothing is asked
		clt("", "install-certificate", "-x", "-s", url, "-w", workspace());
		assertEquals(0, exitCode);
	}

	@Test(timeout = 60000)
	public void loginChecksThePassword() {
		String out = clt("", "login", "-i", "-s", url, "-u", ADMIN, "-p", ADMIN_PASSWORD, "-w", workspace());
		assertEquals(out, 0, exitCode);
		assertTrue(out.contains("pimadmin logged in successfully"));

		// both answers piped on standard input, without a console
		out = clt(ADMIN + "\n" + ADMIN_PASSWORD + "\n", "login", "-i", "-s", url, "-w", workspace());
		assertEquals(out, 0, exitCode);
		// no answer left for the user name
		out = clt("", "login", "-i", "-s", url, "-p", ADMIN_PASSWORD, "-w", workspace());
		assertEquals(1, exitCode);
		assertTrue(out, out.contains("CTGSAE031E"));

		// The stub's checkUser answers 401 for a wrong password, which the CLT reports as
		// CTGSAE010E.
		out = clt("", "login", "-i", "-s", url, "-u", ADMIN, "-p", "wrong", "-w", workspace());
		assertEquals(1, exitCode);
		assertTrue(out, out.contains("CTGSAE010E"));
	}

	@Test
	public void registerFirstInstanceCreatesTheApplicationOnce() {
		registerClt("register-first-instance", "FirstApp", "first1");
		assertEquals(0, exitCode);
		assertTrue(new File(workspace(), "tokens/first1.token").exists());

		// A second register-first-instance for the same application fails with CTGSAE021E, even
		// with a new instance name.
		String out = registerClt("register-first-instance", "FirstApp", "first2");
		assertEquals(1, exitCode);
		assertTrue(out, out.contains("CTGSAE021E The FirstApp application already exists."));
	}

	@Test
	public void osUserPromptNamesTheJavaUserWhenWhoamiFails() throws Exception {
		// The fake whoami writes an error to standard error and exits with status 1.
		File whoami = new File(folder.newFolder("bin"), "whoami");
		Files.write(whoami.toPath(), "#!/bin/sh\necho 'whoami: cannot find name for user ID 4242' >&2\nexit 1\n".getBytes());
		assertTrue(whoami.setExecutable(true));
		// A child JVM is needed because a Java process cannot change its own environment; only the
		// child gets the altered PATH.
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), CLT.class.getName(), "register-first-instance", "-i", "-s", url, "-u",
				ADMIN, "-p", "wrong", "-w", workspace(), "-a", "WhoApp", "-t", "CLT", "-n", "who1", "-d", "", "-g", "");
		builder.environment().put("PATH", whoami.getParent() + File.pathSeparator + System.getenv("PATH"));
		Process process = builder.redirectErrorStream(true).start();
		// Closing the child's standard input gives EOF to every prompt, so the process cannot wait
		// for an answer.
		process.getOutputStream().close();
		// The \A delimiter makes the scanner return the whole output as one token.
		String out = new Scanner(process.getInputStream()).useDelimiter("\\A").next();
		process.waitFor();
		// When whoami fails, the prompt's default is the JVM's user.name.
		assertTrue(out, out.contains("Operating system user (empty for " + System.getProperty("user.name") + ")"));
	}

	@Test
	public void registerAdditionalInstanceNeedsTheApplication() {
		registerClt("register-first-instance", "ExtraApp", "extra1");
		registerClt("register-additional-instance", "ExtraApp", "extra2");
		assertEquals(0, exitCode);
		assertTrue(new File(workspace(), "tokens/extra2.token").exists());

		// An additional instance for an application that was never registered fails with
		// CTGSAE022E.
		String out = registerClt("register-additional-instance", "NoSuchApp", "extra3");
		assertEquals(1, exitCode);
		assertTrue(out, out.contains("CTGSAE022E"));
	}

	@Test
	public void getOAuthTokenReplacesTheStoredToken() {
		registerClt("register-first-instance", "TokenApp", "token1");
		File token = new File(workspace(), "tokens/token1.token");
		// The token file is deleted, so the oauth-login below can succeed only with the token that
		// get-oauth-token writes.
		assertTrue(token.delete());
		clt("", "get-oauth-token", "-x", "-s", url, "-w", workspace(), "-n", "token1", "-u", ADMIN, "-p", ADMIN_PASSWORD);
		assertEquals(0, exitCode);
		clt("", "oauth-login", "-x", "-s", url, "-w", workspace(), "-n", "token1");
		assertEquals(0, exitCode);
	}

	@Test
	public void oauthLoginPresentsTheFingerprintOfItsGroup() {
		registerClt("register-first-instance", "GroupApp", "group1", "-g", "blue");
		String out = clt("", "oauth-login", "-s", url, "-w", workspace(), "-n", "group1", "-g", "blue");
		assertEquals(out, 0, exitCode);
		assertTrue(out.contains("group1 logged in successfully"));

		// The stub compares the group field of the presented fingerprint with the registered one,
		// so group red gets its 403 mismatch.
		out = clt("", "oauth-login", "-s", url, "-w", workspace(), "-n", "group1", "-g", "red");
		assertEquals(1, exitCode);
		assertTrue(out, out.contains("fingerprint does not match"));
	}

	@Test
	public void getCredentialPrintsTheCheckedOutCredential() {
		registerClt("register-first-instance", "CredApp", "cred1");
		String out = clt("", "get-credential", "-x", "-s", url, "-w", workspace(), "-n", "cred1", "-r", "db.example.com");
		assertEquals(out, 0, exitCode);
		// Carriage returns are removed so the comparison also holds where lines end in CRLF.
		assertEquals("dbuser\nDb-Secret-42\n", out.replace("\r", ""));

		// The upper-case -c value still selects the lower-case user, so the credential name is
		// matched without regard to case.
		out = clt("", "get-credential", "-x", "-s", url, "-w", workspace(), "-n", "cred1", "-r", "mail.example.com", "-c", "POSTMASTER");
		assertEquals("postmaster\nPost-Secret-9\n", out.replace("\r", ""));

		// A service with no entitlements at the server gives exit code 1 and CTGSAE018E.
		out = clt("", "get-credential", "-x", "-s", url, "-w", workspace(), "-n", "cred1", "-r", "nosuch.example.com");
		assertEquals(1, exitCode);
		assertTrue(out, out.contains("CTGSAE018E"));
	}

	@Test
	public void adminDomainIsChosenAtThePromptWhenThereAreSeveral() throws Exception {
		// Port 0 lets the system pick a free port, so this server runs alongside the class's
		// shared one.
		pimstub.PimServerStub twoDomains = new pimstub.PimServerStub(0, new File("src/test/resources/two-domains.json"));
		twoDomains.start();
		try {
			// The answer 2 picks the second listed domain; -v makes the CLT log its requests,
			// which is how the GET of that domain's id shows up in the output.
			String out = clt("2\n", "register-first-instance", "-v", "-i", "-s", "https://localhost:" + twoDomains.getPort(), "-u",
					ADMIN, "-p", ADMIN_PASSWORD, "-w", workspace(), "-a", "DomainApp", "-t", "CLT", "-n", "domain1", "-d", "",
					"-g", "", "-o", "");
			assertEquals(out, 0, exitCode);
			assertTrue(out.contains("1=First Domain") && out.contains("2=Second Domain"));
			assertTrue(out.contains("GET https://localhost:" + twoDomains.getPort() + "/ispim/rest/organizationcontainers/admindomains/1002"));
		} finally {
			// Stops the extra server even when an assertion fails.
			twoDomains.stop();
		}
	}
}
