/*
 * Chooses the command class from the first argument, comparing names case-insensitively, so
 * "LOGIN" matches LoginCommand's "Login". The whole argument array, including the name itself,
 * goes to the chosen constructor, which parses it at once. A null or empty array, and an
 * unrecognised name, both fail with CommandConstructionException.
 */
package com.ibm.ispim.appid.client.clt.commands;

import com.ibm.ispim.appid.client.exceptions.CommandConstructionException;

import java.net.MalformedURLException;

/**
 * CommandFactory will generate concrete command object according to the input string[] arguments
 * 
 */
public class CommandFactory {

	public static Command createCommand(String[] args) throws CommandConstructionException, MalformedURLException {
		Command command = null;

		// With no arguments there is no command name to match, so the exception carries only an
		// empty message.
		if(args == null || args.length == 0){
			throw new CommandConstructionException(null, null, "");
		}
		
		String cmdName = args[0];
		// check if it's LoginCommand
		if (cmdName.equalsIgnoreCase(LoginCommand.COMMAND_NAME)) {
			command = new LoginCommand(args);
		}
		// check if it's RegisterCommand (first)
		else if (cmdName.equalsIgnoreCase("register-first-instance")) {
			command = new RegisterFirstInstanceCommand(args);
		}
		// check if it's RegisterCommand (extra)
		else if (cmdName.equalsIgnoreCase("register-additional-instance")) {
			command = new RegisterExtraInstanceCommand(args);
		} 

		else if(cmdName.equalsIgnoreCase("oauth-login")) {
			command = new OAuthLoginCommand(args);
		}
		else if(cmdName.equalsIgnoreCase(CheckOutCommand.COMMAND_NAME)) {		 
			command = new CheckOutCommand(args);
		} else if(	cmdName.equalsIgnoreCase(InstallCertificateCommand.COMMAND_NAME)) {
			command = new InstallCertificateCommand(args);
		} else if(	cmdName.equalsIgnoreCase(GetOAuthTokenCommand.COMMAND_NAME)) {
			command = new GetOAuthTokenCommand(args);
		} 
		else throw new CommandConstructionException(null, null, null, null);

		return command;
	}

}
