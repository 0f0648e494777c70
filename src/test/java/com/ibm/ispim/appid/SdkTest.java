/*
 * Tests AppIDManager.getCredential for an SDK-type instance against the stub server loaded from
 * stubs/pim-data.json. Each test first calls registerAndBuild, which registers a fresh instance
 * through the CLT and builds a manager for that instance, workspace and group. The tests then
 * cover three cases: repeated server-first reads, server-first reads after the server is stopped,
 * and cache-first reads seen from the instance's own group and from another group.
 */
package com.ibm.ispim.appid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ibm.ispim.appid.client.api.AppIDManager;
import com.ibm.ispim.appid.client.api.AppIDManager.CacheOption;
import com.ibm.ispim.appid.client.api.Credential;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * AppIDManager.getCredential for an SDK instance. The fingerprint names the caller, this class,
 * so the instance is registered with a jar that holds this class.
 */
public class SdkTest extends StubServerSupport {

	@BeforeClass
	public static void start() throws Exception {
		startServer("stubs/pim-data.json");
	}

	private AppIDManager registerAndBuild(String instance, String group) throws Exception {
		// The class's resource path is used twice: as the name of the jar entry and to read this
		// class's compiled bytes from the class path.
		String entry = SdkTest.class.getName().replace('.', '/') + ".class";
		// TemporaryFolder.newFile fails if the name already exists, so this method can run only
		// once per test; the rule gives each test a new folder.
		File jar = folder.newFile("application.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		InputStream in = SdkTest.class.getResourceAsStream("/" + entry);
		out.putNextEntry(new JarEntry(entry));
		for (int n; (n = in.read()) >= 0;) {
			out.write(n);
		}
		in.close();
		out.close();
		String workspace = folder.getRoot().getPath();
		// The instance name plus "App" gives each test its own application, so
		// register-first-instance never finds the application already there; the group goes in
		// with -g (empty for none).
		register("register-first-instance", workspace, instance + "App", "SDK", instance, "-g", group, "-b", jar.getPath(), "-l",
				SdkTest.class.getName());
		assertEquals(0, exitCode);
		// The manager must use the same workspace as the registration, since that is where the CLT
		// stored the instance's token.
		return AppIDManager.create().withServerURL(new URL(url)).withAppInstanceName(instance).withWorkspace(workspace)
				.withGroupId(group).build();
	}

	@Test
	public void getCredentialTwiceOnOneManager() throws Exception {
		AppIDManager manager = registerAndBuild("sdk1", "");
		Credential first = manager.getCredential("db.example.com");
		Credential second = manager.getCredential("db.example.com");
		assertEquals("dbuser", second.getUserID());
		assertEquals("Db-Secret-42", second.getPassword());
		// Server-first reads build a new Credential on each call, even when the values are equal.
		assertNotSame(first, second);
	}

	@Test
	public void serverFirstFallsBackToTheCacheOnlyWhenItHoldsTheCredential() throws Exception {
		AppIDManager manager = registerAndBuild("sdk2", "");
		Credential fromServer = manager.getCredential("mail.example.com", "postmaster");
		server.stop();
		try {
			// With the server down, the server-first read falls back to the object cached by the
			// earlier call, so it is the same instance.
			assertSame(fromServer, manager.getCredential("mail.example.com", "postmaster"));
			try {
				manager.getCredential("db.example.com");
				fail("nothing cached for the service");
			} catch (ExecutionException e) {
				assertEquals("CTGSAE002E The specified server URL cannot be resolved or reached.", e.getMessage());
			}
			try {
				// Cache-first with nothing cached still goes to the server, so it fails with the
				// same unreachable-server error.
				manager.getCredential("db.example.com", null, CacheOption.CACHE_FIRST);
				fail("nothing cached for the service");
			} catch (ExecutionException e) {
				assertEquals("CTGSAE002E The specified server URL cannot be resolved or reached.", e.getMessage());
			}
		} finally {
			// PimServerStub.start binds the port recorded at the first start, so url stays valid
			// for the later tests.
			server.start();
		}
	}

	@Test
	public void cacheFirstServesTheCachedCredentialToItsOwnCallerOnly() throws Exception {
		AppIDManager manager = registerAndBuild("sdk3", "green");
		Credential first = manager.getCredential("mail.example.com", "mailer", CacheOption.CACHE_FIRST);
		assertEquals("Mail-Secret-7", first.getPassword());
		assertSame(first, manager.getCredential("mail.example.com", "mailer", CacheOption.CACHE_FIRST));

		// The same instance and workspace, but group red instead of green: the cache-first read
		// gives null instead of green's cached credential.
		AppIDManager otherGroup = AppIDManager.create().withServerURL(new URL(url)).withAppInstanceName("sdk3")
				.withWorkspace(folder.getRoot().getPath()).withGroupId("red").build();
		assertNull(otherGroup.getCredential("mail.example.com", "mailer", CacheOption.CACHE_FIRST));
	}
}
