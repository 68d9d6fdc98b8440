/*
 * Stand-in for the ksoap2-android SOAP client library, which no registry here serves.
 * Only what RequestServer uses; see stubs/ksoap2 in README.md.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

/** Envelope whose body is a SoapObject; the reply is the text of the service's result element. */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** true: the parameters are written in the method's namespace, as a .NET service expects. */
    public boolean dotNet;

    /** Only SOAP 1.1 (VER11) is written. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The result the service returned, null when nothing was read; a Fault is thrown. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault)
            throw (SoapFault) bodyIn;
        return bodyIn;
    }
}
