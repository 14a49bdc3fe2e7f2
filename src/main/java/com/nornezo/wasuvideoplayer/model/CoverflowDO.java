/*
 * Coverflow slide holding a poster image plus an asset item kept as JSON text.
 */
package com.nornezo.wasuvideoplayer.model;

public class CoverflowDO {
	public String poster="";
	/**AssetItem  json*/
	public String ap="";
	public CoverflowDO(){
	}
}
