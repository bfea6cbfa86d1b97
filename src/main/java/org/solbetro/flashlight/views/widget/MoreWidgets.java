/*
 * Builds a small centred panel with a title and one button over a generated background, and
 * returns to the widget configuration either from that button or from the back path. initLayout
 * lets the base class run first and stops there if the base class returns true; otherwise it adds
 * this page's views and returns false. onDetach unhooks the button's listener before the base
 * class detaches, and openParentView hands back the parent tag this page received.
 */
package org.solbetro.flashlight.views.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devuni.helper.DisplayHelper;
import com.devuni.helper.ScreenHelper;

import org.solbetro.flashlight.R;
import org.solbetro.flashlight.misc.GradientDrawables;
import org.solbetro.flashlight.ui.OverlayHost;
import org.solbetro.flashlight.views.BaseFlashlightView;

/**
 * The "More" page of the widget configuration. More widgets would come from the maker's
 * catalogue, which this build does not load, so the page only leads back. The widget config
 * rides along as the parent tag and goes back unchanged.
 */
public class MoreWidgets extends BaseFlashlightView
{
  /**
   * Kept so that onDetach can remove the click listener set on it.
   */
  private Button backButton;

  public MoreWidgets(OverlayHost controller)
  {
    super(controller);
  }

  @Override
  public final boolean initLayout(RelativeLayout mainLayout)
  {
    // A true result from the base class is passed on and ends set-up here, without adding this
    // page's views.
    if (super.initLayout(mainLayout))
      return true;

    DisplayHelper.setBackground(mainLayout, createBackground());

    Context context = getContext();
    DisplayHelper helper = getUiHelper();

    RelativeLayout container = new RelativeLayout(context);
    DisplayHelper.setBackground(container, GradientDrawables.createPanelBackground(context, helper));
    int padding = helper.scale(10);
    container.setPadding(padding, padding, padding, padding);

    // The panel is 300 dp wide, converted by ScreenHelper.dp, and as tall as its content.
    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ScreenHelper.dp(300), LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
    container.setLayoutParams(rlp);
    mainLayout.addView(container);

    TextView title = new TextView(context);
    // The title needs an id so that the button can be placed BELOW it.
    title.setId(7132460);
    title.setText(R.string.wc_more);
    title.setGravity(Gravity.CENTER_HORIZONTAL);
    helper.setTextSize(title, 20);
    rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    title.setLayoutParams(rlp);
    container.addView(title);

    backButton = new Button(context);
    backButton.setText(android.R.string.ok);
    // The page itself is the click listener; its onClick goes back to the parent view.
    backButton.setOnClickListener(this);
    rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.BELOW, title.getId());
    rlp.topMargin = padding;
    backButton.setLayoutParams(rlp);
    container.addView(backButton);

    return false;
  }

  @Override
  public final void onDetach(RelativeLayout mainLayout)
  {
    // backButton stays null when initLayout returned early, so it is checked before its listener
    // is cleared.
    if (isInitialized() && backButton != null)
      backButton.setOnClickListener(null);

    super.onDetach(mainLayout);
  }

  @Override
  public void onClick(View v)
  {
    openParentView();
  }

  /**
   * Back and the button both return to the widget configuration with the same config.
   */
  @Override
  public final boolean openParentView()
  {
    return controller.changeView(controller.getViewOfClass(WidgetConfiguration.class), 0, 1, null, getParentTag());
  }

  @Override
  protected final int getPreferredLayout()
  {
    return 2;
  }
}
