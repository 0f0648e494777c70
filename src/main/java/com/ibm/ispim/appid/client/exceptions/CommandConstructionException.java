package com.ibm.ispim.appid.client.exceptions;

import com.ibm.ispim.appid.client.clt.ConsoleIO;

import org.apache.commons.cli.Options;

/**
 * The command line could not be turned into a command. printDetails shows the message, then the
 * help of the command, or the list of commands when there is no command.
 */
public class CommandConstructionException extends ExecutionException {

	private static final long serialVersionUID = 1L;

	private Options options;
	private String commandName;

	public CommandConstructionException(Options options, String commandName, String messageId) {
		this(options, commandName, messageId, null);
	}

	public CommandConstructionException(Options options, String commandName, String messageId, Throwable cause,
			String... inserts) {
		super(messageId, cause, inserts);
		this.options = options;
		this.commandName = commandName;
	}

	@Override
	public void printDetails() {
		if (getMessage() != null) {
			ConsoleIO.error(getMessage());
		}
		if (options == null) {
			ConsoleIO.printHelp();
		} else {
			ConsoleIO.printHelp(options, commandName);
		}
	}
}
