// Stand-in for the maker's com.devuni.misc.settings.SettingsMenu library class, written from this app's calls.
package com.devuni.misc.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.devuni.helper.DisplayHelper;

import java.util.ArrayList;

import org.solbetro.flashlight.R;

/**
 * The settings list, a vertical LinearLayout that the caller puts in a ScrollView: headers, check
 * boxes, spinners and buttons, one row each. Every add method returns the item's id, which the
 * by-id methods take. The light style (dark text) is the default; setDarkStyle switches to light
 * text for dark panels. Its art is the app's set_* drawables: the header strip and the line
 * between rows.
 */
public class SettingsMenu extends LinearLayout implements View.OnClickListener
{
	private final ArrayList<Item>	items	= new ArrayList<Item>();
	private final float				density;
	private boolean					dark;

	/**
	 * Sizes come from the display density, so the helper is not needed here.
	 */
	public SettingsMenu(Context context, DisplayHelper helper)
	{
		super(context);
		setOrientation(VERTICAL);
		density = context.getResources().getDisplayMetrics().density;
	}

	public void setDarkStyle()
	{
		dark = true;
	}

	/**
	 * The panel's title, above every row.
	 */
	public void setTitle(String title)
	{
		TextView view = createText(title, 20, dark ? 0xffffffff : 0xff212121);
		view.setTypeface(null, Typeface.BOLD);
		view.setPadding(dp(8), dp(12), dp(8), dp(12));
		addView(view, 0);
	}

	public int addHeader(String title)
	{
		TextView header = createText(title, 14, dark ? 0xffffffff : 0xff424242);
		header.setTypeface(null, Typeface.BOLD);
		header.setPadding(dp(8), dp(6), dp(8), dp(6));
		header.setBackground(getContext().getDrawable(dark ? R.drawable.set_dark_bg : R.drawable.set_light_bg));
		return add(header, header, false);
	}

	/**
	 * A check box row; tapping anywhere on the row toggles it. The listener hears only the user's
	 * changes, not the initial state. With divider, a line is drawn below the row.
	 */
	public int addToggle(String title, String summary, CompoundButton.OnCheckedChangeListener listener, boolean divider, boolean checked)
	{
		LinearLayout row = createRow(title, summary);
		CheckBox box = new CheckBox(getContext());
		box.setChecked(checked);
		box.setOnCheckedChangeListener(listener);
		row.addView(box);
		row.setOnClickListener(this);
		int id = add(row, box, divider);
		items.get(id).checkListener = listener;
		return id;
	}

	/**
	 * A spinner row. The adapter may be null and set later on getItem(id); width is in pixels.
	 */
	public int addSpinner(String title, String summary, SpinnerAdapter adapter, AdapterView.OnItemSelectedListener listener, int selected, int width)
	{
		LinearLayout row = createRow(title, summary);
		Spinner spinner = new Spinner(getContext());
		spinner.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (adapter != null)
		{
			spinner.setAdapter(adapter);
			spinner.setSelection(selected);
		}
		spinner.setOnItemSelectedListener(listener);
		row.addView(spinner);
		return add(row, spinner, true);
	}

	/**
	 * A row that does one thing when tapped, with an optional icon at its start.
	 */
	public int addItem(String title, String summary, Drawable icon, View.OnClickListener listener)
	{
		LinearLayout row = createRow(title, summary);
		if (icon != null)
		{
			ImageView image = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(32), dp(32));
			params.setMarginEnd(dp(8));
			image.setLayoutParams(params);
			image.setImageDrawable(icon);
			row.addView(image, 0);
		}
		row.setFocusable(true);
		row.setOnClickListener(listener);
		return add(row, row, true);
	}

	/**
	 * A row with a labelled button at its end; the listener gets the button's clicks.
	 */
	public int addTextButton(String title, String summary, String text, View.OnClickListener listener)
	{
		LinearLayout row = createRow(title, summary);
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(listener);
		row.addView(button);
		return add(row, button, true);
	}

	/**
	 * The item's control: the check box, spinner or button, or the row of a tap item or header.
	 */
	public View getItem(int id)
	{
		return items.get(id).control;
	}

	public void setItemEnabled(int id, boolean enabled)
	{
		View row = items.get(id).row;
		setEnabled(row, enabled);
		row.setAlpha(enabled ? 1f : 0.4f);
	}

	/**
	 * A check box is checked for a non-zero value; a spinner selects the value's position.
	 */
	public void setItemValue(int id, int value)
	{
		View control = items.get(id).control;
		if (control instanceof CompoundButton)
			setChecked(id, value != 0);
		else if (control instanceof Spinner)
			((Spinner) control).setSelection(value);
	}

	/**
	 * Sets a check box without telling its listener, so nothing the listener stores changes.
	 */
	public void setChecked(int id, boolean checked)
	{
		Item item = items.get(id);
		CompoundButton box = (CompoundButton) item.control;
		box.setOnCheckedChangeListener(null);
		box.setChecked(checked);
		box.setOnCheckedChangeListener(item.checkListener);
	}

	/**
	 * The view id of the item's control, e.g. for a check box listener shared by several rows.
	 */
	public void setRowViewId(int id, int viewId)
	{
		items.get(id).control.setId(viewId);
	}

	/**
	 * Ends the list: the line below the last row goes, since nothing follows it.
	 */
	public void finishBuild()
	{
		int count = items.size();
		if (count > 0 && items.get(count - 1).divider != null)
		{
			removeView(items.get(count - 1).divider);
			items.get(count - 1).divider = null;
		}
	}

	/**
	 * Lays the rows out again, e.g. after the panel's size or orientation changed.
	 */
	public void updateLayout()
	{
		requestLayout();
	}

	public void refresh()
	{
		invalidate();
	}

	public void release()
	{
		for (Item item : items)
		{
			if (item.control instanceof CompoundButton)
				((CompoundButton) item.control).setOnCheckedChangeListener(null);
			else if (item.control instanceof Spinner)
				((Spinner) item.control).setOnItemSelectedListener(null);
			else
				item.control.setOnClickListener(null);
			item.row.setOnClickListener(null);
		}
		items.clear();
		removeAllViews();
	}

	/**
	 * A tap on a check box row toggles its box.
	 */
	@Override
	public void onClick(View row)
	{
		for (Item item : items)
		{
			if (item.row == row)
			{
				((CompoundButton) item.control).toggle();
				return;
			}
		}
	}

	private int add(View row, View control, boolean divider)
	{
		Item item = new Item(row, control);
		addView(row);
		if (divider)
		{
			item.divider = new View(getContext());
			item.divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(1))));
			item.divider.setBackground(getContext().getDrawable(dark ? R.drawable.set_line_dark : R.drawable.set_line_light));
			addView(item.divider);
		}
		items.add(item);
		return items.size() - 1;
	}

	private LinearLayout createRow(String title, String summary)
	{
		Context context = getContext();
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setMinimumHeight(dp(48));
		row.setPadding(dp(8), dp(4), dp(8), dp(4));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		texts.addView(createText(title, 16, dark ? 0xffeeeeee : 0xff212121));
		if (summary != null)
			texts.addView(createText(summary, 13, dark ? 0xffaaaaaa : 0xff666666));
		row.addView(texts);
		return row;
	}

	private TextView createText(String text, int sizeSp, int color)
	{
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		view.setTextColor(color);
		return view;
	}

	private int dp(int value)
	{
		return Math.round(value * density);
	}

	private static void setEnabled(View view, boolean enabled)
	{
		view.setEnabled(enabled);
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				setEnabled(group.getChildAt(i), enabled);
		}
	}

	/**
	 * One row of the list and the control its id gives access to.
	 */
	private static final class Item
	{
		final View								row;
		final View								control;
		View									divider;
		CompoundButton.OnCheckedChangeListener	checkListener;

		Item(View row, View control)
		{
			this.row = row;
			this.control = control;
		}
	}
}
