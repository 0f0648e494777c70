package com.ibm.ispim.appid.client.clt.commands;

import com.ibm.ispim.appid.client.clt.commands.options.CLTOption;
import com.ibm.ispim.appid.client.clt.commands.options.ObservableCLTOption;
import com.ibm.ispim.appid.client.exceptions.CommandConstructionException;

import java.util.HashMap;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class to parse the command line arguments
 * Please use this class only for parsing command line arguments
 * Please don't use this class for prompting user during runtime
 */
public class CommandParser {
	private static Log logger = LogFactory.getLog(CommandParser.class.getName());
	
	/**
	 * A single parser instance is shared by all calls.
	 */
	private static CommandLineParser parser = new GnuParser();
	public static final String USE_DEFAULT_VALUE = "default";	
	
	/**
	 * Parses the command line arguments and return a map containing the parsed arguments
	 * The map will contain values provided by user or default values
	 * @param args
	 * @param cmd
	 * @return
	 * @throws CommandConstructionException
	 */
	public static HashMap<String, String> parse(String[] args, Command cmd) throws CommandConstructionException
	{		
		Options cliOptions = cmd.getOptions();
		
		try {
			// Unknown options or missing option arguments throw ParseException, which is reported
			// below with this command's options.
			CommandLine cml = parser.parse(cmd.getOptions(), args);			
			CLTOption[] options = cmd.getOptionsAsArray();			
			HashMap<String, String> keyVals = new HashMap<String, String>();			
			// For each option, in sorted order, the value is resolved, then checked, then sent to
			// observers. A failed check stops before any notification.
			for (CLTOption option : options) {
				String value = parseOption(option,cml,keyVals);				

				// checkValue also sees null, for an absent option whose fallback is null.
				if(!option.checkValue(value)){				
					throw new CommandConstructionException(cliOptions, cmd.getName() ,"APPID_CLIENT_ERROR_INVALID_INPUT", null,option.getOpt());
				}
				if(option instanceof ObservableCLTOption) {
					((ObservableCLTOption) option).notifyObserverValueOfOption(value);
				}
			}
			
			return keyVals;
		} catch (ParseException e) {
			throw new CommandConstructionException(cmd.getOptions(),cmd.getName(), null,e);

		} catch (IllegalArgumentException e){
			throw new CommandConstructionException(cmd.getOptions(), cmd.getName(), "APPID_CLIENT_ERROR_INCOMPLETE_PARAMETERS",e);
		}

	}

	/**
	 * Parses the values from the command line arguments and return a map containing the parsed arguments
	 * @param option
	 * @param cml
	 * @param keyVals
	 * @return
	 */
	private static String parseOption(CLTOption option, CommandLine cml,HashMap<String, String> keyVals) {
		String value = null;
		final String key = option.getOpt();
		if (cml.hasOption(key)) {
			// A flag given without an argument maps to "", so presence stays distinct from absence
			// (null). Command.update tests for non-null.
			value = "";
			if (option.hasArg()) { 
				value = cml.getOptionValue(key);
			}
		}
		else {
			// the option was not given on the command line, so use the option's fallback value
			try{					
				// The fallback may prompt the user. In silent mode it throws
				// IllegalArgumentException, which parse reports as incomplete parameters.
				value = option.getValueUponNoUserInput();					
			} catch (IllegalArgumentException e){
				logger.info("Missing argument in silent mode: " + option.getArgName());
				throw e;
			}
		}
		keyVals.put(key, value);
		// Secret options are logged as "***" instead of their value.
		logger.info("Parsing result: <" + option.getOpt() + " " + (option.isSecret() ? "***" : value) + ">");	
		return value;
	}
	
	
	
}
