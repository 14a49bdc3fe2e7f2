// Stand-in for xUtils' DbException (com.lidroid.xutils.exception): the checked error of every DbUtils operation.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
