/*
 * Implements the get-credential command. The constructor selects OAuth login, builds this
 * command's option set and parses the arguments into params. execute then reads the service URI,
 * instance name and credential user from params, runs a CheckOutAction with the server proxy and
 * authentication strategy, and prints the returned user ID and password. The server proxy is
 * closed whether the checkout succeeds or fails.
 */
package com.ibm.ispim.appid.client.clt.commands;

import com.ibm.ispim.appid.client.clt.commands.options.CLTOption;
import com.ibm.ispim.appid.client.clt.commands.options.OptionsBuilder;
import com.ibm.ispim.appid.client.core.CheckOutAction;
import com.ibm.ispim.appid.client.exceptions.CommandConstructionException;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.exceptions.WorkflowFailureException;
import com.ibm.ispim.appid.client.model.CredentialImpl;

/**
 * Check out a credential for the given service and get the real password using the credential check out function
 * 
 */
public class CheckOutCommand extends ServerRelatedCommand {
    private static final CLTOption[] OPTIONS = { OptionsBuilder.SERVER_URL, OptionsBuilder.WORKSPACE,
            OptionsBuilder.GROUP_ID, OptionsBuilder.INSTANCE_NAME, OptionsBuilder.SERVICE_URI,
            OptionsBuilder.CREDENTIAL_USER, OptionsBuilder.INSTALL_CERTIFICATE };

    public static final String COMMAND_NAME = "get-credential";

    public CheckOutCommand(String[] args) throws CommandConstructionException {
        super(AuthenticationMethod.OAUTH20_LOGIN);

        // Options must be built before parsing, because CommandParser reads them through
        // getOptions and getOptionsAsArray.
        createOptions();

        super.parse(args);
    }

    @Override
    public String getName() {
        return COMMAND_NAME;
    }

    @Override
    protected CLTOption[] getCliOptions() {
        return OPTIONS;
    }

    @Override
    public void execute() throws ExecutionException {
        String serviceURI, appInstanceName, userName;
        try {
            super.execute();

            // Keys are option short names. Each value is the argument given, an empty string for a
            // flag given without an argument, or the option's fallback value.
            serviceURI = params.get(OptionsBuilder.SERVICE_URI.getOpt());
            appInstanceName = params.get(OptionsBuilder.INSTANCE_NAME.getOpt());
            userName = params.get(OptionsBuilder.CREDENTIAL_USER.getOpt());

            // check out the credential for the given service
            CheckOutAction checkOutAction = new CheckOutAction(serverProxy, authenticationStrategy, serviceURI,
                    userName, appInstanceName);
            CredentialImpl cred = checkOutAction.execute();

            // The user ID and the password go to standard output on two separate lines, in that
            // order.
            System.out.println(cred.getUserID());
            System.out.println(cred.getPassword());
        } catch (WorkflowFailureException e) {
            throw e;
        } finally {
            // The null check covers a command whose proxy was never set. CLT.run sets one only on
            // ServerRelatedCommand instances.
            if (serverProxy != null)
                serverProxy.close();
        }
    }

}
