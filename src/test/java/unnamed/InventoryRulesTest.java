package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The backpack's cell rules: resize keeps cells, a server delta stacks onto the same item and empties at 0. */
public final class InventoryRulesTest {

    @Test
    public void resizeKeepsCellsAndDeltasStackOrEmpty() {
        Inventory bag = new Inventory();
        bag.resize(2);
        bag.setSlot(1, 77L, (short) 3);
        bag.resize(4);
        assertEquals(77L, bag.getItems()[1].id);
        assertEquals(-1L, bag.getItems()[3].id);
        assertEquals(1, bag.getCount());

        bag.apply((byte) 2, (short) 1, 77L); // same item: stacks
        assertEquals(5, bag.getItems()[1].count);
        bag.apply((byte) 1, (short) 1, 88L); // another item replaces
        assertEquals(88L, bag.getItems()[1].id);
        assertEquals(1, bag.getItems()[1].count);
        bag.apply((byte) -1, (short) 1); // down to 0 empties
        assertEquals(-1L, bag.getItems()[1].id);
        bag.apply((byte) 1, (short) 9, 5L); // past the end: ignored
        assertEquals(0, bag.getCount());
    }

    @Test
    public void equipmentRowsHoldOnlyMaterialItems() {
        Database.instance.add(new MaterialItem(501L, "Меч", (byte) 0, "", 0, 10, (byte) 1, 0, 0));
        Database.instance.add(new ItemTemplate(502L, "Руда", (byte) 2, "", 0, 0, 0, true));
        Inventory inv = new Inventory();
        inv.set(0, 2, 501L);
        inv.set(0, 3, 502L);
        assertEquals(501L, inv.getItem((byte) 0, (byte) 2).getId());
        assertEquals(null, inv.getItem((byte) 0, (byte) 3));
        assertEquals(null, inv.getItem((byte) 0, (byte) 0));
        assertEquals(null, inv.getItem((byte) 1, (byte) 2));
    }
}
