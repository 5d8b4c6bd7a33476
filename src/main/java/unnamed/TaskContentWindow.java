/*
 * Builds a window for one task by stacking sections (summary, countdown, objectives, travel
 * button, description, quest item, rewards, experience and gold, reputation) into one content
 * group, placing each at a running y offset. The window serves as its own list model and listener:
 * it feeds objective rows to the EntryList, and countdown text to the TimerLabel through
 * getItemText. The soft keys, the FIRE key and taps are routed into onAction by command number.
 * Commands send task or item requests through the GameControl, open an alert or a follow-up
 * window, toggle item details or start hero travel, and several end with Refresher.refresh().
 */
package unnamed;

import module.GameControl;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Full-screen view of one task. The mode picks which sections are built and which commands the
 * soft keys fire. For TASK_LIST and TASK_COMPLETED the target is a TaskTemplate; every other mode
 * needs a TaskEntry, and any other type throws ClassCastException.
 */
public final class TaskContentWindow extends TitledWindow implements ListModel {
    private GameControl canvas;
    private Hero hero;
    private int mode = TASK_DETAIL;
    /**
     * Null in TASK_LIST and TASK_COMPLETED; getItemText and the countdown read objective progress
     * and the deadline from it.
     */
    private TaskEntry taskInstance = null;
    private TaskTemplate taskData = null;
    /**
     * Null unless the template has non-empty reward ids and counts and the mode is not
     * TASK_ACTIVE_DONE; a slot's position here equals its index.
     */
    private ItemSlot[] rewardSlots = null;

    /**
     * Stays -1 until a reward slot is picked or the single reward is preselected; command 4 sends
     * it as the reward byte.
     */
    private int selectedReward = -1;
    /**
     * Created only in TASK_ACTIVE, TASK_LIST and TASK_ACTIVE_DONE. It is bound to key code -6 and
     * is also fired by FIRE, by taps on slots that pick no reward, and by list selections in
     * TASK_ACTIVE.
     */
    private Button confirmButton = null;
    private TitledWindow subWindow;

    /**
     * Null unless the template has options and the mode is DETAIL, ACTIVE or FAILED.
     */
    private EntryList targetList;
    /**
     * Kept so isHit can test points against the scrolling content.
     */
    private ComponentGroup contentArea;
    /** Shows the details of the reward picked with command 50101. */
    private DetailCache detailPanel = new DetailCache();

    public TaskContentWindow(final Object target, final int mode, final GameControl canvas) {
        super(0, 0, canvas.getWidth(), canvas.getHeight());
        kind = "TaskContentWindow";
        this.canvas = canvas;
        this.mode = mode;
        hero = GameSession.getInstance().getPlayer();
        detailPanel.setMode(1);
        // The cast throws if the target type does not fit the mode; taskData always comes from the
        // template.
        if (mode != TASK_LIST && mode != TASK_COMPLETED) {
            taskInstance = (TaskEntry) target;
            taskData = taskInstance.getTemplate();
        } else {
            taskData = (TaskTemplate) target;
        }
        if (mode == TASK_DETAIL || mode == TASK_COMPLETED) {
            setTitle("查看任务:" + taskData.getTitle());
        } else if (mode == TASK_ACTIVE) {
            setTitle("完成任务:" + taskData.getTitle());
        } else if (mode == TASK_ACTIVE_DONE) {
            setTitle("任务已完成");
        } else if (mode == TASK_FAILED) {
            setTitle(taskData.getTitle() + "未完成");
        } else if (mode == TASK_INSERT) {
            setTitle("插入任务:" + taskData.getTitle());
        } else if (mode == TASK_LIST) {
            setTitle("接任务:" + taskData.getTitle());
        }

        // Running bottom edge: each section is placed at y and then adds its height, so sections
        // never overlap.
        int y = 0;
        // Inset 8 px left and right, starting 40 px down and leaving room for the footer. On a
        // 240x320 canvas with footerHeight 30 the content is 224 wide and 320-40-8-30-8 = 234
        // high.
        ComponentGroup content = new ComponentGroup(8, 40, canvas.getWidth() - 8 - 8, canvas.getHeight() - 40 - 8 - footerHeight - 8);
        contentArea = content;
        // The summary is shown in every mode except TASK_ACTIVE and TASK_ACTIVE_DONE.
        if (mode != TASK_ACTIVE_DONE && mode != TASK_ACTIVE) {
            TextBlock summaryText = new TextBlock(content.getWidth() - 10,
                                                  content.getHeight() - 2, "[color=#00ff00]简要描述:[/color]\n  "
                                                  + taskData.getSummary(),
                                                  14272695);
            summaryText.setY(0);
            content.addChild(summaryText);
            y += summaryText.getHeight();
        }
        // A deadline of 0 means no countdown. The TimerLabel gets its text from this window's
        // getItemText.
        if (taskInstance != null && taskInstance.getDeadline() != 0) {
            TimerLabel countdown = new TimerLabel();
            countdown.setTarget(this);
            countdown.setWidth(getWidth());
            countdown.setY(y);
            content.addChild(countdown);
            y += countdown.getHeight();
        }

        // The list is sized to fit every option with no scrolling: 3 options at a line height of
        // 16 give 3*16+8 = 56 px.
        if ((mode == TASK_DETAIL || mode == TASK_ACTIVE || mode == TASK_FAILED)
            && taskData.getOptions() != null && taskData.getOptions().length > 0) {
            targetList = new EntryList(0, 0, content.getWidth()
                                        - 10, taskData.getOptions().length * Fonts.lineHeight + 8, this);
            targetList.setSource(this);
            targetList.setListener(this);
            targetList.setTableListener(this);
            targetList.setY(y);
            targetList.refresh();
            content.addChild(targetList);
            y += targetList.getHeight();
        }
        if (mode == TASK_DETAIL) {
            // The label shows tile coordinates by integer division of pixel positions, so x 330
            // with tile width 16 reads as 20.
            Button go = new Button("去" + taskData.getNpcName() + "交任务(" + taskData.getX()
                                    / GameSession.getInstance().getMapModel().getTileWidth() + ","
                                    + taskData.getY() / GameSession.getInstance().getMapModel().getTileHeight() + ")",
                                    this, 50100);
            go.setWidth(content.getWidth() - 10);
            go.setY(y);
            content.addChild(go);
            y += go.getHeight();
        }
        // The description source depends on the mode: active text, completed text for FAILED,
        // follow text for ACTIVE_DONE, and the general description otherwise.
        String info = "";
        if (mode == TASK_ACTIVE) {
            info = "[color=#00ff00]详细描述:[/color]\n  " + taskData.getDetailActive();
        } else if (mode == TASK_FAILED) {
            info = "[color=#00ff00]详细描述:[/color]\n  " + taskData.getDetailCompleted();
        } else if (mode == TASK_ACTIVE_DONE) {
            info = "[color=#00ff00]详细描述:[/color]\n  " + taskData.getFollowText();
        } else {
            info = "[color=#00ff00]详细描述:[/color]\n  " + taskData.getDescription();
        }
        TextBlock description = new TextBlock(content.getWidth() - 10, content.getHeight() - 2,
                                              info, 14272695);
        description.setY(y);
        content.addChild(description);
        y += description.getHeight();
        // TASK_ACTIVE_DONE shows only the follow text, with no item or reward sections.
        if (mode != TASK_ACTIVE_DONE) {
            if (taskData.getItemId() != 0) {
                TextBlock rewardText = new TextBlock(content.getWidth()
                                                        - 10,
                                                        content.getHeight() - 2,
                                                        "[color=#00ff00]将得到任务用道具：[/color]",
                                                        14272695);
                rewardText.setY(y);
                content.addChild(rewardText);
                y += rewardText.getHeight();

                // Index -1 marks this slot as not choosable. onAction treats a tap on it as
                // confirm, not as picking a reward.
                ItemSlot slot = new ItemSlot(taskData.getItemId(), -1, this, -1, canvas);
                slot.selectable = true;
                slot.setY(y);
                slot.setWidth(content.getWidth() - 10);
                content.addChild(slot);
                y += slot.getHeight();
            }
            // Counts are read at the ids' positions, so the counts array must be at least as long
            // as the ids array.
            if (taskData.getRewardIds() != null && taskData.getRewardIds().length > 0
                    && taskData.getRewardCounts() != null && taskData.getRewardCounts().length > 0) {
                info = "";
                if (taskData.getRewardIds().length == 1) {
                    info = "您可以得到任务奖励：";
                } else {
                    info = "您可以选择一件道具，作为任务奖励：";
                }
                TextBlock rewardText = new TextBlock(content.getWidth()
                                                        - 10,
                                                        content.getHeight() - 2, info,
                                                        14272695);
                rewardText.setY(y);
                content.addChild(rewardText);
                y += rewardText.getHeight();

                rewardSlots = new ItemSlot[taskData.getRewardIds().length];
                for (int i = 0; i < taskData.getRewardIds().length; i++) {
                    rewardSlots[i] = new ItemSlot(taskData.getRewardIds()[i], -1, this, i, canvas);
                    rewardSlots[i].setCountText("x" + taskData.getRewardCounts()[i]);
                    rewardSlots[i].selectable = true;
                    rewardSlots[i].setY(y);
                    rewardSlots[i].setWidth(content.getWidth() - 10);
                    content.addChild(rewardSlots[i]);
                    y += rewardSlots[i].getHeight();
                }
                // A single reward in TASK_ACTIVE is preselected, so command 4 sends index 0
                // without prompting.
                if (mode == TASK_ACTIVE && taskData.getRewardIds().length == 1) {
                    selectedReward = 0;
                    rewardSlots[0].selected = true;
                }
            }
            if (taskData.getExp() > 0 || taskData.getGold() > 0) {
                info = "[color=#00ff00]任务奖励：[/color]\n";
                if (taskData.getExp() > 0) {
                    info += "  经验奖励:　" + taskData.getExp() + "\n";
                }
                if (taskData.getGold() > 0) {
                    info += "  金钱奖励:　" + taskData.getGold();
                }
                TextBlock rewardText = new TextBlock(content.getWidth()
                                                        - 10, content.getHeight() - 2,
                                                        info, 14272695);
                rewardText.setY(y);
                content.addChild(rewardText);
                y += rewardText.getHeight();
            }
            // Reputation values are read at the names' positions; zero values are left out of the
            // text.
            String[] keys = taskData.getRepNames();
            if (keys != null && keys.length > 0
                    && taskData.getRepValues() != null && taskData.getRepValues().length > 0) {
                info = "Ваша репутация изменения:";
                for (int i = 0; i < keys.length; i++) {
                    if (taskData.getRepValues()[i] != 0) {
                        info += "    " + keys[i] + "声望 +" + taskData.getRepValues()[i] + "\n";
                    }
                }
                TextBlock rewardText = new TextBlock(content.getWidth()
                                                        - 10, content.getHeight() - 2,
                                                        info, 14272695);
                rewardText.setY(y);
                content.addChild(rewardText);
                y += rewardText.getHeight();
            }
        }

        addChild(content);
        layoutChildren();
        // The accumulated y becomes the content's scrollable height, which can exceed its visible
        // height.
        content.setContentHeight(y);

        // TASK_DETAIL, TASK_COMPLETED and TASK_FAILED get no confirm button; TASK_INSERT only sets
        // soft key mode -1.
        if (mode == TASK_ACTIVE) {
            setSoftKeyMode(5);
            confirmButton = new Button("", this, 4);
        } else if (mode == TASK_LIST) {
            setSoftKeyMode(4);
            confirmButton = new Button("", this, 3);
        } else if (mode == TASK_INSERT) {
            setSoftKeyMode(-1);
        } else if (mode == TASK_ACTIVE_DONE) {
            setSoftKeyMode(5);
            confirmButton = new Button("", this, 6);
        }
        // Key code -7 closes the window through command 55, except in TASK_ACTIVE_DONE, where it
        // runs command 6 like the confirm key.
        if (mode == TASK_ACTIVE_DONE) {
            addHandler(-7, new Button("", this, 6));
        } else {
            addHandler(-7, new Button("", this, 55));
        }
        if (confirmButton != null) {
            addHandler(-6, confirmButton);
        }
        clearFocus();
    }

    public void onAction(final Component child) {
        if (child instanceof ItemSlot) {
            // Only reward slots have index 0 or more, and they can be picked only in TASK_ACTIVE.
            // Every other slot tap falls through to confirm.
            if (((ItemSlot) child).getIndex() >= 0 && mode == TASK_ACTIVE) {
                // Clears every slot first, so exactly one reward stays marked.
                for (int i = 0; i < rewardSlots.length; i++) {
                    rewardSlots[i].selected = false;
                }
                selectedReward = ((ItemSlot) child).getIndex();
                ((ItemSlot) child).selected = true;
            } else if (confirmButton != null) {
                confirmButton.fire();
            }
        } else if (child instanceof Button) {
            switch (((Button) child).getCommand()) {
            case 55:
                closeWindow();
                break;
            case 53:
                closeDialog();
                subWindow = null;
                break;
            case 4:
                // With several rewards and none chosen, focus moves to the first slot and an alert
                // is shown; nothing is sent until a reward is picked.
                if (selectedReward == -1 && taskData.getRewardIds() != null
                        && taskData.getRewardIds().length > 1) {
                    setFocus(rewardSlots[0]);
                    AlertWindow window = new AlertWindow("请您选择一件道具，作为任务奖励.", true);
                    openDialog(window);
                    return;
                } else {
                    // Sends action 2 with the task id and the chosen index. With no choice needed,
                    // -1 is sent as the byte value -1.
                    canvas.send(Protocol.encodeTask((byte) 2,
                                                    taskData.getId(), (byte) selectedReward), false);
                    // When the template has follow text, this dialog is replaced by a
                    // TASK_ACTIVE_DONE window for the same entry instead of a refresh.
                    if (taskData.getFollowText() != null && taskData.getFollowText().length() > 0) {
                        TaskContentWindow sub = new TaskContentWindow(taskInstance,
                                                                        TaskContentWindow.TASK_ACTIVE_DONE, canvas);
                        getWindow().replaceDialog(sub);
                    } else {
                        Refresher.refresh();
                    }
                }
                break;
            case 3:
                // Accepting the task sends action 1 with reward byte 0.
                canvas.send(Protocol.encodeTask((byte) 1, taskData.getId(), (byte) 0), false);
                Refresher.refresh();
                break;
            case 5:
                Refresher.refresh();
                break;
            case 50101:
                // Toggles the panel. It requests item details only when DetailCache.cache lacks
                // the item, then shows the item at once.
                if (detailPanel.getObject() == null) {
                    if (getFocus() instanceof ItemSlot) {
                        ItemTemplate item = ((ItemSlot) getFocus()).getItem();
                        if (item != null) {
                            if (!DetailCache.cache.containsKey(item)) {
                                canvas.send(Protocol.encodeItem(item.getId()), false);
                            }
                            detailPanel.showObject(item);
                        }
                    }
                } else {
                    detailPanel.showObject(null);
                }
                break;
            case 6:
                // Command 6 is bound to both keys in TASK_ACTIVE_DONE. It applies this fixed skill
                // effect to the hero, then refreshes.
                hero.useSkill(
                    new SkillEffect(4, 7,
                            ItemFactory.instance.copyEffect(4),
                                2, 2000, 0, 0));
                Refresher.refresh();
                break;
            case 50100:
                // Sends the hero to the template's NPC position and map, then calls cancelTarget
                // with the interruption message.
                hero.followTarget(taskData.getX(), taskData.getY(), taskData.getMapId());
                GameSession.getInstance().cancelTarget("打断跟随！");
                Refresher.refresh();
                break;
            }
        } else if (child instanceof ItemSelector) {
            // Outside TASK_ACTIVE, choosing a row starts travel to that goal; an empty selection
            // or a goal without a name does nothing.
            if (mode != TASK_ACTIVE) {
                Vector selection = ((ItemSelector) child).getSelection();
                if (selection.isEmpty()) {
                    return;
                }
                Object target = selection.firstElement();
                if (target instanceof TaskGoal) {
                    TaskGoal option = (TaskGoal) target;
                    if (option.getName() == null || option.getName().length() <= 0) {
                        return;
                    }
                    hero.followTarget(option.getX(), option.getY(), option.getName());
                    GameSession.getInstance().cancelTarget("打断跟随！");
                    Refresher.refresh();
                    return;
                }
            } else if (confirmButton != null) {
                confirmButton.fire();
            }
        }
    }

    public Object[] getItems(final Object source) {
        // EntryList gets one row per template option; getItemText renders each one.
        return taskData.getOptions();
    }

    public Image getIcon(final Object item) {
        return null;
    }

    public int getColor(final Object item) {
        return 14272695;
    }

    /**
     * For a TaskGoal, position indexes the instance's target names. If it is out of range, the
     * method falls through to the error text. Target rows exist only in DETAIL, ACTIVE and FAILED,
     * which all have an instance.
     */
    public String getItemText(final Object item) {
        if (item instanceof TaskGoal) {
            TaskGoal option = (TaskGoal) item;
            // Example of a kind 0 row: title, progress from the entry at this position, required
            // count, code, and tile coordinates.
            if (taskInstance.getProgress().length > option.position) {
                switch (option.getKind()) {
                case 0:
                case 1:
                    return "目标：" + option.getTitle() + "  "
                    + taskInstance.getProgress()[option.position] + "/"
                    + option.getRequiredCount() + option.getCode() + "("
                    + option.getX() / GameSession.getInstance().getMapModel().getTileWidth() + ","
                    + option.getY() / GameSession.getInstance().getMapModel().getTileHeight() + ")";
                case 2:
                    return "目标：与" + option.getTitle() + option.getCode()
                    + "交谈  " + taskInstance.getProgress()[option.position] + "/"
                    + option.getRequiredCount() + "(" + option.getX()
                    / GameSession.getInstance().getMapModel().getTileWidth()+ ","
                    + option.getY() / GameSession.getInstance().getMapModel().getTileHeight() + ")";
                default:
                    return "目标：" + option.getTitle()
                    + option.getCode()
                    + taskInstance.getProgress()[option.position] + "/"
                    + option.getRequiredCount() + "("
                    + option.getX() / GameSession.getInstance().getMapModel().getTileWidth() + ","
                    + option.getY() / GameSession.getInstance().getMapModel().getTileHeight() + ")";
                }
            }
        } else if (item instanceof TimerLabel && taskInstance != null) {
            // Milliseconds left, formatted as h:m:s without zero padding. 3,725,000 ms gives
            // 1:2:5. Hours wrap at 24, so 25 hours show as 1:0:0.
            long remaining = taskInstance.getDeadline() - IoUtils.getTime();
            if (remaining > 0) {
                return "剩余时间  " + (remaining / (60 * 60 * 1000)) % 24 + ":" +
                                (remaining / (60 * 1000)) % 60 + ":" +
                                 (remaining / 1000) % 60;
            } else {
                return "已经超过期限";
            }
        }
        return "任务目标描述错误";
    }

    protected void onKeyIgnored(final long keyData) {
        // Only when the upper 32 bits are zero is the lower half treated as a key code; FIRE then
        // confirms.
        int pos = (int) (keyData >> 32);
        if (pos == 0) {
            pos = (int) keyData;
            final int action = keyToAction(pos);
            if (action == Canvas.FIRE && confirmButton != null) {
                confirmButton.fire();
            }
        }
    }

    /**
     * Reloads the objective rows from the task and lays the window out again with no focus; the
     * handlers call it before showing the window.
     */
    public final void loadContent() {
        if (targetList != null) {
            targetList.refresh();
        }
        reset();
    }

    public boolean isHit(int x, int y) {
        // Converts the point into the content area's coordinates, removing its position and the
        // window offsets, so only points inside the content count as hits.
        x -= contentArea.getX() + offsetX;
        y -= contentArea.getY() + offsetY;
        return contentArea.containsPoint(x, y);
    }

    /**
     * The mode sets the title, sections, soft key mode and commands; TASK_DETAIL and
     * TASK_COMPLETED share the view title.
     */
    public static final int TASK_DETAIL = 0;
    public static final int TASK_LIST = 1;
    public static final int TASK_ACTIVE = 2;
    public static final int TASK_INSERT = 3;
    public static final int TASK_COMPLETED = 4;
    public static final int TASK_FAILED = 5;
    public static final int TASK_ACTIVE_DONE = 6;
}
