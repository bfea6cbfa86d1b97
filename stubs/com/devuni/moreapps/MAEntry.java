// Stand-in for the maker's com.devuni.moreapps.MAEntry library class, written from this app's calls.
package com.devuni.moreapps;

/**
 * One app of the maker's catalogue. The stand-in client makes none.
 */
public class MAEntry
{
	public String	pack;
	public String	title;
	public String	desc;
	public String	marketId;
	public String	marketWebId;
	public int		category;
	public int		order;
}
