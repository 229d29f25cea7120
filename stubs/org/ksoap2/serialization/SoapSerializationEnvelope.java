/* A small working replacement for the ksoap2 members the app calls (ksoap2 is not served here): a SOAP 1.1 request sent by HTTP POST, its response body parsed. */
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

/**
 * Builds a SOAP 1.1 request of flat text parameters and reads back one string; unlike ksoap2,
 * values carry no type attributes and getResponse gives a String, not a SoapPrimitive or
 * SoapObject.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** true: the parameters are written in the method's namespace, unprefixed, as ASP.NET services read them. */
    public boolean dotNet;
    private SoapObject request;
    private Object response;
    private SoapFault fault;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        this.request = request;
    }

    /** The request as SOAP 1.1 XML. */
    public String write() throws IOException {
        XmlSerializer xml = Xml.newSerializer();
        StringWriter out = new StringWriter();
        xml.setOutput(out);
        xml.startDocument("utf-8", null);
        xml.setPrefix("soap", ENV);
        xml.startTag(ENV, "Envelope");
        xml.startTag(ENV, "Body");
        String paramNs = dotNet ? request.namespace : "";
        if (dotNet) xml.setPrefix("", request.namespace);
        else xml.setPrefix("n0", request.namespace);
        xml.startTag(request.namespace, request.name);
        for (PropertyInfo p : request.properties) {
            xml.startTag(paramNs, p.name);
            if (p.value != null) xml.text(p.value.toString());
            xml.endTag(paramNs, p.name);
        }
        xml.endTag(request.namespace, request.name);
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
        xml.endDocument();
        return out.toString();
    }

    /** Reads a response envelope: the text of the first element inside the method's response, or its fault. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        int depthOfBody = -1;
        String faultcode = null, faultstring = null, current = null;
        boolean inFault = false;
        response = null;
        fault = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                current = parser.getName();
                if ("Body".equals(current) && ENV.equals(parser.getNamespace())) depthOfBody = parser.getDepth();
                else if (depthOfBody > 0 && parser.getDepth() == depthOfBody + 1 && "Fault".equals(current)) inFault = true;
            } else if (event == XmlPullParser.TEXT && depthOfBody > 0) {
                if (inFault && "faultcode".equals(current)) faultcode = parser.getText();
                else if (inFault && "faultstring".equals(current)) faultstring = parser.getText();
                else if (!inFault && parser.getDepth() == depthOfBody + 2 && response == null) response = parser.getText();
            } else if (event == XmlPullParser.END_TAG) {
                current = null;
            }
        }
        if (inFault) fault = new SoapFault(faultcode, faultstring);
        else if (response == null) response = "";
    }

    public Object getResponse() throws SoapFault {
        if (fault != null) throw fault;
        return response;
    }
}
