/*
 * Shows a ranking table built from parallel arrays, where index i of names, infos, ids and colors
 * describes row i, and reacts to key commands according to mode. The constructor fills a
 * three-column ColumnTable, colours rows in duel mode, adds the rating label only in top mode,
 * binds the soft keys to Button commands, and previews the first row. onAction sends the select
 * command to a per-mode menu or PlayerMenu. It sends back commands to closing a dialog, closing
 * the window, or leaving item detail. Menu picks either send a clan request or show an item in
 * detailPanel. showClanInfo opens a dialog from the values it is given. onSelectionChanged keeps
 * the preview or item detail in step with the list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import module.GameControl;

public final class BillboardWindow extends Window {

    /**
     * The three values of mode, which choose the select-key behaviour in onAction and the info
     * prefix in showMemberInfo.
     */
    private static final int MODE_DUEL = 0;
    private static final int MODE_TOP = 1;
    private static final int MODE_CLAN = 2;
    /**
     * 排行榜数据名称集合
     */
    private String[] memberNames;
    /**
     * 数据额外信息集合
     */
    private String[] memberInfos;
    /**
     * 排行列表数据ID集合（不用于显示）
     */
    private long[] memberIds;
    /**
     * 角色名称颜色
     */
    private int[] memberColors;
    /**
     * 用户评分
     */
    private int rating;
    /**
     * 界面显示类型
     */
    private byte mode;
    /**
     * Mode 0 previews the selected row's info and mode 1 shows an item's details; the back command
     * and onSelectionChanged both branch on this mode.
     */
    private DetailCache detailPanel;
    /**
     * 排行显示列表框
     */
    private ColumnTable memberList;
    private Hero player;
    private GameControl canvas;
    private TextBlock textBox;
    /**
     * Read only by showClanInfo when it builds its TextBlock, so it must hold the text before that
     * call for the text to appear.
     */
    public String text = "";

    /**
     * 显示排名界面
     */
    public BillboardWindow(Hero user, GameControl canvas,
                           String[] colnames, String label, byte modeId,
                           String[] names, long[] scores, String[] labels,
                           long[] ids, int[] colors, int rating) {

        super(label);
        kind = "BillboardWindow";
        player = user;
        this.canvas = canvas;
        setX(2);

        mode = modeId;
        //排行名称
        memberNames = names;
        memberInfos = labels;
        //排行列表数据ID集合 和memberNames集合数据是一一对应的
        memberIds = ids;
        // 角色名称颜色 和memberNames集合数据是一一对应的
        memberColors = colors;
        //用户评分
        this.rating = rating;
        // Starting in mode 0 means a back press on the plain list closes the window instead of
        // returning to a row preview.
        detailPanel = new DetailCache();
        detailPanel.setMode(0);
        //创建用户评分标签
        Label status =
                new Label("", padding + 8, getHeight() - 8 - Fonts.lineHeight,
                        getContentWidth() - (padding << 1), Fonts.lineHeight);
        // A rating of zero or below shows a fixed message instead of the number.
        if (rating > 0) {
            status.setText("\u0412\u0430\u0448\u0430 \u043e\u0446\u0435\u043d\u043a\u0430:" + rating);
        } else {
            status.setText("\u0412\u044b \u043d\u0435 \u043c\u043e\u0436\u0435\u0442\u0435 \u0432\u043e\u0439\u0442\u0438 \u0434\u0438\u0430\u0433\u0440\u0430\u043c\u043c\u044b");
        }
        // The first column is exactly as wide as its header string, and the other two split the
        // rest evenly; for example, content width 170 and header width 30 give columns 30, 70 and
        // 70.
        setStyle(2);

        // 对象行头第一列宽度 = 第一列内容宽度
        int headerWidth = Fonts.inputFont.stringWidth(colnames[0]);
        this.memberList = new ColumnTable(true, names.length, 8, 40, getContentWidth(),
                getContentHeight(), this, new int[]{headerWidth,
                (getContentWidth() - headerWidth) / 2, (getContentWidth() - headerWidth) / 2});
        //设置表头
        memberList.setHeaders(colnames);
        // names, scores and, in duel mode, memberColors must each have at least names.length
        // entries; the first cell is the 1-based rank, so row 0 shows 1.
        for (int i = 0; i < names.length; i++) {
            //序号,名称，排行数据
            memberList.addRow(new String[]{"" + (i + 1), names[i], "" + scores[i]});
            //当mode是MODE_DUEL时，设置排行数据的文本颜色
            if (mode == MODE_DUEL) {
                // Only the name and score cells take the row colour; the rank column keeps the
                // default colour.
                memberList.setCellColor(i, 1,
                        UiDraw.getColorByIndex(memberColors[i]));
                memberList.setCellColor(i, 2,
                        UiDraw.getColorByIndex(memberColors[i]));
            }
        }

        // The list is tall enough to hold the header and every row. For example, 10 rows give
        // 11 * rowHeight.
        memberList.setHeight((names.length + 1) * memberList.getRowHeight());
        //设置窗口事件侦听器
        memberList.setTableListener(this);
        addChild(memberList);
        // The status label was built in every mode but is attached only here, so other modes never
        // display it.
        if (mode == MODE_TOP) {
            //显示自己的评价
            addChild(status);
        }

        // Keys -6 and -5 both raise command 0 (select), and key -7 raises command 1 (back).
        // onAction branches on these command values.
        clearFocus();
        //增加确认按钮的事件处理方法
        addHandler(-6, new Button("", this, 0));
        //增加选择按钮的事件处理方法
        addHandler(-5, new Button("", this, 0));
        //增加返回按钮的事件处理方法
        addHandler(-7, new Button("", this, 1));
        // The first row is shown at once. If memberInfos is set, it must hold at least one entry.
        //显示第一行的信息
        showMemberInfo(0);

        title = "\u0422\u043e\u043f";

    }

    public final void onAction(Component source) {

        if (source instanceof Button) {

            Button btn = (Button) source;
            //当前事件类型为选择事件时
            if (btn.getCommand() == 0) {

                switch (mode) {
                    case MODE_DUEL:
                        String[] menu = {"\u041f\u043e\u0434\u0440\u043e\u0431\u043d\u0435\u0435"};
                        openDialog(UiDraw.createListMenu(menu,
                                0, this, true));
                        break;
                    case MODE_TOP:
                        // The list's selected index addresses memberIds, memberNames and
                        // memberColors together, which is why the arrays must stay aligned; the id
                        // is narrowed to int for PlayerMenu.
                        openDialog(new PlayerMenu(canvas,
                                (int) memberIds[memberList.getSelectedIndex()],
                                memberNames[memberList.getSelectedIndex()],
                                memberColors[memberList.getSelectedIndex()],
                                player));
                        break;
                    case MODE_CLAN:
                        String[] menus = {"\u041f\u043e\u0434\u0440\u043e\u0431\u043d\u0430\u044f \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f \u043e \u043a\u043b\u0430\u043d\u0435"};
                        openDialog(UiDraw.createListMenu(menus,
                                0, this, true));
                        break;
                    default:
                        break;
                }


            }
            //如果当前事件类型为确认事件 或者 返回事件时
            else if (btn.getCommand() == 1 || btn.getCommand() == 53) {

                // Back (command 1, or 53) first closes an open dialog; with none open, mode 0
                // closes the window and mode 1 drops back to the selected row's preview.
                if (super.childDialog != null) {

                    this.closeDialog();

                } else if (detailPanel.getMode() == 0) {

                    this.closeWindow();

                }
                else {
                    showMemberInfo(memberList.getSelectedIndex());
                }
            }
            //如果事件类型为重新输入事件时
            else if (btn.getCommand() == 2) {
                // textBox stays null until showClanInfo runs, so the # key does nothing before
                // then.
                if (textBox != null) {
                    textBox.setEnabled(true);
                }
            }
        } else if (source instanceof ChoiceList) {

            ChoiceList choice = (ChoiceList) source;
            String[] menu = choice.getItems();
            // The chosen entry's text selects the action, so these compared strings must match
            // exactly the ones the select branch put in the menus.
            String cmd = menu[choice.getSelectedIndex()];
            if (cmd.equals("\u041f\u043e\u0434\u0440\u043e\u0431\u043d\u0430\u044f \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f \u043e \u043a\u043b\u0430\u043d\u0435")) {

                String memberName = memberNames[memberList.getSelectedIndex()];
                canvas.send(Protocol.requestClanInfo(memberName), false);

            } else if (cmd.equals("\u041f\u043e\u0434\u0440\u043e\u0431\u043d\u0435\u0435")) {
                // The selected row's id is looked up as an item; if the database has no match,
                // nothing changes except that the menu closes.
                ItemTemplate item =
                        Database.instance.find(memberIds[memberList.getSelectedIndex()]);
                if (item != null) {
                    detailPanel.setMode(1);
                    // Item data is requested only when DetailCache has no entry for the item, but
                    // showObject runs either way, so the panel shows whatever is cached now.
                    if (DetailCache.cache.get(item) == null) {
                        canvas.send(Protocol.requestItem(item.getId()),
                                false);
                    }
                    detailPanel.showObject(item);
                }
            }
            // Runs for every menu pick, including one that matches neither string.
            closeDialog();

        }
    }

    /**
     * 显示联盟信息窗口
     *
     * @param name         联盟名称
     * @param nickName     盟主名称
     * @param level        联盟等级
     * @param capacity     盟友总人数
     * @param cRank        联盟排名
     * @param donation     当前经验
     * @param donationNeed 升级所需经验
     */
    public final void showClanInfo(String name, String nickName, int level, int capacity, String cRank, int donation, int donationNeed) {
        //x边距
        int space = canvas.getWidth() / 30;
        // Any open menu is closed first, so the info dialog replaces it rather than stacking on
        // it.
        this.closeDialog();
        //创建显示名称对话框
        Window dlg = new Window("\u041f\u043e\u0434\u0440\u043e\u0431\u043d\u0430\u044f \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f \u043e \u043a\u043b\u0430\u043d\u0435");
        dlg.setX(0);
        //显示联盟信息的标签文本
        String lines[] = {"\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u043a\u043b\u0430\u043d\u0430: " + name,
                "\u0413\u043b\u0430\u0432\u0430 \u043a\u043b\u0430\u043d\u0430 :" + nickName,
                "\u0421\u043e\u043a\u043b\u0430\u043d\u043e\u0432\u0446\u043e\u0432:" + capacity,
                "\u0423\u0440\u043e\u0432\u0435\u043d\u044c \u043a\u043b\u0430\u043d\u0430:" + level,
                "\u0422\u0435\u043a\u0443\u0449\u0438\u0439 \u043e\u043f\u044b\u0442:" + donation + "/" + donationNeed,
                "\u0420\u0435\u0439\u0442\u0438\u043d\u0433 \u043a\u043b\u0430\u043d\u0430:" + cRank,
                "\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u0433\u043b\u0430\u0432\u044b"};
        Label[] labels = new Label[lines.length];
        // Labels stack downward from y 40, with each label advancing yPos by its own height; the
        // last label is centred instead of indented.
        int yPos = 40;

        for (int i = 0; i < labels.length; i++) {
            labels[i] = new Label(lines[i]);
            if (i == (labels.length - 1)) {
                // Centering uses the canvas width: x = (canvas width - text width) / 2.
                labels[i].setX((canvas.getWidth() - Fonts.inputFont.stringWidth("\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u0433\u043b\u0430\u0432\u044b")) / 2);
            } else {
                labels[i].setX(space + 8);
            }
            labels[i].setY(yPos);
            dlg.addChild(labels[i]);
            yPos += labels[i].getHeight();
        }
        //显示联盟信息的文本框
        textBox =
                new TextBlock(
                        getContentWidth() - (space << 1),
                        (dlg.getHeight() - yPos - Window.footerHeight) - 8,
                        text, 0xFFFFFF);
        // The box is narrower than the content by two margins and fills the height left between
        // the last label and the footer, less 8.
        textBox.setX(space + 8);
        textBox.setY(yPos);
        // The hint label is added only when the text wraps past one line; the # key (command 2)
        // then enables the box.
        if (textBox.getLineCount() > 1) {
            Label hint = dlg.createLabel("\u041d\u0430\u0436\u043c\u0438\u0442\u0435[#],", 21);
            dlg.addChild(hint);
        }
        dlg.addChild(textBox);
        // This back button raises command 1, which closes this dialog because childDialog is set
        // while it is open.
        dlg.addHandler(-7, new Button("", this, 1));
        dlg.addHandler(Canvas.KEY_POUND, new Button("", this, 2));
        openDialog(dlg);
    }

    public final void onSelectionChanged(ItemSelector owner, Vector selectedItems) {
        // Selection entries are row indexes written as strings; anything else is ignored, and
        // parseInt still requires the string to be numeric.
        Object obj = selectedItems.firstElement();
        if (!(obj instanceof String)) {
            return;

        }
        int idx;
        idx = Integer.parseInt((String) obj);
        if (detailPanel.getMode() == 0) {
            showMemberInfo(idx);
        } else {
            // In item mode the id comes from the list's selected index rather than from idx.
            ItemTemplate item = Database.instance.find(memberIds[memberList.getSelectedIndex()]);
            if (item != null) {
                if (DetailCache.cache.get(item) == null) {
                    canvas.send(Protocol.requestItem(item.getId()), false);
                }
                detailPanel.showObject(item);
            }
        }
    }

    /**
     * This always leaves detailPanel in mode 0. An empty or null info clears the preview text, and a
     * null memberInfos leaves it untouched. MODE_TOP shows the info as is, and the other modes add
     * a prefix. 16777215 is 0xFFFFFF.
     */
    private void showMemberInfo(int memberIdx) {
        String info = "";
        if (detailPanel.getMode() == 1) {
            detailPanel.setMode(0);
        }
        // memberIdx must be within memberInfos; showRow takes the table's row so the preview can
        // be drawn against it.
        if (memberInfos != null) {
            if (memberInfos[memberIdx] != null
                    && memberInfos[memberIdx].length() > 0) {
                switch (mode) {
                    case MODE_DUEL:
                        info = info + "\u041e\u0440\u0433\u0430\u043d\u0438\u0437\u0430\u0442\u043e\u0440:" + memberInfos[memberIdx];
                        break;
                    case MODE_TOP:
                        info = memberInfos[memberIdx];
                        break;
                    case MODE_CLAN:
                        info = info + "\u0413\u043b\u0430\u0432\u0430 \u043a\u043b\u0430\u043d\u0430:" + memberInfos[memberIdx];
                        break;
                }

                ListRow row = memberList.getRowAt(memberIdx);
                row.setY(row.getY() + 10);
                detailPanel.showRow(row, info, 16777215);
            } else {
                detailPanel.clear();
            }
        }
    }
}
