/*
 * Maps role attribute keys from server JSON to enum constants; toString returns the key and create
 * performs the reverse lookup for Jackson.
 */
package com.ibm.ispim.appid.client.model.attribute;

import org.codehaus.jackson.annotate.JsonCreator;

public enum RoleAttribute implements EntityAttribute {
    NAME("errolename"),
    DESCRIPTION("description"),
    CLASSIFICATION("erroleclassification"),
    OBJECT_PROFILE_NAME("erobjectprofilename"),
    ACCESS_OPTION("eraccessoption"),
    ACCESS_NAME("eraccessname"),
    ACCESS_DESCRIPTION("eraccessdescription"),
    ACCESS_TAG("eraccesstag"),
    ADDITIONAL_INFORMATION("eradditionalinformation"),
    /**
     * Same key as ADMIN_DOMAIN_GLOBALID in AppInstanceAttribute; the enums are separate, so each
     * lookup resolves only within its own type.
     */
    PARENT_GLOBALID("erparent_erglobalid"),
    PERSON_OWNER_GLOBALID("personowner_erglobalid"),
    ROLE_OWNER_GLOBALID("roleowner_erglobalid"),
    SELF("self"),
    PARENT("erparent"),
    UNKNOWN("unknown");

    private String name;
    private RoleAttribute(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    @JsonCreator
    public static RoleAttribute create(String name) {
        // Keys are distinct, so at most one constant matches; a miss or null falls through to
        // UNKNOWN.
        for (RoleAttribute attribute : values()) {
            if (attribute.name.equals(name)) {
                return attribute;
            }
        }
        return UNKNOWN;
    }
}
