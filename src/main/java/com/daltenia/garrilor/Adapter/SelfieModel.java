/*
 * Holds one intruder photo's path, time text and app name for SelfieAdapter.
 */
package com.daltenia.garrilor.Adapter;

public class SelfieModel 
{
	String path;
	String time;
	String appName;
	public SelfieModel(String path, String time, String appName)
	{
		this.path = path;
		this.appName = appName;
		this.time = time;
	}
}
