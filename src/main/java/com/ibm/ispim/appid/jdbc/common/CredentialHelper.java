/*
 * Supplies credentials as a string array and takes configuration attributes as a map.
 */
package com.ibm.ispim.appid.jdbc.common;

import java.util.Map;

public abstract interface CredentialHelper
{
  public abstract String[] getCredentials()
    throws Exception;
  
  public abstract void setAttributes(Map<String, Object> paramMap);
}
