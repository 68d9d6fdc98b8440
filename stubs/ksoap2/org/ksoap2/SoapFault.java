/*
 * Stand-in for the ksoap2-android SOAP client library, which no registry here serves.
 * Only what RequestServer uses; see stubs/ksoap2 in README.md.
 */
package org.ksoap2;

import java.io.IOException;

/** A SOAP Fault that the service answered with. */
public class SoapFault extends IOException {
    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
