/*
 * Declares a single abstract hook, onFailure, that receives a StarIO10Exception.
 */
package app.printer.monitor;

import com.starmicronics.stario10.StarIO10Exception;

public abstract class IoErrorCallback {
	public abstract void onFailure(StarIO10Exception exception);
}
