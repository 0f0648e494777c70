/*
 * Builds an application fingerprint from command-line options and writes it as pretty-printed JSON
 * to fingerprint.json in the JVM temp directory. The constructor sets up the options and then
 * parses args into params. execute reads those parsed values. For the SDK type, the fingerprint
 * uses the group id, binary path and class name. For any other type it uses only the group id. Any
 * serialization or file error is wrapped in WorkflowFailureException.
 */
package com.ibm.ispim.appid.client.clt.commands;

import com.ibm.ispim.appid.client.clt.commands.options.CLTOption;
import com.ibm.ispim.appid.client.clt.commands.options.OptionsBuilder;
import com.ibm.ispim.appid.client.exceptions.CommandConstructionException;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.exceptions.WorkflowFailureException;
import com.ibm.ispim.appid.client.fingerprint.Fingerprint;
import com.ibm.ispim.appid.client.model.AppInstance;
import com.ibm.ispim.appid.client.utils.FingerprintUtils;
import com.ibm.ispim.appid.client.utils.JacksonObjectFactory;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;

public class MockCommand extends Command {

	/**
	 * Options this command accepts, handed out through getCliOptions.
	 */
	private static final CLTOption[] OPTIONS = new CLTOption[] { 
		 OptionsBuilder.APPLICATION_TYPE, 
		 OptionsBuilder.BINARY_PATH,
		 OptionsBuilder.BINARY_CLASS_NAME,
		 OptionsBuilder.GROUP_ID 
		};
	
	public MockCommand(String[] args) throws CommandConstructionException {
		super.createOptions();
		super.parse(args);
	}

	@Override
	public void execute() throws ExecutionException {
		Fingerprint fingerprint;
		// Any type that create does not map to SDK takes the else branch, which ignores the binary
		// path and class name and tags the fingerprint as CLT.
		AppInstance.IntegrationType type = AppInstance.IntegrationType.create(params.get(OptionsBuilder.APPLICATION_TYPE.getOpt()));
		if(type == AppInstance.IntegrationType.SDK){
			fingerprint = FingerprintUtils.generateFingerprint(
					params.get(OptionsBuilder.GROUP_ID.getOpt()),
					params.get(OptionsBuilder.BINARY_PATH.getOpt()),
					params.get(OptionsBuilder.BINARY_CLASS_NAME.getOpt()));
		} else {
			fingerprint = FingerprintUtils.generateFingerprintWithoutBinaryInfo(
					params.get(OptionsBuilder.GROUP_ID.getOpt()),AppInstance.IntegrationType.CLT);
		}
		
		String temp = System.getProperty("java.io.tmpdir");
		
		System.out.println("output to : " + temp + "\\fingerprint.json");
		// File(parent, child) joins the temp directory and file name with the platform separator.
		File file = new File(new File(temp), "fingerprint.json");
		try {
			// A codehaus Jackson writer bound to Fingerprint serializes the object into the file,
			// replacing any earlier fingerprint.json there.
			JacksonObjectFactory
					.writer(Fingerprint.class)
					.withDefaultPrettyPrinter()
					.writeValue(file, fingerprint);
		} catch (JsonGenerationException e1) {
			// Write failures are printed and rethrown, so the command fails.
			e1.printStackTrace();
			throw new WorkflowFailureException(e1.getMessage(), e1);
		} catch (JsonMappingException e1) {
			// In codehaus Jackson, both JSON exceptions are subclasses of IOException, so they
			// must be caught before the IOException clause.
			e1.printStackTrace();
			throw new WorkflowFailureException(e1.getMessage(), e1);
		} catch (IOException e1) {
			e1.printStackTrace();
			throw new WorkflowFailureException(e1.getMessage(), e1);
		}

	}

	@Override
	public String getName() {
		// Fixed name reported for this command.
		return "mock";
	}

	@Override
	protected CLTOption[] getCliOptions() {
		return OPTIONS;
	}
	
	

}
