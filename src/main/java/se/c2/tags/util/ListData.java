package se.c2.tags.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 *An object of this class wraps the list of data that needs to be used
 *to fill the JSP view list.
 */
public class ListData
{
	/**
	* This list stores the row data of the list.
 	*/
	private List<List<String>> info;
	
	private List<String> header;
	public static final String DESC_ORDER = "descending";
	public static final String ASC_ORDER = "ascending";
	
	public ListData()
	{
		info = new ArrayList<List<String>>();
		header = null;
	}
	
	/**Description.
	* This method stores the passed argument into header list.
	 *@param headers List of String elements
	*/
	public void setHeader(List<String> headers)
	{
		this.header = headers;
	}
	
	/**Description.
	* This method returns the header list.
	 *@return List of String
	*/
	public List<String> getHeader()
	{
		return header;
	}
	
	/**Description.
	 *A row data to be displayed in the view list is added to this method.
	* Comments.
	 *@param rowInfo.
	 */
	public void setRowInfo(List<String> rowInfo)
	{
		info.add(rowInfo);
	}
	
	/**Description.
	* This method returns the body data of the list which is displayed
	* to the view list.
	 *@return List of List of String.
	*/
	public List<List<String>> getBodyInfo()
	{
		return info;
	}
	
	/**Description.
	*This method returns the row data of the given row number.
 	*Comments : if the given row number is not less than to the size of list of row data,
	 *the return value will be null.
 	*Method returns row data defined by a List of String.
	 *@param row row number of a arbitrary row data
	* @return List of String.
	*/
	public List<String> getRowInfo(int row)
	{
		if(row < info.size())
		{
			return info.get(row);
		}
		
		return null;
	}
	
	/**
	*Description.
	*Comments.
	*Clears all the list data.
	*/
	public void clearData()
	{
		info = new ArrayList<List<String>>();
		header = null;
	}
		
	public void sort(Map<Long, List<String>> data, String order)
	{
		Enumeration<Long> keys = Collections.enumeration(data.keySet());
		int i = 0;
		
		/* Get all the keys */
		Long dataKeys[] = new Long[data.size()];
		
		while(keys.hasMoreElements())
		{
			dataKeys[i] = keys.nextElement();
			i++;
		}
		
		/* sort it */
		Arrays.sort(dataKeys);
		
		if(order.equalsIgnoreCase(DESC_ORDER))
		{
			getKeysInDescOrder(dataKeys, data);
		}
		else
		{
			getKeysInAscOrder(dataKeys, data);
		}
	} // end sort()
	
	private void getKeysInAscOrder(Long dataKeys[], Map<Long, List<String>> data)
	{
		for(Long key: dataKeys)
		{
			info.add(data.get(key));
		}
	}
	
	private void getKeysInDescOrder(Long dataKeys[], Map<Long, List<String>> data)
	{
		for(int i = dataKeys.length - 1; i > -1; i--)
		{
			info.add(data.get(dataKeys[i]));
		}
	}
}
