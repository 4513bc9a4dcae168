/*
 * Runs XmlSerializer both ways, objectToXml then xmlToObject, on small package-private beans, most
 * of them read through their fields once the field property resolver is set. The cases cover
 * markup characters in text, a back reference to a parent, arrays in an Object field, a bean built
 * through its only constructor, type attribute resolution, a getter that throws, and reuse after a
 * failed read.
 */
package kjx.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class XmlSerializerTest {

	/** A serializer as the program's FileHelper makes it, resolving the classes of kjx.xml. */
	private static XmlSerializer fieldSerializer() {
		// With this package name, element names such as Titled and Holder resolve to the classes
		// of kjx.xml.
		XmlSerializer wSerializer = new XmlSerializer("kjx.xml");
		wSerializer.setPropertyResolver(XmlSerializer.FIELD_PROPERTY_RESOLVER);
		return wSerializer;
	}

	@Test
	void textWithMarkupCharactersIsReadBackEqual() {
		XmlSerializer wSerializer = fieldSerializer();
		Titled wTitled = new Titled();
		wTitled.title = "a&b<c>";
		assertEquals("a&b<c>", ((Titled) wSerializer.xmlToObject(wSerializer.objectToXml(wTitled))).title);
	}

	@Test
	void typeAttributeResolvesOnlyThroughMappingsAndPackages() {
		XmlSerializer wSerializer = new XmlSerializer();
		// This serializer has no package, so Holder resolves only through this mapping; the Probe
		// named in the type attribute is in neither, so the read must fail with Probe.created
		// still 0.
		wSerializer.getMappings().put("Holder", Holder.class);
		wSerializer.setPropertyResolver(XmlSerializer.FIELD_PROPERTY_RESOLVER);
		Probe.created = 0;
		assertThrows(XmlSerializer.Exception.class,
				() -> wSerializer.xmlToObject("<Holder id='1'><value type='kjx.xml.Probe' id='2'></value></Holder>"));
		assertEquals(0, Probe.created);
	}

	@Test
	void childReferringBackToItsParentIsReadBackWithThatParent() {
		XmlSerializer wSerializer = fieldSerializer();
		Holder wParent = new Holder();
		Holder wChild = new Holder();
		wChild.parent = wParent;
		wParent.children.add(wChild);
		Holder wRoot = new Holder();
		wRoot.value = wParent;
		// The parent is the root's value and its child points back to it, so assertSame passes
		// only if the child's parent is the same object that was read as the root's value.
		Holder wRead = (Holder) ((Holder) wSerializer.xmlToObject(wSerializer.objectToXml(wRoot))).value;
		assertSame(wRead, wRead.children.get(0).parent);
	}

	@Test
	void serializerReadsTheNextDocumentAfterAFailedOne() {
		XmlSerializer wSerializer = fieldSerializer();
		// Titled has no subtitle field, so this read throws; the next read on the same serializer
		// must still return the title.
		assertThrows(XmlSerializer.Exception.class, () -> wSerializer.xmlToObject("<Titled id='1'><subtitle>b</subtitle></Titled>"));
		assertEquals("a", ((Titled) wSerializer.xmlToObject("<Titled id='1'><title>a</title></Titled>")).title);
	}

	@Test
	void failingGetterFailsTheSerialization() {
		Outer wOuter = new Outer();
		wOuter.setInner(new Inner());
		// No field resolver is set here, and Inner.getName throws on every call, so writing Outer
		// must end in the serializer's exception.
		assertThrows(XmlSerializer.Exception.class, () -> new XmlSerializer("kjx.xml").objectToXml(wOuter));
	}

	@Test
	void beanWithoutEmptyConstructorIsBuiltFromPrimitiveAndNullParameters() {
		// Pair has no empty constructor, so the child elements become its constructor arguments in
		// order: 3 from the Integer element and null from the null element.
		Pair wPair = (Pair) fieldSerializer().xmlToObject("<Pair><Integer>3</Integer><null/></Pair>");
		assertEquals(3, wPair.number);
		assertNull(wPair.text);
	}

	@Test
	void arraysInAnObjectPropertyAreReadBack() {
		XmlSerializer wSerializer = fieldSerializer();
		Holder wHolder = new Holder();
		wHolder.value = new Object[]{new String[]{"a"}, new int[]{1}};
		assertArrayEquals((Object[]) wHolder.value, (Object[]) ((Holder) wSerializer.xmlToObject(wSerializer.objectToXml(wHolder))).value);
	}
}

/** A bean with a String field, as a sheet's title or a settings file name. */
class Titled {
	String title;
}

/** A bean with a value of any type, a parent and children, as a plug-in property. */
class Holder {
	Object value;
	Holder parent;
	List<Holder> children = new ArrayList<Holder>();
}

/** A class that counts its instances. */
class Probe {
	static int created;

	Probe() {
		created++;
	}
}

/** Bean properties, the inner one having a getter that fails. */
class Outer {
	private Inner inner;

	public Inner getInner() {
		return inner;
	}

	public void setInner(Inner pInner) {
		inner = pInner;
	}
}

class Inner {
	public String getName() {
		throw new IllegalStateException("no name yet");
	}

	public void setName(String pName) {
	}
}

/** A value built by its constructor only. */
class Pair {
	final int number;
	final String text;

	public Pair(int pNumber, String pText) {
		number = pNumber;
		text = pText;
	}
}
