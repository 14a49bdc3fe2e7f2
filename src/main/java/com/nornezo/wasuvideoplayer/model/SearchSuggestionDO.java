/*
 * Search suggestion pairing a display name with its url.
 */
package com.nornezo.wasuvideoplayer.model;

public class SearchSuggestionDO {
	public String name="";
	public String url="";
}
