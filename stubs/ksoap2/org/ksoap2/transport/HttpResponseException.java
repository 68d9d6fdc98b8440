/*
 * Stand-in for the ksoap2-android SOAP client library, which no registry here serves.
 * Only what RequestServer uses; see stubs/ksoap2 in README.md.
 */
package org.ksoap2.transport;

import java.io.IOException;

/** The service answered with an HTTP error status and no SOAP envelope. */
public class HttpResponseException extends IOException {
    public HttpResponseException(String message) {
        super(message);
    }
}
