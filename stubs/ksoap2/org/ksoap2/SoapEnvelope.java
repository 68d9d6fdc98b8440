/*
 * Stand-in for the ksoap2-android SOAP client library, which no registry here serves.
 * Only what RequestServer uses; see stubs/ksoap2 in README.md.
 */
package org.ksoap2;

/** A SOAP envelope: what goes out (bodyOut) and what came back (bodyIn). */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyOut;
    public Object bodyIn;
}
