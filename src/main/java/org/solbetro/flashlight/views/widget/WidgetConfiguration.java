/*
 * Runs the configuration screen for a home-screen app widget, keyed by the widget id taken from
 * the hosting activity's intent. initLayout marks the result as canceled up front and then builds
 * a panel holding a tappable preview, a scrolling settings menu with spinners and toggles, and
 * More and Save buttons. The four selection listeners and the toggle callback all write into the
 * shared WConfig held in config, and the spinners redraw the preview through updatePreview. If the
 * data entries are still syncing, the action row stays disabled while onMessage retries every 100
 * ms until it can fill the row. Save stores the config, redraws the widget and finishes with
 * RESULT_OK.
 */
package org.solbetro.flashlight.views.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.devuni.helper.AccessibilityHelper;
import com.devuni.helper.DisplayHelper;
import com.devuni.helper.LayoutHelper;
import com.devuni.helper.MessageListener;
import com.devuni.helper.ScreenHelper;
import com.devuni.helper.TimerHandler;
import com.devuni.helper.VibrationHelper;
import com.devuni.misc.settings.SettingsMenu;

import java.util.ArrayList;

import org.solbetro.flashlight.R;
import org.solbetro.flashlight.brightness.FlashMode;
import org.solbetro.flashlight.misc.GradientDrawables;
import org.solbetro.flashlight.misc.KeyOption;
import org.solbetro.flashlight.misc.OptionAdapter;
import org.solbetro.flashlight.misc.OrientationOption;
import org.solbetro.flashlight.misc.WConfig;
import org.solbetro.flashlight.receivers.WidgetProvider;
import org.solbetro.flashlight.ui.OverlayHost;
import org.solbetro.flashlight.ui.db.DataEntry;
import org.solbetro.flashlight.views.BaseFlashlightView;
import org.solbetro.flashlight.views.LEDLight;

@SuppressLint("CommitPrefEdits")
public class WidgetConfiguration extends BaseFlashlightView implements CompoundButton.OnCheckedChangeListener, MessageListener
{
  private SettingsMenu settingsView;
  private RelativeLayout container;
  private RelativeLayout previewLayout;
  private ImageView previewImage;
  private ScrollView scrollView;
  
  private LinearLayout buttonBar;
  private Button saveButton;
  private Button moreButton;
  /**
   * Created only when the entries were still syncing at layout time. It delivers what=0 messages
   * to onMessage.
   */
  private TimerHandler retryHandler;
  
  /**
   * Package-private so that the selection listeners can write into it. It is the parent tag when
   * that tag is a WConfig, and a newly built default otherwise.
   */
  WConfig config;
  
  /**
   * Flipped by tapping the preview and passed to createPreviewBitmap. It affects only the preview
   * and is never written into config.
   */
  private boolean previewToggled;
  
  /**
   * These view ids route onClick and onCheckedChanged, so they must stay distinct. ID_PREVIEW and
   * ID_BTNS also serve as anchors for the RelativeLayout rules in createContainer.
   */
  private static final int ID_PREVIEW = 7132453;
  private static final int ID_SCROLLVIEW = 7132454;
  private static final int ID_BTNOK = 7132455;
  private static final int ID_BTNMORE = 7132456;
  private static final int ID_NOTIFICATIONC = 7132457;
  private static final int ID_VIBC = 7132458;
  private static final int ID_KEEPSCREENONC = 7132459;
  private static final int ID_SM = 71324531;
  private static final int ID_BTNS = 71324532;
  
  /**
   * A value of -1 means the row was never added, and onEnabledChanged skips such rows.
   */
  private int notificationRowId = -1;
  private int brightnessRowId = -1;
  private int actionRowId = -1;
  private int keepScreenOnRowId = -1;
  /**
   * Stays -1 unless the flash state is 2, in which case it holds FlashMode's max level. That value
   * seeds both level arguments of a new WConfig and picks the brightness option set.
   */
  private int savedLedMode = -1;

  public WidgetConfiguration(OverlayHost controller)
  {
    super(controller);
  }

  
    
  /**
   * Returns the action spinner position matching the stored action, or 0 when the action is 0 or
   * less or nothing matches. When it finds a match, it also enables the notification, keep-screen-on
   * and brightness rows for the "light" entry and disables them for a custom entry.
   */
  private int findSelectedIndex(ArrayAdapter<?> sa)
  {
    int ret = 0;
    
    int act = config.getAction();
    String key = config.getActionKey();
    
    if (act > 0)
    {      
      int iMax = sa.getCount();
      boolean found = false; 
      // The found flag ends the loop at the first match. Each pass first assumes a match and then
      // clears the flag if the key differs. For example, with action 1, key "x" and "x" at
      // position 3, the method returns 3 and disables the light-only rows.
      for (int i = 0; i < iMax && !found; i++)
      {
        KeyOption obj = (KeyOption)sa.getItem(i);              
        
        found = true;
        
        switch (act)
        {
          // If the "light" entry is absent, as when it was left out of the list, nothing matches:
          // the method returns 0 and the rows keep their current state.
          case 2:   //flashlight           
            if (obj.key.equals("light"))
            {
              ret = i;
              onEnabledChanged(true);              
            }
            else
              found = false;
            
            break;            
            
          default:  //custom action         
            // A null key can never match, so a custom action with no stored key falls back to
            // position 0.
            if (key != null && obj.key.equals(key)) 
            {
              ret = i;
              onEnabledChanged(false);
            }
            else          
              found = false;             
            
            break;
        }                
      }
    } 
    
    return ret;
  }
    

  /**
   * Returns the activity so that a caller can chain finish() after setting the result.
   */
  private Activity prepareResult(int res, int wID)
  {
    Intent intent = new Intent();      
    
    // Add the app widget ID to the intent.
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wID);
    
    Activity act = controller.getActivity();
    // The widget id travels in the result intent whatever the result code is, including
    // RESULT_CANCELED.
    act.setResult(res, intent);
    
    return act;
  }
  
  /**
   * Mode 2 offers two options, valued 1 (low) and 2 (high). Any other mode offers three: 1 low, 2
   * normal and 3 high. The stored brightness is matched by value. For example, with mode 2 and a
   * stored 3 nothing matches, so the spinner starts at index 0.
   */
  private void setupBrightnessSpinner(SettingsMenu sm, int mode)
  {
    Context context = getContext();
    
    ArrayAdapter<OrientationOption> a = new ArrayAdapter<OrientationOption>(context, android.R.layout.simple_spinner_item);
    a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    
    a.add(new OrientationOption(1, context.getString(R.string.brc_l)));
    
    if (mode == 2)
      a.add(new OrientationOption(2, context.getString(R.string.brc_h)));
    else
    {      
      a.add(new OrientationOption(2, context.getString(R.string.brc_n)));
      a.add(new OrientationOption(3, context.getString(R.string.brc_h)));
    }
    
    int br = config.getBrightness();
    
    int iMax = a.getCount();
    int index = 0;
          
    for (int i = 0; i < iMax; i++)
    {      
      if (br == a.getItem(i).value)
      {
        index = i;
        break;
      }
    }
    
    // Keeps the row id so that onEnabledChanged can grey this row out for custom actions.
    brightnessRowId = sm.addSpinner(context.getString(R.string.wc_br), null, a, new BrightnessSelectionListener(this), index, ScreenHelper.dp(150));
  }
  
  /**
   * Spinner listeners call this with one new value and the config's current other value. The
   * bitmap is drawn first and both values are then stored, so config always matches what the
   * preview shows.
   */
  final void updatePreview(int type, int color)
  {    
    Context context = getContext();
    getUiHelper();
    previewImage.setImageBitmap(WidgetProvider.createPreviewBitmap(context, color, previewToggled, false, type));
    
    config.setColor(color);
    config.setType(type);
  }
  
  /**
   * Adds only the type spinner, with values 1 and 2. A stored type that matches neither leaves the
   * selection at the first option.
   */
  private void buildSettingsMenu(SettingsMenu sm)
  {
    Context context = getContext();
    
    //construct type list adapter
    ArrayAdapter<OrientationOption> a = new ArrayAdapter<OrientationOption>(context, android.R.layout.simple_spinner_item);
    a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    
    a.add(new OrientationOption(1, context.getString(R.string.wc_type_b)));
    a.add(new OrientationOption(2, context.getString(R.string.wc_type_l)));
    
    //set previous selected index
    int type = config.getType();
    
    int iMax = a.getCount();
    int index = 0;
        
    for (int i = 0; i < iMax; i++)
    {      
      if (type == a.getItem(i).value)
      {
        index = i;
        break;
      }
    }
    
    sm.addSpinner(context.getString(R.string.wc_type), null, a, new TypeSelectionListener(this), index, ScreenHelper.dp(150));
  }
  
  /**
   * The first option has the value 0. A stored color must equal an option value exactly; otherwise
   * the spinner starts at that first option.
   */
  private void setupColorSpinner(SettingsMenu sm)
  {
    Context context = getContext();
    
    //construct color list adapter
    OptionAdapter a = new OptionAdapter(context, android.R.layout.simple_spinner_item);
    a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    
    a.add(new OrientationOption(0, context.getString(R.string.wc_cn)));
    a.add(new OrientationOption(0xffeeeeee, context.getString(R.string.wc_cw)));
    a.add(new OrientationOption(0xff444444, context.getString(R.string.wc_cbl)));
    a.add(new OrientationOption(0xff00d8ff, context.getString(R.string.wc_cb)));
    a.add(new OrientationOption(0xff00e400, context.getString(R.string.wc_cg)));
    a.add(new OrientationOption(0xffff0000, context.getString(R.string.wc_cr)));
    a.add(new OrientationOption(0xffffa200, context.getString(R.string.wc_co)));
    a.add(new OrientationOption(0xfffcff00, context.getString(R.string.wc_cy)));
    a.add(new OrientationOption(0xffff00fc, context.getString(R.string.wc_cp)));
    a.add(new OrientationOption(0xffffc0cb, context.getString(R.string.wc_cpi)));
    
    
    //set previous selected index
    int color = config.getColor();
    
    int iMax = a.getCount();
    int index = 0;
    
    for (int i = 0; i < iMax; i++)
    {      
      if (color == a.getItem(i).value)
      {
        index = i;
        break;
      }    
    }
    
    // ColorSelectionListener redraws the preview with the chosen color and the current type.
    sm.addSpinner(context.getString(R.string.wc_col), null, a, new ColorSelectionListener(this), index, ScreenHelper.dp(150));
  }
  
  
  /**
   * Builds the action list. The "light" entry comes first only when includeLight is true. After it
   * come entries of kind 2 that are not hidden, in data-manager order.
   */
  private ArrayAdapter<KeyOption> buildEntryAdapter(boolean includeLight)
  {
    Context context = getContext();
    ArrayAdapter<KeyOption> a = new ArrayAdapter<KeyOption>(context, android.R.layout.simple_spinner_item);
    a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    
    if (includeLight)
      a.add(new KeyOption("light", context.getString(R.string.wc_fl)));
    
    // The getEntries() result is cast to ArrayList so that entries can be walked by index.
    ArrayList<DataEntry> lst = (ArrayList<DataEntry>)controller.getViewDatabase().getEntries();
    
    int iMax = lst.size();
    
    for (int i = 0; i < iMax; i++)
    {
      DataEntry de = lst.get(i);
      
      // Entries that fail either check are skipped, so the list can end up empty when includeLight
      // is false.
      if (de.getAvailability() == 2 && !de.isLocalRestricted(context))
        a.add(new KeyOption(de.getRefName(), de.getName(context)));
    }    
    
    return a;
  }
  
  /**
   * Yields INVALID_APPWIDGET_ID when the launching intent carries no widget id.
   */
  private int getWidgetId()
  {
    return controller.getActivity().getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
  }
  
  /**
   * Lays out the panel, preview and scroll area. It is called again from setLandscape, so it must
   * rebuild every LayoutParams instead of editing the old ones.
   */
  private void createContainer()
  {
    final DisplayHelper helper = getUiHelper();
    
    // In landscape, on legacy devices and on large screens the panel has a fixed 372 dp width and
    // is centered. Otherwise it fills the width minus a 10-unit margin on each side.
    boolean fixedWidth = isLandscape() || isLegacyDevice() || ScreenHelper.isLargeScreen();
    
    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(fixedWidth ? ScreenHelper.dp(372) : LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);    
    
    if (fixedWidth)
      rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    else
      rlp.leftMargin = rlp.rightMargin = helper.scale(10);
    
    //top, bottom margin
    if (ScreenHelper.getScreenSize() >= 3)
      rlp.bottomMargin = helper.scale(65);
    else if (isCompactLayout(true))  
    {
      rlp.bottomMargin = helper.scale(10); 
      // In the compact case disableTimeout() is called; in the other case setTimeoutEnabled(false)
      // is called.
      disableTimeout();
    }
    else
    {
      rlp.bottomMargin = helper.scale(65);
      setTimeoutEnabled(false);
    }
    
    // The top margin copies the bottom one, so the panel sits vertically centered within its
    // margins.
    rlp.topMargin = rlp.bottomMargin;

    container.setLayoutParams(rlp);
    
    rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    
    if (isLandscape())
    {
      rlp.topMargin = helper.scale(10);      
      LayoutHelper.setMarginStart(rlp, rlp.topMargin);
    }
    else
    {
      rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
      rlp.topMargin = helper.scale(5);
    }
    
    previewLayout.setLayoutParams(rlp);
    
    
    int spacing = helper.scale(10);
    
    rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    
    if (isLandscape())
    {
      // ID_PREVIEW is the preview layout's id. The settings sit beside the preview on large
      // screens and below it otherwise.
      rlp.addRule(LayoutHelper.END_OF, ID_PREVIEW);
      LayoutHelper.setMarginStart(rlp, spacing);
    }
    else
    {
      rlp.addRule(RelativeLayout.BELOW, ID_PREVIEW);
      rlp.topMargin = spacing;
    }
    
    // ID_BTNS is the button bar, which is aligned to the parent bottom. Anchoring the scroll view
    // above it keeps the scroll area from running under the buttons.
    rlp.addRule(RelativeLayout.ABOVE, ID_BTNS);
    scrollView.setLayoutParams(rlp);
  }
  
  /**
   * Called from findSelectedIndex and ActionSelectionListener. It toggles the notification,
   * keep-screen-on and brightness rows together.
   */
  final void onEnabledChanged(boolean enabled)
  {
    if (notificationRowId >= 0)
      settingsView.setItemEnabled(notificationRowId, enabled);
    
    if (keepScreenOnRowId >= 0)
      settingsView.setItemEnabled(keepScreenOnRowId, enabled);
    
    if (brightnessRowId >= 0)
      settingsView.setItemEnabled(brightnessRowId, enabled);
  }
  
  
  
  @Override
  public final void onMessage(Message msg, int id)
  {    
    // entries are still loading - try again later
    if (controller.getViewDatabase().isSyncing())
    {
      Message retry = Message.obtain();     
      retry.what = 0;
      // arg1 is copied into each retry, so the include-light decision made in initLayout survives
      // any number of retries.
      retry.arg1 = msg.arg1;
      
      retryHandler.sendMessageDelayed(retry, 100);
      
      return;
    }
      
    // arg1 is 1 only when initLayout saw flash state 2.
    boolean lightEnabled = msg.arg1 == 1;
    
    Spinner s = (Spinner)settingsView.getItem(actionRowId);
    
    ArrayAdapter<KeyOption> aa = buildEntryAdapter(lightEnabled);
    
    settingsView.updateLayout();    
    
    s.setAdapter(aa);
    s.setSelection(findSelectedIndex(aa));
    // Re-enables the action row that initLayout disabled while the entries were syncing.
    s.setEnabled(true);
  }
  
  @Override
  public final void onShow(boolean refresh)
  {
    super.onShow(refresh);
    
    // settingsView is null until initLayout has built the menu.
    if (settingsView != null)
      settingsView.refresh();
  }  
    
  @Override
  public final boolean initLayout(RelativeLayout mainLayout)
  {
    // When the base class returns true, this view builds nothing and passes true on.
    if (super.initLayout(mainLayout))
      return true;
    
    int wID = getWidgetId();
      
    // Without a valid widget id there is nothing to configure, so the activity finishes at once
    // with RESULT_CANCELED.
    if (wID == AppWidgetManager.INVALID_APPWIDGET_ID)
    {
        prepareResult(Activity.RESULT_CANCELED, wID).finish();        
        return false;
    }
    else
      prepareResult(Activity.RESULT_CANCELED, wID);

    DisplayHelper.setBackground(mainLayout, createBackground());
    
    Context context = getContext();
    final DisplayHelper helper = getUiHelper();
    
    // Defaults to 1 so that, without an LED, the "light" action and its option rows are left out.
    int flashState = 1;
    boolean showBr = false;
    
    if (!LEDLight.isRestricted(context)) //has LED
    {      
      acquireLightMode(2);

      // Flash state 2 is what enables the "light" entry and the notification and keep-screen-on
      // toggles further down.
      if ((flashState = FlashMode.getState(context)) == 2)
      {
        // The brightness spinner is shown only when FlashMode's availability is also 2.
        showBr = FlashMode.getAvailability(context) == 2;
        savedLedMode = FlashMode.getMaxLevel(context);
      }      
    }

    Object state = getParentTag();
    
    if (state != null && state instanceof WConfig)
      config = (WConfig)state;
    else
    {
      // A fresh config takes its notification and keep-screen-on defaults from the app-wide
      // settings.
      config = new WConfig(BaseFlashlightView.isLedNotificationEnabled(context), BaseFlashlightView.isKeepScreenEnabled(context), savedLedMode, savedLedMode);
      config.initDefaults();
    }
    
    
    //container - scrollview + buttons    
    container = new RelativeLayout(context);
    
    DisplayHelper.setBackground(container, GradientDrawables.createPanelBackground(context, helper));
    
    int padding = helper.scale(5);

    // The bottom padding is twice the other sides.
    container.setPadding(padding, padding, padding, padding * 2);
    
    mainLayout.addView(container);
    
    //add preview layout (image + border)
    previewLayout = new RelativeLayout(context);
    previewLayout.setId(ID_PREVIEW);
    // This view's onClick handles the tap under ID_PREVIEW.
    previewLayout.setOnClickListener(this);
    previewLayout.setFocusable(true);
    previewLayout.setBackgroundResource(R.drawable.widget_bg);
    AccessibilityHelper.setImportantForAccessibility(previewLayout, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    container.addView(previewLayout);
    
    previewImage = new ImageView(context);
    AccessibilityHelper.setImportantForAccessibility(previewImage, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    previewLayout.addView(previewImage);
    
    //add scrollview with settings menu
    scrollView = new ScrollView(context);
    scrollView.setId(ID_SCROLLVIEW);
    scrollView.setVerticalFadingEdgeEnabled(true);    
    container.addView(scrollView);    
    
    //settings menu - add rows
    settingsView = new SettingsMenu(context, helper);
    settingsView.setId(ID_SM);    
    scrollView.addView(settingsView);    
    
    buildSettingsMenu(settingsView);    
    setupColorSpinner(settingsView);    
    
    // Read once here. It decides both whether the action row starts empty and disabled and whether
    // a retry message is posted further down.
    boolean awaitEntries = controller.getViewDatabase().isSyncing();
    
    int index = 0;
    
    ArrayAdapter<KeyOption> aa = null;
    
    if (!awaitEntries)
    {
      aa = buildEntryAdapter(flashState == 2);      
      index = findSelectedIndex(aa);
    }
      
    // When awaitEntries is true the adapter is null and the index is 0. onMessage later installs
    // the real adapter and the selection.
    actionRowId = settingsView.addSpinner(context.getString(R.string.wc_act), null, aa, new ActionSelectionListener(this), index, ScreenHelper.dp(150));
    
    if (awaitEntries)
      settingsView.setItemEnabled(actionRowId, false);
    
    //brightness spinner
    if (showBr)
      setupBrightnessSpinner(settingsView, savedLedMode);    
    //_end br spinner
    
    
    if (flashState == 2)
    {      
      notificationRowId = settingsView.addToggle(context.getString(R.string.set_sn), null, this, true, config.isNotificationEnabled());       
      settingsView.setRowViewId(notificationRowId, ID_NOTIFICATIONC);
      
      keepScreenOnRowId = settingsView.addToggle(context.getString(R.string.set_ks), null, this, true, config.isKeepScreenOnEnabled());       
      settingsView.setRowViewId(keepScreenOnRowId, ID_KEEPSCREENONC);
    }
    
    
    // The vibration toggle is offered only on devices with a vibrator, but isVibrateEnabled is
    // still checked on every preview tap.
    if (VibrationHelper.hasVibrator(context))
    {
      int vibRowId = settingsView.addToggle(context.getString(R.string.set_vib), null, this, true, config.isVibrateEnabled());
      settingsView.setRowViewId(vibRowId, ID_VIBC);      
    }
    

    //bottom buttons #1    
    buttonBar = new LinearLayout(context);
    buttonBar.setId(ID_BTNS);
    
    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    
    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

    int margin = helper.scale(5);
    
    rlp.topMargin = margin;
    rlp.leftMargin = margin;
    rlp.rightMargin = margin;
    
    buttonBar.setLayoutParams(rlp);
    buttonBar.setOrientation(LinearLayout.HORIZONTAL);

    container.addView(buttonBar);

    int minWidth = helper.scale(110);

    // Both buttons have weight 1 and the same minimum width, so they split the bar evenly.
    moreButton = new Button(context);
    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    llp.weight = 1;
    moreButton.setLayoutParams(llp);
    moreButton.setText(R.string.wc_more);
    moreButton.setOnClickListener(this);
    moreButton.setId(ID_BTNMORE);
    moreButton.setMinWidth(minWidth);
    buttonBar.addView(moreButton);

    saveButton = new Button(context);
    llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    llp.weight = 1;
    saveButton.setLayoutParams(llp);
    saveButton.setText(R.string.wc_save);
    saveButton.setOnClickListener(this);
    saveButton.setId(ID_BTNOK);
    saveButton.setMinWidth(minWidth);
    buttonBar.addView(saveButton);    


    // All rows are added before this point. updatePreview and createContainer run afterwards
    // because they need previewImage, container, previewLayout and scrollView to exist.
    settingsView.finishBuild();
    
    updatePreview(config.getType(), config.getColor());
    
    createContainer();    
    
    // retryHandler exists only when loading was pending, hence the null check in onDetach.
    if (awaitEntries)
    {
      retryHandler = new TimerHandler(this); 
      
      Message msg = Message.obtain();     
      msg.what = 0;
      // 1 tells onMessage to include the "light" entry, matching the flashState == 2 condition used
      // for the initial adapter.
      msg.arg1 = flashState == 2 ? 1 : 0;
      
      // The 100 ms delay matches the retry delay in onMessage.
      retryHandler.sendMessageDelayed(msg, 100);
    }
      
    return false;
  }
  
  @Override
  public final void onDetach(RelativeLayout mainLayout)
  {
    if (isInitialized())
    {
      // Drops any pending retry so that onMessage cannot run against a detached view.
      if (retryHandler != null)
        retryHandler.removeMessages(0);
      
      if (previewLayout != null)
        previewLayout.setOnClickListener(null);
      
      if (saveButton != null)
        saveButton.setOnClickListener(null);
      
      if (moreButton != null)
        moreButton.setOnClickListener(null);
      
      if (settingsView != null)
        settingsView.release();
    }
    
    super.onDetach(mainLayout);
  }
  
  @Override
  public final void setLandscape(boolean tablet)
  {
    super.setLandscape(tablet);
    
    // Rebuilds every LayoutParams for the new orientation. It assumes initLayout has already
    // created the views.
    createContainer();
    
    settingsView.updateLayout();    
  }
  
  @Override
  protected final int getPreferredLayout()
  {
    return 2;
  }
  
  
  
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    // Each row's view id is set with setRowViewId in initLayout. Any other id changes nothing.
    switch (buttonView.getId())
    {
      case ID_NOTIFICATIONC :
        config.setNotificationEnabled(isChecked);
        break;
        
      case ID_KEEPSCREENONC :
        config.setKeepScreenOnEnabled(isChecked);
        break;
        
      case ID_VIBC :
        config.setVibrateEnabled(isChecked);
        
        break;
    }    
  }
  
  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case ID_PREVIEW :     //preview layout
        // Tapping the preview only flips the preview state. updatePreview stores the same type and
        // color back into config.
        previewToggled = !previewToggled;
        updatePreview(config.getType(), config.getColor());        
        
        if (config.isVibrateEnabled())
          VibrationHelper.vibrate(getContext());
        
        break;
        
      case ID_BTNOK :
        Context context = getContext();
        int wID = getWidgetId();        
                
        // The config is saved before the widget is redrawn, and only then does the result change
        // to RESULT_OK.
        WidgetProvider.saveConfig(context, wID, config);
        
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        getUiHelper();
        WidgetProvider.updateWidget(context, appWidgetManager, config, wID, false);
        
        prepareResult(Activity.RESULT_OK, wID).finish();   
        break;
        
      case ID_BTNMORE :
        // config is passed as the last argument to the other view.
        controller.changeView(controller.getViewOfClass(MoreWidgets.class), 0, 1, null, config);
        break;
    }    
  }  
}
