package com.ibm.ispim.appid.client.model;

import com.ibm.ispim.appid.client.model.attribute.AppInstanceAttribute;

import java.util.HashMap;
import java.util.Map;

/**
 * An app instance as the server stores it: its attributes keyed by their wire names.
 */
public class AppInstance {

	/**
	 * How the instance integrates with its application. create maps a name, in any case, to its
	 * type; anything else is INVALID.
	 */
	public enum IntegrationType {
		SDK, CLT, DATA_SOURCE, INVALID;

		public static IntegrationType create(String name) {
			for (IntegrationType type : values()) {
				if (type != INVALID && type.name().equalsIgnoreCase(name)) {
					return type;
				}
			}
			return INVALID;
		}
	}

	private Map<AppInstanceAttribute, String> _attributes = new HashMap<AppInstanceAttribute, String>();

	public String getName() {
		return _attributes.get(AppInstanceAttribute.NAME);
	}

	public static Builder custom() {
		return new Builder();
	}

	public static class Builder {
		private AppInstance instance = new AppInstance();

		private Builder set(AppInstanceAttribute attribute, String value) {
			instance._attributes.put(attribute, value);
			return this;
		}

		public Builder setName(String name) {
			return set(AppInstanceAttribute.NAME, name);
		}

		public Builder setDescription(String description) {
			return set(AppInstanceAttribute.DESCRIPTION, description);
		}

		public Builder setAdminDomainId(String adminDomainId) {
			return set(AppInstanceAttribute.ADMIN_DOMAIN_GLOBALID, adminDomainId);
		}

		public Builder setType(IntegrationType type) {
			return set(AppInstanceAttribute.TYPE, type.name());
		}

		public Builder setRoleLink(String roleLink) {
			return set(AppInstanceAttribute.ROLES, roleLink);
		}

		public Builder setFingerPrint(String fingerprint) {
			return set(AppInstanceAttribute.FINGERPRINT, fingerprint);
		}

		public AppInstance build() {
			return instance;
		}
	}
}
