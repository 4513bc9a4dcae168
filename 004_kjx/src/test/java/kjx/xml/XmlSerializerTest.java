package kjx.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class XmlSerializerTest {

	@Test
	void textWithMarkupCharactersIsReadBackEqual() {
		XmlSerializer wSerializer = new XmlSerializer("kjx.xml");
		wSerializer.setPropertyResolver(XmlSerializer.FIELD_PROPERTY_RESOLVER);
		Titled wTitled = new Titled();
		wTitled.title = "a&b<c>";
		assertEquals("a&b<c>", ((Titled) wSerializer.xmlToObject(wSerializer.objectToXml(wTitled))).title);
	}
}

/** A bean with a String field, as a sheet's title or a settings file name. */
class Titled {
	String title;
}
