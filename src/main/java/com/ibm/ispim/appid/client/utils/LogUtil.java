/*
 * Points the root logger's "FILE" appender at the log path that PersistentStorage gives for a
 * workspace, and keeps that path so it can be read later.
 */
package com.ibm.ispim.appid.client.utils;

import java.io.IOException;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

public class LogUtil {
	
	private static String logFilePattern;
	
	/**
	 * The no-argument form uses the default workspace.
	 */
	public synchronized static void init() throws IOException {
		String currentWorkspaceId = PersistentStorage.getDefaultWorkspace();
		LogUtil.init(currentWorkspaceId);
	}
	
	public synchronized static void init (final String currentWorkspaceId) throws IOException {
		LogUtil.logFilePattern = PersistentStorage.getLogFilePattern(currentWorkspaceId);
		Appender appender = Logger.getRootLogger().getAppender("FILE");
		// If there is no such appender, or it is not a RollingFileAppender, only the stored path
		// changes.
		if (appender != null && appender instanceof RollingFileAppender) {
			RollingFileAppender rfAppender = (RollingFileAppender)appender;
			rfAppender.setFile(LogUtil.logFilePattern);
			// setFile takes effect only after activateOptions reopens the file.
			rfAppender.activateOptions();
		}
	}
	
	public synchronized static String getCurrentLogFilePattern() {
		return logFilePattern == null ? "" : logFilePattern;
	}

}
