/*
 * Checked exception that carries an integer error code along with either a message or a wrapped
 * cause.
 */
package com.ixvotec.sig;

/**
 * OpensnssdkException
 * 
 */
public class OpensnsException extends Exception {

    public OpensnsException(int errCode, String msg) {
        super(msg);
        this.errorCode = errCode;
    }

    public OpensnsException(int errCode, Exception e) {
        super(e);
        this.errorCode = errCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Set by either constructor and afterwards only read through getErrorCode.
     */
    private int errorCode;
}
