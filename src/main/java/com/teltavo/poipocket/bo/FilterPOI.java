/*
 * A serializable POI list filter combining a sort mode, selected tags and a full-text string. It
 * can be compared and its tags turned into display text.
 */
package com.teltavo.poipocket.bo;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterPOI  implements Serializable
{
	/**
	 * One of the Sort_ constants, defaulting to newest first.
	 */
	public int Sort = Sort_Newest;
	public ArrayList<String> Tags;
	public String Fulltext = "";
	
	public static final int Sort_Newest = 1;
	public static final int Sort_Oldest = 2;
	public static final int Sort_AZ = 3;
	public static final int Sort_ZA = 4;
	public static final int Sort_Nearest = 5;
	
    public FilterPOI(int _sortType) 
    {
        Sort = _sortType;
    	Tags = new ArrayList<String>();
    }
    
    @Override
    public boolean equals(Object other)
    {
    	if (!(other instanceof FilterPOI))
    		return false;
    	FilterPOI filter = (FilterPOI) other;
    	// ArrayList equality compares order, so tags [a, b] and [b, a] make unequal filters.
    	return Sort == filter.Sort && Tags.equals(filter.Tags)
    			&& (Fulltext == null ? filter.Fulltext == null : Fulltext.equals(filter.Fulltext));
    }

    /**
     * An empty tag matches only when no tags are selected. Any other tag must be in the list.
     */
    public boolean HasTagListItem(String tagToTest)
    {
    	if (tagToTest.equals(""))
    		return Tags.size() == 0;
    	else
    		return Tags.contains(tagToTest);
    		
    }
    
    /**
     * Joins tags with a comma and a space, for example [a, b] gives "a, b".
     */
    public String GetTagString()
    {
    	String result = "";
        for (int i = 0; i < Tags.size(); i++) 
        {
            if (result != "")
            	result += ", ";
            result += Tags.get(i);
        }    
        return result;
    }
}
