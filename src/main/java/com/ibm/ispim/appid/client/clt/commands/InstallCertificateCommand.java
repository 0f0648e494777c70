/*
 * Implements install-certificate. With no authentication, it runs an EmptyAction over the server
 * proxy. The success message is printed only if that action returns normally. Its options are the
 * server URL, the workspace and the certificate-install option. The proxy is closed in finally on
 * every path.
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
 * Installs the certificate of the server.
 */

public class InstallCertificateCommand extends ServerRelatedCommand {
	private static final CLTOption[] OPTIONS = { OptionsBuilder.SERVER_URL,OptionsBuilder.WORKSPACE,OptionsBuilder.INSTALL_CERTIFICATE };
	public static final String COMMAND_NAME = "install-certificate";

	public InstallCertificateCommand(String[] args) throws CommandConstructionException {
		// NO_AUTHENTICATION means no username or password options are part of this command.
		super(AuthenticationMethod.NO_AUTHENTICATION);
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
			super.execute();
			EmptyAction action = new EmptyAction(serverProxy, authenticationStrategy);
			action.execute();	
			// ConsoleIO.info prints unless silent mode is on, and always logs at info level.
			ConsoleIO.info(StringProvider.getString("info_certificate_installation_success"));
		}	 	   		  
		finally{
			if(serverProxy!=null) serverProxy.close();
		}	
	}
	
	
	@Override
    protected CLTOption[] getCliOptions() {
	    return OPTIONS;
    }
}
