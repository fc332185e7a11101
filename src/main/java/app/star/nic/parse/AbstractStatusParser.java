/*
 * Decodes one printer status block into a GalsaRioStatus and, for extended blocks, an extra
 * payload. parse walks offsets from 0 and calls parseAt at each. parseAt checks the first byte,
 * derives the block length from its bits and reads an optional length-prefixed extension. It then
 * maps bits of each status byte that is present onto the status and its detail. Results go into
 * the public status and extraBytes fields, so getStatus works only after a successful parse, and
 * subclasses choose through isLenient whether parse stops at the first offset.
 */
package app.star.nic.parse;

import android.util.Range;

import app.util.BitFlags;

import com.starmicronics.stario10.GalsaRioStatus;
import com.starmicronics.stario10.GalsaRioStatusDetail;

import java.math.BigInteger;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

/**
 * <p>
 * A base class to define parser of binary data from printers.
 * </p>
 */
public abstract class AbstractStatusParser implements StatusParser {

	/** The header. */
	public List<Byte> header = CollectionsKt.emptyList();

	/** The extra bytes. */
	public List<Byte> extraBytes;

	/** The status. */
	public GalsaRioStatus status;

	@Override
	public List<Byte> getHeader() {
		return this.header;
	}

	/**
	 * Parses one status block starting at the given offset.
	 *
	 * @param data
	 *            The original data.
	 * @param size
	 *            The size of processing data.
	 * @param offset
	 *            The index where the block is expected to start.
	 * @return the parse result
	 */
	public final ParseResult parseAt(List<Byte> data, int size, int offset) {
		// Nothing exists at offset yet, so the caller should wait for more bytes rather than treat
		// the data as invalid.
		if (size <= offset) {
			return new ParseResult(ParseState.Incomplete, null, 2);
		}
		byte first = data.get(offset).byteValue();
		int unsigned = first & 0xff;
		// The first byte must carry the BIT_1 flag and lack the BIT_16 flag; any other byte fails
		// here, which lets a non-lenient parse move on to the next offset.
		if (!(new BitFlags(unsigned).contains(BitFlags.BIT_1) && !new BitFlags(unsigned).contains(BitFlags.BIT_16))) {
			return new ParseResult(ParseState.Failure, null, 2);
		}
		int headerByte = data.get(offset).byteValue() & 0xff;
		// block length is encoded in bits 1, 2, 3 and 5 of the first byte
		int length = (headerByte & 0x02) >> 1 | ((headerByte & 0x20) >> 2 | (headerByte & 0x08) >> 1 | (headerByte & 0x04) >> 1);
		// The length ranges from 0 to 15, with mask 0x02 adding 1, 0x04 adding 2, 0x08 adding 4
		// and 0x20 adding 8; header 0x23 gives 1 + 8 = 9 bytes. A length below 2 is rejected
		// because the second byte is read below.
		if (length < 2) {
			return new ParseResult(ParseState.Failure, null, 2);
		}
		int end = length + offset;
		if (size < end) {
			return new ParseResult(ParseState.Incomplete, null, 2);
		}
		// consumed is how far into data the result reaches; it grows past end only when an
		// extension follows.
		int consumed = end;
		// The BIT_128 flag on the second byte marks an extended block, where two length bytes at
		// end and end + 1 are followed by that many more bytes.
		if (new BitFlags(data.get(offset + 1).byteValue() & 0xff).contains(BitFlags.BIT_128)) {
			int lengthEnd = end + 2;
			if (size < lengthEnd) {
				return new ParseResult(ParseState.Incomplete, null, 2);
			}
			// length of the extended block, read as a big-endian number
			int extraLength = new BigInteger(1, ArraysKt.copyOfRange(CollectionsKt.toByteArray(data), end, lengthEnd)).intValue();
			// For example, end 9 with length bytes 0x00 0x10 gives extraLength 16, so consumed is
			// 11 + 16 = 27. A zero length means nothing follows and no payload is searched for.
			consumed = lengthEnd + extraLength;
			if (extraLength != 0) {
				if (size < consumed) {
					return new ParseResult(ParseState.Incomplete, null, 2);
				}

				// The search starts one byte past the two length bytes and keeps pos + 1 inside
				// the extension, so the pair 0x3A, 0x42 lies wholly within it; marker ends at the
				// 0x42 byte.
				int marker = -1;
				for (int pos = end + 3; pos + 1 < consumed; ++pos) {
					if (data.get(pos).byteValue() == 0x3A) {
						int next = pos + 1;
						if (data.get(next).byteValue() == 0x42) {
							marker = next;
							break;
						}
					}
				}

				if (marker == -1) {
					return new ParseResult(ParseState.Failure, null, 2);
				}
				int dataStart = marker + 3;
				if (dataStart > consumed) {
					return new ParseResult(ParseState.Failure, null, 2);
				}
				// The two bytes after the marker give the payload length, big-endian. For example,
				// marker 20 with bytes 0x00 0x04 gives dataStart 23 and dataEnd 27, which fits a
				// consumed of 27; a payload running past the extension fails.
				int dataEnd = new BigInteger(1, ArraysKt.copyOfRange(CollectionsKt.toByteArray(data), marker + 1, dataStart)).intValue() + dataStart;
				if (dataEnd > consumed) {
					return new ParseResult(ParseState.Failure, null, 2);
				}
				this.extraBytes = CollectionsKt.slice(data, RangesKt.until(dataStart, dataEnd));
			}
		}
		// statusBytes covers only the fixed block, not the extension; the size checks below let a
		// shorter block fill only the fields it contains.
		List<Byte> statusBytes = ArraysKt.toList(ArraysKt.copyOfRange(CollectionsKt.toByteArray(data), offset, end));
		GalsaRioStatus status = new GalsaRioStatus();
		GalsaRioStatusDetail detail = status.getDetail$stario10_release();
		int versionByte = statusBytes.get(1).byteValue() & 0xff;
		// The version uses the same bit layout as the length, so second byte 0x86 gives 1 + 2 = 3;
		// 0x80 lies outside every mask.
		detail.setVersion$stario10_release((versionByte & 0x20) >> 2 | (versionByte & 0x08) >> 1 | (versionByte & 0x04) >> 1 | (versionByte & 0x02) >> 1);
		if (3 <= statusBytes.size()) {
			status.setCoverOpen(new BitFlags(statusBytes.get(2).byteValue() & 0xff).contains(BitFlags.BIT_32));
			status.setHasError(new BitFlags(statusBytes.get(2).byteValue() & 0xff).contains(BitFlags.BIT_8));
			status.setDrawerOpenCloseSignal(new BitFlags(statusBytes.get(2).byteValue() & 0xff).contains(BitFlags.BIT_4));
		}
		if (4 <= statusBytes.size()) {
			status.getDetail$stario10_release().setPrintHeadOverTemperature$stario10_release(new BitFlags(statusBytes.get(3).byteValue() & 0xff).contains(BitFlags.BIT_64));
			status.getDetail$stario10_release().setUnrecoverableError$stario10_release(new BitFlags(statusBytes.get(3).byteValue() & 0xff).contains(BitFlags.BIT_32));
			status.getDetail$stario10_release().setCutterError$stario10_release(new BitFlags(statusBytes.get(3).byteValue() & 0xff).contains(BitFlags.BIT_8));
			status.getDetail$stario10_release().setPrintHeadThermistorError$stario10_release(new BitFlags(statusBytes.get(3).byteValue() & 0xff).contains(BitFlags.BIT_4));
		}
		if (5 <= statusBytes.size()) {
			status.getDetail$stario10_release().setReceiveBufferOverflow$stario10_release(new BitFlags(statusBytes.get(4).byteValue() & 0xff).contains(BitFlags.BIT_64));
			status.getDetail$stario10_release().setPaperSeparatorError$stario10_release(new BitFlags(statusBytes.get(4).byteValue() & 0xff).contains(BitFlags.BIT_8));
			status.getDetail$stario10_release().setPaperJamError$stario10_release(new BitFlags(statusBytes.get(4).byteValue() & 0xff).contains(BitFlags.BIT_4));
		}
		if (6 <= statusBytes.size()) {
			status.setPaperEmpty(new BitFlags(statusBytes.get(5).byteValue() & 0xff).contains(BitFlags.BIT_8));
			status.setPaperNearEmpty(new BitFlags(statusBytes.get(5).byteValue() & 0xff).contains(BitFlags.BIT_4)
					|| new BitFlags(statusBytes.get(5).byteValue() & 0xff).contains(BitFlags.BIT_2));
		}
		if (7 <= statusBytes.size()) {
			status.getDetail$stario10_release().setPaperPresent$stario10_release(new BitFlags(statusBytes.get(6).byteValue() & 0xff).contains(BitFlags.BIT_2));
		}
		// The ETB counter gathers five bits into 0 to 31: 0x02 adds 1, 0x04 adds 2, 0x08 adds 4,
		// 0x20 adds 8 and 0x40 adds 16, so byte 0x42 gives 17.
		if (8 <= statusBytes.size()) {
			GalsaRioStatusDetail counterDetail = status.getDetail$stario10_release();
			int counterByte = statusBytes.get(7).byteValue() & 0xff;
			counterDetail.setEtbCounter$stario10_release((counterByte & 0x02) >> 1
					| ((counterByte & 0x40) >> 2 | (counterByte & 0x20) >> 2 | (counterByte & 0x08) >> 1 | (counterByte & 0x04) >> 1));
		}
		// No field is read from index 8.
		if (10 <= statusBytes.size()) {
			status.getDetail$stario10_release().setBoardOverTemperature$stario10_release(new BitFlags(statusBytes.get(9).byteValue() & 0xff).contains(BitFlags.BIT_64));
			status.getDetail$stario10_release().setDrawerOpenError$stario10_release(new BitFlags(statusBytes.get(9).byteValue() & 0xff).contains(BitFlags.BIT_32));
			status.getDetail$stario10_release().setFlashAccessError$stario10_release(new BitFlags(statusBytes.get(9).byteValue() & 0xff).contains(BitFlags.BIT_8));
			status.getDetail$stario10_release().setEepromAccessError$stario10_release(new BitFlags(statusBytes.get(9).byteValue() & 0xff).contains(BitFlags.BIT_4));
			status.getDetail$stario10_release().setSramAccessError$stario10_release(new BitFlags(statusBytes.get(9).byteValue() & 0xff).contains(BitFlags.BIT_2));
		}
		if (11 <= statusBytes.size()) {
			status.getDetail$stario10_release().setBoardThermistorError$stario10_release(new BitFlags(statusBytes.get(10).byteValue() & 0xff).contains(BitFlags.BIT_64));
			status.getDetail$stario10_release().setSensorAdjustmentError$stario10_release(new BitFlags(statusBytes.get(10).byteValue() & 0xff).contains(BitFlags.BIT_32));
			status.getDetail$stario10_release().setPrintUnitOpen$stario10_release(new BitFlags(statusBytes.get(10).byteValue() & 0xff).contains(BitFlags.BIT_8));
		}
		if (12 <= statusBytes.size()) {
			GalsaRioStatusDetail interfaceDetail = status.getDetail$stario10_release();
			int interfaceByte = statusBytes.get(11).byteValue() & 0xff;
			// The three bits give 0 to 7: 0x02 adds 1, 0x04 adds 2 and 0x08 adds 4.
			interfaceDetail.setConnectedInterface$stario10_release((interfaceByte & 0x02) >> 1 | ((interfaceByte & 0x08) >> 1 | (interfaceByte & 0x04) >> 1));
		}
		// status is replaced only on success, so a failed or incomplete parse leaves the previous
		// status readable.
		this.status = status;
		// If extraBytes is null, then set it to be empty
		if (this.extraBytes == null) {
			// Only a null list is replaced; when this block has no payload, a list stored by an
			// earlier parse stays.
			this.extraBytes = CollectionsKt.emptyList();
		}
		// The range starts at 0, not at offset, so it also covers any leading bytes that parse
		// skipped before the block.
		return new ParseResult(ParseState.Success, new Range<Integer>(0, consumed));
	}

	public void setHeader(List<Byte> header) {
		this.header = header;
	}

	/**
	 * Returns the parsed status.
	 *
	 * @return if not parsed, IllegalStateException will be thrown.
	 */
	public final GalsaRioStatus getStatus() {
		GalsaRioStatus current = this.status;
		if (current == null) {
			throw new IllegalStateException("Parse is not succeeded.");
		} else {
			return current;
		}
	}

	/** Whether the result of the first offset is returned even when it failed. */
	public abstract boolean isLenient();

	/**
	 * Parses binary data from printers.
	 *
	 * @param data
	 *            The original data, the result may use part of it.
	 * @param size
	 *            The size of processing data. Data after index size are not
	 *            considered.
	 * @return the parse result
	 */
	@Override
	public ParseResult parse(List<Byte> data, int size) {
		// A non-lenient parser slides past Failure results one byte at a time, and an Incomplete
		// stops the scan so the caller can wait for more data. A lenient parser returns the offset
		// 0 result whatever its state.
		for (int offset = 0; offset < size; offset++) {
			ParseResult result = parseAt(data, size, offset);
			if (this.isLenient() || result.state != ParseState.Failure) {
				return result;
			}
		}

		// Reached when size is 0 or every offset failed.
		return new ParseResult(ParseState.Incomplete, null, 2);
	}

}
