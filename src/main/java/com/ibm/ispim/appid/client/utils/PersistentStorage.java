package com.ibm.ispim.appid.client.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;

/**
 * Layout of a workspace folder: the keystore, the token store folder and the log file. A null
 * workspace stands for the default one in the user's home folder.
 */
public class PersistentStorage {

	private static final String DEFAULT_WORKSPACE_FOLDER = ".appid";
	private static final String KEYSTORE_FILE = "keystore";
	private static final String TOKEN_STORE_FOLDER = "tokens";
	private static final String LOG_FILE = "logs" + File.separator + "appid.log";
	private static final String CHARSET = "UTF-8";

	public static String getDefaultWorkspace() {
		return System.getProperty("user.home") + File.separator + DEFAULT_WORKSPACE_FOLDER;
	}

	private static String resolve(String workspace, String name) {
		return (workspace == null ? getDefaultWorkspace() : workspace) + File.separator + name;
	}

	/**
	 * Creates the workspace folder if needed. True when it is a folder that can be written to.
	 */
	public static boolean prepareWorkspace(String workspace) {
		File folder = new File(workspace == null ? getDefaultWorkspace() : workspace);
		folder.mkdirs();
		return folder.isDirectory() && folder.canWrite();
	}

	public static String getKeystorePath(String workspace) {
		return resolve(workspace, KEYSTORE_FILE);
	}

	public static String getTokenStorePath(String workspace) {
		return resolve(workspace, TOKEN_STORE_FOLDER);
	}

	public static String getLogFilePattern(String workspace) {
		return resolve(workspace, LOG_FILE);
	}

	public static String readFile(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), CHARSET);
	}

	public static void writeToFile(File file, String content, boolean append) throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), CHARSET);
		try {
			writer.write(content);
		} finally {
			writer.close();
		}
	}

	/**
	 * True when the folder that holds the file exists or could be created.
	 */
	public static boolean createFolderForFile(File file) {
		File folder = file.getAbsoluteFile().getParentFile();
		return folder.isDirectory() || folder.mkdirs();
	}
}
