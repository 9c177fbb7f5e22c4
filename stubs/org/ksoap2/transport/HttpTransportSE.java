// Stand-in for the ksoap2 SOAP client library: the HTTP transport. It writes the envelope as
// SOAP 1.1 XML, posts it and reads the first body element back as a SoapObject.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class HttpTransportSE {
    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public final String url;
    public int timeout = 20000;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /** Posts the envelope's body object and puts the answer's body object in envelope.bodyIn. */
    public void call(String soapAction, SoapSerializationEnvelope envelope, List<?> headers) throws Exception {
        byte[] request = toXml((SoapObject) envelope.bodyOut).getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", soapAction == null ? "" : soapAction);
            if (headers != null) {
                for (Object o : headers) {
                    HeaderProperty h = (HeaderProperty) o;
                    conn.setRequestProperty(h.key, h.value);
                }
            }
            conn.setFixedLengthStreamingMode(request.length);
            OutputStream out = conn.getOutputStream();
            out.write(request);
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            byte[] answer = in == null ? new byte[0] : readAll(in);
            if (code != 200) {
                String why = "HTTP " + code + " from " + url;
                try {
                    parseBody(answer);
                } catch (Exception e) {
                    why += ": " + e.getMessage();
                }
                throw new Exception(why);
            }
            envelope.bodyIn = fromXml(parseBody(answer));
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Each property is written as a bare element holding value.toString() and no type attribute. A
     * nested SoapObject therefore becomes escaped text, unlike ksoap2, which writes type
     * attributes by default and serializes nested objects as nested elements.
     */
    static String toXml(SoapObject request) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(SOAP_ENV).append("\"><v:Body>");
        sb.append("<n0:").append(request.name).append(" xmlns:n0=\"")
                .append(escape(request.namespace)).append("\">");
        for (int n = 0; n < request.count(); n++) {
            Object v = request.valueAt(n);
            sb.append("<").append(request.nameAt(n)).append(">");
            if (v != null) {
                sb.append(escape(v.toString()));
            }
            sb.append("</").append(request.nameAt(n)).append(">");
        }
        sb.append("</n0:").append(request.name).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    /** Returns the first element in the Body; throws on a Fault or a missing Body. */
    static Element parseBody(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        DocumentBuilder db = f.newDocumentBuilder();
        db.setErrorHandler(new DefaultHandler());
        Document doc = db.parse(new ByteArrayInputStream(xml));
        Node bodies = doc.getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
        if (bodies == null) {
            throw new Exception("no SOAP Body in answer");
        }
        Element first = firstChild(bodies);
        if (first == null) {
            throw new Exception("empty SOAP Body");
        }
        if ("Fault".equals(first.getLocalName()) && SOAP_ENV.equals(first.getNamespaceURI())) {
            throw new Exception("SOAP Fault: " + childText(first, "faultstring"));
        }
        return first;
    }

    /**
     * Each child element becomes a property holding only its whole text content as a String, so
     * nested elements flatten into text. This is unlike ksoap2, which parses them into nested
     * SoapObject values and parses plain text into SoapPrimitive.
     */
    static SoapObject fromXml(Element e) {
        SoapObject result = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) {
                result.addProperty(c.getLocalName(), c.getTextContent());
            }
        }
        return result;
    }

    static Element firstChild(Node parent) {
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) c;
            }
        }
        return null;
    }

    static String childText(Element e, String name) {
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE && name.equals(c.getLocalName())) {
                return c.getTextContent();
            }
        }
        return null;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        in.close();
        return buf.toByteArray();
    }
}
