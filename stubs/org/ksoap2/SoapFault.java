/* A small working replacement for the ksoap2 members the app calls (ksoap2 is not served here): a SOAP 1.1 request sent by HTTP POST, its response body parsed. */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
