/*
 * Holds one auction lot's data and shows it as a list row. The constructor raises the price to the
 * minimum bid. describe builds a detail text from the time left, item level, buy-now price and
 * names. paint draws the row with the item icon, count, name and price. update passes the
 * selection to the window titled "Аукционист" if one is found. scrollOffset keeps the scrolling
 * position of the name between repaints of the selected row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Лот на аукционе.
 */
public final class AuctionLot implements Row {
   long lotId;

  long itemId;

  private long endTime;
  int count;
  private int level;

  private int minBid;
   int price;
   int buyNowPrice;

   String auctioneer;
  private String participant;
  
  private int scrollOffset = 10;

  public AuctionLot(long lotId, long itemId, int count, int level, int qualityProfileId,
            String auctioneer, int beginBid, int minBid, int price, int buyNowPrice,
            long endTime, String participant) {
    this.lotId = lotId;
    this.itemId = itemId;
    this.endTime = endTime;
    this.count = count;
    this.level = level;
    this.minBid = minBid;
    this.price = price;
    this.buyNowPrice = buyNowPrice;
    // Цена не ниже минимальной ставки.
    if (this.price < this.minBid)
      this.price = this.minBid;
    this.auctioneer = auctioneer;
    this.participant = participant;
  }


  public final String describe() {
    String[] unitNames = new String[] {"День", "Час", "Точка"};
    // Values are milliseconds: 86,400,000 per day, 3,600,000 per hour and 60,000 for the last
    // unit.
    int[] units = new int[] {24*60*60000, 60*60000, 60000};
    int i;

    StringBuffer buffer = new StringBuffer(100);
    String goldName = "Золото";
    // Time
    buffer.append("Время:");
    long timeLeft = this.endTime - (IoUtils.getTime());
    // A unit is written only when the rest is strictly greater than it. 90,061,000 ms gives 1 day,
    // 1 hour and 1 of the last unit, with the final 1000 ms dropped. Exactly 3,600,000 ms gives 60
    // of the last unit, not 1 hour. A past endTime writes no time.
    for (i = 0; i < units.length; i++) {
      if (timeLeft > units[i]) {
        long count = timeLeft / units[i];
        timeLeft -= count * units[i];
        // Hours stay at 23 and the last unit at 60 at most, so "??" appears only for more than 60
        // days.
        if (count > 60)
          buffer.append("??");
        else
          buffer.append(count);
        buffer.append(unitNames[i]);
      }
    }
    // Предметы
    if (this.itemId != -1L) {
      buffer.append("Уровень предметов:");
      buffer.append(this.level);
    }
    // Прочее
    if (this.buyNowPrice > 0) {
      buffer.append("Купить сейчас:");
      buffer.append(this.buyNowPrice);
      buffer.append(goldName);
    }
    // auctioneer and participant must not be null; an empty string leaves its line out.
    if (this.auctioneer.length() > 0) {
      buffer.append("Аукционист:");
      buffer.append(this.auctioneer);
    }
    if (this.participant.length() > 0) {
      buffer.append("Участник конкурса:");
      buffer.append(this.participant);
    }

    return buffer.toString();
  }

  /** Открыть выбранный лот в окне аукциона. */
  public final void update(Window parent) {
    // Finds the window by its title; when none is found, nothing happens.
    AuctionWindow auction = (AuctionWindow) UiDraw.findDialogByTitle(parent, "Аукционист");
    if (auction != null)
    auction.openSelectedLot();
  }

   public final void paint(Graphics g, int x, int y, int width, int height, boolean isItemSelected)   {
    g.setClip(6, y, width, height);
    if (isItemSelected) {
      g.setColor(0xa08f8d);
      g.fillRect(6, y, width, height);
    }
    
    // Icon and image are centred on offsetY, the vertical middle of the row.
    int offsetY = y + height / 2;
    UiDraw.drawIcon(g, 20, offsetY);
    // Изображение в зависимости от предмета.
    ItemTemplate item = Database.instance.find(itemId);
    if (item != null) {
      Image image = ImageCache.instance.getImage(item.getImageId());
      if (image != null) {
        g.drawImage(image, 20, offsetY, Graphics.VCENTER|Graphics.HCENTER);
      }
      if (count > 1) {
        // The count is right- and bottom-aligned in an 18x9 box at x 12, ending just below the row
        // middle.
        Theme.getInstance().getFont(3).drawText(g, Integer.toString(count), 12, offsetY + 11 - 10, 18, 9, Graphics.RIGHT | Graphics.BOTTOM);
      }
    }

    // Текст усредняется по центру.
    int nameWidth = (width - 20 - 2 - 15) / 2;
    g.setColor(item != null ? UiDraw.getColorByIndex(item.getColorIndex()) : 0xffffff);
    int textOffset = y + (height - Fonts.lineHeight) / 2;
    // Название предмета
    g.setClip(43, y, nameWidth, height);
    String name = item == null ? "???" : item.getName();
    
    if (isItemSelected) {
      // The returned offset is stored, so the scroll continues on the next repaint of this
      // selected row.
      scrollOffset = TextRenderer.drawScrollingText(g, name, 43, textOffset, nameWidth, height, Graphics.LEFT | Graphics.TOP, scrollOffset);
    } else {
      g.drawString(name, 43, textOffset, Graphics.LEFT | Graphics.TOP);
    }
    g.setClip(43, y, width, height);
    // Изображение валюты
    int priceLeft = nameWidth + 43;
    g.setColor(0xff8400);
    // The price ends where the coin begins. Both use x = 143 + 100 - 5 - coin width in the example
    // above, with the coin anchored left and the number anchored right there.
    g.drawImage(Icons.coinImage, priceLeft + nameWidth - 5 - Icons.coinImage.getWidth(), y + (height - Icons.coinImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
    // Значение валюты
    g.drawString(Integer.toString(price), priceLeft + nameWidth - 5 - Icons.coinImage.getWidth(), textOffset, Graphics.RIGHT | Graphics.TOP);
  }

}
