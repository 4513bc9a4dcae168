/*
 * Sends objects through XmlSerializerOld, writing with toXml and reading back with toObject, and
 * checks that arrays (as fields, at top level and inside a list), enum and char fields and a null
 * list entry come back equal. One test also checks that a value which is not XmlSerializable makes
 * the round trip fail before any instance of it is built.
 */
package kjx.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class XmlSerializerOldTest {

	private static Object readBack(Object pObject) {
		return XmlSerializerOld.toObject(XmlSerializerOld.toXml(pObject));
	}

	@Test
	void onlySerializableClassesAreCreated() {
		Sample wSample = new Sample();
		wSample.extra = new Probe();
		// Probe counts its constructor calls in a static field that other tests share, so the
		// count is reset first; a count still at 0 after the exception shows that no Probe was
		// built.
		Probe.created = 0;
		assertThrows(XmlSerializableException.class, () -> readBack(wSample));
		assertEquals(0, Probe.created);
	}

	@Test
	void arrayFieldsAreReadBack() {
		Sample wSample = new Sample();
		wSample.numbers = new int[]{1, 2};
		wSample.flags = new boolean[]{true, false};
		Sample wRead = (Sample) readBack(wSample);
		assertArrayEquals(wSample.numbers, wRead.numbers);
		assertArrayEquals(wSample.flags, wRead.flags);
	}

	@Test
	void topLevelArrayIsReadBack() {
		assertArrayEquals(new String[]{"a", "b"}, (String[]) readBack(new String[]{"a", "b"}));
	}

	@Test
	void arrayInACollectionIsReadBack() {
		List<int[]> wList = new ArrayList<int[]>();
		wList.add(new int[]{1, 2});
		assertArrayEquals(new int[]{1, 2}, (int[]) ((List<?>) readBack(wList)).get(0));
	}

	@Test
	void enumAndCharFieldsAreReadBack() {
		Sample wSample = new Sample();
		wSample.tone = Tone.MAJOR;
		wSample.letter = 'c';
		Sample wRead = (Sample) readBack(wSample);
		assertEquals(Tone.MAJOR, wRead.tone);
		assertEquals('c', wRead.letter);
	}

	@Test
	void nullEntryOfACollectionIsReadBack() {
		List<String> wList = new ArrayList<String>(Arrays.asList("a", null));
		assertEquals(wList, readBack(wList));
	}
}

enum Tone {
	MAJOR, MINOR
}

/** An XmlSerializable object with fields of several kinds. */
class Sample implements XmlSerializable {
	int[] numbers;
	boolean[] flags;
	Tone tone;
	char letter;
	Object extra;
}
