/*
 * Read-only success flag and message. Nothing in the class sets them.
 */
package br.com.garrero.shoeloja_2.model;

public class BiometriaResponse {

    private boolean success;
    private String message;

    public boolean isSuccess() { return success; }

    public String getMessage() { return message; }

}
