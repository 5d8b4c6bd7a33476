package module;

import unnamed.SlotList;
import unnamed.PickUpWindow;
import unnamed.PathScorer;
import unnamed.Profession;
import unnamed.ChargeSkill;
import unnamed.GameSession;
import unnamed.MoveRule;
import unnamed.ScreenStack;
import unnamed.BattleSettings;
import unnamed.UnitIdParser;
import unnamed.ItemTemplate;
import unnamed.Skill2;
import unnamed.ItemIcon;
import unnamed.Character;
import unnamed.SkillRegistry;
import unnamed.Game;
import unnamed.QuickSlotData;
import unnamed.BattleListener;
import unnamed.TeamWindow;
import unnamed.EventListener;
import unnamed.Sprite;
import unnamed.ShopWindow;
import unnamed.EntityList;
import unnamed.MaterialItem;
import unnamed.Item;
import unnamed.ActionListener;
import unnamed.LevelData;
import unnamed.ChargeOption;
import unnamed.ItemSlotTable;
import unnamed.Item2;
import unnamed.ItemSource;
import unnamed.SlotBank;
import unnamed.Protocol;
import unnamed.EventPackage;
import unnamed.ItemFactory;
import unnamed.StatModifier;
import unnamed.BattleState;
import unnamed.BaseScreen;
import unnamed.ChestInfo;
import unnamed.Hero;
import unnamed.IoUtils;
import unnamed.TaskRegistry;
import unnamed.ChatMessage;
import unnamed.MapObject;
import unnamed.ShopItem;
import unnamed.SkillCaster;
import unnamed.Combatant;
import unnamed.SkillEffect;
import unnamed.TaskContentWindow;
import unnamed.ItemRemoval;
import unnamed.SealInfo;
import unnamed.PlayerInfoWindow;
import unnamed.StatBuff;
import unnamed.ItemGroup;
import unnamed.DetailCache;
import unnamed.GameCanvas;
import unnamed.Database;
import unnamed.ImageCache;
import unnamed.Creature;

/**
 * Игровой модуль: обрабатывает ответы сервера во время игры и открывает игровые окна.
 */
public final class PlayingModule extends BaseScreen implements BattleListener, EventListener,
        ActionListener {

    private GameCanvas canvas;

    private GameSession session;

    private ScreenStack screenStack;
    private Hero player;

    private byte[] payload;
    private long lastTime;
    private int cursorX = 0;
    private int cursorY = 0;
    private long elapsedTime = 0L;
    private int mapWidth;
    private int mapHeight;
    /** Идентификатор задания, ожидающего ответа сервера; -1, если такого нет. */
    private long lastStatsTime = -1L;

    /**
     * A non-negative target selects the three-argument apply. A negative target applies without
     * one.
     */
    public final void applyEffect(byte str, short key, long target)
    {
        if (target >= 0) {
            player.getInventory().apply(str,key,target);
        } else {
            player.getInventory().apply(str,key);
        }
    }

    /**
     * Показывает всплывающий текст события над целью.
     *
     * @param targetType 0 — цель из списка врагов, иначе из списка подбираемых объектов
     * @param targetId   идентификатор цели
     * @param eventId    тип события
     * @param value      величина события
     */
    public final void showFloatingText(byte targetType, int targetId, byte eventId,
            int value) {
        // Entries of the enemy list must be Hero and entries of the pickup list must be Creature,
        // or the cast fails.
        Combatant target;
        if (targetType == 0) {
            target = (Hero) this.session.getEnemies().get(targetId);
        } else {
            target = (Creature) this.session.getPickups().get(targetId);
        }
        if (target != null) {
            // Event 0 shows no text. It only attaches a visual effect, and only to Hero targets.
            if (eventId == 0) {
                ItemSlotTable tableId = ItemFactory.instance.getTable(4);
                if (target instanceof Hero) {
                    ((Hero) target).addEffect(new SkillEffect(4, 0,
                            ItemFactory.instance.getImage(tableId.getEntry(0)), 2, 2000, 0, 0));
                }
                return;
            }
            // For this event the experience banner is shown even when value is 0 or negative. Only
            // the floating number is skipped.
            if (eventId == 20) {
                if (value > 0) {
                    ChatMessage uiheroBlood = new ChatMessage("" + value, 0xffff00);
                    uiheroBlood.style = ChatMessage.STYLE_GAIN_EXP;
                    target.getMessageBox().add(uiheroBlood);
                }
                BattleSettings.reset();
                BattleSettings.show("Вы получаете" + value + "Опыт");

            } else if (eventId == 5) {

                if (value > 0) {
                    ChatMessage uiheroBlood = new ChatMessage("" + value, 0x00ff00);
                    uiheroBlood.style = ChatMessage.STYLE_GAIN_HP;
                    target.getMessageBox().add(uiheroBlood);
                }
            } else if (eventId == 6) {
                if (value > 0) {
                    ChatMessage uiheroBlood = new ChatMessage("" + value, 0x00ff00);
                    uiheroBlood.style = ChatMessage.STYLE_GAIN_MP;
                    target.getMessageBox().add(uiheroBlood);
                }
            } else if (eventId == 16) {
                if (value > 0) {
                    ChatMessage uiheroBlood = new ChatMessage("+" + value + "Маны", 0x1ba1ff);
                    target.getMessageBox().add(uiheroBlood);
                }
            } else if (eventId == 17) {
                if (value > 0) {
                    ChatMessage uiheroBlood = new ChatMessage("+" + value + "Маны", 0x1ba1ff);
                    target.getMessageBox().add(uiheroBlood);
                }
            } else if (eventId == 7) {
                if (value > 0) {
                    // Reference comparison: damage to the player's own hero is drawn red with the
                    // self style. Other targets get white or yellow.
                    if (player == target) {
                        ChatMessage uiheroBlood = new ChatMessage("" + value, 0xff0000);
                        uiheroBlood.style = ChatMessage.STYLE_DAMAGE_SELF;
                        target.getMessageBox().add(uiheroBlood);
                    } else {
                        ChatMessage uiheroBlood = new ChatMessage(Integer.toString(value),
                                0xffffff);
                        uiheroBlood.style = ChatMessage.STYLE_DAMAGE;
                        target.getMessageBox().add(uiheroBlood);
                    }
                }
            } else if (eventId == 8) {
                if (value > 0) {
                    if (player == target) {
                        ChatMessage uiheroBlood = new ChatMessage("" + value, 0xff0000);
                        uiheroBlood.style = ChatMessage.STYLE_HP_DAMAGE_SELF;
                        target.getMessageBox().add(uiheroBlood);
                    } else {
                        ChatMessage uiheroBlood = new ChatMessage(value + "", 0xffffff);
                        uiheroBlood.style = ChatMessage.STYLE_HP_DAMAGE;
                        target.getMessageBox().add(uiheroBlood);
                    }
                }
            } else if (eventId == 9) {
                if (value > 0) {
                    if (player == target) {
                        ChatMessage uiheroBlood = new ChatMessage("" + value, 0xff0000);
                        uiheroBlood.style = ChatMessage.STYLE_DAMAGE_SELF;
                        target.getMessageBox().add(uiheroBlood);
                    } else {
                        ChatMessage uiheroBlood = new ChatMessage(Integer.toString(value),
                                0xffff00);
                        uiheroBlood.style = ChatMessage.STYLE_DAMAGE;
                        target.getMessageBox().add(uiheroBlood);
                    }
                }
            } else if (eventId == 10) {
                if (value > 0) {
                    if (player == target) {
                        ChatMessage uiheroBlood = new ChatMessage("" + value, 0xff0000);
                        uiheroBlood.style = ChatMessage.STYLE_HP_DAMAGE_SELF;
                        target.getMessageBox().add(uiheroBlood);
                    } else {
                        ChatMessage uiheroBlood = new ChatMessage(value + "", 0xffff00);
                        uiheroBlood.style = ChatMessage.STYLE_HP_DAMAGE;
                        target.getMessageBox().add(uiheroBlood);
                    }
                }
            } else if (eventId == 13) {
                // Events 13, 14, 15, 21, 22, 23 and 24 show text regardless of value.
                ChatMessage uihuari = null;
                if (player == target) {
                    uihuari = new ChatMessage("Иммунитет", 0xff0000);
                    target.getMessageBox().add(uihuari);
                } else {
                    uihuari = new ChatMessage("Иммунитет", 0xffffff);
                    target.getMessageBox().add(uihuari);
                }
            } else if (eventId == 14) {
                ChatMessage uihuari = null;
                if (player == target) {
                    uihuari = new ChatMessage("Поглощать", 0xff0000);
                    target.getMessageBox().add(uihuari);
                } else {
                    uihuari = new ChatMessage("Поглощать", 0xffffff);
                    target.getMessageBox().add(uihuari);
                }
            } else if (eventId == 23) {
                ChatMessage uibuhuari = new ChatMessage("Невозможно использовать магию", 0xff0000);
                target.getMessageBox().add(uibuhuari);
            } else if (eventId == 15) {
                ChatMessage uihuari = new ChatMessage("Увертываться", 0x1ba1ff);
                target.getMessageBox().add(uihuari);
            } else if (eventId == 22) {
                ChatMessage uibuhuari = new ChatMessage("Промазал", 0xffffff);
                target.getMessageBox().add(uibuhuari);
            } else if (eventId == 11) {
                if (value > 0) {
                    if (player == target) {
                        ChatMessage uihuari = new ChatMessage("" + value, 0xff0000);
                        uihuari.style = ChatMessage.STYLE_DAMAGE_SELF;
                        target.getMessageBox().add(uihuari);
                    } else {
                        ChatMessage uibuhuari = new ChatMessage("" + value, 0xff0000);
                        uibuhuari.style = ChatMessage.STYLE_DAMAGE;
                        target.getMessageBox().add(uibuhuari);
                    }
                }
            } else if (eventId == 0x0c) {
                if (value > 0) {
                    if (player == target) {
                        ChatMessage uihuari = new ChatMessage("-" + value + "(Return)",
                                0xff0000);
                        target.getMessageBox().add(uihuari);
                    } else {
                        ChatMessage uibuhuari = new ChatMessage(value + "(Return)", 0xffff00);
                        target.getMessageBox().add(uibuhuari);
                    }
                }
            } else if (eventId == 18) {
                if (value > 0) {
                    ChatMessage uibuhuari =
                            new ChatMessage("- Внутренние войска" + value, 0xffff00);
                    target.getMessageBox().add(uibuhuari);
                }
            } else if (eventId == 19) {
                if (value > 0) {
                    ChatMessage uibuhuari =
                            new ChatMessage("- Внутренние войска крит" + value, 0xffff00);
                    target.getMessageBox().add(uibuhuari);
                }
            } else if (eventId == 21) {
                ChatMessage uibuhuari = new ChatMessage(
                        "Чем продемонстрировать диапазон," + value + "Секунд после того, система автоматически определить входной" + "",
                        0xffff00);
                target.getMessageBox().add(uibuhuari);
            } else if (eventId == 24) {
                ChatMessage uibuhuari = new ChatMessage(value + "", 0xffff00);
                uibuhuari.style = ChatMessage.STYLE_CONVERT;
                target.getMessageBox().add(uibuhuari);
            } else {
                // Unknown event ids show nothing.
                String flag = "NOTIFY_EVENT_REQ не признают типа 【" + eventId + "】";
            }

            return;
        } else {
            // A target id missing from the chosen list shows nothing.
            String flag =
                    "NOTIFY_EVENT_REQ целевой 【" + targetId + "】 Не существует";
        }

    }

    /**
     * Устанавливает флаги для объектов на карте.
     *
     * @param ids  массив ID сущностей
     * @param flags массив соответствующих флагов
     */
    public final void setFlags(int[] ids, boolean[] flags) {
        // flags must be at least as long as ids. Ids not present among pickups are skipped, and
        // found entries must be Creature.
        for (int i = 0; i < ids.length; i++) {
            final Sprite obj;
            if ((obj = session.getPickups().get(ids[i])) != null) {
                ((Creature) obj).setFlag(flags[i]);
            }
        }
    }


    /**
     * templateId 0 empties the slot. A negative quantity sets only the template, and any other
     * value stores both.
     */
    public final void updateItem(short itemIndex, short templateId, long quantity)
    {
        if (templateId == 0) {
            player.getSlots().clearItem(itemIndex);
        } else if (quantity < 0) {
            player.getSlots().setItem(itemIndex, templateId);
        } else {
            player.getSlots().setItem(itemIndex, quantity, templateId);
        }

        // A positive quantity is also used as a Database key. If no entry exists for it, that id
        // is requested from the server.
        if (quantity > 0 && Database.instance.get(quantity) == null) {
            canvas.send(Protocol.queryEntities(new long[]{quantity}), false);
        }
    }


     public final void removeItems(ItemRemoval[] itemRemovals)
     {
         for (int i = itemRemovals.length - 1; i >= 0 ; i--)
         {
             ItemRemoval removal = itemRemovals[i];
             player.removeItemAt(removal.getIndex(), removal.getAmount());
         }
     }


    public final void doNothing() {
    }

    public final void registerName(long itemUid, String iconResName)
    {
        final ItemIcon image = ImageCache.load(iconResName);
        SlotBank.instance.setIcon(itemUid, image);
        Item2 item;

        // Items unknown to the Database get a placeholder Item2 carrying only the id, used as the
        // cache key. It is not added to the Database.
        if ((item = Database.instance.get(itemUid)) == null) {
            item = new Item2();
            item.setId(itemUid);
        }

        DetailCache.instance.put(item, image);
    }

    public final void loadObjects(Item2[] itemSeals, Skill2[] uiSealLayer,
            MaterialItem[] seal) {
        final int itemSealsCount = itemSeals.length;
        final int uiSealLayerCount = uiSealLayer.length;
        final int sealBufferCount = seal.length;
        for (int i = 0; i < itemSealsCount; i++) {
            Database.instance.add(itemSeals[i]);
        }
        for (int i = 0; i < uiSealLayerCount; i++) {
            Database.instance.add(uiSealLayer[i]);
        }
        for (int i = 0; i < sealBufferCount; i++) {
            Database.instance.add(seal[i]);
        }
        // An open player info window is refreshed so it picks up the definitions just loaded.
        final PlayerInfoWindow interHeroInfoView;
        if ((interHeroInfoView =
                (PlayerInfoWindow) findScreen("Люди информации")) != null) {
            interHeroInfoView.refresh();
        }
    }

    /**
     * Splits items into two banks at primaryCount. The first primaryCount entries go to bank 0 and
     * the primary group, and the rest go to bank 1 and the secondary group. For example, with 5
     * items and primaryCount 2, items 0–1 form the primary group and items 2–4 form the secondary
     * group with count 3. abilities needs at least two entries, and primaryCount must not exceed
     * items.length.
     */
    public final void setLayout(Profession skills, ItemGroup[] abilities,
            Item[] items, byte primaryCount)
    {
        for (int i = 0; i < primaryCount; i++) {
            Item eq = items[i];
            eq.bank = 0;
        }

        for (int i = primaryCount; i < items.length; i++) {
            Item eq = items[i];
            eq.bank = 1;
        }

        skills.primary = abilities[0];
        skills.primary.setItems(items, 0, primaryCount);

        skills.secondary = abilities[1];
        skills.secondary.setItems(items, primaryCount, items.length - primaryCount);

        session.setProfession(skills);
    }

    public final void updateGroups(byte formationType, long[] leftmostItems,
            long[] rightmostItems)
    {
        player.setStance(formationType);
        applyItemSlots(player, leftmostItems, 0);
        applyItemSlots(player, rightmostItems, 1);
        refreshItemIds(leftmostItems);
    }

    public final void handleSelectedUnit(int itemId, long[] items, Character info)
    {
        PlayerInfoWindow view = (PlayerInfoWindow) findScreen("Люди информации");

        if (view != null) {
            final Hero hero = view.getCharacter();

            // The window is updated only when it is empty or already shows this character. Data
            // for a different character is dropped while the window is open.
            if (hero == null || hero.getId() == itemId) {
                view.setCharacter(info);
                applyItemSlots(info, items, info.getSlotCount());
                refreshItemIds(items);
                view.refreshItems(itemId);
            }
        } else {
            // With no window open, a new one is created for this character.
            applyItemSlots(info, items, info.getSlotCount());
            refreshItemIds(items);
            view = new PlayerInfoWindow(info, false, 0);
            startGameCreation(view);
        }
    }

    /**
     * The slot list is resized to the incoming length before filling, so every index written below
     * exists.
     */
    public final void updateSlots(long[] itemIndices, short[] itemTemplateIndices,
            EventPackage[] eventPackages)
    {
        final SlotList slots;
        (slots = player.getSlots()).setCount(itemIndices.length);

        // The loop counter is a short, so the list is expected to hold at most 32767 entries.
        for (short i = 0; i < itemIndices.length; i++) {
            final long index;

            // A negative index marks an empty slot.
            if ((index = itemIndices[i]) >= 0) {
                slots.setItem(i, index, itemTemplateIndices[i]);
            } else {
                slots.clearItem(i);
            }
        }

        // Events are dispatched only after all slots are updated.
        GameSession.getInstance().eventBus.dispatch(eventPackages);
        refreshItemIds(itemIndices);
    }

    public final void restoreState(byte[] buffer)
    {
        SlotBank.instance.load(buffer, session.getSelector(), player);

        SlotBank.instance.zone = player.skillCaster;
    }

    public final void setItemLabel(short itemIndex, byte slot, String iconResName)
    {
        Item item;

        // The primary group is searched first, then the secondary one.
        if ((item = session.getSelector().primary.get(itemIndex)) == null) {
            item = session.getSelector().secondary.get(itemIndex);
        }

        if (item != null) {
            final ItemIcon icon = ImageCache.load(iconResName);

            // Slot 0 stores the icon in the detail cache, and any other slot sets it on the item
            // itself.
            if (slot == 0) {
                DetailCache.instance.put(item, icon);
            } else {
                item.setIcon(icon);
            }
        }
    }

    public final void setNames(String[] names, byte[] previewIds,
            short[] positions)
    {
        session.levelData = new LevelData(names, previewIds, positions);
    }

    public final void clearCaches(int[] string2ImpactInfoBuffer,
            MoveRule[] statsByItemIndex, QuickSlotData[] skillUsblediffQuickslotBuffer,
            StatModifier[] miscStatModifiers, StatBuff[] miscStatBuff,
            PathScorer[] unitTacticalSkillAddDmgbuffer, SealInfo[] messageseal,
            ChestInfo[] chestIds, ChargeSkill[] bossIds)
    {
        SkillRegistry.register(skillUsblediffQuickslotBuffer);
        SkillRegistry.register(miscStatModifiers);
        SkillRegistry.register(miscStatBuff);
        SkillRegistry.register(unitTacticalSkillAddDmgbuffer);
        SkillRegistry.register(messageseal);
        SkillRegistry.register(chestIds);
        SkillRegistry.register(bossIds);
        SkillRegistry.register(statsByItemIndex);
        SkillRegistry.register(string2ImpactInfoBuffer);
    }

    public final void applyValue(byte targetType, int targetId, short fieldId,
            short value)
    {
        EntityList objects = null;

        // A targetType other than 0–2 leaves objects null, and the update is ignored.
        switch (targetType) {
            case 0:
                objects = session.getEnemies();
                break;
            case 1:
                objects = session.getPickups();
                break;
            case 2:
                objects = session.getObstacles();
                break;
        }


        final Sprite target;

        if (objects != null && (target = objects.get(targetId)) != null) {
            target.setValue(fieldId, value);

            target.refresh();
        }
    }

    public final void handleSearchResults(String filtersTitle, ShopItem[] prevItems)
    {
        final Game buttonList = new Game();
        long[] draftIds = new long[prevItems.length];
        int pos = 0;

        for (int i = 0; i < prevItems.length; i++) {
            final ShopItem minfo = prevItems[i];

            new StringBuffer().append("ID = ").append(minfo.getItemId()).toString();
            Item2 eq;

            // Запрашиваем с сервера только предметы, которых ещё нет в базе
            if (minfo.getItemId() > 0 && (eq = Database.instance.get(minfo.getItemId())) == null) {
                draftIds[pos++] = minfo.getItemId();
            }

        }

        // Only ids missing from the Database are requested. The draft array is trimmed to the
        // number found: for 5 items with 2 unknown, a 2-element array is sent.
        if (pos > 0) {
            long[] ids = new long[pos];
            System.arraycopy(draftIds, 0, ids, 0, pos);
            canvas.send(Protocol.queryEntities(ids), false);
        }

        buttonList.setItems(prevItems);
        buttonList.setTitle(filtersTitle);
        final ShopWindow shopWindow;
        shopWindow = new ShopWindow(player, buttonList, canvas, this);

        startGameCreation(shopWindow);
    }


    public final void linkTarget(byte sourceType, int sourceId, byte targetType, int targetId, int comboId, byte damageCount)
    {
        Sprite target;

        // Any targetType other than 0 or 1 is looked up among obstacles.
        switch (targetType)
        {
            case 0:
                target = session.getEnemies().get(targetId);
                break;
            case 1:
                target = session.getPickups().get(targetId);
                break;
            default:
                target = session.getObstacles().get(targetId);
                break;
        }

        if (target != null) {
            Sprite caster   = null;
            SkillCaster skillCaster = null;

            // A sourceType other than 0 or 1 leaves caster null, so nothing is cast.
            switch (sourceType) {
                case 0:
                    caster = session.getEnemies().get(sourceId);

                    if (caster != null) {
                        skillCaster = ((Hero) caster).skillCaster;
                    }

                    break;
                case 1:
                    caster = session.getPickups().get(sourceId);
                    if (caster != null) {
                        skillCaster = ((Creature) caster).skillCaster;
                    }

                    break;
            }

            if (caster != null) {
                // skillCaster is set whenever caster is non-null, because both branches assign
                // them together. The target must be a Combatant.
                skillCaster.castSkill(comboId, damageCount, (Combatant)target, target.getX(), target.getY(), false);

                // A caster attacking something the player is engaged with is added to the screen
                // stack, unless the player is already engaged with that caster.
                if (player.isEngaged(target) && !player.isEngaged(caster)) {
                    screenStack.add(caster);
                }
            }
        }

    }


    public final void handleTaskResult(ItemTemplate node, ChargeOption[] options)
    {
        node.setOptions(options);
        TaskRegistry.getInstance().add(node);

        long itemId = node.getItemId();
        // A negative item id means the task has no item. A known id is not requested again.
        if (itemId >= 0 && Database.instance.contains(itemId) == false) {
            canvas.send(Protocol.queryEntities(new long[] {
                    itemId
            }), false);
        }
        refreshItemIds(node.getRewardIds());
        // The window opens only for the task this client requested through requestEntityById.
        // Other task results just fill the registry. The marker is reset to -1 so a repeated
        // result does not open a second window.
        if(lastStatsTime == node.getId()) {
            lastStatsTime = -1;
            final TaskContentWindow view = new TaskContentWindow(node, 1, canvas);
            startGameCreation(view);
        }
    }


    public final void replaceEntries(MapObject[] results, String[] names,
            int[] indices)
    {
        // names and indices must be at least as long as results.
        for (int i = 0; i < results.length; i++) {
            results[i].setName(names[i]);
            results[i].setIndex(indices[i]);
        }

        // The inventory is replaced as a whole: cleared first, then refilled in results order.
        player.inventory.removeAllElements();

        for (int i = 0; i < results.length; i++) {
            player.addEntry(results[i]);
        }
    }


    /**
     * Открывает окно задания; если задания ещё нет в реестре, запрашивает его у сервера.
     *
     * @param taskId идентификатор задания
     */
    public final void requestEntityById(int taskId)
    {
        final ItemTemplate node;

        if ((node = TaskRegistry.getInstance().get(taskId)) == null)
        {
            // Remembers which task was asked for, so that handleTaskResult opens its window once
            // the server answers.
            lastStatsTime = taskId;
            canvas.send(Protocol.queryTask(taskId), false);
        } else {
            final TaskContentWindow panel = new TaskContentWindow(node,
                    1, canvas);
            startGameCreation(panel);
        }
    }



    public final void handleFlopAvailable(int sourceEntityId, int itemCount,
            Item2[] items)
    {
        // Any Throwable while opening the window is logged and not rethrown.
        try {
            Sprite source;
            // A pickup window opens only for sources found among pickups that are Creature.
            if ((source = session.getPickups().get(sourceEntityId)) != null &&
                    source instanceof Creature) {
                final PickUpWindow window;

                window = new PickUpWindow(player, itemCount, items, source.getId());
                startGameCreation(window);
            }
        } catch (Throwable e) {
            IoUtils.log(e, "handle_QUERY_FLOPAVAILABLE_RES ");
        }
    }

    public final void showMessageAndReset(byte messageCode, String message)
    {
        // Code 0 shows nothing. Any other code shows the message and clears the state.
        if (messageCode != 0) {
            BattleState.alert(message);
            clearState();
        }
    }


    public final void handleEntitySend(byte mode, MapObject entity)
    {
        new StringBuffer().append("handle_TASK_SEND_ENTITY_REQ = actionType = ")
                .append(mode).toString();
        final ItemTemplate node;
        // When the task is known, its name and index override the entity's own. Otherwise the
        // entity keeps what it arrived with.
        if ((node = TaskRegistry.getInstance().get(entity.getTaskId())) != null) {
            entity.setName(node.getName());
            entity.setIndex(node.getIndex());
        }

        // Every non-null caption returned by the update is shown in turn. A null array shows
        // nothing.
        final String[] uiCompCaption = player.updateEntry(entity, mode);
        if (uiCompCaption != null) {
            for (int i = 0; i < uiCompCaption.length; i++) {
                if (uiCompCaption[i] != null) {
                    BattleSettings.reset();
                    BattleSettings.show(uiCompCaption[i]);
                }
            }
        }

        UnitIdParser.update(entity, mode);


        return;
    }


    public final void handleCaptainRank(int itemId) {
        // The mount may be absent, in which case only the alert check runs.
        if (player.getMount() != null) {
            player.getMount().setCaptain(itemId);
        }
        // The alert appears only when the new captain is this player.
        if (itemId == player.getId()) {
            BattleState.alert("Теперь капитан");
        }

    }

    public final void onDisconnect() {
        // The item source is cleared before the team window reloads, so the reload sees the player
        // without a party.
        player.setItemSource((ItemSource) null);
        System.out.println("Подписаться на роспуск");
        final TeamWindow dice;
        if ((dice =
                (TeamWindow) findScreen("Контингент")) !=
                null) {
            dice.reload();
        }
        BattleState.alert("Пати распалась");
    }

}
