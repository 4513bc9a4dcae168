/*
 * Checks that replaceKeywords fills a closed [!name] tag from the Properties and leaves an
 * unclosed tag as written.
 */
package kjx.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class StringToolkitTest {

	@Test
	void startTagWithoutEndTagIsKeptWithTheTextBeforeIt() {
		Properties wKeywords = new Properties();
		wKeywords.setProperty("count", "3");
		assertEquals("Total: 3 of [!max", StringToolkit.replaceKeywords("Total: [!count] of [!max", wKeywords));
	}
}
