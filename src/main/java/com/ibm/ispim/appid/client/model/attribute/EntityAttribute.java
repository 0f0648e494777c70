/*
 * Declares no members; both attribute enums implement it as a common type.
 */
package com.ibm.ispim.appid.client.model.attribute;

public interface EntityAttribute {

}
