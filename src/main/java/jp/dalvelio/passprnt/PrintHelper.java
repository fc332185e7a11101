/*
 * Turns a bitmap into printer command bytes, sends them on a background task, and offers printer
 * discovery, firmware and emulation probes plus parsers for string settings. A caller builds the
 * helper with port name, settings and timeout, applies the setters, calls queuePage to build the
 * page bytes from the current cut and detect settings, and then calls print() to start PrintTask.
 * print() returns at once, and the outcome appears later through isPrintDone and getLastResult.
 * PrintTask loops over connection attempts: open the port, write any AHEAD peripheral command,
 * check status, write the page and any AFTER command, then check status again. On failure in
 * ENABLE state it shows a dialog on the UI thread and polls flags set by the dialog's buttons or
 * by cancel(), then retries or returns the error.
 */
package jp.dalvelio.passprnt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.WindowManager;
import android.widget.Toast;

import com.starmicronics.stario10.InterfaceType;
import com.starmicronics.stario10.StarDeviceDiscoveryManager;
import com.starmicronics.stario10.StarDeviceDiscoveryManagerFactory;
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import jp.dalvelio.passprnt.PrefStore.PrefKey;
import jp.dalvelio.passprnt.command.Command;
import jp.dalvelio.passprnt.command.Timing;
import printer.command.CommandFactory;
import printer.command.CommandFactory.PrinterModel;
import printer.command.PrinterCommander;
import printer.lan.PrinterConnection;
import printer.lan.PrinterException;
import printer.lan.PrinterStatus;

import static jp.dalvelio.passprnt.ErrorInfo.ErrorCode.CODE_00;
import static jp.dalvelio.passprnt.ErrorInfo.ErrorCode.CODE_04;
import static jp.dalvelio.passprnt.ErrorInfo.ErrorCode.CODE_05;
import static jp.dalvelio.passprnt.ErrorInfo.ErrorCode.CODE_07;
import static jp.dalvelio.passprnt.ErrorInfo.ErrorCode.CODE_08;
import static jp.dalvelio.passprnt.ErrorInfo.ErrorCode.CODE_10;
import static jp.dalvelio.passprnt.ErrorInfo.ErrorCode.CODE_13;

/**
 * Helper class for printing
 */
public class PrintHelper {
	/**
	 * Used for resources, preferences, dialogs and opening ports; the one-argument constructor
	 * sets only this field.
	 */
	private Context context = null;
	private String portName;
	private String portSettings;
	/**
	 * Connection timeout passed to PrinterConnection.getPort; PrintTask may raise the end-of-block
	 * timeout above it for portable or mini settings.
	 */
	private int timeout;
	/**
	 * Page bytes built by queuePage and concatenated by PrintTask; set back to null when the task
	 * ends, so queuePage must run again before another print.
	 */
	private ArrayList<byte[]> pageData = null;
	/**
	 * Created once by the five-argument constructor; because an AsyncTask can be executed only
	 * once, print() can start it only once per helper.
	 */
	private PrintTask printTask = null;
	/**
	 * Null until PrintTask finishes; then holds the result it returned.
	 */
	private ErrorInfo lastResult;
	/**
	 * Written by cancel() on the caller's thread and polled by the background thread while it
	 * waits for a dialog, so it is volatile.
	 */
	private volatile boolean cancelRequested;
	/**
	 * False from onPreExecute until onPostExecute or onCancelled runs on the UI thread; read by
	 * isPrintDone.
	 */
	private volatile boolean printDone;
	private DetectMode detectMode;
	private CutType cutType;
	private EnabledState enabledState;
	/**
	 * Optional extra command whose timing decides whether PrintTask writes it before or after the
	 * page bytes.
	 */
	private Command peripheralCommand;

	/**
	 * Enum representing type of cut</br>
	 * </br>
	 */
	public enum CutType {
		/**
		 * Do partial cut</br>
		 */
		PARTIAL,
		/**
		 * Do full cut</br>
		 */
		FULL,
		/**
		 * Do not cut</br>
		 */
		NOCUT,
		/**
		 * Tear bar setting</br>
		 */
		TEARBAR
	}

	/**
	 * Enum representing type of print order</br>
	 * </br>
	 */
	public enum PrintOrder {
		/**
		 * Off</br>
		 */
		OFF,
		/**
		 * Print ahead</br>
		 */
		AHEAD,
		/**
		 * Print after</br>
		 */
		AFTER
	}

	/**
	 * Enum representing cash drawer pulse width</br>
	 * </br>
	 */
	public enum PulseWidth {
		/**
		 * Short pulse</br>
		 */
		SHORT,
		/**
		 * Standard pulse</br>
		 */
		MIDDLE
	}

	/**
	 * Enum representing enabled state</br>
	 * </br>
	 */
	public enum EnabledState {
		/**
		 * Enabled</br>
		 */
		ENABLE,
		/**
		 * Disabled</br>
		 */
		DISABLE
	}

	/**
	 * transmission emulation<br>
	 */
	public enum Emulation {
		/**
		 * Command set reported by detectStarLine, detectStarPrnt and guessEmulation; UNKNOWN is
		 * returned when a port fails or the port name matches no known case.
		 */
		STARPRNT, STARLINE, ESCPOS, UNKNOWN
	}

	/**
	 * Paper detect mode; buildPrintData sends getCode() as the last byte of a raw command on the
	 * StarGraphic path, and ignore means no command is added.
	 */
	public enum DetectMode {
		disable(0, "disable"),
		enable(1, "enable"),
		enablewithtopsearch(2, "enablewithtopsearch"),
		enableAndDetectAtPowerOn(2, "enableAndDetectAtPowerOn"),
		ignore(255, "ignore");

		private final int code;
		private final String name;

		private DetectMode(int code, String name) {
			this.code = code;
			this.name = name;
		}

		public int getCode() {
			return code;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Sensor choices looked up by label in parseSensorPosition, where matching is
	 * case-insensitive.
	 */
	public enum SensorPosition {
		surface(0, "surface"),
		gaphole(1, "gaphole"),
		back(2, "back"),
		back2(1, "back2"),
		unknown(0, "unknown");

		private final String label;

		private SensorPosition(final int code, final String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	/**
	 * Outcome of checkFirmware: the SUPPORTED values name a command set, CUSTOM_FIRMWARE marks an
	 * unparseable version, and INVALID_INFORMATION marks a null info map.
	 */
	public static enum FirmwareStatus {
		SUPPORTED_STARLINE,
		SUPPORTED_STARPRNT,
		SUPPORTED_ESCPOS,
		NON_SUPPORTED_PRINTER,
		NON_SUPPORTED_FIRMWARE,
		CUSTOM_FIRMWARE,
		INVALID_INFORMATION,
	}

	/**
	 * A nested class that performs an asynchronous process that executes the print process in the background.<br>
	 */
	public class PrintTask extends AsyncTask<EnabledState, String, ErrorInfo> {
		/**
		 * Outcome of the current attempt; doInBackground writes it, and onProgressUpdate reads it
		 * to fill the dialog title, text and buttons.
		 */
		private ErrorInfo result;
		private EnabledState mode;
		/**
		 * dialogDismissed and retryChosen are set by the dialog's button listeners on the UI
		 * thread and polled by doInBackground on the worker thread, so both are volatile.
		 */
		private volatile boolean dialogDismissed;
		private volatile boolean retryChosen;
		private Context context;

		PrintTask(Context context) {
			this.context = context;
		}

		/**
		 * Stores a query-string fragment describing the result under the ERRORCODE preference, so
		 * whatever reads that preference can append it to the callback. With no callback it stores
		 * "nodata".
		 */
		private void reportErrorCode() {
			PrefStore sharedPrefs = new PrefStore(context);
			String callback = sharedPrefs.getString(PrefKey.CALLBACK);
			// A stored value of "null", in any case, is treated as having no callback.
			if (callback.equalsIgnoreCase("null")) {
				callback = "";
			} else {
				callback = sharedPrefs.getString(PrefKey.CALLBACK);
			}
			String errorCode = "";
			if (callback.equalsIgnoreCase("")) {
				errorCode = "nodata";
			} else {
				boolean compatibility;
				PrefKey key = PrefKey.COMPATIBILITY;
				if (sharedPrefs.getString(key).equalsIgnoreCase("null")) {
					compatibility = false;
				} else {
					compatibility = Boolean.parseBoolean(sharedPrefs.getString(key));
				}
				String separator = "";
				// Picks the separator for appending the fragment. For a callback of "app?a=1" with
				// compatibility false, the fragment starts with "&". With compatibility true, or
				// with no "?" in the callback, it starts with "?".
				if (callback.contains("?") && !compatibility) {
					separator = "&";
				} else {
					separator = "?";
				}
				errorCode = separator + "passprnt_code=" + result.getCode() + "&passprnt_message=" + result.getName();
			}
			sharedPrefs.putString(PrefKey.ERRORCODE, errorCode);
		}

		/**
		 * Runs on the worker thread. Each turn of the loop is one full attempt, and the loop ends
		 * only through a return. A continue after the user picks retry still passes through the
		 * finally block, so any open port is released before the next attempt opens a new one.
		 */
		@Override
		protected ErrorInfo doInBackground(EnabledState... params) {
			for (; ; ) {
				// Before retrying on a TCP port, waits 500 ms before reconnecting.
				if (retryChosen && portName.toLowerCase().startsWith("tcp:")) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException ex) {
					}
				}
				PrinterStatus status = new PrinterStatus();
				mode = params[0];
				// Each attempt clears the cancel flag, so cancel() only ends a dialog wait that is
				// already under way.
				cancelRequested = false;
				dialogDismissed = false;
				retryChosen = false;
				// Each attempt starts from success; the error branches below replace this result.
				result = new ErrorInfo(context, CODE_00);
				String opts = portSettings + "";
				// Computed once per attempt, so the AHEAD write and the AFTER write send the same
				// bytes.
				byte[] commandBytes = peripheralCommand != null ? peripheralCommand.getBytes() : null;
				PrinterConnection printer = null;
				try {
					try {
						// A failure to open the port gives CODE_04. In DISABLE mode the error is
						// returned at once with no dialog.
						printer = PrinterConnection.getPort(portName, opts, timeout, context);
					} catch (PrinterException pex) {
						result = new ErrorInfo(context, CODE_04);
						if (mode == EnabledState.ENABLE) {
							publishProgress("");
							// Blocks the worker thread, checking every 200 ms, until a dialog
							// button or cancel() sets a flag. publishProgress has already asked
							// the UI thread to show the dialog.
							while (!dialogDismissed && !cancelRequested) {
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
								}
							}
							if (retryChosen) {
								continue;
							}
						}
						return result;
					}
					try {
						try {
							Thread.sleep(100);
						} catch (InterruptedException ex) {
						}
						// write the peripheral command if it is meant to be sent before the print data
						if (peripheralCommand != null && peripheralCommand.getTiming() == Timing.AHEAD)
							printer.writePort(commandBytes, 0, commandBytes.length);
						//getStatus and setOfflineCode if printer is offline
						try {
							// If the message is "printer is offline", the status is read directly
							// so that the offline branch below can still report cover or paper
							// detail. Any other PrinterException is rethrown to the outer catch,
							// which gives CODE_08.
							status = printer.beginCheckedBlock();
						} catch (PrinterException pex) {
							if (pex.getMessage().equalsIgnoreCase("printer is offline")) {
								status = printer.retrieveStatus();
							} else {
								throw pex;
							}
						}
						// The printer is offline before any page data is sent, giving CODE_05. An
						// open cover takes precedence over empty paper in the extra text.
						// otherError switches the result to CODE_13, whose dialog has no retry
						// button because onProgressUpdate offers retry only for codes 4, 5, 7 and
						// 8.
						if (status.offline) {
							result = new ErrorInfo(context, CODE_05);
							String additionalMsg = "";
							if (status.coverOpen) {
								additionalMsg += context.getString(R.string.print_additionalMsg_coverOpen);
							} else if (status.receiptPaperEmpty) {
								additionalMsg += context.getString(R.string.print_additionalMsg_noPaper);
							} else if (status.otherError) {
								additionalMsg = "";
								result = new ErrorInfo(context, CODE_13);
							} else {
								additionalMsg = "";
							}
							if (mode == EnabledState.ENABLE) {
								publishProgress(additionalMsg);
								while (!dialogDismissed && !cancelRequested) {
									try {
										Thread.sleep(200);
									} catch (InterruptedException e) {
									}
								}
								if (retryChosen)
									continue;
							}
							return result;
						} else {
							// Reuses the same pageData on every retry, because it is cleared only
							// when the task ends.
							byte[] body = PrintHelper.concatBytes(pageData);
							printer.writePort(body, 0, body.length);
							// The AFTER command is written after the page but before
							// endCheckedBlock, so the final status check comes after it.
							if (peripheralCommand != null && peripheralCommand.getTiming() == Timing.AFTER) {
								printer.writePort(commandBytes, 0, commandBytes.length);
							}
							// For portable or mini port settings, a timeout below 20000 ms raises
							// the end-of-block timeout to 20000 ms. For example, a timeout of
							// 10000 becomes 20000, while 30000 is left unchanged. The match here
							// is case-sensitive.
							if ((portSettings.contains(context.getString(R.string.contents_portSettings_portable))
									|| portSettings.contains("mini"))
									&& (timeout < 20000)) {
								printer.setEndCheckedBlockTimeoutMillis(20000);
							}
							//getStatus and setOfflineCode if printer is offline
							try {
								// If the message is "can not write to printer", the status is read
								// directly instead, so that a printer that went offline while
								// printing reports CODE_07 rather than CODE_08.
								status = printer.endCheckedBlock();
							} catch (PrinterException pex) {
								if (pex.getMessage().equalsIgnoreCase("can not write to printer")) {
									status = printer.retrieveStatus();
								} else {
									throw pex;
								}
							}
							if (status.offline) {
								result = new ErrorInfo(context, CODE_07);
								String additionalMsg = "";
								if (status.coverOpen) {
									additionalMsg += context.getString(R.string.print_additionalMsg_coverOpen);
								} else if (status.receiptPaperEmpty) {
									additionalMsg += context.getString(R.string.print_additionalMsg_noPaper);
								} else if (status.otherError) {
									additionalMsg = "";
									result = new ErrorInfo(context, CODE_13);
								} else {
									additionalMsg = "";
								}
								if (mode == EnabledState.ENABLE) {
									publishProgress(additionalMsg);
									while (!dialogDismissed && !cancelRequested) {
										try {
											Thread.sleep(200);
										} catch (InterruptedException e) {
										}
									}
									if (retryChosen) {
										continue;
									}
								}
								return result;
							}
						}
						// Reached when the page was written and the printer stayed online; the
						// result is still CODE_00.
						return result;
					} catch (PrinterException pex) {
						// Any PrinterException during writing or the status checks gives CODE_08,
						// with the same dialog and retry handling as the other errors.
						result = new ErrorInfo(context, CODE_08);
						if (mode == EnabledState.ENABLE) {
							publishProgress("");
							while (!dialogDismissed && !cancelRequested) {
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
								}
							}
							if (retryChosen) {
								continue;
							}
						}
						return result;
					}
				} finally {
					// Runs on every exit, including return and continue, so a port opened in this
					// attempt is always handed back to PrinterConnection.
					if (printer != null) {
						try {
							PrinterConnection.releasePort(printer);
						} catch (PrinterException e) {
						}
					} else {
						status.offline = true;
					}
				}
			}
		}

		/**
		 * Runs on the UI thread before doInBackground and clears the flags a previous run may have
		 * left set.
		 */
		@Override
		protected void onPreExecute() {
			dialogDismissed = false;
			retryChosen = false;
			printDone = false;
		}

		/**
		 * onPostExecute and onCancelled both drop the page bytes, record the result for
		 * getLastResult, and mark the task as done, so isPrintDone turns true either way.
		 */
		@Override
		protected void onPostExecute(ErrorInfo result) {
			pageData = null;
			printDone = true;
			lastResult = result;
		}

		@Override
		protected void onCancelled(ErrorInfo result) {
			pageData = null;
			printDone = true;
			lastResult = result;
		}

		/**
		 * Runs on the UI thread for each publishProgress call. It first saves the error fragment,
		 * then shows a dialog that cannot be dismissed by tapping outside, so only its buttons end
		 * the worker's wait. msg[0] is the extra cover or paper text appended to the description.
		 */
		@Override
		protected void onProgressUpdate(String... msg) {
			try {
				reportErrorCode();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(result.getTitle());
				builder.setMessage(result.getDescription() + msg[0]);
				// Only codes 4, 5, 7 and 8 get a retry button; every dialog gets a cancel button.
				switch (result.getCode()) {
					case 4:
					case 5:
					case 7:
					case 8:
						builder.setPositiveButton(context.getString(R.string.button_retry), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialogDismissed = true;
								retryChosen = true;
							}
						});
						break;
					default:
				}
				builder.setNegativeButton(context.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogDismissed = true;
						retryChosen = false;
					}
				});
				builder.setCancelable(false);
				builder.create().show();
			} catch (WindowManager.BadTokenException e) {
				// Thrown when the dialog's window cannot be added. The worker is released as if
				// the user cancelled, the result becomes CODE_10, and a toast shows it instead of
				// the dialog.
				dialogDismissed = true;
				retryChosen = false;
				result = new ErrorInfo(context, CODE_10);
				Toast.makeText(context.getApplicationContext(), result.getDescription(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Instantiates a new instance of the {@code PrintHelper} class with the specified context.
	 *
	 * @param context the context which this {@code PrintHelper} instance is running in.
	 **/
	PrintHelper(Context context) {
		// With only a context set, this instance suits the methods that take their port as an
		// argument, such as discoverPrinters and the probe methods. The print path needs the
		// five-argument constructor.
		super();
		this.context = context;
	}

	/**
	 * Instantiates a new instance of the {@code PrintHelper} class with the specified context, resources, port name, port settings, and timeout.
	 *
	 * @param context the context which this {@code PrintHelper} instance is running in.
	 * @param res the resources context in which the application resides, such as the resources needed to obtain assets in the application.
	 * @param portName the port name to be used. For example, USB:.
	 * @param portSettings the port settings to be used. For example, portable.
	 * @param timeout the timeout period.
	 **/
	PrintHelper(Context context, Resources res, String portName, String portSettings, int timeout) {
		// Defaults are no detect command, partial cut, and error dialogs enabled; the setters
		// below change them.
		super();
		this.context = context;
		this.portName = portName;
		this.portSettings = portSettings;
		this.timeout = timeout;
		this.printTask = new PrintTask(context);
		lastResult = null;

		detectMode = DetectMode.ignore;
		cutType = CutType.PARTIAL;
		enabledState = EnabledState.ENABLE;
	}

	/**
	 * Interprets the timeout string.
	 *
	 * @param timeoutString the timeout to be interpreted.
	 *
	 * @return the timeout obtained from the timeout string.
	 **/
	static int parseTimeout(String timeoutString) {
		// Returns 10000 when the string is not an integer or is null, because Integer.parseInt
		// throws NumberFormatException in both cases. For example, "5000" gives 5000 and "abc"
		// gives 10000.
		int timeout = 10000;
		try {
			timeout = Integer.parseInt(timeoutString);
		} catch (NumberFormatException e) {
		}
		return timeout;
	}

	/**
	 * Concatenates all the arrays in the list into one array.
	 *
	 * @param pageData the list of arrays to be concatenated.
	 *
	 * @return an array that contains the arrays in the list.
	 **/
	private static byte[] concatBytes(List<byte[]> pageData) {
		// The first pass sums the lengths so the result can be allocated once; an empty list gives
		// a zero-length array.
		int nBytes = 0;
		for (int i = 0; i < pageData.size(); i++) {
			nBytes += pageData.get(i).length;
		}
		byte[] bytes = new byte[nBytes];
		int offset = 0;
		// The second pass copies each array at the running offset. For example, lengths 3 and 5
		// give copies at offsets 0 and 3 into an 8-byte array.
		for (int i = 0; i < pageData.size(); i++) {
			System.arraycopy(pageData.get(i), 0, bytes, offset, pageData.get(i).length);
			offset += pageData.get(i).length;
		}
		return bytes;
	}

	/**
	 * Builds a byte array for the specified input.
	 *
	 * @param image the bitmap to be included.
	 * @param paperWidth the paper width to be used.
	 * @param isThreshold {@code true} to threshold, {@code false} otherwise.
	 *
	 * @return a byte array for the specified image.
	 **/
	private byte[] buildPrintData(Bitmap image, int paperWidth, boolean isThreshold) {
		// Runs when queuePage is called, so cut type and detect mode must be set before then.
		// Case-insensitive port settings pick the model: portable with escpos gives EscPosMobile,
		// portable alone gives StarPRNT, escpos alone gives EscPos, and anything else gives
		// StarGraphic.
		PrinterModel printerModel;
		byte[] detectModeBytes = null;
		if (portSettings.toLowerCase().contains(context.getString(R.string.contents_portSettings_portable))) {
			if (portSettings.toLowerCase().contains(context.getString(R.string.contents_portSettings_escpos))) {
				printerModel = PrinterModel.EscPosMobile;
			} else {
				printerModel = PrinterModel.StarPRNT;
			}
		} else if (portSettings.toLowerCase().contains(context.getString(R.string.contents_portSettings_escpos))) {
			printerModel = PrinterModel.EscPos;
		} else {
			printerModel = PrinterModel.StarGraphic;
			// Only the StarGraphic path can carry the detect-mode command, and only when the mode
			// is not ignore.
			if (detectMode != DetectMode.ignore) {
				detectModeBytes = new byte[]{(byte) 0x1b, (byte) 0x1e, (byte) 0x6d, (byte) detectMode.getCode()};
			}
		}
		PrinterCommander commander = CommandFactory.createCommander(printerModel);
		// The detect-mode bytes go in before reset, so they come first in the output.
		if (detectModeBytes != null) {
			commander.addRaw(detectModeBytes);
		}
		commander.reset();
		// EscPosMobile converts the image itself through RasterImage. A PrinterException there is
		// rethrown as an unchecked IllegalStateException, which passes out through queuePage.
		if (printerModel == PrinterModel.EscPosMobile) {
			RasterImage rasterImage = new RasterImage(image, false, paperWidth);
			try {
				commander.addRawChunk(rasterImage.toPrintData(isThreshold, false));
			} catch (PrinterException e) {
				e.printStackTrace();
				throw new IllegalStateException(e.getMessage());
			}
		} else {
			commander.addImage(image, false, paperWidth, true, PrinterCommander.ImageRotation.Normal);
		}
		// FULL gives a full cut, NOCUT gives no cut, and PARTIAL gives a partial cut. TEARBAR
		// falls back to a partial cut only on the two ESC/POS models. A form feed follows in every
		// case.
		if (cutType == CutType.FULL) {
			commander.addCut(PrinterCommander.CutType.FullCutWithFeed);
		} else if (cutType == CutType.TEARBAR) {
			if (printerModel == PrinterModel.StarPRNT) {
				commander.addRaw(new byte[]{});
			} else if (printerModel == PrinterModel.StarGraphic) {
				commander.addRaw(new byte[]{});
			} else {
				commander.addCut(PrinterCommander.CutType.PartialCutWithFeed);
			}
		} else if (cutType != CutType.NOCUT) {
			commander.addCut(PrinterCommander.CutType.PartialCutWithFeed);
		}
		commander.addFormFeed();
		return commander.getBytes();
	}

	/**
	 * Reads the name and version from the info map and checks them against resource strings in
	 * order; the first family that matches decides the result. Within a family, the version is
	 * compared with a per-model minimum.
	 */
	static FirmwareStatus checkFirmware(Context context, Map<String, String> info, String portSetting) {
		// A null map, which readFirmwareInformation returns on a port error, gives
		// INVALID_INFORMATION.
		if (info == null)
			return FirmwareStatus.INVALID_INFORMATION;
		String name = info.get(context.getString(R.string.contents_fw_name));
		String version = info.get(context.getString(R.string.contents_fw_VersionNumber));
		String[] versionStrings = version.split("\\.");
		double versionDouble = -1;
		// Keeps the first dot and joins the rest, so "1.2.3" gives 1.23 and "2.10" gives 2.1, the
		// same as "2.1". A version with no dot, or one that does not parse, leaves -1, which the
		// checks below report as CUSTOM_FIRMWARE.
		if (versionStrings.length != 1) {
			StringBuilder versionFixed = new StringBuilder(versionStrings[0]);
			versionFixed.append(".");
			for (int i = 1; i < versionStrings.length; i++) {
				versionFixed.append(versionStrings[i]);
			}
			try {
				versionDouble = Double.parseDouble(versionFixed.toString());
			} catch (NumberFormatException ignored) {
			}
		}

		if (name.contains(context.getString(R.string.main_supportedModel_mpop))) {
			if (name.contains(context.getString(R.string.main_supported_pop1))) {
				if (versionDouble >= 1.01d) {
					return FirmwareStatus.SUPPORTED_STARPRNT;
				} else if (versionDouble == -1) {
					return FirmwareStatus.CUSTOM_FIRMWARE;
				} else {
					return FirmwareStatus.NON_SUPPORTED_FIRMWARE;
				}
			} else {
				return FirmwareStatus.NON_SUPPORTED_PRINTER;
			}
		} else if (name.contains(context.getString(R.string.main_supportedModel_desktop))) {
			if (name.contains(context.getString(R.string.main_supported_650ii)) || name.contains(context.getString(R.string.main_supported_800ii))) {
				if (versionDouble >= 2.1d) {
					return FirmwareStatus.SUPPORTED_STARLINE;
				} else if (versionDouble == -1d) {
					return FirmwareStatus.CUSTOM_FIRMWARE;
				} else {
					return FirmwareStatus.NON_SUPPORTED_FIRMWARE;
				}
			} else if (name.contains(context.getString(R.string.main_supported_700ii))) {
				if (versionDouble >= 5.1d) {
					return FirmwareStatus.SUPPORTED_STARLINE;
				} else if (versionDouble == -1) {
					return FirmwareStatus.CUSTOM_FIRMWARE;
				} else {
					return FirmwareStatus.NON_SUPPORTED_FIRMWARE;
				}
			} else if (name.contains(context.getString(R.string.main_supported_100iiiB))) {
				if (versionDouble >= 1d) {
					return FirmwareStatus.SUPPORTED_STARLINE;
				} else if (versionDouble == -1) {
					return FirmwareStatus.CUSTOM_FIRMWARE;
				} else {
					return FirmwareStatus.NON_SUPPORTED_FIRMWARE;
				}
			} else if (name.contains(context.getString(R.string.main_supported_100iiiW))) {
				if (versionDouble >= 1.4d) {
					return FirmwareStatus.SUPPORTED_STARLINE;
				} else if (versionDouble == -1) {
					return FirmwareStatus.CUSTOM_FIRMWARE;
				} else {
					return FirmwareStatus.NON_SUPPORTED_FIRMWARE;
				}
			} else if (name.contains(context.getString(R.string.main_supported_100iiiL))) {
				if (versionDouble >= 1.3d) {
					return FirmwareStatus.SUPPORTED_STARLINE;
				} else if (versionDouble == -1) {
					return FirmwareStatus.CUSTOM_FIRMWARE;
				} else {
					return FirmwareStatus.NON_SUPPORTED_FIRMWARE;
				}
			} else if (name.contains(context.getString(R.string.main_supported_100iiiU))) {
				if (versionDouble >= 1d) {
					return FirmwareStatus.SUPPORTED_STARLINE;
				} else if (versionDouble == -1) {
					return FirmwareStatus.CUSTOM_FIRMWARE;
				} else {
					return FirmwareStatus.NON_SUPPORTED_FIRMWARE;
				}
			} else if (name.contains(context.getString(R.string.main_supported_100iv))) {
				if (versionDouble >= 1d) {
					return FirmwareStatus.SUPPORTED_STARPRNT;
				} else if (versionDouble == -1) {
					return FirmwareStatus.CUSTOM_FIRMWARE;
				} else {
					return FirmwareStatus.NON_SUPPORTED_FIRMWARE;
				}
			} else {
				return FirmwareStatus.NON_SUPPORTED_PRINTER;
			}
		} else if (name.contains(context.getString(R.string.main_supportedModel_desktop2))) {
			if (name.contains(context.getString(R.string.main_supported_fvp10))) {
				if (versionDouble >= 2d) {
					return FirmwareStatus.SUPPORTED_STARLINE;
				} else if (versionDouble == -1) {
					return FirmwareStatus.CUSTOM_FIRMWARE;
				} else {
					return FirmwareStatus.NON_SUPPORTED_FIRMWARE;
				}
			} else {
				return FirmwareStatus.NON_SUPPORTED_PRINTER;
			}
		} else if (name.contains(context.getString(R.string.main_supportedModel_desktop3))) {
			if (name.contains(context.getString(R.string.main_supported_bsc10))) {
				if (versionDouble >= 1d) {
					return FirmwareStatus.SUPPORTED_ESCPOS;
				} else if (versionDouble == -1) {
					return FirmwareStatus.CUSTOM_FIRMWARE;
				} else {
					return FirmwareStatus.NON_SUPPORTED_FIRMWARE;
				}
			} else {
				return FirmwareStatus.NON_SUPPORTED_PRINTER;
			}
		} else if (name.contains(context.getString(R.string.main_supportedModel_portable))) {
			// These models support two command sets by version. For example, 3.0 or above gives
			// STARPRNT, 2.6 gives ESCPOS because it is at least 2.5, and 2.4 gives
			// NON_SUPPORTED_FIRMWARE.
			if (name.contains(context.getString(R.string.main_supported_s21)) || name.contains(context.getString(R.string.main_supported_t30)) || name.contains(context.getString(R.string.main_supported_t40))) {
				if (versionDouble >= 3d) {
					return FirmwareStatus.SUPPORTED_STARPRNT;
				} else if (versionDouble >= 2.5d) {
					return FirmwareStatus.SUPPORTED_ESCPOS;
				} else if (versionDouble == -1) {
					return FirmwareStatus.CUSTOM_FIRMWARE;
				} else {
					return FirmwareStatus.NON_SUPPORTED_FIRMWARE;
				}
			} else if (name.contains(context.getString(R.string.main_supported_s22))) {
				if (versionDouble >= 3d) {
					return FirmwareStatus.SUPPORTED_STARPRNT;
				} else if (versionDouble >= 2.1d) {
					return FirmwareStatus.SUPPORTED_ESCPOS;
				} else if (versionDouble == -1) {
					return FirmwareStatus.CUSTOM_FIRMWARE;
				} else {
					return FirmwareStatus.NON_SUPPORTED_FIRMWARE;
				}
			} else if (name.contains(context.getString(R.string.main_supported_s23))) {
				if (versionDouble >= 1d) {
					return FirmwareStatus.SUPPORTED_STARPRNT;
				} else if (versionDouble == -1) {
					return FirmwareStatus.CUSTOM_FIRMWARE;
				} else {
					return FirmwareStatus.NON_SUPPORTED_FIRMWARE;
				}
			} else if (name.contains(context.getString(R.string.main_supported_l20))) {
				if (versionDouble >= 1.1d) {
					return FirmwareStatus.SUPPORTED_STARPRNT;
				} else if (versionDouble == -1) {
					return FirmwareStatus.CUSTOM_FIRMWARE;
				} else {
					return FirmwareStatus.NON_SUPPORTED_FIRMWARE;
				}
			} else if (name.contains(context.getString(R.string.main_supported_l30))) {
				if (versionDouble >= 1d) {
					return FirmwareStatus.SUPPORTED_STARPRNT;
				} else if (versionDouble == -1) {
					return FirmwareStatus.CUSTOM_FIRMWARE;
				} else {
					return FirmwareStatus.NON_SUPPORTED_FIRMWARE;
				}
			} else {
				return FirmwareStatus.NON_SUPPORTED_PRINTER;
			}
		} else if (name.contains(context.getString(R.string.main_supported_mcp2_fw_prefix)) || name.contains(context.getString(R.string.main_supported_mcp3_fw_prefix))) {
			if (versionDouble >= 1d) {
				return FirmwareStatus.SUPPORTED_STARPRNT;
			} else if (versionDouble == -1) {
				return FirmwareStatus.CUSTOM_FIRMWARE;
			} else {
				return FirmwareStatus.NON_SUPPORTED_FIRMWARE;
			}
		} else {
			return FirmwareStatus.NON_SUPPORTED_PRINTER;
		}
	}

	/**
	 * Get number of pixel rows of content to be printed on receipt.
	 *
	 * @param image input image
	 * @param paperMargin desired margin for bottom of paper
	 * @return number of pixel rows of content to be printed.
	 */
	static int getContentHeight(Bitmap image, float paperMargin) {
		// Scans rows from the bottom up for the lowest row holding a dark pixel, then adds the
		// margin at 32 pixels per unit, capped at the image height. For example, with height 1000,
		// the lowest dark row at 600 and a margin of 2.5, the result is 600 + 80 = 680. With a
		// margin of 20 it would be 1240, which is capped to 1000.
		int imageHeight = image.getHeight();
		int contentHeight = imageHeight;
		int height = image.getHeight();
		int width = image.getWidth();
		boolean contentFound = false;
		for (int y = height - 1; y >= 0; y--) {
			for (int x = 0; x < width; x++) {
				int color = image.getPixel(x, y);
				// Dark means the average of red, green and blue is below 127; alpha is not
				// considered.
				int luminance = (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
				if (luminance < 127) {
					contentFound = true;
					// Stores the row index itself; rows below it are empty.
					contentHeight = y;
					break;
				}
			}
			if (contentFound) {
				break;
			}
		}
		// Convert paperMargin into pixels and add to contentHeight.
		contentHeight += (int) (paperMargin * 32);
		// An image with no dark pixel keeps contentHeight at the full height, so the cap returns
		// imageHeight.
		if (contentHeight <= imageHeight) {
			return contentHeight;
		} else {
			return imageHeight;
		}
	}

	/**
	 * Interprets the specified label to return the corresponding sensor position.
	 *
	 * @param label the sensor position description.
	 *
	 * @return the sensor position obtained from the label.
	 **/
	static SensorPosition parseSensorPosition(String label) {
		// Matches labels case-insensitively; null or any other label gives unknown.
		SensorPosition result = SensorPosition.unknown;
		if (label == null) {
			return result;
		}
		if (label.equalsIgnoreCase(SensorPosition.surface.getLabel())) {
			result = SensorPosition.surface;
		} else if (label.equalsIgnoreCase(SensorPosition.gaphole.getLabel())) {
			result = SensorPosition.gaphole;
		} else if (label.equalsIgnoreCase(SensorPosition.back.getLabel())) {
			result = SensorPosition.back;
		} else if (label.equalsIgnoreCase(SensorPosition.back2.getLabel())) {
			result = SensorPosition.back2;
		} else {
			result = SensorPosition.unknown;
		}
		return result;
	}

	/**
	 * Interprets the specified name to return the corresponding detect mode.
	 *
	 * @param name the detection mode description.
	 *
	 * @return the detection mode obtained from the name.
	 **/
	static DetectMode parseDetectMode(String name) {
		// Null or an unknown name gives ignore, which makes buildPrintData add no detect command.
		DetectMode result = DetectMode.ignore;
		if (name == null) {
			return result;
		}
		if (name.equalsIgnoreCase(DetectMode.disable.getName())) {
			result = DetectMode.disable;
		} else if (name.equalsIgnoreCase(DetectMode.enable.getName())) {
			result = DetectMode.enable;
		} else if (name.equalsIgnoreCase(DetectMode.enablewithtopsearch.getName())) {
			result = DetectMode.enableAndDetectAtPowerOn;
		} else if (name.equalsIgnoreCase(DetectMode.enableAndDetectAtPowerOn.getName())) {
			result = DetectMode.enableAndDetectAtPowerOn;
		} else {
			result = DetectMode.ignore;
		}
		return result;
	}

	/**
	 * Interprets the specified name to return the corresponding cut type.
	 *
	 * @param name the cut type description.
	 *
	 * @return the cut type obtained from the name.
	 **/
	static CutType parseCutType(String name) {
		// Compares the name case-insensitively with the constant's name, so "full" gives FULL.
		// Null or any other name gives PARTIAL.
		CutType cutType = CutType.PARTIAL;
		if (name == null) {
			return cutType;
		}
		if (name.equalsIgnoreCase(CutType.FULL.toString())) {
			cutType = CutType.FULL;
		} else if (name.equalsIgnoreCase(CutType.NOCUT.toString())) {
			cutType = CutType.NOCUT;
		} else if (name.equalsIgnoreCase(CutType.TEARBAR.toString())) {
			cutType = CutType.TEARBAR;
		} else {
			cutType = CutType.PARTIAL;
		}
		return cutType;
	}

	/**
	 * Uses substring matching and tests "after" before "ahead". For example, "printAfter" gives
	 * AFTER, and null gives OFF.
	 */
	static PrintOrder parsePrintOrder(String posit) {
		PrintOrder result = PrintOrder.OFF;
		if (posit == null)
			result = PrintOrder.OFF;
		else if (posit.toLowerCase().contains(PrintOrder.AFTER.toString().toLowerCase()) || posit.equalsIgnoreCase("")) {
			result = PrintOrder.AFTER;
		} else if (posit.toLowerCase().contains(PrintOrder.AHEAD.toString().toLowerCase()))
			result = PrintOrder.AHEAD;
		else
			result = PrintOrder.OFF;
		return result;
	}

	/**
	 * Any name containing "middle", in any case, gives MIDDLE; null or anything else gives SHORT.
	 */
	static PulseWidth parsePulseWidth(String name) {
		PulseWidth result = PulseWidth.SHORT;
		if (name == null)
			return result;
		if (name.toLowerCase().contains(PulseWidth.MIDDLE.toString().toLowerCase()))
			result = PulseWidth.MIDDLE;
		else
			result = PulseWidth.SHORT;
		return result;
	}

	/**
	 * Null or an unknown name gives ENABLE, under which PrintTask shows error dialogs. DISABLE
	 * makes it return an error without asking.
	 */
	static EnabledState parseEnabled(String name) {
		EnabledState result = EnabledState.ENABLE;
		if (name == null) {
			return result;
		}
		if (name.equalsIgnoreCase(EnabledState.ENABLE.toString())) {
			result = EnabledState.ENABLE;
		} else if (name.equalsIgnoreCase(EnabledState.DISABLE.toString())) {
			result = EnabledState.DISABLE;
		} else {
			result = EnabledState.ENABLE;
		}
		return result;
	}

	/**
	 * Returns the print width for a paper type and port settings, with the settings lowercased
	 * before matching. The paperType comparisons ignore case.
	 */
	static int getPaperWidth(Context context, String paperType, String portSettings) {
		int value;
		portSettings = portSettings.toLowerCase();
		if (portSettings.contains(context.getString(R.string.contents_portSettings_portable))) {
			// For portable escpos and for mini settings, "2" gives 384, "4" gives 832, and any
			// other type gives 576.
			if (portSettings.contains(context.getString(R.string.contents_portSettings_escpos))) {
				if (paperType.equalsIgnoreCase("2")) {
					value = 48 * 8;
				} else if (paperType.equalsIgnoreCase("4")) {
					value = 104 * 8;
				} else {
					value = 72 * 8;
				}
			} else {
				if (paperType.equalsIgnoreCase("2")) {
					value = 48 * 8;
				} else if (paperType.equalsIgnoreCase("")) {
					value = 54 * 8;
				} else if (paperType.equalsIgnoreCase("")) {
					value = 406;
				} else if (paperType.equalsIgnoreCase("4")) {
					value = 104 * 8;
				} else {
					value = 72 * 8;
				}
			}
		} else {
			if (portSettings.contains("mini")) {
				if (paperType.equalsIgnoreCase("2")) {
					value = 48 * 8;
				} else if (paperType.equalsIgnoreCase("4")) {
					value = 104 * 8;
				} else {
					value = 72 * 8;
				}
			} else {
				// On the desktop path, "2" gives 406, and "4" gives 832 in the nested check.
				if (paperType.equalsIgnoreCase("2")) {
					value = 406;
				} else if (paperType.equalsIgnoreCase("")) {
					value = 52 * 8;
				} else if (paperType.equalsIgnoreCase("")) {
					value = 420;
				} else if (paperType.equalsIgnoreCase("")) {
					value = 45 * 8;
				} else if (!paperType.equalsIgnoreCase("")) {
					if (paperType.equalsIgnoreCase("4")) {
						value = 104 * 8;
					} else if (paperType.equalsIgnoreCase("")) {
						value = 80 * 8;
					} else if (paperType.equalsIgnoreCase("")) {
						value = 64 * 8;
					} else {
						value = 72 * 8;
					}
				} else {
					value = 48 * 8;
				}
			}
		}
		return value;
	}

	/**
	 * Must be called before print(), because PrintTask concatenates pageData. Each call replaces
	 * the earlier page and the earlier peripheral command. This method always returns true.
	 */
	boolean queuePage(Bitmap image, Command peripheralCommand, int paperWidth, boolean isThreshold) {
		pageData = new ArrayList<byte[]>();
		this.peripheralCommand = peripheralCommand;
		// A job with no image but a command of known timing builds no page, so PrintTask sends an
		// empty body and only the command.
		if (!(image == null && peripheralCommand != null && peripheralCommand.getTiming() != Timing.UNKNOWN)) {
			pageData.add(buildPrintData(image, paperWidth, isThreshold));
		}
		return true;
	}

	/**
	 * Null until a started PrintTask has finished.
	 */
	ErrorInfo getLastResult() {
		return lastResult;
	}

	/**
	 * Blocks the calling thread until discovery ends. Bluetooth alone is searched for 500 ms,
	 * while any search that includes LAN or USB runs for 7000 ms. "All" adds all three interfaces.
	 * Found printers arrive through DiscoveryCallback.
	 */
	ArrayList<PrinterInfo> discoverPrinters(String interfaceType) {
		//リクエストされたインターフェイス名を設定します。
		ArrayList<InterfaceType> interfaces = new ArrayList<InterfaceType>();
		if (interfaceType.equalsIgnoreCase("Bluetooth") || interfaceType.equalsIgnoreCase("All")) {
			interfaces.add(InterfaceType.Bluetooth);
		}
		int discoveryTime = 500;
		if (interfaceType.equalsIgnoreCase("") || interfaceType.equalsIgnoreCase("All")) {
			interfaces.add(InterfaceType.Lan);
			discoveryTime = 7000;
		}
		if (interfaceType.equalsIgnoreCase("USB") || interfaceType.equalsIgnoreCase("All")) {
			interfaces.add(InterfaceType.Usb);
			discoveryTime = 7000;
		}

		final ArrayList<PrinterInfo> printers = new ArrayList<PrinterInfo>();
		final StarDeviceDiscoveryManager manager;
		try {
			manager = StarDeviceDiscoveryManagerFactory.Companion.create(interfaces, context);
		} catch (Exception e) {
			// If the manager cannot be created, an empty list is returned.
			return new ArrayList<PrinterInfo>();
		}
		manager.setDiscoveryTime(discoveryTime); // DiscoveryManagerの検索タイムアウト時間（ミリ秒）を設定します。
		// The single permit is taken here, so the second acquire below blocks until
		// onDiscoveryFinished releases it.
		final Semaphore semaphore = new Semaphore(1);
		try {
			semaphore.acquire();
		} catch (InterruptedException ie) {
		}

		//コールバックを指定します。
		manager.setCallback(new DiscoveryCallback(this, printers, interfaceType, manager, semaphore));

		//非同期プロセスを開始します。
		try {
			manager.startDiscovery();
		} catch (Exception e) {
			// StarIO10IllegalHostDeviceStateException returns whatever was found so far instead of
			// waiting; any other exception is rethrown.
			if (e instanceof StarIO10IllegalHostDeviceStateException) {
				return printers;
			}
			throw e;
		}

		//非同期プロセスの完了を待機します。
		try {
			semaphore.acquire();
		} catch (InterruptedException ie) {
		}
		// Returns the permit, so the semaphore ends with one permit free.
		semaphore.release();

		return printers;
	}

	/**
	 * Callers can poll this after print() and read getLastResult once it is true.
	 */
	boolean isPrintDone() {
		return printDone;
	}

	/**
	 * Performs the background task that executes the print process.
	 **/
	ErrorInfo print() {
		// Returns CODE_00 as soon as the task is queued, not when it finishes; the real outcome
		// comes from getLastResult after isPrintDone.
		printTask.execute(enabledState);
		return new ErrorInfo(context, CODE_00);
	}

	/**
	 * Only has an effect while PrintTask is waiting on a dialog. The wait then ends and the
	 * current error is returned unless retry was already chosen.
	 */
	void cancel() {
		cancelRequested = true;
	}

	/**
	 * Opens the port with a 10000 ms timeout and no context, then reads the reply for up to about
	 * 2000 ms. On a PrinterException it returns UNKNOWN.
	 */
	Emulation detectStarLine(String portName, String portSettings) {
		Emulation type = Emulation.STARLINE;
		String opts = portSettings + "";
		int timeout = 10000;
		PrinterConnection printer = null;
		try {
			printer = PrinterConnection.getPort(portName, opts, timeout, null);
			int waitForResponseThreshold = 256;
			byte[] data = {};
			printer.writePort(data, 0, 9);
			long start = System.currentTimeMillis();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			int total = 0;
			byte[] resp = new byte[100];
			for (; ; ) {
				// Reads into the unused end of a 100-byte buffer every 10 ms, so partial replies
				// add up.
				int count = printer.readPort(resp, total, resp.length - total);
				if (count > 0) {
					total += count;
					if (total >= 0 && waitForResponseThreshold == 256) {
						// The expected reply length is set only once, from the first byte
						// received. For example, 0x23 means stop after 9 bytes. A first byte not
						// listed leaves 256, which is more than the buffer holds, so the loop runs
						// until the time limit.
						switch (resp[0]) {
							case 0x2f:
								waitForResponseThreshold = 15;
								break;
							case 0x2d:
								waitForResponseThreshold = 14;
								break;
							case 0x2b:
								waitForResponseThreshold = 13;
								break;
							case 0x29:
								waitForResponseThreshold = 12;
								break;
							case 0x27:
								waitForResponseThreshold = 11;
								break;
							case 0x25:
								waitForResponseThreshold = 10;
								break;
							case 0x23:
								waitForResponseThreshold = 9;
								break;
							case 0x21:
								waitForResponseThreshold = 8;
								break;
							case 0x0f:
								waitForResponseThreshold = 7;
								break;
						}
					}
					// Once enough bytes have arrived, the loop ends with type still STARLINE.
					if (waitForResponseThreshold <= total) {
						break;
					}
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
				long now = System.currentTimeMillis();
				// At the time limit, any reply counts as STARLINE and silence counts as ESCPOS.
				if (now - start > 2000) {
					if (total > 0) {
						type = Emulation.STARLINE;
					} else {
						type = Emulation.ESCPOS;
					}
					break;
				}
			}
		} catch (PrinterException pex) {
			return Emulation.UNKNOWN;
		} finally {
			if (printer != null) {
				try {
					PrinterConnection.releasePort(printer);
				} catch (PrinterException e) {
				}
			}
		}
		return type;
	}

	/**
	 * Decides from strings alone, without opening a port. Only port names containing tcp or usb
	 * can give a known emulation.
	 */
	Emulation guessEmulation(Context context, String portName, String portSettings) {
		Emulation result = Emulation.UNKNOWN;
		// Settings containing "str" in any case, or any of the listed model strings, give
		// STARLINE.
		if (portName.toLowerCase().contains("tcp") || portName.toLowerCase().contains("usb")) {
			if (portSettings.toLowerCase().contains("str") || portSettings.contains(context.getString(R.string.main_supportedModel_desktop2)) || portSettings.contains(context.getString(R.string.main_supportedModel_mpop))
					|| portSettings.contains(context.getString(R.string.main_supportedModel_desktop4)) || portSettings.contains(context.getString(R.string.main_supportedModel_desktop5))
					|| portSettings.contains(context.getString(R.string.main_supportedModel_desktop6)) || portSettings.contains(context.getString(R.string.main_supportedModel_desktop7))) {
				result = Emulation.STARLINE;
			} else if (portSettings.toLowerCase().contains("") || portSettings.contains(context.getString(R.string.main_supportedModel_desktop3))) {
				result = Emulation.ESCPOS;
			} else {
				result = Emulation.UNKNOWN;
			}
		} else {
			result = Emulation.UNKNOWN;
		}
		return result;
	}

	/**
	 * Opens the port with a 10000 ms timeout, waits 500 ms, and then asks for the firmware map. On
	 * any PrinterException it returns null, which checkFirmware reports as INVALID_INFORMATION.
	 */
	Map<String, String> readFirmwareInformation(String portName, String portSettings) {
		String opts = portSettings + "";
		PrinterConnection printer = null;
		Map<String, String> firmwareInfo = null;
		try {
			printer = PrinterConnection.getPort(portName, opts, 10000, context);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			firmwareInfo = printer.getFirmwareInformation();
		} catch (PrinterException pex) {
		} finally {
			if (printer != null) {
				try {
					PrinterConnection.releasePort(printer);
				} catch (PrinterException e) {
				}
			}
		}
		return firmwareInfo;
	}

	/**
	 * Sends a fixed query and watches the reply for up to about 2000 ms. On a PrinterException it
	 * returns UNKNOWN.
	 */
	Emulation detectStarPrnt(String portName, String portSettings) {
		Emulation type = Emulation.STARPRNT;
		String opts = portSettings + "";
		PrinterConnection printer = null;
		try {
			printer = PrinterConnection.getPort(portName, opts, 10000, context);
			byte[] data = {0x1b, 0x1d, 0, 0};
			printer.writePort(data, 0, data.length);
			long start = System.currentTimeMillis();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			int total = 0;
			byte[] resp = new byte[100];
			boolean wait = true;
			while (wait) {
				int count = printer.readPort(resp, total, resp.length - total);
				if (count > 0) {
					total += count;
					if (total >= 2) {
						// Scans every adjacent pair received so far for 0x0a followed by 0x00. A
						// match gives ESCPOS at once, and the finally block still releases the
						// port.
						for (int i = total - 1; i > 0; i--) {
							if (resp[i - 1] == 0x0a && resp[i] == 0x00) {
								wait = false;
								type = Emulation.ESCPOS;
								break;
							}
						}
						if (!wait) {
							return type;
						}
					}
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
				long now = System.currentTimeMillis();
				// When the time runs out without that pair, including when there is no reply at
				// all, type stays STARPRNT.
				if (now - start > 2000) {
					break;
				}
			}
		} catch (PrinterException pex) {
			return Emulation.UNKNOWN;
		} finally {
			if (printer != null) {
				try {
					PrinterConnection.releasePort(printer);
				} catch (PrinterException e) {
				}
			}
		}
		return type;
	}

	/**
	 * Takes effect only in a later queuePage call, and only on the StarGraphic path of
	 * buildPrintData.
	 */
	void setDetectMode(DetectMode detectMode, SensorPosition position) {
		this.detectMode = detectMode;
	}

	/**
	 * Read by buildPrintData, so it must be set before queuePage.
	 */
	void setCutType(CutType setting) {
		cutType = setting;
	}

	/**
	 * Read when print() starts the task, and then decides whether failures show a dialog.
	 */
	void setEnabledState(EnabledState setting) {
		enabledState = setting;
	}
}
