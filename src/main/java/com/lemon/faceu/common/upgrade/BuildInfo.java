/*
 * Returns a fixed three-line text block naming the build branch, revision and build time, each
 * line ending in a newline.
 */
package com.lemon.faceu.common.upgrade;

public class BuildInfo
{

	static public String info()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("[branch] ").append("HEAD").append("\n");
		sb.append("[rev   ] ").append("14973").append("\n");
		sb.append("[time  ] ").append("2018/07/30 10:36:24.024").append("\n");
		
		return sb.toString();
	}
	

}
