package com.ibm.ispim.appid.client.clt;

import com.ibm.ispim.appid.client.clt.commands.Command;
import com.ibm.ispim.appid.client.clt.commands.CommandFactory;
import com.ibm.ispim.appid.client.clt.commands.ServerRelatedCommand;
import com.ibm.ispim.appid.client.exceptions.CommandConstructionException;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.messages.MessageUtil;
import com.ibm.ispim.appid.client.serviceProxies.PIMServerProxy;
import com.ibm.ispim.appid.client.utils.LogUtil;

import java.io.IOException;

/**
 * command line tool of AppID client API, which can be used to interact with App ID PIM server 
 */
public class CLT {
	// the exit code for success run
	static final int SUCCESS_EXIT_CODE=0;
	
	// init the log at the start of the tool, to capture potential errors in parsing arguments
	static{
		// An IOException from logging setup is swallowed so a logging problem never stops the tool
		// from starting.
		try {
			LogUtil.init();
		} catch (IOException e) {									
		}
	}
		
	public static void main(String[] args) {		
		// The process exit code is whatever run returns: 0 on success, otherwise the code of the
		// exception.
		int ret=new CLT().run(args);		
		System.exit(ret);
	}
	
	/**
	 * Returns the exit code instead of exiting, so this can be called without ending the JVM.
	 */
	public int run(String[] args){
		int ret=SUCCESS_EXIT_CODE;
		try {		
			Command command = CommandFactory.createCommand(args);
			// Only server-related commands get a proxy, and it is injected before execute().
			if(command instanceof ServerRelatedCommand){
				((ServerRelatedCommand)command).setPIMServerProxy(new PIMServerProxy());
			}			
			command.execute();					
		} catch (CommandConstructionException e) {  
			e.printDetails();
			ret=e.getExitCode();
			
		} catch (ExecutionException e) {
			ConsoleIO.error(e.getMessage(), e);
			e.printDetails();
			ret=e.getExitCode();
		} catch (Exception e) {
			// Any other exception maps to exit code 1, with a message that names the current log
			// file pattern.
			ConsoleIO.error(MessageUtil.INSTANCE.getMessage("APPID_CLIENT_ERROR_UNKNOWN_ERROR",LogUtil.getCurrentLogFilePattern()), e);
			ret=1;
		} 
		return ret;
	}
}
