/*
 * Callback for components that react when an observable option receives a value.
 */
package com.ibm.ispim.appid.client.clt.commands.options;

import com.ibm.ispim.appid.client.exceptions.CommandConstructionException;

public interface Observer {

    public void update(String optionChanged, String newValue) throws CommandConstructionException;

}
