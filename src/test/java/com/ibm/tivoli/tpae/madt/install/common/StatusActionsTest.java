/*
 * Checks that two custom actions stop by throwing a CoreException whose status carries a severity
 * and the message they were given. LaunchConfigReminder stops with INFO on the mixed-case
 * "upDate", and ShowPostError stops with ERROR using its first argument as the message.
 */
package com.ibm.tivoli.tpae.madt.install.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

class StatusActionsTest
{
	@Test
	void launchConfigReminderStopsOnlyOnUpdate() throws Exception
	{
		CoreException e = assertThrows(CoreException.class,
			() -> new LaunchConfigReminder().run(new String[] { "upDate", "Run the configuration tool" }));
		assertEquals(IStatus.INFO, e.getStatus().getSeverity());
		assertEquals("Run the configuration tool", e.getStatus().getMessage());

		// Any other first argument must return without throwing.
		new LaunchConfigReminder().run(new String[] { "install" });
	}

	@Test
	void showPostErrorStopsWithAnError()
	{
		CoreException e = assertThrows(CoreException.class,
			() -> new ShowPostError().run(new String[] { "Deployment failed", "a", "b" }));
		assertEquals(IStatus.ERROR, e.getStatus().getSeverity());
		assertEquals("Deployment failed", e.getStatus().getMessage());
	}
}
