package com.ibm.ispim.appid.client.clt.commands;

import com.ibm.ispim.appid.client.exceptions.CommandConstructionException;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;

/**
 * <p>Command to register first instance on the server.</p>
 */
public class RegisterFirstInstanceCommand extends RegisterInstanceCommand {

	public static final String COMMAND_NAME = "register-first-instance";	

	/**
	 * <p>Constructor. Verify and parse input parameters.</p>
	 * @param args Command line arguments.
	 * @throws CommandConstructionException Thrown when input is not valid 
	 */
	public RegisterFirstInstanceCommand(final String[] args) throws CommandConstructionException {
		super(args);
	}

	@Override
	public String getName() {
		return COMMAND_NAME;
	}

	@Override
	public void execute() throws ExecutionException {
		// true tells RegisterInstanceAction this is the first instance. Everything else is the
		// same as the additional-instance command.
		registerInstance(true);

	}

}
