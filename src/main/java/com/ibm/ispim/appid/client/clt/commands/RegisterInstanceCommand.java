/*
 * Abstract base for the registration commands, which use password login. The constructor creates
 * the options and registers this command as an observer of the application-type option. It then
 * parses args and, for the SDK type, checks that the binary path and class name resolve. While
 * parsing, update makes the binary path and class-name options compulsory only for SDK. Subclasses
 * call registerInstance with their first-instance flag. That method configures the server proxy
 * through the base execute, sends every parsed option to RegisterInstanceAction, reports the
 * created instance, and closes the proxy whatever happens.
 */
package com.ibm.ispim.appid.client.clt.commands;

import com.ibm.ispim.appid.client.clt.ConsoleIO;
import com.ibm.ispim.appid.client.clt.commands.options.CLTOption;
import com.ibm.ispim.appid.client.clt.commands.options.ObservableCLTOption;
import com.ibm.ispim.appid.client.clt.commands.options.OptionsBuilder;
import com.ibm.ispim.appid.client.core.RegisterInstanceAction;
import com.ibm.ispim.appid.client.exceptions.CommandConstructionException;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.model.AppInstance;
import com.ibm.ispim.appid.client.utils.FingerprintUtils;
import com.ibm.ispim.appid.client.utils.StringProvider;

/**
 * <p>Command to register an instance.</p>
 */
public abstract class RegisterInstanceCommand extends ServerRelatedCommand {
	
	private static final CLTOption[] OPTIONS = new CLTOption[] { OptionsBuilder.SERVER_URL,
			OptionsBuilder.USERNAME, OptionsBuilder.PASSWORD, OptionsBuilder.INSTALL_CERTIFICATE,
			OptionsBuilder.INSTANCE_NAME, OptionsBuilder.INSTANCE_DESCRIPTION, OptionsBuilder.WORKSPACE,
			OptionsBuilder.APPLICATION_NAME, OptionsBuilder.APPLICATION_TYPE, 
			OptionsBuilder.BINARY_PATH, OptionsBuilder.BINARY_CLASS_NAME, OptionsBuilder.GROUP_ID, OptionsBuilder.SYSTEM_USER };

	/**
	 * <p>Constructor. Verify and parse input parameters.</p>
	 * @param args Command line arguments.
	 * @throws CommandConstructionException Thrown when input is not valid 
	 */
	public RegisterInstanceCommand(final String[] args) throws CommandConstructionException {
		// Password login makes the base execute build a PasswordAuthenticationStrategy from the
		// username and password options.
		super(AuthenticationMethod.PASSWORD_LOGIN);
		super.createOptions();
		//observe the application type so the binary options become compulsory for SDK
		ObservableCLTOption applicationTypeOption = (ObservableCLTOption) options.getOption(OptionsBuilder.APPLICATION_TYPE.getOpt());
		// Registration comes before parse so that any notification raised for the application type
		// during parsing reaches update.
		applicationTypeOption.registerObserver(this);
		super.parse(args);
		
		String binaryPath = params.get(OptionsBuilder.BINARY_PATH.getOpt());
		String className = params.get(OptionsBuilder.BINARY_CLASS_NAME.getOpt());
		
		// Only the SDK type is checked. Other types skip isBinaryPathValid even when binary
		// options were given. A failed check rejects the command with the message key
		// APPID_CLIENT_ERROR_NO_CLASS_FOUND and no cause.
		if(AppInstance.IntegrationType.create(params.get(OptionsBuilder.APPLICATION_TYPE.getOpt())) == AppInstance.IntegrationType.SDK
			&& !FingerprintUtils.isBinaryPathValid(binaryPath,className)){
			throw new CommandConstructionException(options,
					getName(), "APPID_CLIENT_ERROR_NO_CLASS_FOUND", null);
		}
	}
	
	protected void registerInstance(final boolean isFirstInstance) throws ExecutionException{
		try{
			// The base execute must run first: it builds authenticationStrategy and configures
			// serverProxy, and the action below uses both. serverProxy is expected to have been
			// injected through setPIMServerProxy.
			super.execute();
			// Arguments follow the action's constructor order. The flag separates first-instance
			// from additional-instance registration.
			RegisterInstanceAction action = new RegisterInstanceAction(serverProxy, authenticationStrategy,
					params.get(OptionsBuilder.APPLICATION_NAME.getOpt()),
					AppInstance.IntegrationType.create(params.get(OptionsBuilder.APPLICATION_TYPE.getOpt())),
					params.get(OptionsBuilder.INSTANCE_NAME.getOpt()), 
					params.get(OptionsBuilder.INSTANCE_DESCRIPTION.getOpt()),
					params.get(OptionsBuilder.USERNAME.getOpt()),
					params.get(OptionsBuilder.PASSWORD.getOpt()),
					params.get(OptionsBuilder.WORKSPACE.getOpt()),
					params.get(OptionsBuilder.GROUP_ID.getOpt()),
					params.get(OptionsBuilder.BINARY_PATH.getOpt()),
					params.get(OptionsBuilder.BINARY_CLASS_NAME.getOpt()),
					params.get(OptionsBuilder.SYSTEM_USER.getOpt()),
					isFirstInstance);
			
			AppInstance instance = action.execute();
			// The $1 placeholder in the message template is replaced with the name of the instance
			// the action returned.
			ConsoleIO.info(StringProvider.getString("info_creation_success").replace("$1", instance.getName())); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			// The proxy is closed on success and when any exception escapes. The null check covers
			// a command that never had one injected.
			if (serverProxy != null) {
				serverProxy.close();
			}
		}
	}
	
	@Override
	public void update(final String optionShortName, final String optionValue) throws CommandConstructionException {
		// Base handling runs first, then the application type is looked at.
		super.update(optionShortName, optionValue);
		if(optionShortName.equals(OptionsBuilder.APPLICATION_TYPE.getOpt())){
			// A value that create maps to SDK sets both binary options compulsory. Any other value
			// sets both back to optional, so a later non-SDK value undoes an earlier SDK one.
			boolean compulsory = AppInstance.IntegrationType.create(optionValue) == AppInstance.IntegrationType.SDK;
			CLTOption binaryPathOption = (CLTOption) options.getOption(OptionsBuilder.BINARY_PATH.getOpt());
			binaryPathOption.getMutableProperties().setCompulsory(compulsory);
			CLTOption binaryClassNameOption = (CLTOption) options.getOption(OptionsBuilder.BINARY_CLASS_NAME.getOpt());
			binaryClassNameOption.getMutableProperties().setCompulsory(compulsory);
		}
	}
	
	
	@Override
	protected CLTOption[] getCliOptions() {
		// One option set shared by first-instance and additional-instance registration.
		return OPTIONS;
	}

}
