package com.ibm.ispim.appid.client.clt.commands.options;

/**
 * Interface OptionValidator
 *
 */
interface OptionValidator {
    /**
     * @param  String value - value to be validated
     * @return true if the option value is valid, otherwise false
     */
    boolean validate(String value);
    
    /**
     * @return String warning about option's value
     */
    String warning();
}
