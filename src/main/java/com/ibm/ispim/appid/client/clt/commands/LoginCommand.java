/*
 * Implements the Login command. It authenticates with username and password by running an
 * EmptyAction over the server proxy, then reports success with the username filled into the
 * message. It takes the server URL, username, password, certificate-install and workspace options.
 * The proxy is closed in finally, whether or not login succeeds.
 */
package com.ibm.ispim.appid.client.clt.commands;

import com.ibm.ispim.appid.client.clt.ConsoleIO;
import com.ibm.ispim.appid.client.clt.commands.options.CLTOption;
import com.ibm.ispim.appid.client.clt.commands.options.OptionsBuilder;
import com.ibm.ispim.appid.client.core.EmptyAction;
import com.ibm.ispim.appid.client.exceptions.CommandConstructionException;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.utils.StringProvider;

/**
 * Covers login command
 */
public  final class LoginCommand extends ServerRelatedCommand{
 
	private static final CLTOption[] OPTIONS = {OptionsBuilder.SERVER_URL,OptionsBuilder.USERNAME, OptionsBuilder.PASSWORD,OptionsBuilder.INSTALL_CERTIFICATE,OptionsBuilder.WORKSPACE};
	/**
	 * CommandFactory matches this name ignoring case, so "login" selects this command as well.
	 */
	public static final String COMMAND_NAME = "Login";

	public LoginCommand(String[] args) throws CommandConstructionException {
		super(AuthenticationMethod.PASSWORD_LOGIN);
		
		super.createOptions();
		
		super.parse(args);
	}
	
	@Override
	public String getName() {
		return COMMAND_NAME;
	}
	
	/**
	 * Login: will use the username & password to login to the PIM server
	 */
	@Override
	public void execute() throws ExecutionException {

		try{		
			super.execute();
			EmptyAction action = new EmptyAction(serverProxy, authenticationStrategy);
			// The success message below is reached only if the action returns without throwing.
			action.execute();
						
			// print out the successful message
			String username = params.get(OptionsBuilder.USERNAME.getOpt());
			
			// String.replace substitutes every literal "$1" in the message text with the username,
			// with no pattern matching; for example, a message containing "$1" with username
			// "alice" becomes "alice".
			ConsoleIO.info(StringProvider.getString("info_login_success").replace("$1", username));
		}finally{
			if(serverProxy!=null) serverProxy.close();
		}
	}
	
	@Override
    protected CLTOption[] getCliOptions() {
	    return OPTIONS;
    }
}
