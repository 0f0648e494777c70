package com.ibm.ispim.appid.client.model;

import com.ibm.ispim.appid.client.model.attribute.RoleAttribute;

import java.util.HashMap;
import java.util.Map;

/**
 * A role: its attributes keyed by their wire names, with values of type T, and the links the
 * server gives it.
 */
public abstract class Role<T> {

	protected Map<RoleAttribute, T> _attributes = new HashMap<RoleAttribute, T>();
	protected Map<String, Map<String, String>> _links;

	/**
	 * The href of the role's own link, or null when the server gave none.
	 */
	public String getSelfLink() {
		if (_links == null || _links.get("self") == null) {
			return null;
		}
		return _links.get("self").get("href");
	}

	public abstract static class Builder<T> {
		protected Role<T> role;

		public abstract Builder<T> setDefaults();

		private Builder<T> set(RoleAttribute attribute, T value) {
			role._attributes.put(attribute, value);
			return this;
		}

		public Builder<T> setClassification(T classification) {
			return set(RoleAttribute.CLASSIFICATION, classification);
		}

		public Builder<T> setName(T name) {
			return set(RoleAttribute.NAME, name);
		}

		public Builder<T> setAccessName(T accessName) {
			return set(RoleAttribute.ACCESS_NAME, accessName);
		}

		public Builder<T> setParentId(T parentId) {
			return set(RoleAttribute.PARENT_GLOBALID, parentId);
		}

		public Role<T> build() {
			return role;
		}
	}
}
