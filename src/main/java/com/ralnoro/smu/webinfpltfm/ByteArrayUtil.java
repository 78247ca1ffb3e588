package com.ralnoro.smu.webinfpltfm;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * A class containing utility methods for reading and
 * writing BLOBs and CLOBs as byte arrays.
 *
 */
public final class ByteArrayUtil {

    /**
     * Upper bound on the number of bytes asked for in each read call in writeBytes. It does not
     * size the destination array, which always matches the full content length.
     */
    private int _byteBufferLength;

    /**
     * Initializes a newly created instance.
     */
    public ByteArrayUtil() {
        super();
        // By default each read call asks for at most 2048 bytes.
        _byteBufferLength = 2048;
    }

    /**
     * Gets the length or size in bytes of the intermediate buffer
     * used when reading large amounts of data.
     *
     * @return The length/size of the I/O buffer in bytes.
     */
    public int getByteBufferLength() {
        return _byteBufferLength;
    }

    /**
     * Sets the initial length or size in bytes of the intermediate buffer
     * that is used to store large amounts of data when reading or writing to 
     * a stream.
     * 
     * @param byteBufferLength The initial length/size in bytes of the intermediate 
     * buffer to use when storing data.
     */
    public void setByteBufferLength(final int byteBufferLength) {
        _byteBufferLength = byteBufferLength;
    }

    /**
     * Writes the contents of a BLOB to the specified object output stream
     * as a 4 byte length indicator followed by the content of the BLOB.
     * 
     * @param columnName The column name associated with the BLOB.
     * @param blob The BLOB.
     * @param objectOutput The object into which the BLOB is written.
     * @throws DbException Thrown if an data reading, writing, or 
     * other error occurs.
     */
    public void writeBLOBBytes(final String columnName,
            final Blob blob, final ObjectOutput objectOutput)
                    throws DbException {

        final Logger logger = Logger.getLogger(ByteArrayUtil.class);

        InputStream inputStream = null;

        try {

            // A null BLOB is written like an empty one: a length prefix of 0 and no content bytes.
            final long numBytes = (null == blob)
                    ? 0
                            : blob.length();

            if (logger.isDebugEnabled()) {
                logger.debug("      " + columnName + "=BLOB of " + numBytes
                        + " bytes.");
            }

            // At zero length no stream is requested from the BLOB, so a null blob is never
            // dereferenced. The empty stream lets the finally block close it like any other
            // stream.
            inputStream = (0L == numBytes)
                    ? new ByteArrayInputStream(new byte[0])
            : blob.getBinaryStream();

            writeBytes(columnName, inputStream, numBytes,
                    objectOutput);

        } catch (final SQLException e) {
            throw new DbException(
                    "Unable to get the BLOB's binary stream for column "
                            + columnName,
                            e);
        } finally {
            // The stream is closed whether writeBytes succeeded or threw. A failure to close is
            // only logged, so it never replaces an exception already propagating.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (final IOException e) {
                    logger.error(
                            "An exception occurred closing the input stream "
                                    + "used to read the BLOB's data.",
                                    e);
                }
            }
        }
    }

    /**
     * Writes the contents of a CLOB to the specified object output stream
     * as a 4 byte length indicator followed by the content of the CLOB.
     * 
     * @param columnName The column name associated with the CLOB.
     * @param clob The CLOB.
     * @param objectOutput The object into which the CLOB is written.
     * @throws DbException Thrown if an data reading, writing, or 
     * other error occurs.
     */
    public void writeCLOBBytes(final String columnName,
            final Clob clob, final ObjectOutput objectOutput)
                    throws DbException {

        final Logger logger = Logger.getLogger(ByteArrayUtil.class);
        final boolean isDebugLogEnabled = logger.isDebugEnabled();

        InputStream inputStream = null;

        try {

            // A null CLOB is treated as empty, the same as for BLOBs. The content is read through
            // the ASCII stream, and the value from length() is passed on as the byte count.
            final long numBytes = (null == clob)
                    ? 0
                            : clob.length();

            if (isDebugLogEnabled) {
                logger.debug("      " + columnName + "=CLOB of " + numBytes
                        + " bytes.");
            }

            inputStream = (0L == numBytes)
                    ? new ByteArrayInputStream(new byte[0])
            : clob.getAsciiStream();

            writeBytes(columnName, inputStream, numBytes,
                    objectOutput);

        } catch (final SQLException e) {
            throw new DbException(
                    "Unable to get the CLOB's binary stream for column "
                            + columnName,
                            e);
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (final IOException e) {
                    logger.error(
                            "An exception occurred closing the input stream "
                                    + "used to read the CLOB's data.",
                                    e);
                }
            }
        }
    }

    /**
     * Reads a 4 byte length indicator and up to value of the length 
     * indicator number of bytes from the input stream.
     * 
     * @param objectInput The object from which to read the byte 
     * array.
     * @return The bytes that were read.
     * @throws DbException Thrown if a data reading error occurs.
     */
    public byte[] readBytes(final ObjectInput objectInput)
            throws DbException {

        byte[] bytes = null;

        try {

            // The format is a 4-byte int length followed by that many bytes, the same order
            // writeBytes produces. A length of 0 yields an empty array.
            final int numBytesToRead = objectInput.readInt();

            bytes = new byte[numBytesToRead];

            // readFully blocks until the array is full, or throws EOFException if the stream ends
            // first.
            objectInput.readFully(bytes, 0, numBytesToRead);

        } catch (final EOFException e) {

            // EOFException extends IOException, so it is caught first to get its own message.
            throw new DbException("An EOFException occured while reading "
                    + "the byte array from the input stream.",
                    e);

        } catch (final IOException e) {

            throw new DbException("An IOException occured while reading "
                    + "the byte array from the input stream.",
                    e);
        }

        return bytes;
    }

    /**
     * Writes the data found in the stream to the object output.
     * 
     * @param columnName Usually, the database column name that 
     * produced the data but can be anything that is a useful description 
     * of the data.
     * @param inputStream The stream containing the data.
     * @param numBytes The number of bytes to read from the stream.
     * @param objectOutput The object into which the data is written.
     * @throws DbException Thrown if the data is too large or cannot be 
     * read or written.
     */
    private void writeBytes(final String columnName,
            final InputStream inputStream, final long numBytes,
            final ObjectOutput objectOutput) throws DbException {

        try {

            // A length above Integer.MAX_VALUE can neither size a Java array nor fit the 4-byte
            // prefix, so it is rejected before any byte is read.
            if (numBytes > Integer.MAX_VALUE) {
                final String msg = numBytes
                        + " bytes exceeds the maximum number of bytes ("
                        + Integer.MAX_VALUE
                        + ") supported by this implementation.";
                Logger.getLogger(ByteArrayUtil.class).error(msg);
                throw new DbException(msg);
            }

            // The cast cannot overflow after the check above. For example, 5000 stays 5000.
            final int byteArrayLength = (int) numBytes;
            final byte[] bytes = new byte[byteArrayLength];
            int numBytesRead = 0;

            if (0L < numBytes) {
                // Fills the array in chunks of at most _byteBufferLength bytes. For example, 5000
                // bytes with the default 2048 take requests of 2048, 2048 and 904 when each read
                // returns the full amount.
                while (numBytesRead < numBytes) {
                    numBytesRead += inputStream
                            .read(bytes, numBytesRead,
                                    Math.min(
                                            bytes.length - numBytesRead,
                                            _byteBufferLength));
                }
            }

            // The length prefix must precede the content, because readBytes reads it first to size
            // its array.
            objectOutput.writeInt(byteArrayLength);
            objectOutput.write(bytes);

        } catch (final IOException e) {
            throw new DbException(
                    "Unable to read or write the data for column "
                            + columnName,
                            e);
        }
    }
}
