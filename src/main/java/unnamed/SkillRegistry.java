package unnamed;

import java.util.Vector;

		/**
		 * This class is used for handling all the initialization and storage of the effects and items used in the game.
		 * It provides a centralized registry for all game effects and items, as well as methods for retrieving and managing them.
		 */
public final class SkillRegistry {

    
     //************************** Variables *******************************
    
        /**
      	 * The registry for storing game effects and items.
      	 */
      private static LongHashtable registry = new LongHashtable();


        /**
         * The weapon instances used in the game.
         */
      private static Vector weapons = new Vector();

        /**
         * The weapon indexes for different types of weapons.
         */
        private static int[] weaponIndexes = null;
        
        /**
         * Sets the weapon indexes array for the game.
         * @param indexes the array of weapon indexes.
         */
      public static void setWeaponIndexes(int[] indexes) {
        // The array is stored as given and read on every getWeapon call.
        weaponIndexes = indexes;
    }
    
     //************************** Methods *********************************
  
        /**
         * Registers a new item and adds it to the game.
         * @param items an array of effects and items to register.
         */
   public static void registerItems(EffectBase[] items) {
      for (int i = 0; i < items.length; i++) {
        registry.put(items[i].getKey(), items[i]);
        // MoveRule entries are also appended to the weapon list in registration order; registering
        // one twice adds it twice.
        if (items[i] instanceof MoveRule) {
          weapons.addElement(items[i]);
        }
      }
    }
   
    /**
     * Returns the weapon move rule at the specified index.
     * @param index the index of the weapon to retrieve.
     * @return the move rule of the weapon at the specified index, or null if a weapon doesn't exist.
     */
    public static MoveRule getWeapon(byte index) {
        EffectBase effect;
        if (weaponIndexes != null) {
            // Null results when no index array is set, the index is past its end, or the entry
            // found is not a MoveRule.
            if (weaponIndexes.length > index) {
                if ((effect = getItem(weaponIndexes[index])) instanceof MoveRule) {
                    return (MoveRule) effect;
                }
            }
        }
        // The message is built but not reported anywhere:
        String message = "\u3010\u0412\u0438\u0434\u044b \u043e\u0440\u0443\u0436\u0438\u044f" + index
                + "\u3011 \u041a\u043e\u0440\u0440\u0435\u0441\u043f\u043e\u043d\u0434\u0435\u043d\u0442 \u043d\u043e\u0440\u043c\u0430\u043b\u044c\u043d\u044b\u0445 \u043d\u0430\u0432\u044b\u043a\u043e\u0432 \u043d\u0430\u043f\u0430\u0434\u0435\u043d\u0438\u044f \u043d\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442!";

        return null;
    }
    
        /**
         * Clears the game registry and removes all items and effects.
         */
      public static void clearAll() {
        // The weapon index array is kept, so getWeapon returns null until items are registered
        // again.
        registry.clear();
        weapons.removeAllElements();
   }

   /**
    * Returns the item with the specified ID from the game registry.
    * @param id the ID of the item to retrieve.
    * @return the item with the specified ID, or null if the item doesn't exist.
    */
   public static EffectBase getItem(int id) {
      // The cast holds for everything added through registerItems, which stores only EffectBase
      // values.
      return (EffectBase) registry.get(id);
   }


}
