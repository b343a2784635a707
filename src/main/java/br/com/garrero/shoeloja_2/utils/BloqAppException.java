/*
 * Checked exception with an optional message and no added behaviour.
 */
package br.com.garrero.shoeloja_2.utils;

public class BloqAppException extends Exception {
    public BloqAppException() {
    }

    public BloqAppException(String s) {
        super(s);
    }

}
