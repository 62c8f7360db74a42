/*
 * Static helper functions for pages; concat joins two strings, and a null argument becomes "null".
 */
package se.c2.tags;

/**
 * JSTL like functions.
 */
public class Functions
{
	
	private Functions(){}
	
	public static String concat(String start, String end){
		return start + end;
	}
	
}
