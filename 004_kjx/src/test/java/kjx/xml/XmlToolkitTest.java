/*
 * Loads small XML strings through XmlToolkit.loadDocument and checks its lookups: finding a child
 * element by name, iterating element children, reading attributes with and without a default, and
 * printing an element. Malformed XML must come out as an IOException.
 */
package kjx.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class XmlToolkitTest {
	private static Element load(String pXml) throws IOException {
		return XmlToolkit.loadDocument(new ByteArrayInputStream(pXml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	@Test
	void readsChildElementsAndAttributes() throws IOException {
		// The loose text and the empty Locales element come before Plugins, so find has to pass
		// over them to reach it.
		Element wRoot = load("<lib id='smt'> text <Locales/><Plugins><SheetGenerator id='a'/><SheetGenerator id='b' size='3'/></Plugins></lib>");
		Iterator<Element> wPlugins = XmlToolkit.getElements(XmlToolkit.find(wRoot, "Plugins"));
		Element wFirst = wPlugins.next();
		Element wSecond = wPlugins.next();
		assertFalse(wPlugins.hasNext());
		assertEquals("a", XmlToolkit.getAttribute(wFirst, "id"));
		assertNull(XmlToolkit.getAttribute(wFirst, "size"));
		assertEquals(7, XmlToolkit.getAttribute(wFirst, "size", 7));
		assertEquals(3, XmlToolkit.getAttribute(wSecond, "size", 7));
		assertNull(XmlToolkit.find(wRoot, "Missing"));
		assertTrue(XmlToolkit.xmlToString(wSecond).contains("SheetGenerator"));
	}

	@Test
	void reportsBrokenXmlAsIOException() {
		assertThrows(IOException.class, () -> load("<lib><unclosed></lib>"));
	}
}
