package com.ibm.ispim.appid.client.clt.commands.options;

import com.ibm.ispim.appid.client.clt.ConsoleIO;

import org.apache.commons.cli.Option;

/**
 * CLT Option - an extended option that contains fields required for our application
 *
 */
public class CLTOption extends Option {

    private static final long serialVersionUID = 1L;
    
    private String message;
    private boolean secret = false;
    private int order = 0;
    private String defaultVal;
    private OptionValidator validator;
    private MutableProperties mutableProperties;
    
    /**
     * Constructor
     * @see Option
     * @param opt
     * @param description
     * @throws IllegalArgumentException
     */
    CLTOption(String opt, String description) throws IllegalArgumentException
    {
    	// No long option and no argument at first; withLongOpt and hasArgument set them
    	// afterwards.
    	super(opt, null, false, description);
    	// Each option owns its own properties object, so compulsory starts false until
    	// setCompulsory is called.
    	mutableProperties = new MutableProperties();
    }
    
    /**
     * Sets the messageString to be presented in order to request option's value from user
     * @param message
     */
    public void setMessage(String message)
    {
    	this.message = message;
    }
    
    /**
     * Returns the message that should be presented in order to request option's value from user
     * @return
     */
    public String getMessage()
    {
    	return message;
    }

    /**
     * @return order - represents the help text order
     */
    public int getOrder() {
        return order;
    }

    /**
     * @return default value of option
     */
    public String getDefaultVal() {
        return defaultVal;
    }

    /**
     * @return true if the option is secret (not visible)
     */
    public boolean isSecret() {
        return secret;
    }

    /**
     * @param in - sets the option visibility mode
     * @return itself
     */
    public CLTOption setSecret(boolean in) {
        this.secret = in;
        return this;
    }
    
    /**
     * Set arg name
     * @see Option#withArgName(String)
     * @param argName
     * @return
     */
    public CLTOption withArgName(String argName)
    {
    	this.setArgName(argName);
    	return this;
    }
    
    /**
     * Set long option
     * @see Option#withLongOpt(String)
     * @see Option#setLongOpt(String)
     * @param longOpt
     * @return
     */
    public CLTOption withLongOpt(String longOpt)
    {
    	this.setLongOpt(longOpt);
    	return this;
    }
    
    /**
     * Set message
     * @see CLTOption#setMessage(String)
     * @param msg
     * @return
     */
    public CLTOption withMessage(String msg)
    {
    	this.setMessage(msg);
    	return this;
    }

    /**
     * Indicates that the option requires an argument
     * @see Option#setArgs(int)
     * @return
     */
    public CLTOption hasArgument() {
    	this.setArgs(1);
    	return this;
    }

    /**
     *  Set order - represents the help text order
     * @param order
     * @return itself
     */
    public CLTOption setOrder(int order) {
    	this.order = order;
        return this;
    }

    /**
     * Set default value
     * @param dflt
     * @return
     */
    public CLTOption setDefaultVal(String dflt) {
    	this.defaultVal = dflt;
    	return this;
    }
    
    /**
     * Set option value validator
     * @param validator
     * @return
     */
    public CLTOption setValidator(OptionValidator validator) {
    	this.validator = validator;
    	return this;
    }
   
    /**
     * Set whether option is compulsory
     * @param compulsory
     * @return
     */
    public CLTOption setCompulsory(boolean compulsory)
    {
    	mutableProperties.setCompulsory(compulsory);
    	return this;
    }
    
    /**
     * Get properties of the option that may be modified during options parsing
     * @return
     */
    public MutableProperties getMutableProperties()
    {
    	return mutableProperties;
    }

    /**
     * Read option value from user
     * @return
     */
    public String getUserInput() { 
    	// Prompts until the validator accepts the answer. The empty answer is validated first and
    	// only then replaced by defaultVal, so the default itself is never validated here.
    	String value = "";
    	boolean condition = false;
    	if (secret == false) {
    		do {
    			value = ConsoleIO.getInput(message);
    			condition = validate(value);
    			if (condition == false) {
    				printWarning();
    			}
    		} while (condition == false);
    	}
    	else {
    		do {
    			// Secret options are read through the secret console input rather than the plain
    			// prompt.
    			char[] input = ConsoleIO.getSecretInput(message);
    			value = new String(input);
    			condition = validate(value);
    			if (condition == false) {
    				printWarning();
    			}
    		} while (condition == false);
    	}       
        // With no default set, an empty answer becomes null.
        if (value.isEmpty()) {
            value = defaultVal;
        }
        return value;
    }
    
    
    /**
     * Validate option value
     * @param value
     * @return
     */
    private boolean validate(String value)
    {
        // Without a validator every value passes, so printWarning is only reached when a validator
        // exists.
        if (validator != null) {
        	return validator.validate(value);
        }
        return true;
    }
    
    /**
     * Display warning on invalid value
     */
    private void printWarning()
    {
        ConsoleIO.info(validator.warning());
    }
    
    
	/**
	 * Options that are not compulsory skip validation and always pass.
	 */
	public boolean checkValue(String value)
	{
		if ((mutableProperties != null) && mutableProperties.isCompulsory())
		{
			return validate(value);
		}
		else
		{	
			return true;
	    }	
	}

	/**
	 * Compulsory options prompt the user; all others yield null. An IllegalArgumentException from
	 * prompting falls back to defaultVal, and is rethrown only if there is none.
	 */
	public String getValueUponNoUserInput()
	{
		
		if ((mutableProperties != null) && mutableProperties.isCompulsory())
		{
			try
			{
				return this.getUserInput();
			}
			catch (IllegalArgumentException ex)
			{
				if (defaultVal != null)
				{
					return defaultVal;
				}
				else
				{
					throw ex;
				}	
			}
		}
		else
		{	
			return null;
	    }		
	}

    

}
