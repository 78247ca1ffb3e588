package com.ralnoro.smu.webinfpltfm;

/**
 * Thrown when the records of a database can not be exported or imported.
 */
public class DbException extends Exception {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across rebuilds, as long as the
     * class's fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message the reason
     */
    public DbException(final String message) {
        super(message);
    }

    /**
     * @param message the reason
     * @param cause the exception that caused this one
     */
    public DbException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * @param cause the exception that caused this one
     */
    public DbException(final Throwable cause) {
        super(cause);
    }
}
