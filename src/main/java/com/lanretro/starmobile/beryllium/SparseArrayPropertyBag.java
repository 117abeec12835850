/*
 * Stores integer-keyed values, accepting only keys present in the type table given at construction
 * and only values castable to that key's class. get and set reject unknown keys with
 * IllegalArgumentException.
 */
package com.lanretro.starmobile.beryllium;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** @exclude */
public class SparseArrayPropertyBag implements PropertyBag
{
	private final SparseArray propertyTypes;
	private final SparseArray values;

	public SparseArrayPropertyBag(SparseArray propertyTypes)
	{
		super();
		this.propertyTypes = propertyTypes;
		this.values = new SparseArray(propertyTypes.size());
	}

	public Set entrySet()
	{
		Map entries = new HashMap();
		for (int i = 0; i < values.size(); i++)
		{
			int key = values.keyAt(i);
			entries.put(key, values.valueAt(i));
		}
		// Built from a fresh HashMap, so only keys that have been set appear.
		return entries.entrySet();
	}

	public Object get(int key)
	{
		Class valueType = (Class) this.propertyTypes.get(key);
		if (valueType == null)
		{
			throw new IllegalArgumentException("Property is not supported: "
					+ String.valueOf(key));
		}
		// A supported key that was never set returns null.
		return this.values.get(key);
	}

	public void set(int key, Object value)
	{
		Class valueType = (Class) this.propertyTypes.get(key);
		if (valueType == null)
		{
			throw new IllegalArgumentException("Property is not supported: "
					+ String.valueOf(key));
		}
		try
		{
			// Class.cast lets null through, so a key can be set to null; a String for a Boolean
			// key throws ClassCastException, rethrown as IllegalArgumentException.
			this.values.put(key, valueType.cast(value));
		}
		catch (ClassCastException cce)
		{
			throw new IllegalArgumentException("Value has an invalid type", cce);
		}
	}
}
