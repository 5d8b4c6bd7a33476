/*
 * A window sized from the display that shows the hero's task list and turns selections into task
 * actions. Selecting a task in the TaskListView opens a menu whose items depend on mode and on
 * whether the hero has a target. The chosen item comes back as a ChoiceList action and is
 * dispatched by its label. Button commands answer the abandon-task alert or close the window, and
 * selectedTask, set on list selection, is what the later menu and alert actions act on.
 */
package unnamed;

import module.GameControl;

public final class TaskListWindow extends TitledWindow {

	private GameControl display;

	private Hero hero = null;
	public ActionListener navigator;
	/**
	 * Mode 3 gives a menu with "Вставить задачу" in place of the follow and shared-task items; the
	 * mode is also passed on to TaskContentWindow.
	 */
	private int mode = 0;
	
	/**
	 * Replaced on each list selection and may be null when findTask finds nothing.
	 */
	private TaskEntry selectedTask;
	
	public TaskListWindow(String title, Hero hero, int mode, GameControl display) {
		super(title);
		kind = "TaskListWindow";
		this.hero = hero;
		this.mode = mode;
		this.display = display;
		setStyle(2);
		// For example, a 240x320 display with titleHeight 20 gives w=224 and h=320-40-36=244.
		int w = display.getWidth() - 8 - 8;
		int h = display.getHeight() - 40 - (titleHeight + 8 + 8);
		TaskListView listBox = new TaskListView(hero, 8, 40, w, h, this);
		addChild(listBox);
		int y = listBox.getY() + listBox.getHeight();
		addChild(new Separator(y, getWidth()));

		// Key -7 is bound to command 55, which closes the window in onAction.
		addHandler(-7, new Button("", this, 55));
		clearFocus();
		
		TaskListModel list;
		// The model is set only when the hero has a list.
		if ((list = hero.getList()) != null) {
			listBox.setModel(list);
		}
	}

	public final void onAction(Component component) {
		if (component instanceof Button) {
			Button cmd = (Button) component;
			switch (cmd.getCommand()) {

			// Command 1 is the "Быть" button of the abandon alert: it sends task operation 3 with
			// the template id, then closes the dialog.
			case 1:
				if (selectedTask != null && selectedTask.getTemplate() != null) {
					display.send(Protocol.taskOperation((byte) 3, selectedTask.getTemplate().getId(), (byte) 0), false);
				}
				closeDialog();
				break;

			// Command 2 is the "Нет" button, which closes the alert without sending anything.
			case 2:
				closeDialog();
				break;

			case 53:
				closeDialog();
				break;

			case 55:
				closeWindow();
				break;
			}
		}
		else if (component instanceof TaskListView) {
			TaskListView listBox = (TaskListView) component;
			// The selected row index is resolved through the list's current filter.
			selectedTask = hero.findTask(TaskListView.getFilter(), listBox.getSelectedIndex());
			if (selectedTask != null && selectedTask.getTemplate() != null) {
				if (mode == 3) {
					Window menu = UiDraw.createListMenu(new String[] { 
							"Просмотр задач", 
							"Вставить задачу", 
							"Отказаться от задачи" }, 0, this, true);
					openDialog(menu);
					return;
				}
				// Without a hero target the "Общие задачи" item is left out. The first item is "В
				// задачи" for a task in progress and "Поиск по целям" otherwise.
				if (hero.getTarget() == null) {
					String itemText = selectedTask.isInProgress() ? "В задачи" : "Поиск по целям";
					Window menu = UiDraw.createListMenu(new String[] { itemText, "Просмотр задач",
							"Отказаться от задачи" }, 0, this, true);
					openDialog(menu);
					return;
				}
				String itemText = selectedTask.isInProgress() ? "В задачи" : "Поиск по целям";
				Window menu = UiDraw.createListMenu(new String[] { itemText, "Просмотр задач", "Общие задачи",
						"Отказаться от задачи" }, 0, this, true);
				openDialog(menu);
				return;
			}
		}
		else if (component instanceof ChoiceList) {
			ChoiceList choice = (ChoiceList) component;
			String command = choice.getItemText(choice.getSelectedIndex());
			// Window choices are matched by their text, so these strings must equal the menu labels
			// exactly.
			if (command.equals("Просмотр задач")) {
				if (selectedTask != null && selectedTask.getTemplate() != null) {
					TaskContentWindow window = new TaskContentWindow(selectedTask, mode, display);
					window.clearFocus();
					// replaceDialog swaps the menu for the task content window.
					replaceDialog(window);
					return;
				}
			}
			else if (command.equals("Общие задачи")) {
				if (selectedTask != null && selectedTask.getTemplate() != null) {
					display.send(Protocol.taskOperation((byte) 4, selectedTask.getTemplate().getId(), (byte) 0), false);
				}
				closeDialog();
				return;
			}
			else if (command.equals("Поиск по целям")) {
				// Follows the first unfinished option goal that has a non-empty name; if none
				// qualifies, nothing is followed but the refresh still runs.
				TaskTemplate template = selectedTask.getTemplate();
				TaskGoal[] options = template.getOptions();
				int i = 0;
				do {
					if (i >= options.length) {
						break;
					}
					if (!selectedTask.isOptionDone(i)) {
						TaskGoal goal = options[i];
						if (goal.getName() != null && goal.getName().length() > 0) {
							hero.followTarget(goal.getX(), goal.getY(), goal.getName());
							GameSession.getInstance().cancelTarget("Прерванный следить!");
							break;
						}
					}
					i++;
				} while (true);
				Refresher.refresh();
				return;
			}
			else if (command.equals("В задачи")) {
				TaskTemplate template = selectedTask.getTemplate();
				// Follows the task's own coordinates and map id rather than one of its goals.
				hero.followTarget(template.getX(), template.getY(), template.getMapId());
				GameSession.getInstance().cancelTarget("Прерванный следить!");
				Refresher.refresh();
				return;
			}
			else if (command.equals("Вставить задачу")) {
				// The task id goes into the shared clipboard before navigator is notified with
				// command 5, so navigator must be assigned for this item to work.
				Clipboard.get().selectedId = selectedTask.getTaskId();
				navigator.onAction(new Button("", this, 5));
				return;
			}
			else if (command.equals("Отказаться от задачи")) {
				// Replaces the menu with a confirmation whose buttons return here as commands 2
				// and 1.
				AlertWindow alert = new AlertWindow("Вы уверены, что удалить задание?", 2);
				alert.setButtons(new Button("Нет", this, 2));
				alert.setButtons(new Button("Быть", this, 1));
				alert.setStyle(1);
				alert.setTimeout(-2);
				replaceDialog(alert);
				return;
			}
		}
	}

}
