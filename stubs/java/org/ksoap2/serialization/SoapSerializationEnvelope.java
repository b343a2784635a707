// Stand-in for the ksoap2-android library (no registry serves it): writes a SOAP 1.1 request from a
// SoapObject and reads the reply into SoapObjects, SoapPrimitives or a SoapFault.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Writes the request's properties in its namespace, as .NET services expect. */
    public boolean dotNet;
    /** Leaves out the xsi:type attributes. */
    public boolean implicitTypes;
    private boolean addAdornments = true;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    /** The single result element of the reply, or null when the reply element is empty. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        // With several properties only the first comes back, where ksoap2 returns a Vector of them
        // all.
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    public String createRequest() {
        StringBuilder xml = new StringBuilder("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
        SoapObject request = (SoapObject) bodyOut;
        if (dotNet) {
            xml.append('<').append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace())).append('"');
        } else {
            xml.append("<n0:").append(request.getName()).append(" xmlns:n0=\"").append(escape(request.getNamespace())).append('"');
        }
        if (addAdornments) {
            xml.append(" id=\"o0\" c:root=\"1\"");
        }
        xml.append('>');
        writeProperties(xml, request);
        xml.append(dotNet ? "</" : "</n0:").append(request.getName()).append("></v:Body></v:Envelope>");
        return xml.toString();
    }

    private void writeProperties(StringBuilder xml, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyName(i);
            Object value = object.getProperty(i);
            xml.append('<').append(name);
            if (value instanceof SoapObject) {
                SoapObject child = (SoapObject) value;
                if (dotNet && child.getNamespace() != null && !child.getNamespace().equals(((SoapObject) bodyOut).getNamespace())) {
                    xml.append(" xmlns=\"").append(escape(child.getNamespace())).append('"');
                }
                xml.append('>');
                writeProperties(xml, child);
            } else if (value == null) {
                xml.append(" i:nil=\"true\" />");
                continue;
            } else {
                if (!implicitTypes) {
                    xml.append(" i:type=\"d:").append(xsdType(value)).append('"');
                }
                xml.append('>').append(escape(value.toString()));
            }
            xml.append("</").append(name).append('>');
        }
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) return "int";
        if (value instanceof Long) return "long";
        if (value instanceof Double) return "double";
        if (value instanceof Float) return "float";
        if (value instanceof Boolean) return "boolean";
        return "string";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads a reply envelope: bodyIn becomes the first element of the Body, or a SoapFault. */
    public void parse(InputStream in) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException("Invalid SOAP reply: " + e.getMessage(), e);
        }
        // The Header is skipped, where ksoap2 keeps its elements in headerIn.
        Element body = null;
        for (Element child : children(document.getDocumentElement())) {
            if ("Body".equals(child.getLocalName())) {
                body = child;
            }
        }
        if (body == null) {
            throw new IOException("Invalid SOAP reply: no Body");
        }
        List<Element> content = children(body);
        if (content.isEmpty()) {
            bodyIn = null;
            return;
        }
        Element first = content.get(0);
        if ("Fault".equals(first.getLocalName()) && ENV.equals(first.getNamespaceURI())) {
            bodyIn = new SoapFault(text(first, "faultcode"), text(first, "faultstring"), text(first, "faultactor"));
        } else {
            SoapObject result = new SoapObject(first.getNamespaceURI(), first.getLocalName());
            readProperties(first, result);
            bodyIn = result;
        }
    }

    /**
     * xsi:type and href references are not read, so every text element becomes a SoapPrimitive
     * string; ksoap2 resolves multiRef links and turns typed values such as d:int into Integer.
     */
    private static void readProperties(Element element, SoapObject into) {
        for (Element child : children(element)) {
            if ("true".equals(child.getAttributeNS(XSI, "nil"))) {
                into.addProperty(child.getLocalName(), null);
            } else if (children(child).isEmpty() && !child.getTextContent().isEmpty()) {
                into.addProperty(child.getLocalName(), new SoapPrimitive(child.getNamespaceURI(), child.getLocalName(), child.getTextContent()));
            } else {
                SoapObject object = new SoapObject(child.getNamespaceURI(), "anyType");
                readProperties(child, object);
                into.addProperty(child.getLocalName(), object);
            }
        }
    }

    private static String text(Element element, String name) {
        for (Element child : children(element)) {
            if (name.equals(child.getLocalName())) {
                return child.getTextContent();
            }
        }
        return null;
    }

    private static List<Element> children(Element element) {
        List<Element> list = new ArrayList<>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
