package com.brilalor.datingapp.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map with helpers for getting and inserting values by key path, optionally wrapping another map.
 */
@SuppressWarnings("serial")
public abstract class ExtendedMap extends HashMap<String, Object> {
    
    /**
     * A final segment of "_*" appends to a list or array. replaceByPath() ignores paths containing
     * it.
     */
    public static final String LAST_PATH_SEGMENT_SPECIAL = "_*";
    private static final int INITIAL_CAPACITY = 8;
    
	/**
	 * When set, the overridden Map methods operate on this map, and the HashMap's own storage,
	 * created with capacity 0, stays empty.
	 */
	private final Map mWrappedMap;
	
	public ExtendedMap() {
		super(INITIAL_CAPACITY);
		mWrappedMap = null;
	}
	
	public ExtendedMap(Map map) {
		super(0);
		mWrappedMap = map;
	}
	
	/**
	 * Inserts a record at the given property.
	 * 
	 * @param propertyId
	 *            - the property name.
	 * @param value
	 *            - the value for the given property.
	 */
	public void insert(String propertyId, Object value) {
		this.put(propertyId, value);
	}
	
	/**
	 * Inserts a record/value at the given property at the given key path. E.g.
	 * "photos/0/cameraPhotoDesc" would first look up a list, then an element within it.
	 * <p>
	 * See {@link #getByPath(String)} for more details.
	 * 
	 * @param keyPath
	 *            - The key path. Nothing is inserted if it is empty or null.
	 * @param value
	 */
	public void insertByPath(String keyPath, Object value) {
		// Every segment but the last must resolve to a non-null value. Otherwise the call logs and
		// inserts nothing. For example, "photos/0/cameraPhotoDesc" gets the "photos" list, then
		// element 0, then puts "cameraPhotoDesc" in it.
		if (!TextUtils.isEmpty(keyPath)) {
		    String[] keyPaths = keyPath.split("/");
		    Object o = this;
		    Object parent = null;
		    int i;
		    
		    for (i = 0; i < keyPaths.length - 1; i++) {
		        String p = keyPaths[i];
		        parent = o;
		        o = ExtendedMap.getFromObject(o, p);
		        
		        if (o == null) {
		            Logger.LOGE("ExtendedMap", String.format("Cannot insert value for '%s' in '%s'", p, keyPath));
		            return;
		        }
		    }
		    
		    String lastKey = keyPaths[i];
		    // If the parent is not a list, array or map, the value is silently dropped. An append to
		    // an array gives a longer copy, which is stored in the array's place.
		    Object inserted = insertOrReplaceInObject(lastKey, o, value);
		    if (inserted != o) {
		        insertOrReplaceInObject(keyPaths[i - 1], parent, inserted);
		    }
		}
	}
	
    public void replaceByPath(String keyPath, Object value) {
        // Paths containing LAST_PATH_SEGMENT_SPECIAL are not replaced.
        if (keyPath == null || !keyPath.contains(LAST_PATH_SEGMENT_SPECIAL)) {
            insertByPath(keyPath, value);
        }
    }
    
    private Object insertOrReplaceInObject(String key, Object object, Object value) {
        // An empty key appends, like LAST_PATH_SEGMENT_SPECIAL. Returns the object, or the longer
        // copy of an array that was appended to.
        boolean insertObject = TextUtils.isEmpty(key);
        
        if (object instanceof List<?>) {
            // Cast to List<Object> so values can be added to it.
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>)object;

            if (insertObject || LAST_PATH_SEGMENT_SPECIAL.equals(key)) {
                // End of the chain. Insert and finish.
                list.add(value);
                
            } else {
                // Replace whatever was at the index with the new value.
                int index = Integer.parseInt(key);
                
                // An index at or beyond the size is ignored rather than appended.
                if (list.size() > index) {
                    list.remove(index);
                    list.add(index, value);
                }
            }
            
        } else if (object instanceof Object[]) {
            @SuppressWarnings("unchecked")
            Object[] array = (Object[])object;
            
            if (insertObject || LAST_PATH_SEGMENT_SPECIAL.equals(key)) {
                // End of the chain. Insert into a copy of the array.
                array = Arrays.copyOf(array, array.length + 1);
                array[array.length - 1] = value;
                object = array;
                
            } else {
                // Replace whatever was at the index with the new value.
                int index = Integer.parseInt(key);
                
                if (array.length > index) {
                    // This writes into the array in place.
                    array[index] = value;
                }
            }
            
        } else if (object instanceof Map<?, ?>) {
            // Casting this map to a Map<String, Object> 
            // so it doesn't need to be cast every time an item is retrieved from it.
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>)object;
            
            // Add the value for this key whether it exists or not.
            map.put(key, value);
        }
        return object;
    }
	
	/**
	 * Gets a record/value at the given key path. E.g. getByPath("photos/0/cameraPhotoDesc")
	 * would first look up a list, then an element within it, then a value of that element.
	 * 
	 * 
	 * @param keyPath
	 * @return the value or null if not found at the given key path. 
	 * This could be a primitive, map, list or array.
	 */
	public <T> T getByPath(String keyPath) {
	    T result = null;
	    
	    if (!TextUtils.isEmpty(keyPath)) {
            String[] keyPaths = keyPath.split("/");
            Object o = this;
            
            // Stops at the first missing segment and returns null. Segments into lists or arrays
            // must be numeric.
            for (String p : keyPaths) {
                o = ExtendedMap.getFromObject(o, p);
                
                if (o == null) {
                    result = null;
                    break;
                }
            }
            
            // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
            // assignment.
            result = (T)o;
	    }
	    
	    return result;
	}
	
	private static Object getFromObject(Object object, String key) {
        // Scalars and other types yield null for any key.
        Object value = null;
        
        if (object instanceof List<?>) {
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>)object;
            int index = Integer.parseInt(key);
            
            if (list.size() > index) {
                value = list.get(index);
            }
            
        } else if (object instanceof Object[]) {
            @SuppressWarnings("unchecked")
            Object[] array = (Object[])object;
            int index = Integer.parseInt(key);
            
            if (array.length > index) {
                value = array[index];
            }

        } else if (object instanceof Map<?, ?>) {
            // Casting this map to a Map<String, Object> 
            // so it doesn't need to be cast every time an item is retrieved from it.
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>)object;
            
            value = map.get(key);
        }
        
        return value;
    }
	
	/**
	 * Gets the record at the given property.
	 */
	public <T> T getValue(String propertyId) {
		return (T)get(propertyId);
	}
	
	/**
	 * Gets the record at the given property.
	 */
	public int getIntValue(String propertyId) {
		// Reads a top-level key only, not a key path.
		Object number = getValue(propertyId);
		
		if (number instanceof String) {
			// A non-numeric string throws NumberFormatException.
			number = Integer.parseInt((String)number);
		}
		
		int val; 
		
		if (number instanceof Number) {
			// Fractional numbers are truncated. A missing value or another type gives 0.
			val = ((Number)number).intValue();
			
		} else {
			val = 0;
		}
		
		return val;
	}
	
	/**
	 * Gets the record at the given property.
	 */
	public double getDoubleValue(String propertyId) {
		Object number = getValue(propertyId);
		
		if (number instanceof String) {
			// A non-numeric string throws NumberFormatException. A missing value or another type
			// gives 0.
			number = Double.parseDouble((String)number);
		}
		
		double val;
		
		if (number instanceof Number) {
			val = ((Number)number).doubleValue();
			
		} else {
			val = 0f;
		}
		
		return val;
	}
	
	/**
	 * Determines whether or not there's a value at the given key path. If
	 * {@link String} and is empty, this returns false.
	 * 
	 * @param propertyId - the key path to check value for.
	 * @return true if there is an item at the parameter and 
	 * 			its value is not an empty {@link String}, false otherwise.
	 */
	public boolean hasValueFor(String propertyId) {
		// Despite the name, this takes a key path.
		Object value = getByPath(propertyId);
		boolean hasValue = false;
		boolean isString = value instanceof String;
		
		if (isString && !TextUtils.isEmpty((String)value) 
				|| !isString && value != null) {
			hasValue = true;
		}
		
		return hasValue;
	}
	
	public void reset() {
		clear();
	}
	
	/**
	 * Copies top-level entries into other. Keys present only in other are kept, and null values
	 * here remove the key from other.
	 */
	public void copyInto(ExtendedMap other) {
		if (other != null) {
			Set<String> keys = keySet();
			
			for (String key : keys) {
				Object value = get(key);
				
				if (value == null) {
					// This shouldn't generally happen, but because it apparently can,
					// handle this corner case.
					other.remove(key);
					
				} else {
					other.insert(key, value);
				}
			}
		}
	}
	
	/**
	 * Copies top-level entries from other. Keys present only here are kept, and null values in
	 * other remove the key here.
	 */
	public void copyFrom(ExtendedMap other) {
		if (other != null) {
			Set<String> keys = other.keySet();
			
			for (String key : keys) {
				Object value = other.get(key);
				
				if (value == null) {
					// This shouldn't generally happen, but because it apparently can,
					// handle this corner case.
					remove(key);
					
				} else {
					insert(key, value);
				}
			}
		}
	}
	
	// ------------------------------------------------------------------------------------------------
	// MAP INTERFACE IMPLEMENTATION
	// ------------------------------------------------------------------------------------------------
	
	@Override
	public Object put(String key, Object obj) {
		Object result;
		
		if (mWrappedMap != null) {
			result = mWrappedMap.put(key, obj);
			
		} else {
			result = super.put(key, obj);
		}
		
		return result;
	}
	
	@Override
	public Object get(Object key) {
		Object result;
		
		if (mWrappedMap != null) {
			result = mWrappedMap.get(key);
			
		} else {
			result = super.get(key);
		}
		
		return result;
	}

	@Override
	public void clear() {
		if (mWrappedMap != null) {
			mWrappedMap.clear();
			
		} else {
			super.clear();
		}
	}

	@Override
	public int size() {
		int size;
		
		if (mWrappedMap != null) {
			size = mWrappedMap.size();
			
		} else {
			size = super.size();
		}
		
		return size;
	}

	@Override
	public boolean isEmpty() {
		boolean isEmpty;
		
		if (mWrappedMap != null) {
			isEmpty = mWrappedMap.isEmpty();
			
		} else {
			isEmpty = super.isEmpty();
		}
		
		return isEmpty;
	}

	@Override
	public boolean containsKey(Object key) {
		boolean hasKey;
		
		if (mWrappedMap != null) {
			hasKey = mWrappedMap.containsKey(key);
			
		} else {
			hasKey = super.containsKey(key);
		}
		
		return hasKey;
	}

	@Override
	public boolean containsValue(Object value) {
		boolean hasValue;
		
		if (mWrappedMap != null) {
			hasValue = mWrappedMap.containsValue(value);
			
		} else {
			hasValue = super.containsValue(value);
		}
		
		return hasValue;
	}

	@Override
	public void putAll(Map<? extends String, ?> map) {
		if (mWrappedMap != null) {
			mWrappedMap.putAll(map);
			
		} else {
			super.putAll(map);
		}
	}

	@Override
	public Object remove(Object key) {
		Object result;
		
		if (mWrappedMap != null) {
			result = mWrappedMap.remove(key);
			
		} else {
			result = super.remove(key);
		}
		
		return result;
	}

	@Override
	public Set<String> keySet() {
		Set<String> result;
		
		if (mWrappedMap != null) {
			result = mWrappedMap.keySet();
			
		} else {
			result = super.keySet();
		}
		
		return result;
	}

	@Override
	public Collection<Object> values() {
		Collection<Object> result;
		
		if (mWrappedMap != null) {
			result = mWrappedMap.values();
			
		} else {
			result = super.values();
		}
		
		return result;
	}

	@Override
	public Set<java.util.Map.Entry<String, Object>> entrySet() {
		Set<java.util.Map.Entry<String, Object>> result;
		
		if (mWrappedMap != null) {
			result = mWrappedMap.entrySet();
			
		} else {
			result = super.entrySet();
		}
		
		return result;
	}

	@Override
	public boolean equals(Object object) {
		boolean result;
		
		if (mWrappedMap != null) {
			result = mWrappedMap.equals(object);
			
		} else {
			result = super.equals(object);
		}
		
		return result;
	}

	@Override
	public int hashCode() {
		int result;
		
		if (mWrappedMap != null) {
			result = mWrappedMap.hashCode();
			
		} else {
			result = super.hashCode();
		}
		
		return result;
	}

	@Override
	public String toString() {
		String result;
		
		if (mWrappedMap != null) {
			result = mWrappedMap.toString();
			
		} else {
			result = super.toString();
		}
		
		return result;
	}
}
