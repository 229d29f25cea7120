/* A small working replacement for the ksoap2 members the app calls (ksoap2 is not served here): a SOAP 1.1 request sent by HTTP POST, its response body parsed. */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
