/*
 * Maps the attribute keys of an application instance, as they appear in server JSON, to enum
 * constants and back.
 */
package com.ibm.ispim.appid.client.model.attribute;

import org.codehaus.jackson.annotate.JsonCreator;

public enum AppInstanceAttribute implements EntityAttribute {
    NAME("erpappinstancename"),
    DESCRIPTION("erpappinstancedescription"),
    TYPE("erpappinstancetype"),
    FINGERPRINT("erpappinstancefingerprint"),
    ADMIN_DOMAIN_GLOBALID("erparent_erglobalid"),
    ROLES("erroles"),
    UNKNOWN("unknown");

    private String text;

    private AppInstanceAttribute(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    @JsonCreator
    public static AppInstanceAttribute create(String name) {
        for (AppInstanceAttribute attribute : values()) {
            if (attribute.text.equals(name)) {
                return attribute;
            }
        }
        // Any key with no match, including null because equals then returns false, becomes UNKNOWN
        // instead of failing deserialisation.
        return UNKNOWN;
    }
}
