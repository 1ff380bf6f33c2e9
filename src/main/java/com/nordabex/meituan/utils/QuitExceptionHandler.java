/*
 * Unchecked exception that only carries a message and is visible only inside this package.
 */
package com.nordabex.meituan.utils;

class QuitExceptionHandler extends RuntimeException {

    public QuitExceptionHandler(String msg) {
        super(msg);
    }
}
