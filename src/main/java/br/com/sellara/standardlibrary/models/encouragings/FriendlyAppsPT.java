/*
 * Portuguese candidate lists for the friendly-app suggestion. Each fill method appends package
 * names to the caller's list, and the earlier entries are the preferred ones. Love, funny and
 * health each add their own apps first, then the caller adds the general priority list.
 */
package br.com.sellara.standardlibrary.models.encouragings;

import br.com.sellara.standardlibrary.SellaraConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Portuguese friendlies priority
 * 
 */
public class FriendlyAppsPT implements IFriendlyApps {
  
  /**
   * Skips names already present, which keeps the first-added order when the priority list repeats
   * a type-specific app.
   */
  private void addFriendly(List<String> friendly, String newFriendly) {
    if(friendly == null) {
      friendly = new ArrayList<String>();
    }
    if(!friendly.contains(newFriendly)) {
      friendly.add(newFriendly);
    }
  }

  public void fillLoveFriendlyApps(List<String> friendlies) {
    addFriendly(friendlies, SellaraConstants.LOVE_MESSAGES_WAPP_PACKAGE);
    addFriendly(friendlies, SellaraConstants.IMAGE_MESSAGES_WAPP_PACKAGE);
  }

  public void fillFunnyFriendlyApps(List<String> friendlies) {
    addFriendly(friendlies, SellaraConstants.VIDEOS_FUNNY_WAPP_PACKAGE);
    addFriendly(friendlies, SellaraConstants.SOUNDS_MEME_WAPP_PACKAGE);
    addFriendly(friendlies, SellaraConstants.JOKE_WAPP_PACKAGE);
  }

  public void fillHealthFriendlyApps(List<String> friendlies) {
    addFriendly(friendlies, SellaraConstants.SMOKE_WAPP_PACKAGE);
  }

  /**
   * Eleven packages in preference order. For FRIENDLY_APPS_LOVE the two love-related names are
   * already at the front and are skipped here.
   */
  public void fillPrioritySellaraFriendlyApps(List<String> friendlies) {
    addFriendly(friendlies, SellaraConstants.VIDEOS_FUNNY_WAPP_PACKAGE);
    addFriendly(friendlies, SellaraConstants.SOUNDS_MEME_WAPP_PACKAGE);
    
    addFriendly(friendlies, SellaraConstants.LOVE_MESSAGES_WAPP_PACKAGE);
    addFriendly(friendlies, SellaraConstants.IMAGE_MESSAGES_WAPP_PACKAGE);
    addFriendly(friendlies, SellaraConstants.MESSAGES_WAPP_PACKAGE);
    addFriendly(friendlies, SellaraConstants.EMOTICONS_WAPP_PACKAGE);
    
    addFriendly(friendlies, SellaraConstants.JOKE_WAPP_PACKAGE);
    addFriendly(friendlies, SellaraConstants.QUOTES_WAPP_PACKAGE);
    addFriendly(friendlies, SellaraConstants.SOUND_EFFECTS_WAPP_PACKAGE);
    addFriendly(friendlies, SellaraConstants.IMAGE_STICKING_WAPP_PACKAGE);
    addFriendly(friendlies, SellaraConstants.SMOKE_WAPP_PACKAGE);
  }
}
