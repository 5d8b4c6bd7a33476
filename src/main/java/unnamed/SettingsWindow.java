/*
 * A two-tab settings window that mirrors fields of the shared GameSession in ChoiceField rows and
 * writes them back when saved. The constructor builds each row with addChoice, which places a
 * label and a field at the running rowY offset inside the given panel. All left-panel rows must
 * therefore be added before rowY is reset for the right panel. Both panels share the same bounds
 * and only one is active at a time; the tab list, the game actions handled in onKeyIgnored and
 * onAction keep them in step. Key -6 copies every choice into the session, sends the client
 * settings through owner.send, saves them and closes the window. Key -7 only closes the window,
 * although the background music choice takes effect as soon as it changes.
 */
package unnamed;

import module.GameControl;

import module.LoginModule;

public final class SettingsWindow
  extends TitledWindow
{
  private ChoiceList tabs;
  /**
   * Shared session object: read here to set each field's starting index, and written back only by
   * the save command.
   */
  private GameSession settings = GameSession.getInstance();
  
  private ComponentGroup leftPanel;
  
  private ComponentGroup rightPanel;
  private ChoiceField musicChoice;
  private ChoiceField textModeChoice;
  private ChoiceField shadowChoice;
  private ChoiceField teammateNameChoice;
  private ChoiceField npcNameChoice;
  private ChoiceField monsterNameChoice;
  private ChoiceField friendlyNameChoice;
  private ChoiceField bloodStatsChoice;
  private ChoiceField tipsChoice;
  private ChoiceField tradeTipsChoice;
  private ChoiceField lineChoice;
  private ChoiceField demoTipsChoice;
  private ChoiceField statsDigitsChoice;
  private ChoiceField battleNameChoice;
  private ChoiceField panelTipsChoice;
  private ChoiceField showNameChoice;
  private ChoiceField queryChoice;
  private ChoiceField mapResultsChoice;
  private ChoiceField chatChoice;
  private ChoiceField landscapeChoice;
  private ChoiceField skillEffectsChoice;
  private ChoiceField mapAnimChoice;
  private ChoiceField networkTrafficChoice;
  private ChoiceField variantsChoice;
  /**
   * Running y position within the current panel; addChoice places each row there and then advances
   * it by the row height.
   */
  private int rowY = 0;
  private GameControl owner;
  
  public SettingsWindow(GameControl canvas)
  {
    super("Настройки системы");
    this.kind = "SettingWindow";
    this.owner = canvas;
    
    this.tabs = new ChoiceList(1, 0, new String[] { "Настройки игры", "Настройки системы" });
    this.tabs.setListener(this);
    this.tabs.setX(8);
    this.tabs.setY(40);
    this.tabs.setWidth(getContentWidth());
    this.tabs.setVisible(true);
    // Both panels get identical bounds, from 8 px below the tab list down to the bottom margin, so
    // switching tabs swaps which one is active in the same space.
    this.rightPanel = new ComponentGroup(8, this.tabs.getY() + this.tabs.getHeight() + 8, getContentWidth(), canvas.getHeight() - (this.tabs.getY() + this.tabs.getHeight() + 8) - (titleHeight + 8 + 8));
    this.leftPanel = new ComponentGroup(8, this.tabs.getY() + this.tabs.getHeight() + 8, getContentWidth(), canvas.getHeight() - (this.tabs.getY() + this.tabs.getHeight() + 8) - (titleHeight + 8 + 8));
    
    this.leftPanel.navigable = false;
    this.rightPanel.navigable = false;
    
    String[] openClose = { "Открыть", "Близко" };
    String[] showHide = { "Шоу", "Не показывать" };
    
    // For two-option rows, index 0 means the setting is on, so a true flag maps to 0 and false to
    // 1; the save branch reverses this by testing for index 0. Music is the one row backed by
    // SoundPlayer.enabled instead of the session.
    this.musicChoice = addChoice("Фоновая музыка:", openClose, this.leftPanel, SoundPlayer.enabled ? 0 : 1);
    this.textModeChoice = addChoice("Текст определения:", new String[] { "Ultra-четкие", "Стандарт" }, this.leftPanel, this.settings.soundEnabled ? 0 : 1);
    this.shadowChoice = addChoice("Роль тень:", showHide, this.leftPanel, this.settings.musicEnabled ? 0 : 1);
    this.queryChoice = addChoice("Запрос:", openClose, this.leftPanel, this.settings.soundOnMove ? 0 : 1);
    
    this.teammateNameChoice = addChoice("Teammate название:", showHide, this.leftPanel, this.settings.hintsEnabled ? 0 : 1);
    this.npcNameChoice = addChoice("NPC имя:", showHide, this.leftPanel, this.settings.tutorialShown ? 0 : 1);
    this.monsterNameChoice = addChoice("Monster Название:", showHide, this.leftPanel, this.settings.debugMode ? 0 : 1);
    this.friendlyNameChoice = addChoice("Friendly имя игрока:", showHide, this.leftPanel, this.settings.cheatsEnabled ? 0 : 1);
    
    this.battleNameChoice = addChoice("Враждебные имя игроков:", showHide, this.leftPanel, this.settings.autoSave ? 0 : 1);
    this.bloodStatsChoice = addChoice("Игроки крови статьи:", showHide, this.leftPanel, this.settings.godMode ? 0 : 1);
    this.tipsChoice = addChoice("Пати советы:", openClose, this.leftPanel, this.settings.showGrid ? 0 : 1);
    this.demoTipsChoice = addChoice("Продемонстрировать свои советы:", openClose, this.leftPanel, this.settings.fastMode ? 0 : 1);
    
    this.tradeTipsChoice = addChoice("Торговый Совет:", openClose, this.leftPanel, this.settings.showHealth ? 0 : 1);
    this.lineChoice = addChoice("Линия будет строки:", openClose, this.leftPanel, this.settings.showNames ? 0 : 1);
    this.statsDigitsChoice = addChoice("Статья цифры крови шоу:", showHide, this.leftPanel, this.settings.reducedEffects ? 0 : 1);
    this.panelTipsChoice = addChoice("Пати панели:", showHide, this.leftPanel, this.settings.allowUndo ? 0 : 1);
    
    this.showNameChoice = addChoice("Следует ли отображать название:", showHide, this.leftPanel, this.settings.showTooltips ? 0 : 1);
    // Four-option rows use the stored value directly as the index, so values 0 to 3 select the
    // four options.
    this.mapResultsChoice = addChoice("Малый Карта результатов:", new String[] { "Близко", "Полная прозрачность", "Полупрозрачный", "Непрозрачный" }, this.leftPanel, this.settings.maxLives);
    this.chatChoice = addChoice("Чат Субтитры результаты:", new String[] { "Близко", "Полная прозрачность", "Полупрозрачный", "Непрозрачный" }, this.leftPanel, this.settings.difficulty);
    this.landscapeChoice = addChoice("Пейзаж Режим работы:", openClose, this.leftPanel, this.settings.multiplayer ? 0 : 1);
    
    // The right panel lays out its rows from the top again
    int leftHeight = this.rowY;
    this.rowY = 0;
    
    this.skillEffectsChoice = addChoice("Навыки эффекты:", openClose, this.rightPanel, this.settings.showMinimap ? 0 : 1);
    this.mapAnimChoice = addChoice("переключатели Карта анимации:", new String[] { "Открыть", "Близко" }, this.rightPanel, this.settings.confirmActions ? 0 : 1);
    // speed is stored one-based: speeds 1 to 4 show as indexes 0 to 3, and saving adds 1 back.
    this.networkTrafficChoice = addChoice("Сетевой трафик:", new String[] { "Высокий", "В", "Подробнее провинций", "В большинстве провинций" }, this.rightPanel, this.settings.speed - 1);
    // zoomLevel is used directly as an index from 0 to 2, and the save path sends it on as a
    // screen scale.
    this.variantsChoice = addChoice("Посмотреть варианты:", new String[] { "2 раза на экране", "1,5 раза экране", "1 раз на экране" }, this.rightPanel, this.settings.zoomLevel);
    
    // One separator sits under the tab list and one under the panels.
    addChild(new Separator(this.tabs.getY() + this.tabs.getHeight(), getWidth()));
    addChild(new Separator(this.leftPanel.getY() + this.leftPanel.getHeight(), getWidth()));
    
    addChild(this.tabs);
    addChild(this.leftPanel);
    addChild(this.rightPanel);
    
    // The first tab shows first; the right panel stays inactive until its tab is chosen.
    this.rightPanel.setActive(false);
    // Key -6 saves (command 0) and key -7 closes without saving (command 55).
    addHandler(-6, new Button("", this, 0));
    addHandler(-7, new Button("", this, 55));
    reset();
    
    // Content heights are the accumulated row offsets plus 4. leftHeight holds the left panel's total,
    // taken before rowY was reset.
    this.leftPanel.setContentHeight(leftHeight + 4);
    this.rightPanel.setContentHeight(this.rowY + 4);
  }
  
  public final void onAction(Component c)
  {
    // Selecting a tab activates the matching panel and deactivates the other.
    if (c == this.tabs)
    {
      if (this.tabs.getSelectedIndex() == 0)
      {
        this.leftPanel.setActive(true);
        this.rightPanel.setActive(false);
      }
      else
      {
        this.leftPanel.setActive(false);
        this.rightPanel.setActive(true);
      }
    }
    else if (c == this.musicChoice)
    {
      // Music follows the choice immediately, not only on save: index 0 resumes sound and any
      // other index stops it.
      SoundPlayer.enabled = this.musicChoice.getSelectedIndex() == 0;
      if (SoundPlayer.enabled) {
        this.owner.resumeSound();
      } else {
        this.owner.stopSound();
      }
    }
    // This check stands apart from the if/else chain above, so any Button still reaches the
    // command switch.
    if ((c instanceof Button)) {
      switch (((Button)c).getCommand()) {
      case 0: 
        // Save path: music is applied again, then every other row is copied into the session using
        // the same index-0-means-on rule.
        SoundPlayer.enabled = this.musicChoice.getSelectedIndex() == 0;
        if (SoundPlayer.enabled) {
          this.owner.resumeSound();
        } else {
          this.owner.stopSound();
        }
        this.settings.soundEnabled = (this.textModeChoice.getSelectedIndex() == 0);
        this.settings.musicEnabled = (this.shadowChoice.getSelectedIndex() == 0);
        this.settings.hintsEnabled = (this.teammateNameChoice.getSelectedIndex() == 0);
        this.settings.tutorialShown = (this.npcNameChoice.getSelectedIndex() == 0);
        this.settings.debugMode = (this.monsterNameChoice.getSelectedIndex() == 0);
        this.settings.godMode = (this.bloodStatsChoice.getSelectedIndex() == 0);
        this.settings.cheatsEnabled = (this.friendlyNameChoice.getSelectedIndex() == 0);
        this.settings.showGrid = (this.tipsChoice.getSelectedIndex() == 0);
        this.settings.showHealth = (this.tradeTipsChoice.getSelectedIndex() == 0);
        this.settings.showNames = (this.lineChoice.getSelectedIndex() == 0);
        this.settings.fastMode = (this.demoTipsChoice.getSelectedIndex() == 0);
        this.settings.reducedEffects = (this.statsDigitsChoice.getSelectedIndex() == 0);
        this.settings.autoSave = (this.battleNameChoice.getSelectedIndex() == 0);
        this.settings.allowUndo = (this.panelTipsChoice.getSelectedIndex() == 0);
        this.settings.showTooltips = (this.showNameChoice.getSelectedIndex() == 0);
        this.settings.maxLives = this.mapResultsChoice.getSelectedIndex();
        this.settings.difficulty = this.chatChoice.getSelectedIndex();
        this.settings.soundOnMove = (this.queryChoice.getSelectedIndex() == 0);
        this.settings.multiplayer = (this.landscapeChoice.getSelectedIndex() == 0);
        this.settings.showMinimap = (this.skillEffectsChoice.getSelectedIndex() == 0);
        this.settings.confirmActions = (this.mapAnimChoice.getSelectedIndex() == 0);
        this.settings.speed = (this.networkTrafficChoice.getSelectedIndex() + 1);
        this.settings.zoomLevel = this.variantsChoice.getSelectedIndex();
        
        // The requested size scales the canvas by (4 - zoomLevel) / 2: zoom 0 gives 2x, 1 gives
        // 1.5x and 2 gives 1x; e.g. a 240 px wide canvas at zoom 1 sends 240 * 3 / 2 = 360.
        this.owner.send(Protocol.saveClientSettings(this.settings.speed, this.owner.getWidth() * (4 - this.settings.zoomLevel) / 2, this.owner.getHeight() * (4 - this.settings.zoomLevel) / 2), false);
        
        LoginModule.saveSettings(true);
        // after saving, close the window like the cancel button
      case 55: 
        closeWindow();
        break;
      case 53: 
        closeDialog();
      }
    }
  }
  
  protected final void onKeyIgnored(long event)
  {
    // Game action 2 goes back to the first tab only when the second is selected; action 5 selects
    // the second tab every time, even if it is already showing.
    if ((keyToAction((int)event) == 2) && (this.tabs.getSelectedIndex() == 1))
    {
      this.tabs.setSelectedIndex(0);
      this.leftPanel.setActive(true);
      this.rightPanel.setActive(false);
    }
    else if (keyToAction((int)event) == 5)
    {
      this.tabs.setSelectedIndex(1);
      this.leftPanel.setActive(false);
      this.rightPanel.setActive(true);
    }
  }
  
  /**
   * Each row splits the width in half: the label takes half the window's content width, and the
   * field starts at the panel's midpoint with half the panel's content width and the label's
   * height.
   */
  private ChoiceField addChoice(String text, String[] options, ComponentGroup panel, int selectedIndex)
  {
    Label label = new Label(text);
    label.wrapText = false;
    label.setY(this.rowY);
    label.setWidth(getContentWidth() / 2);
    
    ChoiceField field = new ChoiceField(panel.getWidth() / 2, this.rowY, panel.getContentWidth() / 2, label.getHeight(), this);
    
    // The index is set before the options are added; focusHolder links the field to its label.
    field.setSelectedIndex(selectedIndex);
    field.focusHolder = label;
    for (int i = 0; i < options.length; i++) {
      field.addItem(options[i]);
    }
    panel.addChild(label);
    panel.addChild(field);
    // Advancing by the field height keeps rows from overlapping; e.g. four rows with a 16 px font
    // leave rowY at 64, so the panel's content height becomes 68.
    this.rowY += field.getHeight();
    
    return field;
  }
}
