/*
 * Lists a loot pile with gold as a leading Integer entry, followed by the items, and takes them
 * through a queue. Take-all copies every item into pending and sets closeWhenDone, while a single
 * pick makes a one-entry queue. processPending walks the queue from pendingIndex and stops at any
 * entry that needs a dialog. The dialog's buttons, or a party member choice, advance pendingIndex
 * and call it again. The window also serves as data source and model for its lists through
 * getItems, getItemText, getIcon and getColor. After any action, it closes once gold is 0 and no
 * items remain.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import module.GameControl;

public final class PickUpWindow extends Window {

    /**
     * Button commands; 53 closes a dialog and 55 is the back key, and both are handled in the same
     * switch.
     */
    private static final int PICKUP_ALL = 0;
    private static final int PICKUP_NEXT = 1;
    private static final int PICKUP_SKIP = 2;
    private static final int DETAIL_VIEW = 3;
    private Hero owner;
    private int clanId;
    private ItemTemplate[] items;
    private ItemSelector itemList;
    private int gold;
    /**
     * Queue of items being taken: null entries are finished or skipped, and pendingIndex points to
     * the next one, which must stay valid while a dialog waits for an answer.
     */
    private ItemTemplate[] pending;
    private int pendingIndex;
    /**
     * Set only by take-all, so single picks leave the window open after the queue finishes.
     */
    private boolean closeWhenDone;
    /**
     * 0 shows the plain list; 1 makes selection changes show item details in detailPanel.
     */
    private int detailMode = 0;
    /** Shows the details of the item picked in detail mode. */
    private DetailCache detailPanel = new DetailCache();

    public PickUpWindow(Hero owner, int gold, ItemTemplate[] items, int clanId) {
        super("\u0417\u0430\u0431\u0440\u0430\u0442\u044c", -1, -1);
        kind = "PickUpWindow";
        this.owner = owner;
        this.gold = gold;
        this.items = items;
        this.clanId = clanId;
        setStyle(3);
        // The window is a fixed 176x208 centred on the screen; for example, a 240x320 screen gives
        // x 32 and y 56.
        setBounds((screen.getWidth() - 176) >> 1,
                (screen.getHeight() - 208) >> 1, 176, 208);
        Button buttonTakeAll = new Button("Все забрать", this, PICKUP_ALL);
        buttonTakeAll.setX((176 - buttonTakeAll.getWidth()) >> 1);
        buttonTakeAll.setY(40);
        Button buttonDetail = new Button("详细模式(*)", this, DETAIL_VIEW);

        // The list starts just below the take-all button and is shorter than the content area by
        // the button's height.
        itemList = new EntryList(8,
                buttonTakeAll.getY() + buttonTakeAll.getHeight(),
                getContentWidth(), getContentHeight() - buttonTakeAll.getHeight(), this);
        itemList.setData(this);
        itemList.setModel(this);
        itemList.setListener(this);
        itemList.setTableListener(this);
        itemList.refresh();
        addChild(buttonTakeAll);
        addChild(itemList);
        // The back key raises command 55, and the star key raises DETAIL_VIEW.
        addHandler(-7, new Button("", this, 55));
        addHandler(Canvas.KEY_STAR, buttonDetail);
        reset();
        detailPanel.setMode(1);
    }

    public final void onAction(Component c) {
        if (c instanceof Button) {
            Button btn = (Button) c;
            switch (btn.getCommand()) {
                case PICKUP_ALL:
                    closeWhenDone = true;
                    // Gold is claimed once through the clan data request, and zeroing it drops the
                    // gold row from the next refresh.
                    if (gold > 0) {
                        gold = 0;
                        itemList.refresh();
                        GameControl.instance
                                .send(Protocol.requestClanData(clanId), false);
                    }
                    // The queue is a copy, because removeByIds replaces items with a new compacted
                    // array while the queue is still being walked.
                    pending = new ItemTemplate[items.length];
                    System.arraycopy(items, 0, pending, 0, items.length);
                    pendingIndex = 0;
                    processPending();
                    break;
                case PICKUP_NEXT:
                    // PICKUP_NEXT leaves the confirmed item in pending so the final batch sends
                    // it, whereas PICKUP_SKIP nulls it so it stays in the list.
                    ++pendingIndex;
                    closeDialog();
                    processPending();
                    break;
                case PICKUP_SKIP:
                    pending[pendingIndex] = null;
                    ++pendingIndex;
                    closeDialog();
                    processPending();
                    break;

            case DETAIL_VIEW:
                // Detail view turns on only while the item list has focus and detail mode is off,
                // and it shows the current selection at once.
                if(focus == itemList && detailMode == 0){
                    detailMode = 1;
                    onSelectionChanged(itemList, itemList.getSelection());
                }
                break;

                case 53:
                    closeDialog();
                    break;

                case 55:
                    // The first back press leaves detail mode and clears the panel; only a second
                    // press closes the window.
                    if(detailMode == 1){
                        detailPanel.clear();
                        detailMode = 0;
                    } else {
                        closeWindow();
                    }
                    break;

            }

        } else if (c instanceof ItemSelector) {
            ItemSelector box = (ItemSelector) c;
            Vector sel = box.getSelection();
            if (!sel.isEmpty()) {
                Object obj = sel.firstElement();
                if (obj instanceof ItemTemplate) {
                    // Key -6 on an item opens a menu; any other activation queues that item
                    // directly.
                    if (((EntryList)box).key == -6){
                        String[] labels = {"\u0417\u0430\u0431\u0440\u0430\u0442\u044c", "\u041e\u0431\u0437\u043e\u0440"};
                        openDialog(UiDraw.createListMenu(labels, 0, this,
                                true));
                    } else {
                        pending = new ItemTemplate[]{(ItemTemplate) obj};
                        pendingIndex = 0;
                        processPending();
                    }
                } else if (obj instanceof Integer) {
                    GameControl.instance
                            .send(Protocol.requestClanData(clanId), false);
                    gold = 0;
                    itemList.refresh();
                } else if (obj instanceof Hero) {
                    long itemId = pending[pendingIndex].getId();
                    GameControl.instance
                            .send(Protocol.requestAssign(clanId, itemId,
                                    ((Hero) obj).getId()), false);
                    removeByIds(new long[]{itemId});

                    pending[pendingIndex] = null;
                    ++pendingIndex;
                    closeDialog();
                    processPending();
                }
            }

        } else if (c instanceof ChoiceList) {
            closeDialog();
            int idx = ((ChoiceList) c).getSelectedIndex();
            // Index 0 queues the list's current selection; index 1 turns detail mode on and shows
            // that selection.
            switch (idx) {
                case 0:
                    pending = new ItemTemplate[]{(ItemTemplate) itemList.getSelection()
                            .firstElement()};
                    pendingIndex = 0;
                    processPending();
                    break;
                case 1:
                    detailMode = 1;
                    onSelectionChanged(itemList, itemList.getSelection());
                    break;
            }

        }

        // Checked after every action, so taking the last gold or item closes the window.
        if (gold == 0 && items.length == 0) {
            closeWindow();
        }
    }

    /**
     * Nulls the first entry matching each id, then compacts to items.length minus the number of
     * ids, so each id must match exactly one entry; for example, 5 items and 2 ids leave 3.
     */
    private void removeByIds(long[] itemIds) {
        for (int i = 0; i < itemIds.length; ++i) {
            long itemId = itemIds[i];
            for (int j = 0; j < items.length; ++j) {
                if (items[j] != null && items[j].getId() == itemId) {
                    items[j] = null;
                    break;
                }
            }
        }
        items = compactItems(items, items.length - itemIds.length);
        itemList.refresh();
    }

    /**
     * The loop resumes from pendingIndex. Type 1 items are sent one at a time, dropped from the
     * list and nulled. Type 0 items stay queued for the batch, except that a required rank of 2
     * asks first. Type 2 items need rank 2 and a member list. If a type 2 check fails, the method
     * returns without advancing, so the queue stops on that entry.
     */
    private void processPending() {
        // Resumes from pendingIndex, so entries handled before a dialog opened are not revisited.
        for (; pendingIndex < pending.length; ++pendingIndex) {
            ItemTemplate item = pending[pendingIndex];
            if (item == null) {
                continue;
            }
            switch (item.getType()) {
                case 0:
                    // A type 0 item with binding 2 opens a confirmation and returns without
                    // advancing; NEXT or SKIP then moves past it.
                    if (item.getLootBinding() == 2) {
                        AlertWindow dlg = new AlertWindow(
                                "\u041f\u0438\u043a\u0430\u043f<" + item.getName()
                                        + ">, \u0422\u043e\u0432\u0430\u0440 \u0431\u0443\u0434\u0435\u0442 \u043e\u0431\u044f\u0437\u0430\u0442\u0435\u043b\u044c\u043d\u044b\u043c", 2);
                        dlg.setButtons(new Button("BS", this, PICKUP_NEXT));
                        dlg.setButtons(new Button("\u0422\u043e\u0433\u0434\u0430 \u0437\u0430\u0431\u044b\u0442\u044c", this,
                                PICKUP_SKIP));

                        openDialog(dlg);
                        return;
                    }
                    // Other type 0 items stay in pending and go out in the batch request after the
                    // loop.
                    continue;
                case 1:
                    GameControl.instance
                            .send(Protocol.requestPickUpItem(clanId, item.getId()), false);
                    removeByIds(new long[]{item.getId()});
                    pending[pendingIndex] = null;
                    continue;
                // Type 2 needs party rank 2 and an existing party; a failed check logs a message
                // and stops the queue on this entry.
                case 2:
                    if (owner.getPartyRank() != 2) {
                        GameSession
                                .getInstance()
                                .messageLog
                                .addLine(item.getName()
                                        + "\u041c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u043f\u0435\u0440\u0435\u0434\u0430\u043d\u0430 \u0442\u043e\u043b\u044c\u043a\u043e \u043a\u0430\u043f\u0438\u0442\u0430\u043d\u043e\u043c");
                        return;
                    }
                    if (owner.getParty() != null) {
                        Window memberWindow = new Window(getX(), getY(), getWidth(),
                                getHeight());
                        memberWindow.setTitle("\u0412\u044b\u0431\u043e\u0440 \u0447\u043b\u0435\u043d\u043e\u0432 \u043f\u0430\u0442\u0438");
                        memberWindow.setStyle(3);
                        ItemSelector members = new EntryList(8, 40, memberWindow
                                .getContentWidth(), memberWindow.getContentHeight(),
                                this);
                        members.setData(owner.getParty());
                        members.setSource(this);
                        members.setModel(this);
                        members.refresh();
                        memberWindow.addChild(members);
                        memberWindow.setFocus(members);
                        memberWindow.addHandler(-7, new Button("",
                                this, 53));

                        openDialog(memberWindow);
                        return;
                    }
                    GameSession
                            .getInstance()
                            .messageLog
                            .addLine("\u041f\u0430\u0442\u0438 \u043d\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442");
                    return;

                default:
                    openDialog(new AlertWindow("\u0412\u044b \u043d\u0435 \u043c\u043e\u0436\u0435\u0442\u0435 \u0432\u044b\u0431\u0440\u0430\u0442\u044c \u044d\u0442\u043e\u0442 \u043f\u0443\u043d\u043a\u0442", true));
                    return;
            }
        }
        // Every non-null entry still queued goes out in one request, for example two kept type 0
        // items as ids [a, b]; a size of -1 makes compactItems count them.
        ItemTemplate[] take = compactItems(pending, -1);
        if (take.length > 0) {
            long[] ids = new long[take.length];
            for (int i = 0; i < ids.length; ++i) {
                ids[i] = take[i].getId();
            }
            GameControl.instance.send(Protocol
                    .requestPickUp(clanId, ids), false);
            removeByIds(ids);
        }
        if (closeWhenDone) {
            closeWindow();
        }
    }

    /**
     * For this window the gold entry comes first only when gold is non-zero; for example, gold 50
     * with items a and b gives [50, a, b]. A Party source gives its heroes, and any other source
     * gives null.
     */
    public final Object[] getItems(Object source) {
        Object[] list = null;
        if (source == this) {
            if (gold == 0) {
                list = items;
            } else if (items.length == 0) {
                list = new Object[]{new Integer(gold)};
            } else {
                list = new Object[items.length + 1];
                list[0] = new Integer(gold);
                System.arraycopy(items, 0, list, 1, items.length);
            }
        } else if (source instanceof Party) {
            list = ((Party) source).getHeroes();
        }
        return list;
    }

    public final String getItemText(Object obj) {
        String reply = "";
        if (obj instanceof Integer) {
            // The text comes from the gold field, not from the Integer's value.
            reply = gold + "\u0417\u043e\u043b\u043e\u0442\u043e";
        } else if (obj instanceof ItemTemplate) {
            reply = ((ItemTemplate) obj).getName();
        } else if (obj instanceof Hero) {
            reply = ((Hero) obj).getName();
        }
        return reply;
    }

    public final Image getIcon(Object obj) {
        Image reply = null;
        if (obj instanceof Integer) {
            reply = Assets.goldIcon;
        } else if (obj instanceof ItemTemplate) {
            reply = ImageCache.instance.getImage(((ItemTemplate) obj)
                    .getImageId());
        }
        return reply;
    }

    public final int getColor(Object obj) {
        if (obj instanceof ItemTemplate) {
            return UiDraw.getColorByIndex(((ItemTemplate) obj)
                    .getColorIndex());
        }
        // Entries that are not items use white.
        return 0xffffff;
    }

    /**
     * A negative size means count the non-null entries; otherwise the caller must pass exactly
     * that count, or the copy runs past the new array.
     */
    private static ItemTemplate[] compactItems(ItemTemplate[] items, int size) {
        if (size < 0) {
            size = 0;
            for (int i = 0; i < items.length; ++i) {
                if (items[i] != null) {
                    ++size;
                }
            }
        }
        ItemTemplate[] compact = new ItemTemplate[size];
        int i = 0;
        for (int k = 0; k < items.length; ++k) {
            if (items[k] != null) {
                compact[i++] = items[k];
            }
        }
        return compact;
    }

    public final void onSelectionChanged(ItemSelector list, Vector focus) {
        // Acts only in detail mode: an item is shown first, and its data is requested when
        // DetailCache has no entry for it; any other entry clears the panel.
        if (detailMode == 1 && !focus.isEmpty()) {

            Object obj = focus.firstElement();
            if (obj instanceof ItemTemplate) {
                detailPanel.showObject(obj);
                if (obj != null && !DetailCache.cache.containsKey(obj)) {
                    GameControl.instance.send(
                            Protocol.requestItem(((ItemTemplate) obj)
                                    .getId()), false);
                }
            } else {
                detailPanel.clear();
            }
        }
    }
}
