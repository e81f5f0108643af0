/*
 * Exercises the selection bookkeeping of ReportItem. A parent's count follows how many of its
 * direct children are selected, and selecting an item spreads down to all its descendants and up
 * through its ancestors. An item whose last selected child is cleared or removed becomes
 * unselected. Host.tree gives a root with children A and B, where B holds B1, with B1a and B1b,
 * and B2.
 */
package com.velrator.smc.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ReportItemTest {

	@Test
	void addingASelectedChildSelectsAndCountsIt() {
		ReportItem parent = new ReportItem("P");
		ReportItem child = new ReportItem("C");
		child.setSelected(true);
		assertTrue(parent.addChild(child));
		assertTrue(parent.getSelected());
		assertEquals(1, parent.getSelectionCount());
		// A child with the same name counts as equal, so it is refused and the count stays
		// unchanged.
		assertFalse(parent.addChild(new ReportItem("C")), "an equal child is a duplicate");
		assertEquals(1, parent.getSelectionCount());
		parent.addChild(new ReportItem("D"));
		assertTrue(parent.getSelected());
		// An unselected child neither raises the count nor clears the parent's selection.
		assertEquals(1, parent.getSelectionCount());
	}

	@Test
	void selectingSpreadsDownAndCountsUp() {
		ReportItem root = Host.tree();
		ReportItem b = root.getChild("B");
		ReportItem b1 = b.getChild("B1");
		b1.getChild("B1a").setSelected(true);
		assertTrue(b1.getSelected() && b.getSelected() && root.getSelected());
		assertEquals(1, b1.getSelectionCount());
		assertEquals(1, b.getSelectionCount());
		assertEquals(1, root.getSelectionCount());

		b.setSelected(true);
		assertTrue(b.getChild("B2").getSelected() && b1.getChild("B1b").getSelected());
		// B1 counts B1a and B1b, and B counts B1 and B2.
		assertEquals(2, b1.getSelectionCount());
		assertEquals(2, b.getSelectionCount());

		b1.setSelected(false);
		assertFalse(b1.getChild("B1a").getSelected());
		assertEquals(0, b1.getSelectionCount());
		assertEquals(1, b.getSelectionCount());
		b.getChild("B2").setSelected(false);
		assertFalse(b.getSelected());
		// Clearing B2, the last selected child of B, unselects B and then the root.
		assertEquals(0, root.getSelectionCount());
		assertFalse(root.getSelected());
	}

	@Test
	void removingCountsOnlySelectedChildren() {
		ReportItem parent = new ReportItem("P");
		ReportItem selected = new ReportItem("S");
		ReportItem unselected = new ReportItem("U");
		parent.addChild(selected);
		parent.addChild(unselected);
		selected.setSelected(true);

		assertTrue(parent.removeChild(unselected));
		assertEquals(1, parent.getSelectionCount());
		assertTrue(parent.getSelected());
		assertFalse(parent.removeChild(unselected));

		assertTrue(parent.removeChild(selected));
		assertEquals(0, parent.getSelectionCount());
		assertFalse(parent.getSelected());
	}
}
