package com.ibm.ispim.appid.client.clt.commands;

import com.ibm.ispim.appid.client.exceptions.CommandConstructionException;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;

/**
 * <p>Command to register an additional instance.</p>
 */
public class RegisterExtraInstanceCommand extends RegisterInstanceCommand {

	public static final String COMMAND_NAME = "register-additional-instance";
	

	/**
	 * <p>Constructor. Verify and parse input parameters.</p>
	 * @param args Command line arguments.
	 * @throws CommandConstructionException Thrown when input is not valid 
	 */
	public RegisterExtraInstanceCommand(final String[] args) throws CommandConstructionException {
		super(args);
	}

	@Override
	public String getName() {
		return COMMAND_NAME;
	}

	@Override
	public void execute() throws ExecutionException {
		// false marks an additional instance. Option parsing and the SDK binary check are
		// inherited from the RegisterInstanceCommand constructor.
		registerInstance(false);
	}

}
