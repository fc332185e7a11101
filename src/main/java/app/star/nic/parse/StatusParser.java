package app.star.nic.parse;

import java.util.List;

/**
 * <p>
 * A base interface to define parser of binary data from printers.
 * </p>
 */
public interface StatusParser {
    /**
     * Gets the header.
     *
     * @return the header
     */
    List<Byte> getHeader();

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
    ParseResult parse(List<Byte> data, int size);
}
