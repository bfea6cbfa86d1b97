/*
 * Shows a Morse code screen in three modes read from preferences: an automatic mode with a control
 * panel where typed text is checked, encoded and played, and two tap modes where a full-screen
 * surface lights the LED or the screen while pressed. setMode swaps the content between a control
 * panel and a tap surface, building each on first use and keeping it, and shows a reference legend
 * only in the tap modes. Edited text flows through onTextEdited into morseText, which
 * buildSignalStates combines with the speed bar into timed on and off states for FlashMode or the
 * screen strobe. Static helpers give the listener classes in this package access to private
 * members. The flags settingsOpen, playing and ignoreTextChange keep calls paired and ordered.
 * Text, speed, repeat and the settings are read from and written to the view's preferences.
 */
package org.solbetro.flashlight.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.devuni.helper.AccessibilityHelper;
import com.devuni.helper.DeviceUtils;
import com.devuni.helper.DisplayHelper;
import com.devuni.helper.LayoutHelper;
import com.devuni.helper.PackageUtils;
import com.devuni.helper.ScreenHelper;
import com.devuni.helper.VibrationHelper;
import com.devuni.misc.settings.SettingsMenu;
import com.devuni.morse.MorseCodec;

import org.solbetro.flashlight.R;
import org.solbetro.flashlight.misc.GradientDrawables;
import org.solbetro.flashlight.misc.OptionAdapter;
import org.solbetro.flashlight.misc.OrientationOption;
import org.solbetro.flashlight.misc.StateList;
import org.solbetro.flashlight.brightness.FlashMode;
import org.solbetro.flashlight.brightness.ScreenController;
import org.solbetro.flashlight.ui.OverlayHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Holds the panel widgets and mode state that the package-level listener classes reach through the
 * static helpers below; most widget fields stay null until setMode first builds the view that owns
 * them.
 */
public class MorseCode extends BaseFlashlightView {
   private static final int MODE_LED = 2;
   private static final int MODE_AUTOMATIC = 1;
   private static final int MODE_SCREEN = 3;
   private static final int BLACK = 0xff000000;
   private static final int WHITE = 0xffffffff;
   // Screen light colours, in the order of the colour spinner
   private static final int[] colorChoices = new int[]{WHITE, 0xff00d8ff, 0xff00e400, 0xffff0000,
           0xffffa200, 0xfffcff00, 0xffff00fc, 0xffffc0cb};
   private RelativeLayout controlPanel;
   /**
    * One of the three mode constants, or any other stored value, which setMode treats like
    * MODE_AUTOMATIC.
    */
   int mode;
   private boolean settingsOpen;
   private CompoundButton screenToggle;
   private Button screenButton;
   private SeekBar speedBar;
   private View activeView;
   CheckBox repeatBox;
   /**
    * Set in onDetach and never cleared here; onPluginEvent ignores events once it is set.
    */
   boolean detached;
   FocusHighlightView tapSurface;
   EditText textInput;
   private RelativeLayout legendContainer;
   private boolean threeColumns;
   boolean playing;
   /**
    * Last text accepted by onTextEdited: trimmed, with whitespace collapsed and upper-cased. It is
    * null when the field holds only whitespace, which also keeps the start controls disabled.
    */
   CharSequence morseText;
   MorseCodec codec;
   /**
    * Id returned by menu.addToggle for the legend toggle, kept so its check state can be changed
    * after the menu is built.
    */
   int legendItemId;
   /**
    * Cache of legend rows built from the codec table and sorted once; every later legend rebuild
    * reuses it.
    */
   private ArrayList legendEntries;
   boolean ignoreTextChange;
   private TextWatcher textWatcher;
   /**
    * True only when the panel was built with the screen button and toggle pair; onPluginEvent acts
    * only then.
    */
   private boolean hasScreenControl;

   public MorseCode(OverlayHost overlayHost) {
      super(overlayHost);
   }

   /**
    * Replaces the view in the content layout with the one for the new mode. Each of the two views
    * is built on first use and kept, so switching back restores its widgets and their state
    * instead of rebuilding them. The toggle is unchecked before anything is swapped, so a mode
    * change never leaves it checked.
    */
   private void setMode(int mode) {
      this.uncheckScreenToggle();
      RelativeLayout layout = this.getContentLayout(true);
      if (this.activeView != null) {
         layout.removeView(this.activeView);
      }

      this.mode = mode;
      switch (mode) {
      // Both tap modes share one surface; they differ here only in brightness and, in startHold,
      // in what lights while the surface is pressed.
      case MODE_LED:
      case MODE_SCREEN: {
         FocusHighlightView surface;
         if (this.tapSurface != null) {
            surface = this.tapSurface;
         } else {
            Context context = this.getContext();
            tapSurface = new FocusHighlightView(context, this.getUiHelper());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            tapSurface.setLayoutParams(params);
            tapSurface.setFocusable(true);
            AccessibilityHelper.setDescription(tapSurface,
                    context.getString(R.string.wc_fl));
            tapSurface.setOnTouchListener(new MorseCodeTouchListener(this));
            tapSurface.setOnKeyListener(new MorseCodeKeyListener(this));
            surface = this.tapSurface;
         }

         this.activeView = surface;
         this.setBackgroundColor(BLACK);
         // MODE_SCREEN forces full brightness (1.0); the LED mode returns brightness to its
         // default.
         if (mode == MODE_SCREEN) {
            this.getScreenController().setBrightness(1.0F);
         } else {
            this.getScreenController().resetBrightness();
         }

         this.updateLegendVisibility(true);
         break;
      }
      // Any mode value other than the two tap modes, including MODE_AUTOMATIC, gets the control
      // panel and hides the legend.
      default: {
         this.getScreenController().resetBrightness();
         this.updateLegendVisibility(false);
         RelativeLayout panelView;
         if (this.controlPanel != null) {
            panelView = this.controlPanel;
         } else {
            Context context = this.getContext();
            DisplayHelper helper = this.getUiHelper();
            controlPanel = new RelativeLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    helper.scale(290), helper.scale(240));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            controlPanel.setLayoutParams(params);
            RelativeLayout panel = new RelativeLayout(context);
            panel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    helper.scale(170)));
            if (isLollipop()) {
               GradientDrawable drawable = new GradientDrawable(
                       GradientDrawable.Orientation.TOP_BOTTOM,
                       new int[]{0xff424242, 0xff515151});
               drawable.setCornerRadius(ScreenHelper.dp(8));
               DisplayHelper.setBackground(panel, drawable);
               DisplayHelper.setElevation(panel, ScreenHelper.dp(4));
            } else {
               DisplayHelper.setBackground(panel,
                       GradientDrawables.create(context, helper));
            }

            int pad = helper.scale(10);
            panel.setPadding(pad, pad, pad, pad);
            controlPanel.addView(panel);
            RelativeLayout content = new RelativeLayout(context);
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
            content.setLayoutParams(contentParams);
            panel.addView(content);
            SharedPreferences prefs = getPreferences();
            this.textInput = new EditText(context);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            this.textInput.setLayoutParams(textParams);
            this.textInput.setId(DeviceUtils.generateViewId());
            // The stored text, or "SOS" when none is stored, seeds both the field and morseText.
            this.morseText = prefs.getString("text", "SOS");
            this.textInput.setText(this.morseText);
            // The watcher is added only after setText, so the stored text is not passed through
            // onTextEdited and no dialog can appear while the panel is being built.
            this.textWatcher = new MorseCodeTextWatcher(this);
            this.textInput.addTextChangedListener(this.textWatcher);
            this.textInput.setSingleLine();
            this.textInput.setImeOptions(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_ACTION_DONE);
            this.textInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            content.addView(this.textInput);
            int margin;
            // Gap between rows: 10 scaled units on SDK 11 and later, 6 before that.
            if (DeviceUtils.getSdkVersion() >= 11) {
               margin = helper.scale(10);
            } else {
               margin = helper.scale(6);
            }

            int label1Id = DeviceUtils.generateViewId();
            int inputId = this.textInput.getId();
            TextView speedLabel = new TextView(this.getContext());
            styleLabel(speedLabel);
            speedLabel.setText(R.string.mc_sp);
            speedLabel.setId(label1Id);
            AccessibilityHelper.setImportantForAccessibility(speedLabel, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The BELOW rule is added only for a non-zero id; with id 0 the label would sit at the
            // top of the content instead.
            if (inputId != 0) {
               labelParams.addRule(RelativeLayout.BELOW, inputId);
            }

            speedLabel.setLayoutParams(labelParams);
            ((RelativeLayout.LayoutParams) speedLabel.getLayoutParams()).topMargin = margin;
            LayoutHelper.applyLayoutDirection(speedLabel);
            content.addView(speedLabel);
            int speedId = DeviceUtils.generateViewId();
            int label1Id2 = speedLabel.getId();
            SeekBar bar = new SeekBar(this.getContext());
            bar.setId(speedId);
            RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (label1Id2 != 0) {
               barParams.addRule(RelativeLayout.BELOW, label1Id2);
            }

            bar.setLayoutParams(barParams);
            // Progress runs from 0 to 100. buildSignalStates maps it to a unit duration, and the
            // stored value (50 by default) is restored just below.
            bar.setMax(100);
            // On Samsung devices with SDK 10 or lower the bar gets 10 dp of padding at each side,
            // and its top and bottom padding are kept.
            if (DeviceUtils.getSdkVersion() <= 10
                    && DeviceUtils.getManufacturer().equalsIgnoreCase("samsung")) {
               int barPad = ScreenHelper.dp(10);
               bar.setPadding(barPad, bar.getPaddingTop(), barPad,
                       bar.getPaddingBottom());
            }

            this.speedBar = bar;
            AccessibilityHelper.setDescription(this.speedBar,
                    context.getString(R.string.mc_sp));
            this.speedBar.setProgress(prefs.getInt("speed", 50));
            content.addView(this.speedBar);
            this.repeatBox = new CheckBox(context);
            RelativeLayout.LayoutParams repeatParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            repeatParams.addRule(RelativeLayout.BELOW, this.speedBar.getId());
            repeatParams.topMargin = margin;
            this.repeatBox.setLayoutParams(repeatParams);
            this.repeatBox.setText(R.string.mc_r);
            styleLabel(this.repeatBox);
            // Repeat defaults to on when nothing is stored.
            this.repeatBox.setChecked(prefs.getBoolean("repeat", true));
            LayoutHelper.applyLayoutDirection(this.repeatBox);
            this.repeatBox.setOnCheckedChangeListener(new MorseCodeCheckListener(
                    this));
            content.addView(this.repeatBox);
            this.getFlashMode();
            RelativeLayout buttonLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, this.controlPanel.getLayoutParams().height
                    - panel.getLayoutParams().height);
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttonLayout.setLayoutParams(buttonLayoutParams);
            this.controlPanel.addView(buttonLayout);
            this.screenButton = new Button(context);
            this.screenButton.setOnClickListener(this);
            // With this torch state the row holds two half-width controls, the screen button at
            // the start and a toggle at the end, and the speed bar gets a seek listener. Otherwise
            // only the screen button is shown, centred, and the bar gets no listener.
            if (FlashMode.getTorchState(context) == 2) {
               this.hasScreenControl = true;
               RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                       this.controlPanel.getLayoutParams().width / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
               buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
               buttonParams.addRule(LayoutHelper.ALIGN_PARENT_START);
               this.screenButton.setLayoutParams(buttonParams);
               this.screenButton.setText(R.string.sl_scr);
               buttonLayout.addView(this.screenButton);
               ToggleButton toggle = new ToggleButton(context);
               toggle.setChecked(true);
               toggle.setChecked(false);
               this.screenToggle = toggle;
               RelativeLayout.LayoutParams toggleParams = new RelativeLayout.LayoutParams(
                       buttonParams.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
               toggleParams.addRule(RelativeLayout.CENTER_VERTICAL);
               toggleParams.addRule(LayoutHelper.ALIGN_PARENT_END);
               this.screenToggle.setLayoutParams(toggleParams);
               buttonLayout.addView(this.screenToggle);
               this.screenToggle
                       .setOnCheckedChangeListener(new MorseCodeCheckedListener(
                               this));
               MorseCodeSeekListener morseCodeSeekListener = new MorseCodeSeekListener(
                       this);
               this.speedBar.setOnSeekBarChangeListener(morseCodeSeekListener);
            } else {
               RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                       this.controlPanel.getLayoutParams().width / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
               buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
               this.screenButton.setLayoutParams(buttonParams);
               this.screenButton.setText(R.string.sl_s);
               buttonLayout.addView(this.screenButton);
            }

            // The start controls are enabled only when morseText is not null.
            this.setStartControlsEnabled(this.morseText != null);
            panelView = this.controlPanel;
         }

         this.activeView = panelView;
         DisplayHelper.setBackground(this, this.createBackground());
         break;
      }
      }

      // The chosen view is added last, after the old one was removed at the top, so only one mode
      // view is in the layout at a time.
      layout.addView(this.activeView);
   }

   /**
    * Hides the soft keyboard for the field's window and drops its focus. A null field is a no-op,
    * so callers may pass textInput before the panel exists.
    */
   private void hideKeyboard(EditText editText) {
      if (editText != null) {
         InputMethodManager imm = (InputMethodManager) this.getContext()
                 .getSystemService(Context.INPUT_METHOD_SERVICE);
         imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
         editText.clearFocus();
      }
   }

   /**
    * Text size is 17 dp given in pixels; the colour depends on isLollipop.
    */
   private static void styleLabel(TextView textView) {
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenHelper.dp(17));
      textView.setTextColor(isLollipop() ? 0xfffafafa : 0xffaaaaaa);
   }

   /**
    * Sends a light sequence through FlashMode with the user's repeat choice. When restore is set,
    * vibration is stopped first if the vibrate setting is on. When the availability check returns
    * 2, the level is set to the maximum before starting. A null sequence is passed on as null, as
    * showMode does, and repeat counts as off until the checkbox exists.
    */
   private void startSending(StateList lightSequence, boolean restore) {
      if (restore) {
         this.stopVibration();
      }

      FlashMode mode = this.getFlashMode();
      Context context = this.getContext();
      if (FlashMode.getAvailability(context) == 2) {
         mode.setLevel(context,
                 FlashMode.getMaxLevel(context), false);
      }

      mode.startOn(context,
              lightSequence != null ? lightSequence.toList() : null,
              isLedNotificationEnabled(context), null,
              isKeepScreenEnabled(context),
              this.repeatBox != null && this.repeatBox.isChecked(), 0);
   }

   /**
    * Static bridges such as this one let the listener classes in this package reach private
    * members.
    */
   static void changeMode(MorseCode code, int mode) {
      code.setMode(mode);
   }

   // Accepts the edited text when the codec can encode it; otherwise warns and restores the last accepted text.
   static void onTextEdited(MorseCode code, Editable editable) {
      if (code.ignoreTextChange) {
         code.ignoreTextChange = false;
      } else {
         // Any edit that is not the skipped restore unchecks the toggle before the new text is
         // checked.
         code.uncheckScreenToggle();
         String text = editable.toString();
         String trimmed = text.trim();
         CharSequence sequence;
         if (trimmed != null && trimmed.length() != 0) {
            // For example, "  sos   help " trims to "sos   help", collapses to "sos help" and
            // upper-cases to "SOS HELP". Locale.US keeps the case mapping the same whatever the
            // device language.
            sequence = trimmed.replaceAll("\\s+", " ").toUpperCase(Locale.US);
         } else {
            sequence = null;
         }

         if (sequence != null) {
            // Only text the codec accepts replaces morseText and enables the start controls. The
            // field keeps the edit exactly as typed, while morseText holds the normalised form.
            if (code.codec.isValid(sequence)) {
               code.setStartControlsEnabled(true);
               code.morseText = sequence;
            } else {
               Context context = code.getContext();
               AlertDialog.Builder builder = new AlertDialog.Builder(context);
               builder.setTitle(context.getString(R.string.mc_it));
               builder.setMessage(context.getString(R.string.mc_im));
               builder.setPositiveButton(android.R.string.ok, new MorseCodeDialogListener(code));
               builder.show();
               // The flag makes the watcher skip the callback that the replace below triggers, so
               // the restored text is not checked again.
               code.ignoreTextChange = true;
               // Writes back the last accepted text, wherever the invalid character went. With none
               // the field is left empty.
               editable.replace(0, editable.length(), code.morseText != null ? code.morseText : "");
            }
         } else {
            // Blank or whitespace-only text clears morseText and disables both start controls
            // until valid text is typed.
            code.morseText = null;
            code.setStartControlsEnabled(false);
         }
      }
   }

   static void closeKeyboard(MorseCode code, EditText text) {
      code.hideKeyboard(text);
   }

   /**
    * Starts the screen strobe from an already built sequence, using the current repeat, tte and
    * vibrate settings. repeatBox is read without a null check, so the control panel must already
    * exist.
    */
   static void startScreenSignal(MorseCode code, StateList sequence) {
      SharedPreferences prefs = code.getPreferences();
      code.startStrobe(sequence.toList(), code.repeatBox.isChecked(), 0,
              isTteEnabled(prefs), isVibrateEnabled(prefs), null);
   }

   static void showLegend(MorseCode code, boolean show) {
      code.updateLegendVisibility(show);
   }

   private static boolean isVibrateEnabled(SharedPreferences prefs) {
      // Vibration counts as off unless the "vibrate" preference is set.
      return prefs.getBoolean("vibrate", false);
   }

   static void onScreenToggled(MorseCode code, boolean checked) {
      // Turning the toggle on hides the keyboard, stops vibration and starts the LED form of the
      // message. Turning it off goes through switchOff.
      if (checked) {
         code.hideKeyboard(code.textInput);
         code.startSending(code.buildSignalStates(true), true);
      } else {
         code.switchOff(true);
      }
   }

   private static boolean isTteEnabled(SharedPreferences prefs) {
      // The "tte" preference defaults to true.
      return prefs.getBoolean("tte", true);
   }

   private static int getColor(SharedPreferences prefs) {
      // The stored colour defaults to WHITE, the first colour choice.
      return prefs.getInt("color", WHITE);
   }

   private static int getMode(SharedPreferences prefs) {
      // The stored mode defaults to 1, MODE_AUTOMATIC, so a first run shows the control panel.
      return prefs.getInt("mode", 1);
   }

   static StateList createScreenSequence(MorseCode code) {
      // Builds the screen form of the message, lit in the stored colour.
      return code.buildSignalStates(false);
   }

   // Press on the tap surface: light the LED or the screen while held.
   static void startHold(MorseCode code) {
      // The playing flag turns repeated presses or releases into no-ops, so startMode and stopMode
      // stay paired.
      if (!code.playing) {
         code.playing = true;
         // In MODE_LED the flash is started; every other mode fills the surface with the stored
         // colour.
         if (code.mode == MODE_LED) {
            code.getFlashMode();
            FlashMode.startMode(code.getContext());
         } else {
            code.tapSurface.setFillColor(getColor(code.getPreferences()));
         }
      }
   }

   /**
    * The legend is shown only when asked for and the "ref" preference is on. Showing it also
    * builds it, which needs codec and legendContainer to exist.
    */
   private void updateLegendVisibility(boolean show) {
      if (show) {
         if (isLegendEnabled(this.getPreferences())) {
            this.legendContainer.setVisibility(View.VISIBLE);
            this.buildLegend();
         } else {
            this.legendContainer.setVisibility(View.GONE);
         }
      } else {
         this.legendContainer.setVisibility(View.GONE);
      }

   }

   private static boolean isLegendEnabled(SharedPreferences prefs) {
      return prefs.getBoolean("ref", true);
   }

   /**
    * In MODE_LED with settings closed, LED sending starts with no sequence. The top bar is hidden
    * for both tap modes and shown for the panel. While settings are open nothing happens;
    * onPanelRemoved calls this again after clearing the flag.
    */
   private void showMode() {
      if (this.mode == MODE_LED && !this.settingsOpen) {
         this.startSending(null, false);
      }

      if (!this.settingsOpen) {
         switch (this.mode) {
         case MODE_LED:
         case MODE_SCREEN:
            this.setTopVisible(false, true);
            break;
         default:
            this.setTopVisible(true, true);
         }
      }

   }

   // Release on the tap surface: switch the light off again.
   static void stopHold(MorseCode code) {
      if (code.playing) {
         code.playing = false;
         if (code.mode == MODE_LED) {
            code.getFlashMode();
            FlashMode.stopMode(code.getContext());
         } else {
            code.tapSurface.setFillColor(0);
         }
      }
   }

   /**
    * The timeout is enabled in the tap modes and disabled while the control panel is shown.
    */
   private void updateTimeout() {
      switch (this.mode) {
      case MODE_LED:
      case MODE_SCREEN:
         this.setTimeoutEnabled(true);
         break;
      default:
         this.setTimeoutEnabled(false);
      }

   }

   /**
    * Rebuilds only a visible legend, and buildLegend itself does the work only when the container
    * is empty or the orientation changed.
    */
   private void refreshLegend() {
      if (this.legendContainer.getVisibility() == View.VISIBLE) {
         this.buildLegend();
      }

   }

   /**
    * Lays the codec table out as text columns, three in landscape and two otherwise. The views are
    * rebuilt only when the container is empty or the column count no longer matches the
    * orientation, so repeated calls cost little.
    */
   private void buildLegend() {
      if (this.legendContainer.getChildCount() <= 0
              || this.threeColumns != isLandscape()) {
         this.threeColumns = isLandscape();
         this.legendContainer.removeAllViews();
         if (this.legendEntries == null) {
            // The table is read once into MorsePattern rows, each a symbol plus a boolean element
            // array, and sorted with MorseEntryComparator. The sorted list stays in legendEntries.
            HashMap table = this.codec.getTable();
            this.legendEntries = new ArrayList<>(table.size());

            for (Map.Entry entry : (Set<Map.Entry>) table.entrySet()) {
               this.legendEntries.add(new MorsePattern(entry.getKey().toString(),
                       (boolean[]) entry.getValue()));
            }

            Collections.sort(this.legendEntries, new MorseEntryComparator());
         }

         int total = this.legendEntries.size();
         int colCount;
         if (this.threeColumns) {
            colCount = 3;
         } else {
            colCount = 2;
         }

         // Each column takes total / colCount rows, and the last column also takes the remainder.
         // For example, 40 entries in 3 columns give 13, 13 and 14 rows.
         int perColumn = total / colCount;
         int gap = this.getUiHelper().scale(25);
         int previousId = 0;
         int col = 0;

         for (int colLimit = colCount; col < colLimit; ++col) {
            int columnMargin = col > 0 ? gap : 0;
            TextView textView = new TextView(this.getContext());
            textView.setId(DeviceUtils.generateViewId());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Only columns after the first are placed after the previous one, with the gap as start
            // margin.
            if (previousId != 0) {
               params.addRule(LayoutHelper.END_OF, previousId);
               LayoutHelper.setMarginStart(params, columnMargin);
            }

            textView.setLayoutParams(params);
            if (LayoutHelper.isRtl()) {
               LayoutHelper.applyLayoutDirection(textView);
            }

            // -5592406 equals 0xffaaaaaa, the label colour styleLabel picks when isLollipop is
            // false.
            textView.setTextColor(-5592406);
            this.getUiHelper().setTextSize(textView, 18);
            previousId = textView.getId();
            this.legendContainer.addView(textView);
            int end = (col == colLimit - 1) ? total : (col + 1) * perColumn;
            StringBuilder builder = new StringBuilder();
            boolean first = true;

            for (int startIndex = col * perColumn; startIndex < end; ++startIndex) {
               MorsePattern entry = (MorsePattern) this.legendEntries.get(startIndex);
               int symbolLength = entry.elements.length;
               if (!first) {
                  builder.append("\n");
               }

               builder.append(entry.symbol);

               // Each element is written after a space, true as a dash and false as a dot. A
               // symbol with elements false, true therefore reads as the symbol followed by " •
               // –".
               for (int i = 0; i < symbolLength; ++i) {
                  builder.append(" ");
                  if (entry.elements[i]) {
                     builder.append("–");
                  } else {
                     builder.append("•");
                  }
               }

               first = false;
            }

            textView.setText(builder.toString());
         }

      }
   }

   /**
    * Changes the toggle only when it exists and is checked.
    */
   final void uncheckScreenToggle() {
      if (this.screenToggle != null && this.screenToggle.isChecked()) {
         this.screenToggle.setChecked(false);
      }

   }

   /**
    * Stops vibration only when the vibrate setting is on.
    */
   private void stopVibration() {
      if (isVibrateEnabled(this.getPreferences())) {
         VibrationHelper.stopVibration(this.getContext());
      }

   }

   private ScreenController getScreenController() {
      return (ScreenController) this.acquireLightMode(4);
   }

   /**
    * Switches the flash off only when FlashMode reports it on, stopping vibration first if asked.
    * When the flash is already off, vibration is left alone too.
    */
   final void switchOff(boolean stopVibration) {
      Context context = this.getContext();
      this.getFlashMode();
      if (FlashMode.isOn(context)) {
         if (stopVibration) {
            this.stopVibration();
         }
         this.getFlashMode().switchOffNow(context);
      }
   }

   final FlashMode getFlashMode() {
      return (FlashMode) this.acquireLightMode(2);
   }

   /**
    * Turns morseText into timed states. The unit duration runs from 1000 at progress 0 down to 150
    * at full progress; at the default 50 it is 150 + 0.5 × 850 = 575. Codec values at even indexes
    * are lit periods and those at odd indexes are dark ones. With repeat on, a final dark state of
    * seven units ends each pass, 4025 at the default speed.
    */
   final StateList buildSignalStates(boolean forLed) {
      int duration = (int) (150.0F + (1.0F - (float) this.speedBar
              .getProgress() / this.speedBar.getMax()) * 850.0F);
      ArrayList signals = this.codec.toSignals(this.morseText, duration);
      org.solbetro.flashlight.misc.StateList signalSequence = new org.solbetro.flashlight.misc.StateList();
      int len = signals.size();
      int color = getColor(this.getPreferences());

      for (int i = 0; i < len; ++i) {
         int step = ((Integer) signals.get(i));
         if (i % 2 != 0) {
            // With forLed set, the LED form is built: second value 1 while lit, colour 0. Otherwise
            // the screen form is built, lit in the chosen colour and dark with BLACK.
            if (forLed) {
               signalSequence.addState(step, 0, 0);
            } else {
               signalSequence.addState(step, 0, BLACK);
            }
         } else if (forLed) {
            signalSequence.addState(step, 1, 0);
         } else {
            signalSequence.addState(step, 0, color);
         }
      }

      if (this.repeatBox.isChecked()) {
         signalSequence.addState(duration * 7, 0, 0);
      }

      return signalSequence;
   }

   /**
    * Either control may be null, before the panel exists or when it was built without the toggle,
    * so each is changed only when present.
    */
   final void setStartControlsEnabled(boolean enabled) {
      if (this.screenToggle != null) {
         this.screenToggle.setEnabled(enabled);
      }

      if (this.screenButton != null) {
         this.screenButton.setEnabled(enabled);
      }

   }

   @Override
   public final int getTitleResId() {
      return R.string.k3;
   }

   @Override
   public final void onPluginEvent(int pluginId, int event, int index,
                                   Object extra) {
      // Only plugin 2 with event 2 is handled. While screen control is in use and the view is
      // still attached, vibration is stopped and the toggle unchecked; every other event is
      // ignored.
      switch (pluginId) {
      case 2:
         switch (event) {
         case 2:
            if (this.hasScreenControl && !this.detached
                    && this.screenToggle != null) {
               this.stopVibration();
               this.screenToggle.setChecked(false);
            }

            return;
         default:
            return;
         }
      default:
      }
   }

   @Override
   protected final void addSettings(SettingsMenu menu) {
      // Stays true until onPanelRemoved, which keeps showMode from starting the LED or changing the
      // top bar while settings are open.
      this.settingsOpen = true;
      // Opening settings hides the keyboard and switches the flash off without touching vibration.
      this.hideKeyboard(this.textInput);
      this.switchOff(false);
      Context context = this.getContext();
      SharedPreferences prefs = this.getPreferences();
      menu.addHeader(context.getString(R.string.set));
      ArrayAdapter modeAdapter = new ArrayAdapter<>(
              context, android.R.layout.simple_spinner_item);
      modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      // The mode spinner always lists the automatic and screen choices, and lists the LED choice
      // only under the same torch state check the control panel uses.
      modeAdapter.add(new OrientationOption(1, context
              .getString(R.string.set_or_a)));
      this.getFlashMode();
      if (FlashMode.getTorchState(context) == 2) {
         modeAdapter.add(new OrientationOption(2,
                 context.getString(R.string.mc_ml)));
      }

      modeAdapter.add(new OrientationOption(3, context.getString(R.string.mc_ms)));
      int mode = getMode(prefs);
      int selected = 0;

      // The labelled block finds the adapter position of the stored mode. With entries 1 and 3, a
      // stored 3 selects position 1. A value that is missing, such as a stored 2 when the LED
      // choice was not added, selects the first entry.
      findMode:
      {
         for (int i = 0, count = modeAdapter.getCount(); i < count; ++i) {
            OrientationOption option = (OrientationOption) modeAdapter
                    .getItem(i);
            if (mode == option.value) {
               selected = i;
               break findMode;
            }
         }
         selected = 0;
      }

      int width = ScreenHelper.dp(150);
      menu.addSpinner(context.getString(R.string.mc_m),
              null, modeAdapter, new MorseModeSelectListener(this, prefs,
                      menu), selected, width);
      this.legendItemId = menu.addToggle(
              context.getString(R.string.mc_s), null,
              new MorseCodeRefListener(this, prefs), false,
              isLegendEnabled(prefs));
      // In MODE_AUTOMATIC the legend toggle is shown unchecked, whatever the stored value.
      if (mode == MODE_AUTOMATIC) {
         menu.setChecked(this.legendItemId, false);
      }

      // Colour entries are added in colorChoices order, so spinner positions match the array
      // indexes.
      OptionAdapter colorAdapter = new OptionAdapter(context,
              android.R.layout.simple_spinner_item);
      colorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      colorAdapter.add(new OrientationOption(colorChoices[0], context.getString(R.string.wc_cw)));
      colorAdapter.add(new OrientationOption(colorChoices[1], context.getString(R.string.wc_cb)));
      colorAdapter.add(new OrientationOption(colorChoices[2], context.getString(R.string.wc_cg)));
      colorAdapter.add(new OrientationOption(colorChoices[3], context.getString(R.string.wc_cr)));
      colorAdapter.add(new OrientationOption(colorChoices[4], context.getString(R.string.wc_co)));
      colorAdapter.add(new OrientationOption(colorChoices[5], context.getString(R.string.wc_cy)));
      colorAdapter.add(new OrientationOption(colorChoices[6], context.getString(R.string.wc_cp)));
      colorAdapter.add(new OrientationOption(colorChoices[7], context.getString(R.string.wc_cpi)));
      int color = getColor(prefs);
      int colorIndex = 0;

      // The colour lookup works the same way: an unknown stored value falls back to position 0,
      // WHITE.
      findColor:
      {
         for (int i = 0, count = colorAdapter.getCount(); i < count; ++i) {
            OrientationOption option = colorAdapter.getItem(i);
            if (color == option.value) {
               colorIndex = i;
               break findColor;
            }
         }
        colorIndex = 0;
      }

      menu.addSpinner(
              context.getString(R.string.wc_col), null, colorAdapter,
              new MorseCodeColorSelectListener(this, prefs), colorIndex,
              width);
      menu.addToggle(
              context.getString(R.string.tte),
              context.getString(R.string.tte_d),
              new MorseCodeTteListener(this, prefs), true,
              isTteEnabled(prefs));
      // The vibrate toggle appears only on devices with a vibrator.
      if (VibrationHelper.hasVibrator(context)) {
         menu.addToggle(context.getString(R.string.set_vib),
                 null,
                 new MorseCodeVibrateListener(this, prefs), true,
                 isVibrateEnabled(prefs));
      }

      this.getFlashMode();
      // Light settings appear only under the same torch state check as the LED mode choice.
      if (FlashMode.getTorchState(context) == 2) {
         this.addLightSettings(menu);
      }

   }

   @Override
   public final void onShow(boolean resumed) {
      super.onShow(resumed);
      this.showMode();
   }

   /**
    * A true result from the superclass ends setup and is returned unchanged. Otherwise the flash
    * is switched off if it is on, and the optional blocker view, the codec and a centred legend
    * container are created. The method returns false once the mode view is in place.
    */
   @Override
   public final boolean initLayout(RelativeLayout layout) {
      if (super.initLayout(layout)) {
         return true;
      } else {
         Context context = this.getContext();
         FlashMode flashMode = this.getFlashMode();
         if (FlashMode.isOn(context)) {
            flashMode.switchOffNow(context);
         }

         View blockerView = createBlockerView(context);
         if (blockerView != null) {
            layout.addView(blockerView);
         }

         this.codec = new MorseCodec();
         this.legendContainer = new RelativeLayout(context);
         RelativeLayout.LayoutParams legendParams = new RelativeLayout.LayoutParams(
                 RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
         legendParams.addRule(RelativeLayout.CENTER_IN_PARENT);
         this.legendContainer.setLayoutParams(legendParams);
         layout.addView(this.legendContainer);
         // legendContainer and codec must exist before this call, because switching to a tap mode
         // shows and fills the legend through updateLegendVisibility.
         this.setMode(getMode(this.getPreferences()));
         // Once the mode is set, timeout and legend are brought in line with it, and a visible
         // legend also suppresses the title.
         this.updateTimeout();
         this.refreshLegend();
         if (this.legendContainer.getVisibility() == View.VISIBLE) {
            this.suppressTitle();
         }

         return false;
      }
   }

   @Override
   public final int getMenuRes() {
      return R.drawable.mc_icon;
   }

   /**
    * Clears the listeners it set so that no callback reaches this view after detach, but only for
    * an initialised view; super.onDetach runs in every case. A non-null speedBar means the panel
    * was built, so screenButton, repeatBox and textInput are used inside without checks.
    */
   @Override
   @SuppressLint("ClickableViewAccessibility")
   public final void onDetach(RelativeLayout container) {
      if (this.isInitialized()) {
         if (this.screenToggle != null) {
            this.screenToggle.setOnCheckedChangeListener(null);
         }

         if (this.speedBar != null) {
            this.screenButton.setOnClickListener(null);
            this.speedBar.setOnSeekBarChangeListener(null);
            this.repeatBox.setOnCheckedChangeListener(null);
            this.textInput.removeTextChangedListener(this.textWatcher);
            this.textWatcher = null;
         }

         if (this.tapSurface != null) {
            this.tapSurface.setOnTouchListener(null);
            this.tapSurface.setOnKeyListener(null);
         }

         this.detached = true;
      }

      super.onDetach(container);
   }

   @Override
   public final void setLandscape(boolean landscape) {
      super.setLandscape(landscape);
      this.refreshLegend();
   }

   @Override
   protected final int getPreferredLayout() {
      return 2;
   }

   /**
    * Speed, repeat and text are saved only when the panel exists. A pause keeps the toggle
    * checked, while a full hide unchecks it, and LED mode also switches the flash off.
    */
   @Override
   public final void onHide(boolean paused) {
      SharedPreferences.Editor editor = this.getPreferences().edit();
      if (this.speedBar != null) {
         editor.putInt("speed", this.speedBar
                 .getProgress());
         editor.putBoolean("repeat", this.repeatBox.isChecked());
         // morseText is saved as it stands, so a blank field stores null.
         editor.putString("text",
                 (String) this.morseText);
         PackageUtils.save(editor);
      }

      this.hideKeyboard(this.textInput);
      if (!paused) {
         this.uncheckScreenToggle();
      }

      if (this.mode == MODE_LED) {
         this.switchOff(false);
      }

      super.onHide(paused);
   }

   /**
    * Fetches both light modes again after the superclass refresh; the results are not kept here.
    */
   @Override
   public final void onRefresh() {
      super.onRefresh();
      this.getScreenController();
      this.getFlashMode();
   }

   /**
    * In the shown code only screenButton registers this listener. The keyboard is hidden at once,
    * and the start task is posted to run on a later pass of the view's message queue.
    */
   @Override
   public void onClick(View view) {
      this.hideKeyboard(this.textInput);
      this.post(new MorseCodeStartTask(this));
   }

   @Override
   public final boolean hasMenuButton() {
      return true;
   }

   /**
    * Runs when settings close: clears settingsOpen, then reapplies the timeout and calls showMode,
    * which can restart LED sending.
    */
   @Override
   protected final void onPanelRemoved() {
      this.settingsOpen = false;
      this.updateTimeout();
      this.showMode();
   }
}
