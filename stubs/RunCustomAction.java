// Stand-in for Installation Manager's part in a custom action: loads the action named by the first
// argument, creates it and calls run with the remaining arguments. A CoreException from run stops
// it: the status's severity and message are printed and the exit code is 1.
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class RunCustomAction
{
	public static void main(String[] args) throws Exception
	{
		Object action = Class.forName(args[0]).getDeclaredConstructor().newInstance();
		try {
			action.getClass().getMethod("run", String[].class)
				.invoke(action, (Object) Arrays.copyOfRange(args, 1, args.length));
		} catch (InvocationTargetException e) {
			if (!(e.getCause() instanceof CoreException)) {
				throw e;
			}
			IStatus status = ((CoreException) e.getCause()).getStatus();
			String severity = status.getSeverity() == IStatus.ERROR ? "ERROR"
				: status.getSeverity() == IStatus.WARNING ? "WARNING" : "INFO";
			System.out.println(severity + ": " + status.getMessage());
			System.exit(1);
		}
	}
}
