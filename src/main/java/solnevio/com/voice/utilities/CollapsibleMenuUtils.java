package solnevio.com.voice.utilities;

import android.content.Context;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import solnevio.com.voice.view.BlaBlaApplication;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action-bar search item and the soft keyboard.
 */
public class CollapsibleMenuUtils {

	/**
	 * Adds a collapsible search item whose text goes to the watcher. The two flags are not used:
	 * the only caller passes false for both, and nothing tells what true would mean.
	 */
	public static MenuItem addSearchMenuItem(Menu menu, boolean expanded, TextWatcher watcher, boolean showKeyboard) {
		EditText searchText = new EditText(BlaBlaApplication.context);
		searchText.setHint("Search");
		searchText.setSingleLine();
		searchText.addTextChangedListener(watcher);
		MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Search");
		item.setActionView(searchText);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return item;
	}

	public static void showKeyboard(EditText editText) {
		InputMethodManager im = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		im.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(EditText editText) {
		InputMethodManager im = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
