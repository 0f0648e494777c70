package com.ibm.ispim.appid.client.clt.commands.options;

/**
 * Represents a set of mutable properties of clt option that may be replaced during options parsing
 * Parameters and methods of this class are NOT synchronized and NOT thread-safe
 */
public class MutableProperties {

    /**
     * Public and mutable, so anything holding the option can change compulsory after it is built.
     */
    public boolean compulsory = false;

    public boolean isCompulsory() {
        return compulsory;
    }

    public void setCompulsory(boolean in)
    {
    	this.compulsory = in;
    }
}
