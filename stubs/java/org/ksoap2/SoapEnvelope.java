// Stand-in for the ksoap2-android library (no registry serves it): the SOAP envelope base class,
// with only the members this app uses.
package org.ksoap2;

public class SoapEnvelope {
    /**
     * Only SOAP 1.1 here; ksoap2 also has VER10 and VER12.
     */
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";

    /** The parsed body of the reply: its first element, or a SoapFault. */
    public Object bodyIn;
    /** The request object written into the body. */
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
