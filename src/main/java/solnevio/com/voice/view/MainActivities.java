package solnevio.com.voice.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * AbstractFragmentActivity with a sliding side menu. The subclass sets the menu's layout with
 * setBehindContentView in onCreate; the menu is attached to the window in onPostCreate, and until
 * then its views are found through findViewById all the same.
 */
public abstract class MainActivities extends AbstractFragmentActivity
{
	private SlidingMenu slidingMenu;
	private boolean slidingActionBarEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	/**
	 * With the action bar enabled the whole window slides; without it only the content does.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		ViewGroup parent = slidingActionBarEnabled ? (ViewGroup) getWindow().getDecorView()
				: (ViewGroup) super.findViewById(android.R.id.content);
		View above = parent.getChildAt(0);
		parent.removeView(above);
		slidingMenu.setContent(above);
		parent.addView(slidingMenu);
	}

	@Override
	public View findViewById(int id)
	{
		View view = super.findViewById(id);
		if (view == null && slidingMenu != null)
			view = slidingMenu.findViewById(id);
		return view;
	}

	public void setBehindContentView(int layoutResId)
	{
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResId, null));
	}

	public SlidingMenu getSlidingMenu()
	{
		return slidingMenu;
	}

	public void toggle()
	{
		slidingMenu.toggle();
	}

	public void setSlidingActionBarEnabled(boolean enabled)
	{
		slidingActionBarEnabled = enabled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing())
		{
			slidingMenu.showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
