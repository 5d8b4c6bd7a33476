package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * J43's storage: an assigned slot survives the reset MagicSettingsPanel does after each change, the arrow layout
 * puts up/down/left/right on keys 2/8/4/6 of the second page, and the bytes the bank saves bring the same actions
 * back (what restoreState hands to load).
 */
public final class SlotBankTest {

    private static int action(SlotItem s) {
        return s instanceof ActionItem ? ((ActionItem) s).getActionId() : -1;
    }

    @Test
    public void slotsKeptThroughResetArrowsAndSavedBytes() {
        SlotBank bank = new SlotBank();
        bank.getSlots()[0] = new ActionItem(12);
        bank.getSlots()[5] = new ActionItem(14);
        bank.setPage(1);
        bank.reset();
        assertEquals(0, bank.getPage());
        assertEquals(12, action(bank.getSlot(0)));
        assertSame(SlotItem.EMPTY, bank.getSlot(1));

        bank.expanded = true;
        bank.refresh();
        int[] arrows = { 9, 15, 11, 13 };
        for (int i = 0; i < 4; i++) {
            assertEquals(i, action(bank.getSlots()[arrows[i]]));
        }

        SlotBank restored = new SlotBank();
        restored.load(bank.toBytes(), null, null);
        for (int i = 0; i < SlotBank.SLOT_COUNT; i++) {
            assertEquals("slot " + i, action(bank.getSlots()[i]), action(restored.getSlots()[i]));
        }
    }
}
