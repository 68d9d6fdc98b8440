/*
 * Makes one SOAP 1.1 call with ksoap2 to the address in funkcije.pubWebServerPrijenos, sending two
 * string properties, oznaka and podaci, and returns the reply as text. The two public methods
 * differ only in the SOAP action and method name they store in shared static fields before calling
 * postDataHttp. Those fields therefore keep whatever the last call set. HTTP, I/O, XML and SOAP
 * fault errors are printed, and the result then falls back to "#err".
 */
package hr.talronor.caffebarorders;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class RequestServer {
    // global
    private static final String NAMESPACE = "http://tempuri.org/";
    // url
    private static String URL = funkcije.pubWebServerPrijenos;
    //Soap Action url
    private static String SOAP_ACTION = "http://tempuri.org/IWMservis/ProcessUgostiteljstvo";
    // method name
    private static String METHOD_NAME = "ProcessData";


    // posalji zahtjev ugostiteljstvo
    public String posaljiZahtjevUgostiteljstvo(String oznaka, String podaci){
        SOAP_ACTION = "http://tempuri.org/IWMservis/ProcessUgostiteljstvo";
        METHOD_NAME = "ProcessUgostiteljstvo";
        URL = funkcije.pubWebServerPrijenos;
        return postDataHttp(oznaka, podaci);
    }
    // posalji zahtjev WS
    public String posaljiZahtjevWS(String oznaka, String podaci){
        SOAP_ACTION = "http://tempuri.org/IWMservis/ProcessData";
        METHOD_NAME = "ProcessData";
        URL = funkcije.pubWebServerPrijenos;
        return postDataHttp(oznaka, podaci);
    }
    // posalji zahtjev
    private String postDataHttp(String oznaka, String podaci){
        // Built from the static method name that the calling public method has just set.
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        //Property which holds input parameters
        PropertyInfo pi = new PropertyInfo();
        //Set input parameters
        pi.setName("oznaka");
        pi.setValue(oznaka);
        request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("podaci");
        pi.setValue(podaci);
        request.addProperty(pi);

        // generate soap envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Serializes the request in the form .NET services expect.
        envelope.dotNet=true;
        envelope.setOutputSoapObject(request);

        // http transport envelop
        int timeOut = 60*1000;
        // Connect and read timeout of 60 000 ms, that is 60 seconds.
        HttpTransportSE httpTransport = new HttpTransportSE(URL, timeOut);
        // debug
        httpTransport.debug = true;

        try {
            httpTransport.call(SOAP_ACTION, envelope);
        } catch (HttpResponseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        // When the call threw or no response could be read, result stays null and becomes "#err",
        // so callers see a non-empty failure marker instead of an empty reply.
        Object result=null;
        try {
            result = envelope.getResponse();
        }catch (SoapFault e) {
            e.printStackTrace();
        }
        if(result==null) result="#err";

        return result.toString();
    }

}
