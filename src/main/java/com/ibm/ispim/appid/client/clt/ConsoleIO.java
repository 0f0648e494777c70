package com.ibm.ispim.appid.client.clt;

import com.ibm.ispim.appid.client.utils.StringProvider;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.IllegalFormatException;

import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ConsoleIO represents the interaction between the command line tool and console. The command line tool
 * will get input from the console, and put information and error message to the console. 
 * 
 */
public class ConsoleIO {

//	used here for system console.
	private static Console console = System.console();

	private static Log logger = LogFactory.getLog(ConsoleIO.class.getName());
	
	/**
	 * These flags are static and shared by the whole process. Command.update sets them while
	 * options are parsed.
	 */
	private static boolean enableVerboseLogging = false;
	
	private static boolean enableSilentMode = false;
	
	private static boolean enableNonProductionLogging = false;
	
	/**
	 * One reader for standard input, so that lines it has read ahead are there for the next prompt.
	 */
	private static InputStream stdin;
	private static BufferedReader stdinReader;
	
	public static void printHelp(Options options, String commandName){
		HelpFormatter formatter = new HelpFormatter();
		int indent=2;
		int width=75;
		StringWriter sw=new StringWriter();
		PrintWriter pw=new PrintWriter(sw);

		formatter.printHelp(pw, width, "CLT " + commandName, StringProvider.getDivider('-',width),
				options, indent, indent, StringProvider.getDivider('-',width), true);
		ConsoleIO.print(sw.toString());
	}
	
	/**
	 * Print out the help message about what is available command.
	 */
	public static void printHelp() {
		String help = StringProvider.getString("cmd_hlp_cmds_line0") +
				StringProvider.getString("cmd_hlp_cmds_line1") +
				StringProvider.getDivider('-',72) +
				StringProvider.getString("cmd_hlp_cmds_line2") +
				StringProvider.getString("cmd_hlp_cmds_line3") +				
				StringProvider.getString("cmd_hlp_cmds_line4") +
				StringProvider.getString("cmd_hlp_cmds_line5") +
				StringProvider.getString("cmd_hlp_cmds_line6") +
				StringProvider.getString("cmd_hlp_cmds_line100") +
				StringProvider.getString("cmd_hlp_cmds_line101") +
				StringProvider.getDivider('-',72);
		
		ConsoleIO.print(help);
	}

	public static void info(String message) {
		// Null or empty messages are neither printed nor logged.
		if(message == null || message.isEmpty()) return;
		print(message);
		logger.info(message);
	}
	
	/**
	 * The message is always logged at debug level. It goes to the console only when verbose mode
	 * is on.
	 */
	public static void verbose(String message) {
		if (enableVerboseLogging) {
			print(message);
		}
		logger.debug(message);
	}
	
	public static void setVerboseLoggingEnabled(boolean enabled) {
		enableVerboseLogging = enabled;
	}
	
	public static void setSilentModeEnabled(boolean enabled) {
		enableSilentMode = enabled;
	}
	
	/**
	 * Prints the message and logs it at trace level, only when non-production logging is enabled.
	 * @param message
	 */
	public static void nonProductionLog(String message) {
		// The flag gates both the console print and the trace log.
		if (enableNonProductionLogging) {
			print(message);
			logger.trace(message);
		}
	}

	public static void error(String message) {
		// Errors go straight to stdout, so they still show in silent mode.
		System.out.println(message);
		logger.error(message);
	}

	public static void error(String message, Throwable e) {
		System.out.println(message);
		logger.error(message,e);
	}

	/**
	 * Get input with a message prompt (asking for the input)
	 * @param message the prompt message
	 * @return the input from the user
	 */
	public static String getInput(String message) {
		// In silent mode, and at the end of the input, any prompt throws IllegalArgumentException.
		// When this happens during parsing, CommandParser reports it as incomplete parameters.
		checkSilentMode();
		if (console != null) {
			try {
				// The "%s" format keeps the prompt text from being read as a format string.
				return checkEndOfInput(console.readLine("%s",
						message)).trim();
			} catch (IllegalFormatException e) {
				logger.error(e.getMessage(),e);
				return null;
			}
		}
		return checkEndOfInput(getInputViaSystemIn(message));
	}
	
	/**
	 * Get the user input for a secret, will turn off echo when a console is available
	 * @param message the prompt message
	 * @return the inputed secret value
	 */
	public static char[] getSecretInput(String message) {
		checkSilentMode();
		if (console != null) {
			try {
				// Echo is off only on the console path. The System.in fallback below echoes the
				// input and reads it as a String first.
				return checkEndOfInput(console.readPassword("%s",
						message));
			} catch (IllegalFormatException e) {
				logger.error(e.toString());
				return null;
			}
		}
		return checkEndOfInput(getInputViaSystemIn(message)).toCharArray();
	}
	

	/**
	 * Prompts the user to provide their approval for their certificate to
	 * be installed.
	 * @return true if approved
	 */
	public static boolean getCertificateInstallPermission() {
		checkSilentMode();
		String answer = null;
		if (console != null) {
			answer = System.console().readLine("%s",
					StringProvider.getString("message_install_cert"));
		}
		else {
			answer = getInputViaSystemIn(StringProvider.getString("message_install_cert"));
		}
		
		if (answer == null) {
			return false;
		}
		
		// Only "y", in any case, approves. Any other answer declines and prints the exit message.
		// Null (no input) declines without a message.
		boolean res = answer.toLowerCase().compareTo("y") == 0;
		if(!res) System.out.println(StringProvider.getString("message_no_cert_exit"));
		
		return res;
	}
	
	/**
	 * Reads a line from standard input, used when no console is available
	 * @param message the prompt information
	 * @return the information read from STDIN
	 */
	private static String getInputViaSystemIn(String message) {
		checkSilentMode();
		print(message);
		if (stdin != System.in) {
			stdin = System.in;
			stdinReader = new BufferedReader(new InputStreamReader(stdin));
		}
		try {
			return stdinReader.readLine();	
		} catch (IOException e) {
			logger.error(e.getMessage(),e);
			return null;
		}
	}
	
	private static void checkSilentMode() {
		if (enableSilentMode) {
			// Thrown without a message; callers rely on the exception type alone.
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Once the input has ended nothing more can be asked, so this throws as silent mode does.
	 */
	private static <T> T checkEndOfInput(T input) {
		if (input == null) {
			throw new IllegalArgumentException();
		}
		return input;
	}
	
	private static void print(String message) {
		// Plain output is dropped in silent mode, but it is still logged by the callers that log.
		if (!enableSilentMode) {
			System.out.println(message);
		}
	}
}
