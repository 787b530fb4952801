// Stand-in for Installation Manager's logger factory, which can't be had here: each message goes to
// standard error with its level and the logger's name.
package com.ibm.cic.agent.core.api;

public class IMLogger implements ILogger
{
	private final String name;

	private IMLogger(String name)
	{
		this.name = name;
	}

	public static ILogger getLogger(String name)
	{
		return new IMLogger(name);
	}

	public void info(String message)
	{
		write("INFO", message);
	}

	public void error(String message)
	{
		write("ERROR", message);
	}

	private void write(String level, String message)
	{
		System.err.println(level + " " + name + ": " + message);
	}
}
