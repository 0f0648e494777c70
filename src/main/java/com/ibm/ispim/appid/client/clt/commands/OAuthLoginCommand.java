package com.ibm.ispim.appid.client.clt.commands;

import com.ibm.ispim.appid.client.clt.ConsoleIO;
import com.ibm.ispim.appid.client.clt.commands.options.CLTOption;
import com.ibm.ispim.appid.client.clt.commands.options.OptionsBuilder;
import com.ibm.ispim.appid.client.core.EmptyAction;
import com.ibm.ispim.appid.client.exceptions.CommandConstructionException;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.utils.StringProvider;

/**
 * <p>Command to log in to the server with OAuth 2.0.</p>
 */
public final class OAuthLoginCommand extends ServerRelatedCommand {

	/**
	 * There are no username or password options here. OAuth credentials come from the token store
	 * under the workspace.
	 */
	private static final CLTOption[] OPTIONS = new CLTOption[] { OptionsBuilder.SERVER_URL,
			OptionsBuilder.WORKSPACE, OptionsBuilder.INSTANCE_NAME, OptionsBuilder.GROUP_ID, OptionsBuilder.INSTALL_CERTIFICATE };

	public static final String COMMAND_NAME = "oauth-login";
	
	/**
	 * 
	 * <p> Constructor. Verify and parse input parameters.</p>
	 * 
	 * @throws CommandConstructionException
	 *             When supplied input parameters are not valid.
	 */
	public OAuthLoginCommand(final String[] args) throws CommandConstructionException {
		// OAUTH20_LOGIN makes ServerRelatedCommand.execute build an OAuth20AuthenticationStrategy
		// from the instance name, the workspace token store and the group id.
		super(AuthenticationMethod.OAUTH20_LOGIN);
		super.createOptions();
		super.parse(args);
	}

	/**
	 * <p>Get command line command name.</p>
	 */
	@Override
	public String getName() {
		return COMMAND_NAME;
	}

	@Override
	public void execute() throws ExecutionException {
		try {
			// This must run first because it creates authenticationStrategy and pushes the URL and
			// SSL settings into serverProxy, and the action below uses both. The proxy must
			// already be injected with setPIMServerProxy.
			super.execute();
			// just call an empty action, there is no need to create any action
			EmptyAction action = new EmptyAction(serverProxy, authenticationStrategy);
			action.execute();
			// If the instance name option is absent this is null, and String.replace then throws
			// NullPointerException.
			final String appInstanceName = params.get(OptionsBuilder.INSTANCE_NAME.getOpt());
			// print success message
			ConsoleIO.info(StringProvider.getString("info_login_success").replace("$1", appInstanceName)); //$NON-NLS-1$
		} finally {
			// The proxy is closed on failure too. The null check covers a proxy that was never
			// injected.
			if (serverProxy != null) {
				serverProxy.close();
			}
		}
		
	}


	@Override
	protected CLTOption[] getCliOptions() {
		return OPTIONS;
	}

}
