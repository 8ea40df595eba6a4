/*
 * English candidate lists for the friendly-app suggestion. Each fill method appends package names
 * to the caller's list in priority order, and the list front wins. Love adds nothing here, so that
 * type uses only the priority list.
 */
package br.com.sellara.standardlibrary.models.encouragings;

import br.com.sellara.standardlibrary.SellaraConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * English friendlies priority
 */
public class FriendlyAppsEN implements IFriendlyApps {

  /**
   * Appends only when absent, so a package keeps its first position when several fill methods add
   * it.
   */
  private void addFriendly(List<String> friendly, String newFriendly) {
    if (friendly == null) {
      friendly = new ArrayList<String>();
    }
    if (!friendly.contains(newFriendly)) {
      friendly.add(newFriendly);
    }
  }

  public void fillLoveFriendlyApps(List<String> friendlies) {
  }

  public void fillFunnyFriendlyApps(List<String> friendlies) {
    addFriendly(friendlies, SellaraConstants.VIDEOS_FUNNY_WAPP_PACKAGE);
  }

  public void fillHealthFriendlyApps(List<String> friendlies) {
    addFriendly(friendlies, SellaraConstants.SMOKE_WAPP_PACKAGE);
  }

  /**
   * Called after the type-specific fill. Seven packages are appended unless already present.
   */
  public void fillPrioritySellaraFriendlyApps(List<String> friendlies) {
    addFriendly(friendlies, SellaraConstants.MESSAGES_WAPP_PACKAGE);
    addFriendly(friendlies, SellaraConstants.EMOTICONS_WAPP_PACKAGE);
    addFriendly(friendlies, SellaraConstants.VIDEOS_FUNNY_WAPP_PACKAGE);
    addFriendly(friendlies, SellaraConstants.SOUND_EFFECTS_WAPP_PACKAGE);

    addFriendly(friendlies, SellaraConstants.QUOTES_WAPP_PACKAGE);
    addFriendly(friendlies, SellaraConstants.IMAGE_STICKING_WAPP_PACKAGE);
    addFriendly(friendlies, SellaraConstants.SMOKE_WAPP_PACKAGE);
  }
}
