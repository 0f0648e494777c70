/*
 * Implements get-oauth-token. It uses password login and accepts the server URL, workspace,
 * instance name, username and password options. execute passes the username, password, instance
 * name and workspace from params to a GetOAuthTokenAction. Any output comes from that action. The
 * server proxy is closed in finally, even when the action throws.
 */
package com.ibm.ispim.appid.client.clt.commands;

import com.ibm.ispim.appid.client.clt.commands.options.CLTOption;
import com.ibm.ispim.appid.client.clt.commands.options.OptionsBuilder;
import com.ibm.ispim.appid.client.core.GetOAuthTokenAction;
import com.ibm.ispim.appid.client.exceptions.CommandConstructionException;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;

/**
 * Used to obtain an OAuth token.
 * 
 */

public class GetOAuthTokenCommand extends ServerRelatedCommand {
	private static final CLTOption[] OPTIONS = { OptionsBuilder.SERVER_URL,OptionsBuilder.WORKSPACE,OptionsBuilder.INSTANCE_NAME ,OptionsBuilder.USERNAME,OptionsBuilder.PASSWORD};
	public static final String COMMAND_NAME = "get-oauth-token";

	public GetOAuthTokenCommand(String[] args) throws CommandConstructionException {
		super(AuthenticationMethod.PASSWORD_LOGIN);
		// Options must exist before parse runs, because parsing and the observer hooks use them.
		super.createOptions();
		super.parse(args);
	}

	@Override
	public String getName() {
		return COMMAND_NAME;
	}

	@Override
	public void execute() throws ExecutionException {		
		try{		
			// Runs the parent's execute first, before the action uses serverProxy and
			// authenticationStrategy.
			super.execute();
			GetOAuthTokenAction action = new GetOAuthTokenAction(serverProxy, authenticationStrategy,
					params.get(OptionsBuilder.USERNAME.getOpt()), 
					params.get(OptionsBuilder.PASSWORD.getOpt()), 
					params.get(OptionsBuilder.INSTANCE_NAME.getOpt()),
					params.get(OptionsBuilder.WORKSPACE.getOpt()));
			action.execute();				
		}finally{
			if(serverProxy!=null) serverProxy.close();
		}

	}
		  
	
	@Override
    protected CLTOption[] getCliOptions() {
	    return OPTIONS;
    }
	
	
}
