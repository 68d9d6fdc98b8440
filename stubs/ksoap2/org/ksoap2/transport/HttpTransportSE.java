/*
 * Stand-in for the ksoap2-android SOAP client library, which no registry here serves.
 * Only what RequestServer uses; see stubs/ksoap2 in README.md.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/** Posts a SOAP 1.1 envelope over HTTP and reads the reply into the envelope. */
public class HttpTransportSE {
    private final String url;
    private final int timeout;
    /** Kept for the caller; the request and reply are not stored. */
    public boolean debug;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        envelope.bodyIn = null;
        byte[] zahtjev = zahtjev(envelope).getBytes(StandardCharsets.UTF_8);

        HttpURLConnection veza = (HttpURLConnection) new URL(url).openConnection();
        veza.setConnectTimeout(timeout);
        veza.setReadTimeout(timeout);
        veza.setDoOutput(true);
        veza.setRequestMethod("POST");
        veza.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        veza.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        veza.setFixedLengthStreamingMode(zahtjev.length);
        try (OutputStream out = veza.getOutputStream()) {
            out.write(zahtjev);
        }

        // SOAP 1.1 sends a Fault with status 500; any other error status has no envelope to read
        int status = veza.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_INTERNAL_ERROR)
            throw new HttpResponseException("HTTP " + status + " " + veza.getResponseMessage());
        byte[] odgovor;
        try (InputStream in = status == HttpURLConnection.HTTP_OK ? veza.getInputStream() : veza.getErrorStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; )
                buf.write(b, 0, n);
            odgovor = buf.toByteArray();
        } finally {
            veza.disconnect();
        }
        envelope.bodyIn = procitajOdgovor(odgovor);
    }

    private static String zahtjev(SoapEnvelope envelope) {
        SoapObject metoda = (SoapObject) envelope.bodyOut;
        boolean dotNet = envelope instanceof SoapSerializationEnvelope && ((SoapSerializationEnvelope) envelope).dotNet;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(SoapEnvelope.ENV).append("\"><soap:Body>");
        // .NET: the parameters are in the method's namespace too; otherwise only the method is
        String oznaka = dotNet ? metoda.getName() : "n0:" + metoda.getName();
        xml.append('<').append(oznaka).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(metoda.getNamespace())).append("\">");
        for (PropertyInfo p : metoda.getProperties()) {
            xml.append('<').append(p.getName()).append('>');
            if (p.getValue() != null)
                xml.append(escape(p.getValue().toString()));
            xml.append("</").append(p.getName()).append('>');
        }
        xml.append("</").append(oznaka).append("></soap:Body></soap:Envelope>");
        return xml.toString();
    }

    /** The text of the first child of the response element, or the Fault the body holds. */
    private static Object procitajOdgovor(byte[] odgovor) throws XmlPullParserException {
        Element envelope;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            envelope = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(odgovor)).getDocumentElement();
        } catch (SAXException | IOException | ParserConfigurationException e) {
            throw new XmlPullParserException("Neispravan SOAP odgovor: " + e.getMessage());
        }
        Element body = prviElement(envelope);
        while (body != null && !("Body".equals(body.getLocalName()) && SoapEnvelope.ENV.equals(body.getNamespaceURI())))
            body = sljedeciElement(body);
        if (body == null)
            throw new XmlPullParserException("SOAP odgovor nema Body");
        Element rezultat = prviElement(body);
        if (rezultat == null)
            return null;
        if ("Fault".equals(rezultat.getLocalName()) && SoapEnvelope.ENV.equals(rezultat.getNamespaceURI())) {
            String poruka = rezultat.getTextContent();
            for (Element e = prviElement(rezultat); e != null; e = sljedeciElement(e))
                if ("faultstring".equals(e.getLocalName()))
                    poruka = e.getTextContent();
            return new SoapFault(poruka);
        }
        Element vrijednost = prviElement(rezultat);
        // In this stub, bodyIn holds only the first child's text, as a String. In ksoap2, bodyIn
        // holds the response element as a SoapObject, and getResponse returns its property: a
        // SoapPrimitive for a text value, or a list when there are several.
        return vrijednost == null ? null : vrijednost.getTextContent();
    }

    private static Element prviElement(Node roditelj) {
        Node n = roditelj.getFirstChild();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
            n = n.getNextSibling();
        return (Element) n;
    }

    private static Element sljedeciElement(Node node) {
        Node n = node.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
            n = n.getNextSibling();
        return (Element) n;
    }

    private static String escape(String tekst) {
        return tekst.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
