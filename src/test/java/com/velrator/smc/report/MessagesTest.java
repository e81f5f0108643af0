/*
 * Checks by reflection that every public static String field of Messages holds text from the
 * bundle and that there are exactly 29 of them. It also checks that the overwrite prompt and the
 * two value labels have the shape that callers rely on.
 */
package com.velrator.smc.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.jupiter.api.Test;

class MessagesTest {

	@Test
	void everyFieldIsFilledFromTheBundle() throws Exception {
		int fields = 0;
		for (Field field : Messages.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
				String text = (String) field.get(null);
				// Eclipse NLS writes this prefix into a field whose key the bundle lacks.
				assertFalse(text.isBlank() || text.startsWith("NLS missing message"), field.getName() + ": " + text);
				fields++;
			}
		}
		assertEquals(29, fields);
		assertTrue(String.format(Messages.ReportPage_ConfirmOverwrite, "/x.xsl").contains("/x.xsl"));
		assertTrue(Messages.ReportItem_ProjectName.endsWith(" ") && Messages.ReportItem_ProjectDate.endsWith(" "));
	}
}
