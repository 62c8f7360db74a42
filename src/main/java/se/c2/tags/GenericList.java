package se.c2.tags;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.tags.util.ListData;
import se.c2.util.resources.RM;

/**
 * Takes header information and the data in a list and creates an html table.
 */
public class GenericList extends TagSupport
{
	private String listName;
	private String propertiesFile = "Lists";
	private ListData listData;
	private int rows = 0;
	private final static Logger logger = LoggerFactory.getLogger(GenericList.class.getName());
	private String colSeparation = "";

	
	public void setListName(String listName)
	{
		this.listName = listName;
	}
	
	public void setPropertiesFile(String propertiesFiles)
	{
		this.propertiesFile = propertiesFiles;	
	}
	
	public void setListData(ListData listData)
	{
		this.listData = listData;	
	}
	
	public void setRows(int rows)
	{
		this.rows = rows;
	}
	
	@Override
	public int doStartTag()
	{
		try
		{
			JspWriter out = this.pageContext.getOut();
			displayList(out);
		}
		catch(IOException ioe)
		{
			String er = "Error when is creating a  tag in doStartTag method."+ioe;
			logger.debug(er);
		}
		return SKIP_BODY;
	} 
	
	private void displayList(JspWriter out) throws IOException
	{
		String displayWithHeader = RM.getString(propertiesFile, listName+".withHeader");
		
		if(displayWithHeader == null || displayWithHeader.isEmpty())
		{
			displayWithHeader = RM.getString(propertiesFile, "defaultList.withHeader");
		}
		
		// Also read in the width of one of the table's cells (separator cells) once
		colSeparation = RM.getString(propertiesFile, listName+".colSeparation");
		if(colSeparation == null || colSeparation.isEmpty())
		{
			colSeparation = RM.getString(propertiesFile, "defaultList.colSeparation");
		}
		
		// Start of the table
		out.println("<TABLE name=\"list\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
		
		// Display the header if needed.
		out.println("   <TR>");
		if(displayWithHeader.equals("yes"))
		{
			List header = listData.getHeader();
			displayHeader( header, out);
		}
		out.println("   </TR>");
		
		// Display the rest of the listinformation
		List info = listData.getBodyInfo();
		displayInformation( info, out );
		
		// End the table
		out.println("</TABLE>");
		
	}// End of displayList() method
	
	/**
	 * Displays the header row if needed
	 * @param headers
	 */
		private void displayHeader(List<String> headers, JspWriter out )throws IOException
		{
			// The header style should be added in the list defination file with name listName.headerStyle.
			String headerStyle = RM.getString(propertiesFile, listName+".headerStyle");
			if(headerStyle == null || headerStyle.isEmpty())
			{
				headerStyle = RM.getString(propertiesFile, "defaultList.headerStyle");
			}
			
            for(String header:headers)
  	        {
  	       		out.println("<TD class=\""+ headerStyle +"\">");
  	    		out.println( header );
  	    		out.println("</TD>");
  	    		
  	    		// Print an empty cell here to get some separation between the data cells
  	    		out.println("<TD width=\""+ colSeparation +"\">&nbsp;</TD>");
  	        }
		}// end of displayHeader
		
		/**
		 * Used to go through the list of information and display it in the table
		 * @param info
		 */
		private void displayInformation( List info, JspWriter out) throws IOException
		{
			String rowDataStyle = RM.getString(propertiesFile, listName+".rowDataStyle");
			String[] colors = getRowColors();
			
			int infoRows = 0;
			if(rows == 0)
			{
			  infoRows = info.size();
			}
			else
			{
			  infoRows = rows;
			}
			
			if(rowDataStyle == null || rowDataStyle.isEmpty())
			{
				rowDataStyle = RM.getString(propertiesFile, "defaultList.rowDataStyle");
			}
			
			// Now let's start printing the row data. 	
			for( int i = 0; i< info.size() && i<infoRows; i++) 
			{
				List rowData = (List)info.get( i );
				String rowColor = colors[i%colors.length];
				
				// This is the beginning of the row
				out.println("<TR bgcolor=\""+rowColor+"\">");
				
				// Loop through the cells
				for(Object cellDataObj:rowData)
				{
					String cellData = (String) cellDataObj;
					
					if(cellData.equals("null") || cellData.isEmpty())
					{
						cellData = "&nbsp;";
					}
					
					out.println("<TD class=\""+rowDataStyle+"\">");
					out.println(cellData);
					out.println("</TD>");
					
					// Print an empty cell here to get some separation between the data cells
					out.println("<TD width=\""+colSeparation+"\">&nbsp;</TD>");
				}
				
				out.println(  "</TR>" );
			}
		}// End of displayInformation()
		
		// look if the list contains special colors set up to it. 
		private String[] getRowColors()
		{
			
			String[] colors = null;
			String countColors = RM.getString(propertiesFile, listName+".countColors");
			if(countColors != null && !countColors.isEmpty())
			{
				colors = new String[Integer.parseInt(countColors)];
			}
			
			if( colors == null)
			{
				colors = getDefaultRowColors();
			}
			else
			{	
				for(int i = 0; i < Integer.parseInt(countColors); i++)
				{
					colors[i] = RM.getString(propertiesFile, listName+".color"+i);
				}
			}
			
			return colors;
		}// End of getRowColors()
		
		// if no color sets exist for the list then the default colors are used.
		private String[] getDefaultRowColors()
		{
			String countColors = RM.getString(propertiesFile, "defaultList.countColors");
			String[] colors = new String[Integer.parseInt(countColors)];
			
			for(int i = 0; i < Integer.parseInt(countColors); i++)
			{
				colors[i] = RM.getString(propertiesFile, "defaultList.color"+i);
			}
			
			return colors;
		}// End of getDefaultRowColors()
		
		
}
