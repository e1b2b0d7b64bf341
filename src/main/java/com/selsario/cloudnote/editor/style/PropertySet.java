package com.selsario.cloudnote.editor.style;

import java.util.HashMap;
import java.util.Set;

/**
 * Maps ids from PropertyId to untyped values, so callers cast on read.
 */
public class PropertySet {
	/**
	 * properties hashmap
	 */
	private HashMap<Integer, Object> propertySet = new HashMap<Integer, Object>();
	
	/**
	 * put a property to propertySet
	 * 
	 * @param propertyId property id
	 * @param attr property value
	 */
	public void put(int propertyId,Object attr){
		propertySet.put(propertyId, attr);
	}
	
	/**
	 * get a property value
	 * 
	 * @param propertyId property id
	 * @return property value
	 */
	public Object get(int propertyId){
		return propertySet.get(propertyId);
	}
	
	/**
	 * get all property id in the PropertySet
	 * 
	 * @return a set contain property id
	 */
	public Set<Integer> getAllPropertyId(){
		// Returns the map's live key set. Removing from it removes the property, and putting while
		// iterating over it fails.
		return propertySet.keySet();
	}
	
	/**
	 * if the PropertySet contain a given property id
	 * 
	 * @param propertyId property id
	 * @return true if contain otherwise false
	 */
	public boolean contain(int propertyId){
		return propertySet.containsKey(propertyId);
	}
	
	/**
	 * get property value or defaultValue
	 * 
	 * @param propertyId property id
	 * @param defaultValue value returned when the property is absent
	 * @return property value
	 */
	public Object get(int propertyId,Object defaultValue){
		// Tests the key, not the value, so a stored null is returned as null instead of the
		// default.
		if (contain(propertyId)) {
			return propertySet.get(propertyId);
		} else {
			return defaultValue;
		}
	}
}
