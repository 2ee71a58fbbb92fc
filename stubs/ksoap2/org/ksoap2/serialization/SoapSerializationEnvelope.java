// Stand-in for ksoap2's SoapSerializationEnvelope, written for this project: writes bodyOut as a
// SOAP 1.1 request envelope and reads a reply envelope into bodyIn (a SoapObject, or a
// org.ksoap2.SoapFault when the reply is a fault).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** The request: a SoapObject named after the method, in the method's namespace. */
    public Object bodyOut;
    /** The reply's first Body element: a SoapObject, or a SoapFault. */
    public Object bodyIn;
    /** .NET style: the properties are qualified with the method's namespace. */
    public boolean dotNet;

    /** Only SOAP 1.1 (version 110) is supported. */
    public SoapSerializationEnvelope(int version) {
        if (version != 110) {
            throw new IllegalArgumentException("only SOAP 1.1 (110) is supported: " + version);
        }
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The request envelope as XML text. */
    public String toXml() {
        SoapObject body = (SoapObject) bodyOut;
        String childPrefix = dotNet ? "n0:" : "";
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV)
                .append("\" xmlns:xsi=\"").append(XSI).append("\"><soap:Body>")
                .append("<n0:").append(body.name).append(" xmlns:n0=\"")
                .append(escape(body.namespace)).append("\">");
        for (int i = 0; i < body.propertyNames.size(); i++) {
            String tag = childPrefix + body.propertyNames.get(i);
            Object value = body.propertyValues.get(i);
            if (value == null) {
                sb.append('<').append(tag).append(" xsi:nil=\"true\"/>");
            } else {
                sb.append('<').append(tag).append('>').append(escape(value.toString()))
                        .append("</").append(tag).append('>');
            }
        }
        return sb.append("</n0:").append(body.name).append("></soap:Body></soap:Envelope>")
                .toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("\r", "&#13;");
    }

    /** Reads a reply envelope and sets bodyIn from the Body's first element. */
    public void parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if (parser.getName().equals("Header")) {
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        bodyIn = null;
        if (parser.nextTag() != XmlPullParser.START_TAG) {
            return; // empty Body
        }
        if (ENV.equals(parser.getNamespace()) && parser.getName().equals("Fault")) {
            SoapObject fault = (SoapObject) read(parser);
            bodyIn = new SoapFault(property(fault, "faultcode"), property(fault, "faultstring"));
        } else {
            String namespace = parser.getNamespace(), name = parser.getName();
            Object element = read(parser);
            bodyIn = element instanceof SoapObject ? element : new SoapObject(namespace, name);
        }
    }

    /** Reads the element at the parser: a SoapObject if it has child elements, else its text. */
    private static Object read(XmlPullParser parser) throws XmlPullParserException, IOException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                hasChildren = true;
                String name = parser.getName();
                object.addProperty(name, read(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
        return hasChildren ? object : text.toString();
    }

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        for (int depth = 1; depth > 0; ) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
            else if (event == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("unexpected end");
        }
    }

    private static String property(SoapObject object, String name) {
        int i = object.propertyNames.indexOf(name);
        return i < 0 ? null : String.valueOf(object.propertyValues.get(i));
    }
}
