// Stand-in for Installation Manager's logger API, which can't be had here: only the members that
// the custom actions call.
package com.ibm.cic.agent.core.api;

public interface ILogger
{
	void info(String message);

	void error(String message);
}
