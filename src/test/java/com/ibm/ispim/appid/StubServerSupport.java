package com.ibm.ispim.appid;

import com.ibm.ispim.appid.client.clt.CLT;
import com.ibm.ispim.appid.client.clt.ConsoleIO;
import com.ibm.ispim.appid.client.clt.commands.options.CLTOption;
import com.ibm.ispim.appid.client.clt.commands.options.OptionsBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import pimstub.PimServerStub;

/**
 * Starts the PIM server stand-in for a test class and runs the CLT in the test's JVM.
 */
public abstract class StubServerSupport {

	public static final String ADMIN = "pimadmin";
	public static final String ADMIN_PASSWORD = "Adm1n-Pass";

	protected static PimServerStub server;
	protected static String url;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected int exitCode;

	protected static void startServer(String dataFile) throws Exception {
		server = new PimServerStub(0, new File(dataFile));
		server.start();
		url = "https://localhost:" + server.getPort();
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Runs the CLT with the given answers on standard input; returns what it printed.
	 */
	protected String clt(String input, String... args) {
		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		System.setOut(new PrintStream(out, true));
		// one process runs one command; here the modes of the previous run are still set,
		ConsoleIO.setSilentModeEnabled(false);
		ConsoleIO.setVerboseLoggingEnabled(false);
		try {
			// and so is the choice between -v and -x
			Options options = OptionsBuilder.createOptions(new CLTOption[0]);
			Field selected = OptionGroup.class.getDeclaredField("selected");
			selected.setAccessible(true);
			selected.set(options.getOptionGroup(options.getOption(OptionsBuilder.getShortNameForVerbose())), null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		try {
			exitCode = new CLT().run(args);
		} finally {
			System.setIn(stdin);
			System.setOut(stdout);
		}
		return out.toString();
	}

	/**
	 * Registers an instance of the type with the admin's credentials, asking nothing.
	 */
	protected String register(String command, String workspace, String application, String type, String instance,
			String... more) {
		String[] args = { command, "-x", "-i", "-s", url, "-u", ADMIN, "-p", ADMIN_PASSWORD, "-w", workspace, "-a",
				application, "-t", type, "-n", instance, "-d", "test instance" };
		String[] all = new String[args.length + more.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(more, 0, all, args.length, more.length);
		return clt("", all);
	}
}
