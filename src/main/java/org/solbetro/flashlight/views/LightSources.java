/*
 * Shows the light source entries from the controller's view database as a scrolling row of
 * buttons, lets the user select, reorder and remove them, and saves the new order back to the
 * database. initLayout builds the view tree (backdrop, scroll holder, scroll view, button row,
 * hint text on pre-Lollipop, touch overlay) and then calls rebuildButtons, which makes one button
 * per usable entry at 1-based positions. A drag goes through moveButton, which shifts target
 * positions, and then applyMove, which either writes the order to the database or moves the
 * buttons. selectedButton holds the button in edit mode; it blocks clicks and is dismissed on
 * back, hide, orientation change, setting change and overlay removal. Pre-Lollipop layouts size
 * the container from a height cached in preferences and animate their own hint text, while
 * Lollipop uses the compat view's secondary text and attaches the overlay only on request.
 */
package org.solbetro.flashlight.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devuni.helper.AccessibilityHelper;
import com.devuni.helper.DeviceUtils;
import com.devuni.helper.DisplayHelper;
import com.devuni.helper.ConfigHelper;
import com.devuni.helper.PackageUtils;
import com.devuni.helper.ScreenHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.solbetro.flashlight.R;
import org.solbetro.flashlight.misc.LockableScrollView;
import org.solbetro.flashlight.ui.OverlayHost;
import org.solbetro.flashlight.ui.buttons.LightSourceButton;
import org.solbetro.flashlight.ui.db.DataEntry;
import org.solbetro.flashlight.ui.db.ViewDatabase;

@SuppressLint({ "CommitPrefEdits" })
public class LightSources extends BaseFlashlightView {
  
  // Hint colour used by setHintActive while the hint is active; the value differs between Lollipop
  // and older styling.
  public static final int activeColor = BaseFlashlightView.isLollipop() ? 0xffd32f2f : 0xffb00000;

  // Static, so the reflective constructor lookup in initLayout runs at most once per process,
  // whatever the name says.
  private static boolean tutorialShown = false;
  // Constructor of an accessibility subclass of LightSourceButton taking (LightSources,
  // DataEntry); it stays null when the lookup fails or never runs, and rebuildButtons then builds
  // plain buttons.
  private static java.lang.reflect.Constructor accessibilityCtor = null;

  // Once true, initLayout skips the tutorial check; the code here sets it only on legacy devices.
  private static boolean tutorialChecked = false;
  // Set to 3 in initLayout and 0 before that; it caps the count used for row and container widths
  // and is passed to every setPosition call.
  private int maxVisible = 0;
  
  private int buttonSpacing;
  // Last value of getLightFlags, kept so onModeChanged can tell whether the restriction state
  // changed.
  private int lightFlags;
  
  // Set by onClick; while it is true, further clicks only clear the pressed state.
  boolean clicking;
  
  private RelativeLayout scrollHolder;
  private RelativeLayout buttonRow;
  private RelativeLayout overlay;
  LockableScrollView scrollView;
  private ArrayList<LightSourceButton> buttons;
  private LightSourceButton selectedButton;
  private LightSourcesHint helpView;
  private TextView hintText;
  
  private long startTime;
  
  public LightSources(OverlayHost host) {
    
    super(host);
  }
  
  // Shows the R.string.ls_d text through the compat view's secondary text; a colour of 0 is what
  // onButtonHeld and setHintActive(false) pass.
  private void showHint(int color) {

    getController().getLightCompatView().showSecondaryText(getContext().getString(R.string.ls_d), color);
  }
  
  // Returns true when a button was in edit mode, so openParentView can treat the back action as
  // handled by leaving edit mode.
  private boolean dismissSelected() {
    
    if (selectedButton != null) {
      
      selectedButton.exitEditMode();
      return true;
    }
    return false;
  }
  
  private int getLightFlags() {

    Context ctx = getContext();
    // Bit 1 is set when LEDLight is restricted and bit 2 when AdditionalLights
    // is, so both give 3. onModeChanged rebuilds only when this sum changes.
    return (LEDLight.isRestricted(ctx) ? 1 : 0) +
      (AdditionalLights.isRestricted(ctx) ? 2 : 0);
  }
  
  // Throws away the current buttons and builds a new list in database order, skipping entries
  // whose availability is 1 or that are restricted locally.
  private void rebuildButtons(RelativeLayout view) {
    
    clearButtons(view);
    buttons = new ArrayList<LightSourceButton>();

    DisplayHelper uiHelper = getUiHelper();
    ArrayList entries = controller.getViewDatabase().getEntries();
    int idx = 0;

    // Assigned here, so any read before the first rebuild sees 0.
    buttonSpacing = uiHelper.scale(10);

    Context ctx = getContext();
    LightSourceButton b;

    try {
      
      for (Object item : entries) {
        
        DataEntry e = (DataEntry)item;
        if (e.getAvailability() == 1) continue;
        if (e.isLocalRestricted(ctx)) continue;
        
        // The reflective subclass is used whenever initLayout found it.
        if (accessibilityCtor != null) b = (LightSourceButton)accessibilityCtor.newInstance(this, e);
        else b = new LightSourceButton(this, e);
        
        b.setOnClickListener(this);
        // The pre-increment makes positions 1-based: the first kept entry gets 1, the second gets
        // 2.
        b.setPosition(maxVisible, ++idx, buttonSpacing);
        buttons.add(b);
        
        view.addView(b);
      }
    } catch (InvocationTargetException | IllegalAccessException | InstantiationException exc) { };
    
    // Clamps the count to maxVisible: with 5 buttons and maxVisible 3, the width is worked out for
    // 3.
    idx = idx >= maxVisible ? maxVisible : idx;

    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)view.getLayoutParams();

    // Example with button width 60 and spacing 10: three buttons give 60*3 + 2*10 = 200. With no
    // buttons the width is 0, and buttons.get(0) is never reached.
    lp.width = idx == 0 ? 0 : buttons.get(0).getButtonWidth() * idx + (idx - 1) * buttonSpacing;
    view.setLayoutParams(lp);
    
    updateRowWidth();
  }
  
  // Does nothing when no list exists. A null view (from onDetach) releases the buttons without
  // touching the view tree.
  private void clearButtons(RelativeLayout view) {
    
    if (buttons != null) {
      
      for (LightSourceButton b : buttons) b.release();
      buttons = null;

      if (view != null) view.removeAllViews();
    }
  }
  
  @Override
  public final int getTitleResId() {
    
    return R.string.ls_n;
  }
  
  // Shifts the targets between from and to by one. With from 4 and to 2, targets 3 and 4 become 2
  // and 3; with from 2 and to 4, targets 2 and 3 become 3 and 4. When from equals to, nothing
  // changes.
  public final void moveButton(int from, int to) {

    for (LightSourceButton b : buttons) {
      
      int idx = b.getTargetPosition();
      if (from > to && idx > to && idx <= from) b.setTargetPosition(idx - 1);
      else if (from < to && idx < to && idx >= from) b.setTargetPosition(idx + 1);
    }
  }
  
  // Passing null clears the selection. Each button gets importance 2 while a button is selected
  // and 0 when none is, matching the View constants NO and AUTO that the same helper gets for the
  // overlay.
  public final void setSelectedButton(LightSourceButton b) {
    
    selectedButton = b;
    for (LightSourceButton btn : buttons) {

      AccessibilityHelper.setImportantForAccessibility(btn, b == null ? 0 : 2);
    }
  }
  
  final LightSourceButton getSelectedButton() {
    
    return selectedButton;
  }
  
  // Valid only while a button list exists; clearButtons sets it to null.
  public final int getButtonCount() {
    
    return buttons.size();
  }
  
  // Returns the button at position 2, or null when there are fewer than two buttons or none is at
  // position 2.
  public final LightSourceButton findActiveButton() {
    
    if (buttons == null || buttons.size() <= 1) return null;

    for (Iterator it = buttons.iterator() ; it.hasNext() ; ) {
      
      LightSourceButton b = (LightSourceButton)it.next();
      if (b.getPosition() == 2) return b;
    }
    return null;
  }
  
  // Lollipop only. It undoes attachOverlay(false): the overlay must have a parent, and the
  // controller's hidden layout is hidden again.
  public final void detachOverlay() {
    
    if (isLollipop() == false) return;

    RelativeLayout parent = (RelativeLayout)overlay.getParent();
    parent.removeView(overlay);

    RelativeLayout hidden = getController().getHiddenLayout();
    hidden.setVisibility(View.GONE);
  }
  
  // The width is the first button's padding plus its width plus getRowWidth of the visible count,
  // with that count capped at maxVisible.
  private void updateRowWidth() {
    
    if (buttons == null || buttonRow == null) return;
    
    if (buttons.size() > 0) {
      
      int bCount = buttons.size();
      LightSourceButton btn = buttons.get(0);

      int count = bCount < maxVisible ? bCount : maxVisible;
      int w = btn.getPadding() + btn.getButtonWidth() + btn.getRowWidth(count);

      buttonRow.getLayoutParams().width = w;
      buttonRow.requestLayout();
    }
  }
  
  // A height of 0 means "use the cached height for this orientation" and returns early if none is
  // stored. A nonzero height is saved, and if it equals the cached one the method returns without
  // changing the layout.
  private void resizeContainer(boolean isTablet, int height) {
    
    if (scrollHolder == null || buttons == null || buttons.size() == 0) return;

    if (isLollipop() == false) {

      // the last known height is cached per orientation
      String id = isTablet ? "ls_h_l_2" : "ls_h_p_2";

      SharedPreferences prefs = PackageUtils.getPreferences(getContext());
      int cachedHeight = prefs.getInt(id, 0);

      if (height == 0) {
        
        if (cachedHeight <= 0) return;
        height = cachedHeight;

      } else {

        if (cachedHeight == height) return;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(id, height);
        PackageUtils.save(edit);
      }
    }
    
    DisplayHelper uiHelper = getUiHelper();
    LightSourceButton btn = buttons.get(0);
    
    int btnWidth = btn.getButtonWidth();
    
    if (isLollipop()) {
      
      // -1 equals LayoutParams.MATCH_PARENT, so on Lollipop the holder takes the parent's full
      // height below its top margin.
      height = -1;

    } else {

      int btnHeight = btn.getButtonHeight();
      // Room for 6 buttons on screen size 4 or more, otherwise 4, with two spacings counted per
      // button.
      int numBtns = ScreenHelper.getScreenSize() >= 4 ? 6 : 4;
      int btnArea = btnHeight * numBtns + numBtns * 2 * buttonSpacing;
    
      int maxHeight = uiHelper.scale(5);

      int partialBtn = buttonSpacing * 4;
      int btnPad = btnHeight / 2;

      // Example: height 800, bottom bar 100, button height 80, spacing 10, 4 buttons, scale(5) =
      // 5. btnArea = 320 + 80 = 400, available = 800 - (100 + 40) = 660, minus 40 text height
      // gives 620, and the result is min(620, 405) = 405.
      int availableHeight = height - (getBottomBarHeight() + btnPad);
      int textHeight = partialBtn;

      // Room for the hint text is taken off only if two buttons and four spacings still fit after
      // it.
      if ((availableHeight - textHeight) > (btnHeight * 2 + buttonSpacing * 4)) {
        
        availableHeight -= textHeight;
      }

      height = availableHeight > btnArea + maxHeight ? btnArea + maxHeight : availableHeight;
    }
    
    // Example: maxVisible 3, button width 60, spacing 10, scale(4) = 4 gives 180 + 50 + 4 = 234.
    int w = maxVisible * btnWidth + (maxVisible + 2) * buttonSpacing + uiHelper.scale(4);
    
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, height);
    if (isLollipop()) {
      
      lp.topMargin = getTopBarHeight();
      lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

    } else {

      lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    }
    scrollHolder.setLayoutParams(lp);
  }
  
  // Requires target positions that run from 1 to the button count with no repeats, so that each
  // order slot is filled once. When not persistent, a moved button goes to its target if doAnimate
  // is set, or back to its current position if not.
  public final void applyMove(boolean isPersistent, boolean doAnimate) {
    
    if (isPersistent) {
      
      ViewDatabase vm = getController().getViewDatabase();
      ArrayList entries = vm.getEntries();
      
      DataEntry[] order = new DataEntry[buttons.size()];
      for (LightSourceButton b : buttons) {
        
        // Target positions are 1-based, hence idx - 1.
        int idx = b.getTargetPosition();
        order[idx - 1] = b.getEntry();
        if (b.hasMoved() == true) b.setPosition(maxVisible, idx, buttonSpacing);
      }
      // The shown entries take the list places they held, in target order; hidden entries keep
      // theirs. The entry list is reordered to match before it is flushed.
      List shown = Arrays.asList(order);
      // Example: entries [A, H, B, C] with H hidden and order [C, A, B]. Slot 0 goes where A was,
      // H stays, and the result is [C, H, A, B].
      for (int i = 0, slot = 0; i < entries.size(); i++) {
        
        if (shown.contains(entries.get(i))) entries.set(i, order[slot++]);
      }
      vm.flushEntries(getContext());

    } else {
      
      for (LightSourceButton b : buttons) {
        
        if (b.hasMoved() == true) b.setPosition(maxVisible, doAnimate ? b.getTargetPosition() : b.getPosition(), buttonSpacing);
      }
    }
  }
  
  // On Lollipop the hint is shown or hidden through the compat view. Otherwise the hint text
  // slides in from one parent height above while fading in, or slides up while fading out, over
  // 400 ms. Fill-after keeps the end state, so a faded-out hint stays invisible even though its
  // visibility is not reset.
  public final void onButtonHeld(boolean held) {

    if (isLollipop()) {
      
      if (held) showHint(0);
      else getController().getLightCompatView().hideSecondaryText();
      return;
    }

    AnimationSet animSet = new AnimationSet(true);
    
    TranslateAnimation animation;
    AlphaAnimation fade;
    
    if (held) {
      
      hintText.setVisibility(View.VISIBLE);
      animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
          Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
          Animation.RELATIVE_TO_PARENT, 0.0f);
      
      fade = new AlphaAnimation(0.0f, 1.0f);
      
    } else {
      
      animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
          Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
          Animation.RELATIVE_TO_PARENT, -1.0f);
      
      fade = new AlphaAnimation(1.0f, 0.0f);
    }
    
    animSet.addAnimation(animation);
    animSet.addAnimation(fade);
    animSet.setDuration(400);
    animSet.setFillAfter(true);
    
    // Resets the hint to its inactive colour before each animation.
    setHintActive(false);
    hintText.startAnimation(animSet);
  }

  // Pre-Lollipop this needs hintText, which initLayout creates only on that path; the inactive
  // colour there is grey, and on Lollipop it is 0.
  public final void setHintActive(boolean active) {

    if (isLollipop()) showHint(active ? activeColor : 0);
    else hintText.setTextColor(active ? activeColor : 0xffaaaaaa);
  }

  // Lollipop only. true puts the overlay in the content layout; false puts it in the controller's
  // hidden layout and makes that layout visible, which detachOverlay reverses.
  public final void attachOverlay(boolean toContent) {

    if (isLollipop() == false) return;

    if (toContent) {

      RelativeLayout layout = getContentLayout(true);
      layout.addView(overlay);

    } else {

      RelativeLayout layout = getController().getHiddenLayout();
      layout.addView(overlay);
      layout.setVisibility(View.VISIBLE);
    }
  }

  public final RelativeLayout getOverlayView() {
    
    return overlay;
  }

  public final LockableScrollView getScrollView() {
    
    return scrollView;
  }
  
  // Adds the scroll view's offset inside the holder to the holder's left, which gives a position
  // in the holder's parent.
  public final int getScrollViewLeft() {
    
    return scrollHolder.getLeft() + scrollView.getLeft();
  }
  
  // The button row starts below its top padding, which initLayout sets to padBottom.
  public final int getButtonRowTop() {
    
    return getScrollViewTop() + buttonRow.getPaddingTop();
  }

  public final int getScrollViewTop() {
    
    return scrollHolder.getTop() + scrollView.getTop();
  }

  public final int getScrollViewBottom() {
    
    return scrollHolder.getBottom() - scrollView.getTop();
  }

  public final int getButtonRowWidth() {

    return buttonRow.getWidth();
  }

  public final int getButtonRowHeight() {
    
    return buttonRow.getHeight();
  }

  public final int getScrollHolderLeft() {
    
    return scrollHolder.getLeft();
  }

  public final int getScrollHolderRight() {
    
    return scrollHolder.getRight();
  }
  
  // Back handling: leave edit mode first; otherwise, if a secondary view exists, animate the
  // overlay away. false lets the caller handle back.
  @Override
  public final boolean openParentView() {
    
    if (dismissSelected()) return true;

    if (controller.getSecondaryView() == null) return false;

    controller.animateOverlay(false);
    return true;
  }
  
  public boolean isEditing() {

    return selectedButton != null;
  }
  
  // Stores the flag that initLayout checks before it shows the tutorial overlay.
  private void markTutorialSeen() {
    
    SharedPreferences store = getPreferences();
    SharedPreferences.Editor edit = store.edit();
    edit.putBoolean("ls_tut", true);
    PackageUtils.save(edit);
  }
  
  // Posting defers the resize to a later turn of the message loop instead of changing layout
  // params inside onSizeChanged. The height h is the value saved to the cache for the current
  // orientation.
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    
    super.onSizeChanged(w, h, oldw, oldh);

    if (isLollipop() == false) {

      final int height = h;
      post(new Runnable() {
          public void run() {
            resizeContainer(LightSources.this.isLandscape(), height);
            LightSources.this.setTimeoutEnabled(false);
          }
        });
    }
  }

  @Override
  public void onClick(View view) {
    
    final LightSourceButton btn = (LightSourceButton)view;
    
    if (this.clicking || isEditing()) {
      
      btn.setPressedState(false);
      return;
    }
    
    btn.setPressedState(true);
    this.clicking = true;
    
    view.post(new LightSourcesCheckTask(this, btn));
  }
  
  // Builds the full-size tutorial hint view, using buttonSpacing from the last rebuild.
  @Override
  protected final void onCreateOverlay(RelativeLayout layout) {
    
    helpView = new LightSourcesHint(getContext(), getUiHelper(), this, buttonSpacing);
    helpView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    layout.addView(helpView);
    
    // Read in onOverlayRemoved for the 2000 ms tutorial threshold.
    startTime = System.currentTimeMillis();
  }
  
  // When not detaching, the tutorial counts as finished: buttons are rebuilt and it is marked
  // seen. When detaching, it is marked seen only if it was shown for more than 2000 ms, so one
  // removed after 1500 ms appears again on the next initLayout.
  @Override
  protected final void onOverlayRemoved(RelativeLayout layout, boolean detaching) {
    
    layout.removeView(helpView);
    helpView.release();
    helpView = null;
    
    dismissSelected();
    if (detaching == false) {
      
      rebuildButtons(buttonRow);
      if (isLollipop() == false || isCompactLayout(true) == false) setTimeoutEnabled(false);
      markTutorialSeen();

    } else if ((System.currentTimeMillis() - startTime) > 2000) {
      
      markTutorialSeen();
    }
  }
  
  // Does nothing with no buttons. A global change, or a row that fits within maxVisible, is
  // rebuilt in full. Otherwise only the button with the matching entry id is removed; if none
  // matches, only the row width is updated.
  @Override
  public final void onSetting(String id, boolean isGlobal) {
    
    if (buttons == null || buttons.size() == 0) return;
    int numBtns = buttons.size();
    
    if (helpView != null) helpView.detachButton();
    dismissSelected();
    
    if (isGlobal || numBtns <= maxVisible) {
      
      rebuildButtons(buttonRow);
      return;
    }
    
    int deletedIdx = -1;
    
    for (Iterator it = buttons.iterator() ; it.hasNext() ; ) {
      
      LightSourceButton b = (LightSourceButton)it.next();
      String iden = b.getEntryId();
      if (iden.equals(id) == false) continue;
      
      deletedIdx = b.getPosition();
      it.remove();
      
      b.release();
      buttonRow.removeView(b);
      break;
    }
    
    if (deletedIdx >= 0) {
      
      // Closes the gap: removing position 2 of 5 moves positions 3, 4 and 5 to 2, 3 and 4.
      for (LightSourceButton b : buttons) {
        
        int idx = b.getPosition();
        if (idx > deletedIdx) b.setPosition(maxVisible, idx - 1, buttonSpacing);
      }
    }
    
    updateRowWidth();
  }
  
  @Override
  public final void onModeChanged(boolean active) {
    
    super.onModeChanged(active);
    
    if (helpView != null) helpView.detachButton();
    
    // Rebuilds only on activation and only when the restriction sum differs from the stored one.
    if (active) {
      
      int flags = getLightFlags();
      if (lightFlags != flags) {
        
        lightFlags = flags;
        rebuildButtons(buttonRow);
      }
    }
  }
  
  @Override
  public final void onRestoreState(Bundle state) {
    
    super.onRestoreState(state);
    
    // The scroll offset saved under "sy" is put back by a posted task after layout; 0 is skipped.
    final int scroll = state.getInt("sy");
    if (scrollView != null && scroll != 0) scrollView.post(new LightSourcesScrollTask(this, scroll));
  }
  
  @Override
  public final void onSaveState(Bundle state) {
    
    super.onSaveState(state);
    
    state.putInt("sy", scrollView.getScrollY());
  }
  
  @Override
  protected final int getPreferredLayout() {
    
    return 2;
  }
  
  @Override
  public final void onRefresh() {
    
    super.onRefresh();
    
    releaseLightMode(0);
  }
  
  // Leaves edit mode and clears the hint's button link. Pre-Lollipop then resizes with height 0,
  // which loads the cached height for the new orientation.
  @Override
  public final void setLandscape(boolean landscape) {
    
    super.setLandscape(landscape);
    
    if (helpView != null) helpView.detachButton();
    dismissSelected();

    if (isLollipop()) updateScrollPadding();
    else resizeContainer(landscape, 0);
  }
  
  // A compact layout gets no bottom padding; otherwise the scroll view is padded at the bottom by
  // the bottom bar's height. The timeout is changed only while no tutorial view exists.
  private void updateScrollPadding() {
    
    final boolean isLarge = isCompactLayout(true);
    
    int pad = 0;
    if (isLarge == false) pad = getBottomBarHeight();
    scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(),
        scrollView.getPaddingRight(), pad);
    
    if (helpView == null) {

      if (isLarge) disableTimeout();
      else setTimeoutEnabled(false);
    }
  }
  
  @Override
  public final void onHide(boolean paused) {

    dismissSelected();
    super.onHide(paused);
  }
  
  // Only an initialized view has an overlay and buttons to clear. clearButtons(null) releases the
  // buttons without removing child views.
  @Override
  public final void onDetach(RelativeLayout layout) {
    
    if (isInitialized()) {
      
      removeOverlay(false);
      clearButtons(null);
      overlay.setOnTouchListener(null);
    }
    super.onDetach(layout);
  }
  
  // Returns true when the superclass has already done the work. The buttons must exist before
  // resizeContainer and the tutorial check, since both read the list.
  @Override
  public final boolean initLayout(RelativeLayout contentLayout) {
    
    if (super.initLayout(contentLayout)) return true;
    
    Context ctx = getContext();
    DisplayHelper uiHelper = getUiHelper();
    
    maxVisible = 3;
    
    final int apiLevel = DeviceUtils.getSdkVersion();
    // The accessibility constructor is looked up once; API 14 and above use the class with the
    // "New" suffix. A failed lookup leaves accessibilityCtor null.
    if (apiLevel >= 4 && tutorialShown == false) {
      
      tutorialShown = true;
      
      String className = ("org.solbetro.flashlight.ui.buttons.accessibility.LightSourceButtonAccessibility" + 
        (apiLevel >= 14 ? "New" : ""));

      try {
        
        accessibilityCtor = Class.forName(className).getConstructor(new Class[] {
            LightSources.class, DataEntry.class });
      } catch (Exception exc) {
        
      };
    }
    
    if (isLollipop()) suppressTitle();
    
    View backView = new View(ctx);
    backView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    backView.setWillNotDraw(true);
    DisplayHelper.setBackground(backView, createBackground());
    DisplayHelper.enableHardwareLayer(backView);
    contentLayout.addView(backView);
    
    scrollHolder = new RelativeLayout(ctx);
    // A fixed id, so the hint text can be placed ABOVE the holder.
    scrollHolder.setId(13331);
    
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    scrollHolder.setLayoutParams(lp);
    
    int padLeft = scrollHolder.getPaddingLeft();
    // Used as both top and bottom padding of the button row.
    int padBottom = uiHelper.scale((isLollipop() ? 12 : 15));
    final int padVert = uiHelper.scale(3);
    
    scrollHolder.setPadding(padLeft, padVert, scrollHolder.getPaddingRight(), padVert);
    contentLayout.addView(scrollHolder);
    
    if (isLollipop() == false) {

      // Pre-Lollipop divider lines mark the top and bottom edges of the holder.
      View div = createDividerView(ctx, null, 0);
      scrollHolder.addView(div);

      div = createDividerView(ctx, null, 0);
      ((RelativeLayout.LayoutParams)div.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      scrollHolder.addView(div);
    }
    
    scrollView = new LockableScrollView(ctx);
    RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    slp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    
    scrollView.setLayoutParams(slp);
    scrollView.setVerticalScrollBarEnabled(false);
    scrollView.setVerticalFadingEdgeEnabled(true);
    
    scrollHolder.addView(scrollView);
    
    buttonRow = new RelativeLayout(ctx);
    
    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    buttonRow.setLayoutParams(flp);
    buttonRow.setPadding(0, padBottom, 0, padBottom);
    buttonRow.setClipToPadding(false);
    scrollView.addView(buttonRow);

    if (isLollipop() == false) {

      hintText = new TextView(getContext());
      hintText.setText(R.string.ls_d);
      
      uiHelper.setTextSize(hintText, 23);
      hintText.setTypeface(null, Typeface.BOLD);
      hintText.setTextColor(0xffaaaaaa);
      hintText.setShadowLayer(1, 1.0f, 1.0f, 0xff000000);
      
      lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
      lp.bottomMargin = uiHelper.scale(11);
      lp.addRule(RelativeLayout.ABOVE, scrollHolder.getId());
      hintText.setLayoutParams(lp);
      hintText.setVisibility(View.GONE);
      contentLayout.addView(hintText);
    }
    
    // accessibility-aware overlay, loaded by reflection on API levels 4 to 15
    if (apiLevel >= 4 && apiLevel < 16) try {
      
      overlay = (RelativeLayout)Class.forName("org.solbetro.flashlight.views.accessibility.LightSourcesAccessibility").getConstructor(
          new Class[] { Context.class }).newInstance(ctx);
    } catch (Exception exc) {
      
    }
    else overlay = new RelativeLayout(ctx);
    
    lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    overlay.setLayoutParams(lp);
    overlay.setVisibility(View.GONE);
    overlay.setOnTouchListener(this);
    AccessibilityHelper.setImportantForAccessibility(overlay, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    
    // On Lollipop the overlay is attached later by attachOverlay.
    if (isLollipop() == false) contentLayout.addView(overlay);

    // Records the starting restriction state for onModeChanged to compare against.
    lightFlags = getLightFlags();
    rebuildButtons(buttonRow);
    
    resizeContainer(isLandscape(), 0);
    
    // Legacy devices never see the tutorial overlay.
    if (tutorialChecked == false && isLegacyDevice()) tutorialChecked = true;
    if (tutorialChecked == false) {

      SharedPreferences store = getPreferences();
      // The tutorial overlay needs at least two buttons and a tutorial not yet marked seen. Without
      // managed configuration, it is shown without the flag check.
      if (store.getBoolean("ls_tut", false) == false && buttons.size() >= 2) {

        boolean configAvailable = ConfigHelper.isManaged(ctx);
        if (configAvailable == false || ConfigHelper.isEnabled(ctx, "r_lights", "k_e")) createOverlay();
      }
    }

    if (isLollipop()) updateScrollPadding();
    return false;
  }
  
  // Touches on the overlay dismiss the selected button when it allows that. Returning false leaves
  // the event unconsumed.
  @Override
  public boolean onTouch(View view, MotionEvent e) {
    
    if (selectedButton != null && selectedButton.canDismiss()) dismissSelected();
    return false;
  }
}
