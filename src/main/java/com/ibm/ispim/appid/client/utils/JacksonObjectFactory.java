/*
 * Gives out lazily created Jackson 1.x mappers in three configurations and builds typed readers
 * and writers from them. All three leave null properties out when writing and bind only fields of
 * any visibility, ignoring getters, setters and creators. The relaxed mapper accepts unknown
 * properties and single values where arrays are expected. The root mapper wraps and unwraps the
 * root value as well. Each mapper is created on its first request and then reused.
 */
package com.ibm.ispim.appid.client.utils;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectReader;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.TypeReference;

public class JacksonObjectFactory {
    
	private static ObjectMapper defaultObjectMapper;
	private static ObjectMapper objectMapperWithRoot;
	private static ObjectMapper relaxObjectMapper; //For parsing request response, do not fail on unknown fields.
    
    private JacksonObjectFactory() {
    }
    
    public static ObjectMapper getDefaultObjectMapper() {
		// Unknown properties still make reads fail with this mapper.
		if (JacksonObjectFactory.defaultObjectMapper == null) {
			JacksonObjectFactory.defaultObjectMapper = new ObjectMapper();
			JacksonObjectFactory.defaultObjectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
			JacksonObjectFactory.setVisibilityChecker(defaultObjectMapper);
		}
		return JacksonObjectFactory.defaultObjectMapper;
	}
	
	public static ObjectMapper getRelaxObjectMapper () {
		if (JacksonObjectFactory.relaxObjectMapper == null) {
			JacksonObjectFactory.relaxObjectMapper = new ObjectMapper();
			JacksonObjectFactory.relaxObjectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			JacksonObjectFactory.relaxObjectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
			// Lets a single JSON value such as "x" bind to a collection field as a one-element
			// list.
			JacksonObjectFactory.relaxObjectMapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
			JacksonObjectFactory.setVisibilityChecker(relaxObjectMapper);
		}
		return JacksonObjectFactory.relaxObjectMapper;
	}
	
    public static ObjectMapper getObjectMapperWithRoot() {
    	if (JacksonObjectFactory.objectMapperWithRoot == null) {
    		JacksonObjectFactory.objectMapperWithRoot = new ObjectMapper();
    		JacksonObjectFactory.objectMapperWithRoot.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    		// With wrap and unwrap both on, output goes inside a one-key object named for the root
    		// type, and input must arrive in the same shape.
    		JacksonObjectFactory.objectMapperWithRoot.configure(SerializationConfig.Feature.WRAP_ROOT_VALUE, true);
    		JacksonObjectFactory.objectMapperWithRoot.configure(DeserializationConfig.Feature.UNWRAP_ROOT_VALUE, true);
    		JacksonObjectFactory.objectMapperWithRoot.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
    		JacksonObjectFactory.setVisibilityChecker(objectMapperWithRoot);
    	}
    	return JacksonObjectFactory.objectMapperWithRoot;
    }
    
    private static void setVisibilityChecker(ObjectMapper mapper) {
    	// Starts from the serialization config's default checker and changes each kind of
    	// accessor, so mapping relies on fields alone; renaming a field changes the JSON property
    	// name.
    	mapper.setVisibilityChecker(mapper
                .getSerializationConfig().getDefaultVisibilityChecker()
                .withFieldVisibility(JsonAutoDetect.Visibility.ANY)
                .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withSetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withCreatorVisibility(JsonAutoDetect.Visibility.NONE)
                .withIsGetterVisibility(JsonAutoDetect.Visibility.NONE));
    }
    
    public static <T> ObjectReader reader(TypeReference<T> t) {
        return getDefaultObjectMapper().reader(t);
    }

    /**
     * true chooses the relaxed mapper, which skips unknown properties; false chooses the default
     * mapper, which fails on them.
     */
    public static <T> ObjectReader reader(TypeReference<T> t, boolean ignoreUnknownProperty) {
        return ignoreUnknownProperty ? getRelaxObjectMapper().reader(t) : getDefaultObjectMapper().reader(t);
    }

    public static <T> ObjectReader reader(Class<T> t) {
        return getDefaultObjectMapper().reader(t);
    }
    
    public static <T> ObjectReader reader(Class<T> t, boolean ignoreUnknownProperty) {
        return ignoreUnknownProperty ? getRelaxObjectMapper().reader(t) : getDefaultObjectMapper().reader(t);
    }
    
    public static <T> ObjectWriter writer(Class<T> t) {
        return getDefaultObjectMapper().writerWithType(t);
    }
    
    public static <T> ObjectWriter writer(TypeReference<T> t) {
        return getDefaultObjectMapper().writerWithType(t); 
    }
    
    public static <T> ObjectReader readerWithRoot(TypeReference<T> t) {
        return getObjectMapperWithRoot().reader(t);
    }
    
    public static <T> ObjectReader readerWithRoot(Class<T> t) {
        return getObjectMapperWithRoot().reader(t);
    }
    
    public static <T> ObjectWriter writerWithRoot(Class<T> t) {
        return getObjectMapperWithRoot().writerWithType(t);
    }
    
    public static <T> ObjectWriter writerWithRoot(TypeReference<T> t) {
        return getObjectMapperWithRoot().writerWithType(t);
    }

}
