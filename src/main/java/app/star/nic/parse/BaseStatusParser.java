/*
 * Finds a four-byte status block in the data and decodes it. Each index is tried until its byte
 * passes the first-byte flag test and all three following bytes pass theirs. The block's flags are
 * then written to a new GalsaRioStatus kept in status. The default header is the single byte 0x33.
 */
package app.star.nic.parse;

import android.util.Range;

import app.util.BitFlags;
import galsario.util.PrinterUtilsKt;

import com.starmicronics.stario10.GalsaRioStatus;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class BaseStatusParser implements StatusParser {

	/** The header. */
	public List<Byte> header = CollectionsKt.listOf((byte) 0x33);

	/** The status. */
	public GalsaRioStatus status;

	@Override
	public List<Byte> getHeader() {
		return this.header;
	}

	/**
	 * Parses binary data from printers.
	 *
	 * @param data
	 *            the data
	 * @param size
	 *            the size
	 * @return the status
	 */
	@Override
	public ParseResult parse(List<Byte> data, int size) {
		ParseState incomplete = ParseState.Incomplete;
		ParseResult result;
		int index = 0;

		while (size > index) {
			if (size <= index) {
				return new ParseResult(incomplete, null, 2);
			}

			byte value = data.get(index).byteValue();
			// A first byte qualifies only with BIT_16 set and BIT_1, BIT_2 and BIT_128 all clear.
			boolean valid = !(new BitFlags(PrinterUtilsKt.toUnsigned(value)).contains(BitFlags.BIT_1) || new BitFlags(PrinterUtilsKt.toUnsigned(value)).contains(BitFlags.BIT_2) || !new BitFlags(PrinterUtilsKt.toUnsigned(value)).contains(BitFlags.BIT_16) || new BitFlags(PrinterUtilsKt.toUnsigned(value)).contains(BitFlags.BIT_128));

			if (!valid) {
				result = new ParseResult(ParseState.Failure, null, 2);
			} else {
				int end = index + 4;
				if (size < end) {
					result = new ParseResult(incomplete, null, 2);
				} else {
					// Each of bytes 1 to 3 must have both BIT_16 and BIT_128 clear; the first one
					// that doesn't stops the check.
					for (int n = 1; n <= 3; ++n) {
						byte content = data.get(n + index).byteValue();
						valid = !(new BitFlags(PrinterUtilsKt.toUnsigned(content)).contains(BitFlags.BIT_16) || new BitFlags(PrinterUtilsKt.toUnsigned(content)).contains(BitFlags.BIT_128));
						if (!valid) {
							break;
						}
					}

					if (!valid) {
						// an invalid following byte makes the parser retry at the next offset
						result = new ParseResult(ParseState.Failure, null, 2);
					} else {
						List<Byte> innerData = data.subList(index, end);
						GalsaRioStatus status = new GalsaRioStatus();
						BitFlags flag4 = BitFlags.BIT_4;

						status.setDrawerOpenCloseSignal(new BitFlags(PrinterUtilsKt.toUnsigned(innerData.get(0).byteValue())).contains(flag4));

						BitFlags flag8 = BitFlags.BIT_8;
						status.setHasError(new BitFlags(PrinterUtilsKt.toUnsigned(innerData.get(0).byteValue())).contains(flag8));

						BitFlags flag32 = BitFlags.BIT_32;
						status.setCoverOpen(new BitFlags(PrinterUtilsKt.toUnsigned(innerData.get(0).byteValue())).contains(flag32));

						status.getDetail$stario10_release().setPaperSeparatorError$stario10_release(new BitFlags(PrinterUtilsKt.toUnsigned(innerData.get(1).byteValue())).contains(flag4));

						status.getDetail$stario10_release().setCutterError$stario10_release(new BitFlags(PrinterUtilsKt.toUnsigned(innerData.get(1).byteValue())).contains(flag8));

						status.getDetail$stario10_release().setUnrecoverableError$stario10_release(new BitFlags(PrinterUtilsKt.toUnsigned(innerData.get(1).byteValue())).contains(flag32));

						// Near empty needs both BIT_1 and BIT_2 on the third byte, and empty needs
						// both BIT_4 and BIT_8; the fourth byte is checked but no field is read
						// from it.
						boolean near = new BitFlags(PrinterUtilsKt.toUnsigned(innerData.get(2).byteValue())).contains(BitFlags.BIT_1) && new BitFlags(PrinterUtilsKt.toUnsigned(innerData.get(2).byteValue())).contains(BitFlags.BIT_2);

						status.setPaperNearEmpty(near);
						status.setPaperEmpty(new BitFlags(PrinterUtilsKt.toUnsigned(innerData.get(2).byteValue())).contains(flag4) && new BitFlags(PrinterUtilsKt.toUnsigned(innerData.get(2).byteValue())).contains(flag8));
						this.status = status;
						// The range marks where the block lies, from index up to index + 4
						// exclusive.
						result = new ParseResult(ParseState.Success, new Range<>(index, end));
					}
				}
			}

			if (result.state != ParseState.Failure) {
				return result;
			}

			++index;
		}
		// Reached when size is 0 or every index failed.
		return new ParseResult(incomplete, null, 2);
	}
}
