/*
 * Builds a window where the player picks inventory items into a row of material slots and sends
 * the picked ids and values as one synthesize request. The constructor lays out a header slot, the
 * slot row, a cost label, a craft button and then the item menu, which stretches down to the money
 * panel. Picks arrive through onItemAction, which fills slots in order and counts them in
 * filledSlots. onAction handles the craft button (command 0), command 53 and the back command 55.
 * resetSlots, rebuildSlots and updateHint share the slots array, maxSlots and slotY, so slotY has
 * to be set before the first rebuild.
 */
package unnamed;

import module.GameControl;

/**
 * Synthesis window: the player fills material slots from the item list
 * and sends them off.
 */
public final class CraftWindow extends TitledWindow implements ItemGridListener {

    /**
     * Used for the screen height in layout and for every protocol message this window sends.
     */
    private GameControl canvas;
    private ActionMenu listBox = null;

    private Hero         player;
    private ItemSlot     header;
    /**
     * Rebuilt with length maxSlots; entries below filledSlots hold picked items.
     */
    private ItemSlot[]   slots;
    /**
     * Indexed by filledSlots - 1 and shown on the last slot; null falls back to the default
     * prompt.
     */
    public String[] hints;

    private Label costLabel;

    /**
     * Type name of the material being filled; picking an item of another type clears the slots,
     * and the empty-craft alert appends this name.
     */
    private String selectedName = "Композиты";
    public  int    maxSlots     = 5;
    /**
     * Number of picked slots, which is also the index of the next slot to fill.
     */
    private int    filledSlots  = 0;
    /**
     * Item types that isSelectable accepts; null or empty blocks every pick.
     */
    public byte[] allowedTypes = null;

    /**
     * Kept so that rebuilds after the constructor place the slot row at the same height.
     */
    private int slotY = 0;
    public int requiredAmount = 0;

    public CraftWindow(Hero player, String name,
                           GameControl canvas) {
        super(name);

        this.player    = player;
        this.canvas     = canvas;

        setTitle(name);
        this.title      = name;
        this.kind       = "StilettoWindow";

        header = new ItemSlot(-1, 0, this, 0, canvas);
        header.setY(40);
        header.setX(10);
        header.setText("Для синтетических материалов");
        header.setWide(getContentWidth());
        header.enabled = false;
        addChild(header);

        int y = 40 + header.getHeight();
        addChild(new Separator(y, getWidth()));
        y += 10;

        // Must be set before rebuildSlots, which reads it for each new slot's y.
        slotY = y;
        rebuildSlots();

        // slots[0] exists here because maxSlots starts at 5.
        int rowMax = y + slots[0].getHeight();

        // Cost display
        costLabel = new Label(
            "Надо: 0 золота");
        costLabel.setY(rowMax);
        costLabel.setX(8);
        addChild(costLabel);

        // Official synthesis button
        Button craftButton = new Button(
            "Официальный синтез", this, 0);
        craftButton.setY(rowMax);
        // Centres the button in the right half: width 240 and button width 80 give 120 + (60 - 40)
        // = 140, so the button spans 140..220 around the right half's middle at 180.
        craftButton.setX(
            getWidth() / 2
            + (getWidth() / 2 / 2 - craftButton.getWidth() / 2));
        addChild(craftButton);

        // Advance past button row
        int btnY = rowMax + (craftButton.getHeight() + 2);

        addChild(new Separator(btnY, getWidth()));
        btnY += 8;

        String[] opts = {"Выбирать", "Обзор"};
        MoneyPanel panel = new MoneyPanel(player, true, false, false);
        panel.setX(8);
        this.setY(0);
        // Anchors the panel 8 pixels above the canvas bottom, measured from the window content
        // top.
        panel.setY(canvas.getHeight() - 8 - getContentTop() - panel.getHeight());

        listBox = new ActionMenu(
            player.getInventory(), opts, opts, opts, this);
        listBox.setX(15);
        listBox.setY(btnY);
        listBox.setWidth(getWidth() - 30);
        // The menu fills the gap between the button row separator and the panel top.
        listBox.setHeight(panel.getY() - btnY);

        addChild(listBox);

        addChild(panel);
        // Key -7 is bound to an unlabelled button with command 55, so it runs the back branch of
        // onAction.
        addHandler(-7, new Button("", this, 55));

        layoutChildren();
    }

    @Override
    public final void onAction(Component source) {
        if (!(source instanceof Button)) return;
        switch (((Button) source).getCommand()) {
            case 0: { // Synthesize
                // With no slot filled, nothing is sent; an alert names the current material type.
                if (filledSlots == 0) {
                    openDialog(new AlertWindow(
                        "Пожалуйста, поставьте"
                        + selectedName, true));
                    return;
                }
                // Every slot is sent, filled or not; resetSlots leaves unfilled ones at -1.
                int[] ids = new int[slots.length];
                long[] values = new long[slots.length];
                for (int i = 0; i < slots.length; i++) {
                    ids[i]  = slots[i].getCommand();
                    values[i] = slots[i].value;
                }
                canvas.send(Protocol.synthesize(
                    ids, values), false);
                // Clears slots and inventory selection so the next pick starts a new set.
                resetSlots();
                break;
            }
            case 53:
                closeDialog();
                return;
            case 55:
                // In menu mode 1 the back command only returns the menu to mode 0; otherwise it
                // clears the slots and closes the window.
                if (listBox.getMode() == 1) {
                    listBox.setMode(0);
                    listBox.reset();
                } else {
                    resetSlots();
                    closeWindow();
                }
                break;
        }
    }

    @Override
    public final void onItemAction(ActionMenu menu, int idx, String action) {
        // idx indexes both the menu cells and the inventory items checked below.
        ListCell[] cells = menu.getItems();
        ItemTemplate item = Database.instance
            .find(cells[idx].id);
        if (item == null) return;

        // Review only shows details and leaves the slots unchanged.
        if (action.equals("Обзор")) {
            listBox.showInfo();
            return;
        }

        if (!action.equals("Выбирать")) return;

        if (!isSelectable(cells[idx])) {
            openDialog(new AlertWindow(
                "Тип ошибки", true));
            return;
        }

        // A pick of a new type, or the first pick, clears the slots, records the type and tells
        // the server which material was chosen.
        if (!selectedName.equals(item.getTypeName())
                || filledSlots == 0) {
            resetSlots();
            selectedName = item.getTypeName();
            canvas.send(Protocol.selectMaterial(idx,
                item.getId()), false);
        }

        // After a reset filledSlots is 0, so this limit only applies to further picks of the same
        // type.
        if (filledSlots >= maxSlots) {
            openDialog(new AlertWindow(
                "Слишком много в материал", true));
            return;
        }

        // The slot keeps the item id as its value and the menu index as its command; onAction
        // sends both.
        slots[filledSlots].value = item.getId();
        slots[filledSlots].setCommand(idx);
        filledSlots++;
        updateHint();

        // The cell is marked once its copies run out: at once for single items, otherwise when the
        // inventory count at idx is at most filledSlots, e.g. count 2 after the second pick.
        if (item.getQuantity() == 1) {
            cells[idx].marked = true;
        } else if (player.getInventory()
                .getItems()[idx].count
                <= filledSlots) {
            cells[idx].marked = true;
        }
    }

    @Override
    public final String getItemText(ListCell cell) {
        return null;
    }

    @Override
    public final Object selectItem(ListCell cell) {
        // Returns the template and asks the server for its product details when DetailCache holds
        // none; id -1 or an unknown id gives null.
        ItemTemplate item = Database.instance.find(
            cell.id);
        if (item == null || cell.id == -1L) {
            return null;
        }
        if (DetailCache.cache.get(item) == null) {
            canvas.send(
                Protocol.requestProduct(item.getId()), false);
        }
        return item;
    }

    /**
     * Returns true only when allowedTypes is non-empty and contains the item's type. A null or
     * empty array, or an id missing from Database, counts as blocked.
     */
    @Override
    public final boolean isSelectable(ListCell cell) {
        ItemTemplate item = Database.instance.find(
            cell.id);
        if (allowedTypes != null && allowedTypes.length != 0 && item != null) {
            for (int i = 0; i < allowedTypes.length; i++) {
                if (item.getType()
                        == allowedTypes[i]) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Stores the cost in the header and rebuilds the slots, so a changed maxSlots applies while
     * filled values carry over; the label shows requiredAmount, not cost.
     */
    public final void onTimeUpdate(long cost) {
        header.value = cost;
        header.highlighted = true;
        header.setCaption("");
        costLabel.setText("Потребность:"
            + requiredAmount + "Золото");
        rebuildSlots();
    }

    private void resetSlots() {
        header.value = -1L;
        header.setText(
            "Для синтетических материалов");
        header.setWide(getContentWidth());
        filledSlots = 0;
        maxSlots    = 5;
        // Values are cleared before the rebuild so its copy step carries nothing over.
        for (int i = 0; i < slots.length; i++) {
            slots[i].value = -1L;
        }
        updateHint();
        rebuildSlots();
        player.getInventory().resetSelection();
    }

    private void rebuildSlots() {
        // Old slots are removed as children, then maxSlots new ones are made, copying value and
        // command from any old slot at the same index whose value is not -1; shrinking from 5 to 3
        // drops slots 3 and 4.
        ItemSlot[] prev = slots;
        if (prev != null) {
            for (int i = 0; i < prev.length; i++) {
                removeChild(prev[i]);
            }
        }
        slots = new ItemSlot[maxSlots];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new ItemSlot(-1L, 0, this, 0, canvas);
            if (prev != null && i < prev.length && prev[i].value != -1L) {
                slots[i].value = prev[i].value;
                slots[i].setCommand(prev[i].getCommand());
            }
            slots[i].setY(slotY);
            // Each x uses slot 0's width, which exists because index 0 is created first. With
            // width w, slot i sits at x 10 + i * (w + 1).
            slots[i].setX(
                10 + i * (slots[0].getWidth() + 1));
            slots[i].enabled = false;
            addChild(slots[i]);
        }
        updateHint();
    }

    private void updateHint() {
        // The hint goes on the last slot: with 2 filled it shows hints[1]; with none filled, or
        // more than maxSlots, the default prompt.
        if (hints == null || filledSlots - 1 < 0
            || filledSlots - 1 >= maxSlots) {
            slots[slots.length - 1]
                .setText(
                    "Пожалуйста, введите синтетический материал");
            return;
        }
        slots[slots.length - 1]
            .setText(hints[filledSlots - 1]);
    }
}
