/*
 * A plain holder for the result returned by SearchCamera.CameraSearch. It has only public fields
 * and no logic.
 */
package com.rallevik.idog.activity;

public class SearchStatus {

	public int bfind;
	public int bfirst;
	public int bspeedlim;
	public int wvoice;
	public short wdis;
	public short windex;
	
}
