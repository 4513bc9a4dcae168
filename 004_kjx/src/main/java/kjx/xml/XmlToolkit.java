/*
 * Wraps the JAXP DOM API to parse a stream, start a document with a root element, walk direct
 * child elements, read attributes with null or default values for absent ones, and print an
 * element as indented text. Parse and transform failures come out as IOException, with the
 * original kept as the cause. newDocument instead throws XmlSerializableException without
 * declaring it, so that type must be unchecked.
 */
package kjx.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * DOM helper class.
 */
public class XmlToolkit {
	/**
	 * Parses a document; parser errors are reported as IOException.
	 */
	public static Document loadDocument(InputStream pIs) throws IOException {
		try {
			// Each call uses a new factory with default settings, so the parser is not namespace
			// aware.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pIs);
		} catch (ParserConfigurationException | SAXException pEx) {
			throw new IOException(pEx.getMessage(), pEx);
		}
	}

	/**
	 * Creates an empty document with a root element of the given name.
	 */
	public static Document newDocument(String pRootName) {
		try {
			Document wDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			wDocument.appendChild(wDocument.createElement(pRootName));
			return wDocument;
		} catch (ParserConfigurationException pEx) {
			throw new XmlSerializableException("Cannot create document", pEx);
		}
	}

	/**
	 * Returns the first direct child element with the given name, or null.
	 */
	public static Element find(Element pParent, String pName) {
		for (Node wNode = pParent.getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
			// Only direct children are checked, and the match is on the full node name, so text
			// and comment nodes are skipped.
			if (wNode instanceof Element && wNode.getNodeName().equals(pName)) return (Element)wNode;
		}
		return null;
	}

	/**
	 * Iterates the direct child elements.
	 */
	public static Iterator<Element> getElements(Element pParent) {
		// The children are copied into a list first, so the caller can change the DOM while
		// iterating without affecting the iteration.
		List<Element> wElements = new ArrayList<Element>();
		for (Node wNode = pParent.getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
			if (wNode instanceof Element) wElements.add((Element)wNode);
		}
		return wElements.iterator();
	}

	/**
	 * Returns the attribute's value, or null when it is absent.
	 */
	public static String getAttribute(Element pElement, String pName) {
		// The hasAttribute test is needed because DOM getAttribute returns an empty string for an
		// absent attribute.
		return pElement.hasAttribute(pName) ? pElement.getAttribute(pName) : null;
	}

	public static int getAttribute(Element pElement, String pName, int pDefault) {
		String wValue = getAttribute(pElement, pName);
		// An absent attribute gives pDefault, but a present value that is not an integer,
		// including an empty one, throws NumberFormatException.
		return wValue == null ? pDefault : Integer.parseInt(wValue);
	}

	public static String xmlToString(Element pElement) throws IOException {
		try {
			Transformer wTransformer = TransformerFactory.newInstance().newTransformer();
			wTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter wWriter = new StringWriter();
			wTransformer.transform(new DOMSource(pElement), new StreamResult(wWriter));
			return wWriter.toString();
		} catch (TransformerException pEx) {
			throw new IOException(pEx.getMessage(), pEx);
		}
	}
}
