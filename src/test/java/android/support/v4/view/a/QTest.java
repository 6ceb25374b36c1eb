/*
 * Asserts that b() on a q built from fresh p and l instances gives an empty result.
 */
package android.support.v4.view.a;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QTest {

	@Test
	public void textSearchReturnsTheProvidersNodes() {
		assertTrue(new q(new p(), new l()).b().isEmpty());
	}
}
