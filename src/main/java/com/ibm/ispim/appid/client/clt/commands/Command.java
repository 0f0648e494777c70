/*
 * Base class for CLT commands. It holds the commons-cli Options, the parsed parameter map, and the
 * observer hooks for the help, verbose, silent and workspace options. Subclass constructors call
 * createOptions and then parse. CommandParser fills params in option order and notifies the
 * registered observers as it goes, so update runs during parsing, before execute. execute relies
 * on params already being set.
 */
package com.ibm.ispim.appid.client.clt.commands;

import com.ibm.ispim.appid.client.clt.ConsoleIO;
import com.ibm.ispim.appid.client.clt.commands.options.CLTOption;
import com.ibm.ispim.appid.client.clt.commands.options.ObservableCLTOption;
import com.ibm.ispim.appid.client.clt.commands.options.Observer;
import com.ibm.ispim.appid.client.clt.commands.options.OptionsBuilder;
import com.ibm.ispim.appid.client.exceptions.CommandConstructionException;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.utils.LogUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command is abstract class for specific commands
 * 
 */
public abstract class Command implements Observer {

	private static Log logger = LogFactory.getLog(Command.class.getName());

	// the list of parameter options and their answers
	protected HashMap<String, String> params;

	protected Command() {
	}

	public abstract String getName();
	
	/**
	 * Starts empty and is replaced wholesale by createOptions. Until then, parsing and help see no
	 * options.
	 */
	Options options  = new Options();
	
	public Options getOptions(){
		return options;
	}

	// sort by the order, primarily for help purpose
	private static class OptComparator implements Comparator<CLTOption> {
		@Override
		public int compare(CLTOption o1, CLTOption o2) {
			// Sorts in ascending order of getOrder; for example, an option with order 1 comes
			// before one with order 3.
			return o1.getOrder() - o2.getOrder();
		}
	}

	public CLTOption[] getOptionsAsArray() {
		CLTOption[] opts = null;
		try{
			// Every Option in the set must be a CLTOption. If one is not, toArray throws
			// ArrayStoreException, which is logged as fatal and rethrown.
			opts = getOptionsAsCollection().toArray(new CLTOption[0]);
		}catch(ArrayStoreException e){
			logger.fatal(e.getMessage(), e);
			throw e;
		}
		// The sort also fixes the order in which CommandParser handles options, and so the order
		// of fallback prompts and observer notifications.
		Arrays.sort(opts, new OptComparator());
		return opts;
	}

	public Collection<Option> getOptionsAsCollection(){
		return options.getOptions();
	}
	
	protected abstract CLTOption[] getCliOptions();

	// parameters should be parsed before execute.
	public abstract void execute() throws ExecutionException;

	public HashMap<String, String> getParams() {
		return params;
	}

	public void setParams(HashMap<String, String> map) {
		params = map;
	}
	
	protected void printHelp(){
		ConsoleIO.printHelp(options,getName());
	}

	public void parse(String[] args) throws CommandConstructionException{
		// Replaces any earlier map with the map CommandParser returns.
		setParams(CommandParser.parse(args, this));
	}
	


	/**
	 * This implements the update method of Observer. When it in the silent mode,
	 * the user should not be asked to interact via the console.  
	 */	
	@Override
	public void update(String optionShortName, String optionValue) throws CommandConstructionException {
		// Any non-null value turns the mode on, including the empty string CommandParser stores
		// for a flag that was given.
		if(optionShortName.equals(OptionsBuilder.getShortNameForSilent())) {
			ConsoleIO.setSilentModeEnabled(optionValue != null);
		}
		else if(optionShortName.equals(OptionsBuilder.getShortNameForVerbose())) {
			ConsoleIO.setVerboseLoggingEnabled(optionValue != null);
		}
		else if(optionShortName.equals(OptionsBuilder.getShortNameForHelp()) && optionValue!=null){
			// Throwing here stops parsing. CLT.run catches the exception, prints its details and
			// exits with its exit code, so the command never executes.
			throw new CommandConstructionException(getOptions(), getName(),"");
		}
		// re-initialise the log for the user-defined workspace; it can fail silently
		else if(optionShortName.endsWith(OptionsBuilder.WORKSPACE.getOpt())){
			try {
				LogUtil.init(optionValue);
			} catch (IOException e) {
			}
		}
	}
	

	protected final void createOptions(){
		// Each of the four lookups below expects an ObservableCLTOption in the built set. If the
		// option is missing, getOption returns null and registerObserver fails.
		options = OptionsBuilder.createOptions(getCliOptions());
		ObservableCLTOption help = (ObservableCLTOption) options.getOption(OptionsBuilder.getShortNameForHelp());
		help.registerObserver(this);
		ObservableCLTOption verbose = (ObservableCLTOption) options.getOption(OptionsBuilder.getShortNameForVerbose());
		verbose.registerObserver(this);
		ObservableCLTOption silent = (ObservableCLTOption) options.getOption(OptionsBuilder.getShortNameForSilent());
		silent.registerObserver(this);
		ObservableCLTOption workspace = (ObservableCLTOption) options.getOption(OptionsBuilder.getShortNameForWorkspace());
		workspace.registerObserver(this);
	}
}
