package app.printer.monitor;

import com.starmicronics.stario10.GalsaRioStatus;

import java.util.List;

/**
 * One handler per monitored feature. Status-only handlers react in updateStatus and accept any
 * response in parseResponse.
 */
public interface PrinterHandler {
	/**
	 * The data to be sent to the printer to acquire a response.
	 */
	List<Byte> getRequestBytes();
	/**
	 * Whether this handler only uses the printer status instead of parsing a response.
	 */
	boolean isStatusOnly();
	/**
	 * Parse response from printer.
	 * 
	 * @param response Response from printer.
	 * @return Is parse completed?
	 */
	boolean parseResponse(List<Byte> response);
	/**
	 * Update the status and run the corresponding delegate.
	 */
	void updateStatus(GalsaRioStatus status);
}
