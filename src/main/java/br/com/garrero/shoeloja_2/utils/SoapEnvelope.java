/*
 * A ksoap2 serialization envelope whose constructor only passes the SOAP version to the
 * superclass.
 */
package br.com.garrero.shoeloja_2.utils;

import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * The SOAP envelope of every call to the store server.
 */
public class SoapEnvelope extends SoapSerializationEnvelope {
    public SoapEnvelope(int version) {
        super(version);
    }
}
