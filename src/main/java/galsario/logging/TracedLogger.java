package galsario.logging;

import com.starmicronics.stario10.StarIO10Logger;
import com.starmicronics.starlogger.StarLogger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class TracedLogger {
	/**
	 * This object is for dispatch StarLogger log.
	 */
	public final Object sender;
	/**
	 * This className is for dispatch StarLogger log.
	 */
	public final String className;
	/**
	 * This methodName is for dispatch StarLogger log.
	 */
	public final String methodName;

	/**
	 * Write log to StarLogger if logging is enabled.
	 * 
	 * @param messageFactory A lambda function that returns a log message.
	 */
	public final void log(Function0<?> messageFactory) {
		Intrinsics.checkNotNullParameter(messageFactory, "messageFactory");
		if (StarIO10Logger.Companion.isLogging$stario10_release()) {
			String message = String.valueOf(messageFactory.invoke());
			StarLogger starLogger = StarLogger.instance;
			Thread thread = Thread.currentThread();
			Intrinsics.checkNotNullExpressionValue(thread, "Thread.currentThread()");
			long threadId = thread.getId();
			// The sender's hash tells apart instances that share a class and method, e.g. "Thread:
			// 12, [4711] Foo#bar text".
			int senderHash = this.sender.hashCode();
			starLogger.log("Thread: " + threadId + ", [" + senderHash + "] " + className + "#" + methodName + " " + message);
		}

	}

	/**
	 * The line number is not stored.
	 */
	public TracedLogger(Object sender, String className, String methodName, int lineNumber) {
		Intrinsics.checkNotNullParameter(sender, "sender");
		Intrinsics.checkNotNullParameter(className, "className");
		Intrinsics.checkNotNullParameter(methodName, "methodName");
		this.sender = sender;
		this.className = className;
		this.methodName = methodName;
	}
}
