package com.ibm.ispim.appid.client.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SystemUtil {
	private enum OsType {
		OTHERS, LINUX, WINDOWS
	}

	private static final class CommandResult {
		private int resultCode;
		private String output;

		CommandResult(int resultCode, String output) {
			this.resultCode = resultCode;
			this.output = output;
		}

		int getResultCode() {
			return resultCode;
		}

		String getOutput() {
			return output;
		}

		/**
		 * Shared by every failed call; it holds code -1 and empty output.
		 */
		static final CommandResult EMPTY_RESULT = new CommandResult(-1, "");
	}

	private static Log logger = LogFactory.getLog(SystemUtil.class.getName());

	/**
	 * This method is used to get the current os user running this tool. This is
	 * a more appropriate mechanism than using the system property user.name.
	 * This is to retrieve the "username" of the current user in the format the
	 * underlying OS sees.
	 * 
	 * @return OS loggedin current user
	 */
	public static String getCurrentOSUser() {
		String userName = null;

		OsType osType = SystemUtil.getCurrentOsType();

		if (osType == OsType.WINDOWS) {
			Charset charset = getWindowsCharset();

			CommandResult whoami = runNativeCommand(new String[] { "whoami" }, charset);
			userName = whoami.getResultCode() == 0 ? whoami.getOutput() : null;
			if (userName != null && !userName.isEmpty() && !userName.equalsIgnoreCase("nt authority\\system") && 0 != runNativeCommand(new String[] { "whoami", "/upn" }).getResultCode()) {
				// no user principal name: not a domain user, return the name in
				// the common name format
				logger.trace("The logged on user is not a domain user.");
				userName = getUserCommonName(userName);
			}
		} else if (osType == OsType.LINUX) {
			CommandResult whoami = runNativeCommand(new String[] { "whoami" });
			userName = whoami.getResultCode() == 0 ? whoami.getOutput() : null;
		}

		// Falls back to the user.name property, or "" if that is unset, also when whoami fails.
		if (userName == null || userName.isEmpty()) {
			userName = System.getProperty("user.name", "");
		}

		return userName;
	}
	
	/**
	 * Returns null on OS types other than Linux and Windows. On Linux, "-f" and then "-s" are
	 * tried only when the previous call returned empty output.
	 */
	public static String getHostnameNative() {
		String hostName = null;
		
		OsType osType = SystemUtil.getCurrentOsType();
		if (osType == OsType.LINUX) {
			logger.trace("Fetching hostname of this linux host.");
			hostName = runNativeCommand(new String[] {"hostname"}).getOutput();
			if (hostName == null || hostName.isEmpty()) {
				hostName = runNativeCommand(new String[] {"hostname", "-f"}).getOutput();
			}
			if (hostName == null || hostName.isEmpty()) {
				hostName = runNativeCommand(new String[] {"hostname", "-s"}).getOutput();
			}
		}
		else if (osType == OsType.WINDOWS) {
			logger.trace("Fetching hostname of this windows host.");
			Charset charset = getWindowsCharset();
			hostName = runNativeCommand(new String[] {"hostname"}, charset).getOutput();
		}

		return hostName;
	}

	// invoke a command and return its result
	private static CommandResult runNativeCommand(String[] commandArgs) {
		return runNativeCommand(commandArgs, null);
	}

	/**
	 * A zero exit code returns stdout, and any other code returns stderr. The output is read only
	 * after the process has exited.
	 */
	private static CommandResult runNativeCommand(String[] commandArgs, Charset charset) {
		ProcessBuilder pb = new ProcessBuilder(commandArgs);
		Process p = null;
		CommandResult result = CommandResult.EMPTY_RESULT;
		try {
			p = pb.start();
			int rc = p.waitFor();
			if (rc == 0) {
				result = new CommandResult(rc, getStreamContent(p.getInputStream(), charset));
			} else {
				result = new CommandResult(rc, getStreamContent(p.getErrorStream(), charset));
			}
		} 
		catch (Exception e) {
			// A failure to start, a wait interrupt or any other error returns EMPTY_RESULT, which
			// has code -1 and empty output.
			logger.warn("Error running native command : " + commandArgs[0], e);
			return result;
		} 
		finally {
			if (p != null) {
				// destroy runs in finally, so the child process is ended on every path.
				p.destroy();
				p = null;
			}
		}
		return result;
	}

	// return the content of the command output
    private static String getStreamContent (InputStream stream, Charset charset) {

        BufferedReader buffReader = null;
        InputStreamReader inStrReader = null;
        StringBuffer content = new StringBuffer();
        
		try {
			if (charset == null) {
				inStrReader = new InputStreamReader(stream);
			}
			else {
				inStrReader = new InputStreamReader(stream, charset);
			}
	        buffReader = new BufferedReader (inStrReader);
	        
			String line = null;
			while ( (line = buffReader.readLine()) != null) {
				if (content.length() == 0) {
					content.append(line);
				}
				else {
					content.append('\n').append(line);
				}
			}
		}
		catch (Exception e) {
			logger.warn("Error reading output of native command", e);
		}
		finally {
			if (buffReader != null) {
				try {
					buffReader.close();
				}
				catch (IOException e) {}  // suppress
			}
			if (inStrReader != null) {
				try {
					inStrReader.close();
				}
				catch (IOException e) {}  // suppress
			}
		}
		
        return content.toString();
    }
	
	// Find the OS name the tool is running on
	private static OsType getCurrentOsType() {
		OsType osType = OsType.OTHERS;
		String osName = System.getProperty("os.name", "");
		String OS_NAME_WINDOWS = "windows";
		String OS_NAME_LINUX = "linux";
		// os.name is matched by lowercase prefix. "Windows 10" gives WINDOWS, and "Mac OS X" gives
		// OTHERS.
		if (osName.toLowerCase().startsWith(OS_NAME_LINUX)) {
			osType = OsType.LINUX;
		} else if (osName.toLowerCase().startsWith(OS_NAME_WINDOWS)) {
			osType = OsType.WINDOWS;
		}
		return osType;
	}

	// pattern used to retrieve a user's common name given a NETBIOS name
	// such as DOMAIN\\user
	static final Pattern NETBIOS_PATTERN = Pattern.compile(".+\\\\(.+)");

	/**
	 * The greedy .+ runs to the last backslash, so "CORP\alice" gives "alice". A name with no
	 * backslash comes back unchanged.
	 */
	private static String getUserCommonName(String netbiosName) {
		String commonName;
		Matcher matcher = NETBIOS_PATTERN.matcher(netbiosName);
		if (matcher.find()) {
			commonName = matcher.group(1);
		} else {
			commonName = netbiosName;
		}
		return commonName;
	}

	// pattern to find a number
	static final Pattern NUMBER_PATTERN = Pattern.compile("\\d+");

	// invoke windows commands to get its active code page and return the charset corresponding to the code page
	// return null if can't determine the coder page or charset
	private static Charset getWindowsCharset() {
		// The first run of digits in the chcp output is used as the charset name, e.g. "Active
		// code page: 437" gives Charset.forName("437"). If there is no number or no charset by
		// that name, this returns null and readers use the default charset.
		Charset charset = null;
		String chcp = runNativeCommand(new String[] { "cmd.exe","/c chcp" }).getOutput();
		if (chcp != null && !chcp.isEmpty()) {
			Matcher matcher = NUMBER_PATTERN.matcher(chcp);
			if (matcher.find()) {// the code page string has a number
				String activeCodePage = matcher.group();
				try {
					charset = Charset.forName(activeCodePage);
				} catch (IllegalCharsetNameException e) {
					logger.warn("Windows charset is not supported: " + chcp, e);
				} catch (UnsupportedCharsetException e) {
					logger.warn("Windows charset is not supported: " + chcp, e);
				}
			}
		}
		return charset;
	}
}
