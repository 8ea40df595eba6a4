package br.com.sellara.standardlibrary.models.encouragings;

import java.util.List;

/**
 * Friendly app packages of one language, added to the given list in priority order.
 */
public interface IFriendlyApps {
	void fillLoveFriendlyApps(List<String> friendlies);

	void fillFunnyFriendlyApps(List<String> friendlies);

	void fillHealthFriendlyApps(List<String> friendlies);

	void fillPrioritySellaraFriendlyApps(List<String> friendlies);
}
