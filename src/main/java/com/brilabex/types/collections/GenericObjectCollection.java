/*
 * A String-keyed HashMap that also carries a name and a description; map operations such as put or
 * clear leave the name and description as they were set.
 */
package com.brilabex.types.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GenericObjectCollection<T> extends HashMap<String, T>
{
	protected String _name;
	protected String _description;
	
	public GenericObjectCollection(){
		super();
	}

	public GenericObjectCollection(int initialCapacity){
		super(initialCapacity);
	}

	public GenericObjectCollection(Map m){
		super(m);
	}
	
	public GenericObjectCollection(int initialCapacity, float loadFactor ){
		super(initialCapacity, loadFactor);
	}

	public String getName()
	{
		return _name;
	}
	
	public void setName(String name)
	{
		_name = name;
	}
	
	public String getDescription()
	{
		return _description;
	}
	
	public void setDescription(String desc)
	{
		_description = desc;
	}
	
	public boolean containsEntity(String name)
	{
		return this.containsKey(name);
	}
	
	/**
	 * Builds a new list of the keys sorted in natural String order, giving callers a stable order
	 * that HashMap iteration does not.
	 */
	public ArrayList<String> getNames()
	{
		ArrayList<String> alNames = new ArrayList<String>();
		for(String s : this.keySet())
		{
			alNames.add(s);
		}
		Collections.sort(alNames);
		return alNames;
	}	
	
}
