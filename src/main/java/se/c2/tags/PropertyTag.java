/*
 * Looks up a resource string through RM by function, key and default, in the tag's language or
 * else RM's current one. It optionally HTML-escapes the string, writes it to the page and, when
 * var is non-empty, also stores it as a page attribute. The body is always skipped.
 */
package se.c2.tags;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.util.resources.RM;

public class PropertyTag extends TagSupport
{
	private static final Logger logger = LoggerFactory.getLogger( PropertyTag.class.getName() );
	
	private String function;
	private String key;
	private String defaultValue = "";
	private String language;
	private String var;
	private boolean escapeXml;
	

	@Override
	public int doStartTag()
	{
		try
		{
			JspWriter out = this.pageContext.getOut();
			
			// A language set on the tag overrides RM.getLanguage(); a null language attribute
			// falls back to it.
			String property = RM.getString(function, key, defaultValue, this.language != null ? this.language : RM.getLanguage());

			if (escapeXml)
			{
				// Escaping happens before both the write and the var store, so the attribute holds
				// the escaped text too.
				property = StringEscapeUtils.escapeHtml(property);
			}
			
			out.print(property);

			// An unset or empty var means the value is only printed.
			if (var != null && !"".equals(var))
			{
				pageContext.setAttribute(var, property);
			}
		}
		catch(IOException ioe){
			// A write failure is logged and the tag still returns SKIP_BODY; var is not set
			// because the print comes first.
			logger.error( "Error in PropertyTag::doStartTag", ioe );
		}
		return SKIP_BODY;
	} 

	/**
	 * @return the function
	 */
	public String getFunction()
	{
		return function;
	}

	/**
	 * @param from the function to set
	 */
	public void setFunction(String from)
	{
		this.function = from;
	}

	/**
	 * @return the key
	 */
	public String getKey()
	{
		return key;
	}

	/**
	 * @param key the key to set
	 */
	public void setKey(String key)
	{
		this.key = key;
	}

	/**
	 * @return the defaultValue
	 */
	public String getDefaultValue()
	{
		return defaultValue;
	}

	/**
	 * @param defaultValue the defaultValue to set
	 */
	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	/**
	 * @return the language
	 */
	public String getLanguage()
	{
		return language;
	}

	/**
	 * @param language the language to set
	 */
	public void setLanguage(String language)
	{
		this.language = language;
	}

	public String getVar()
	{
		return var;
	}

	public void setVar(String var)
	{
		this.var = var;
	}

	public boolean isEscapeXml()
	{
		return escapeXml;
	}

	public void setEscapeXml(boolean escapeXml)
	{
		this.escapeXml = escapeXml;
	}
	
	

}
