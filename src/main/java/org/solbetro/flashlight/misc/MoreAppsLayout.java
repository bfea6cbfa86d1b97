/*
 * Builds a scrollable list of entry buttons grouped by category into one or two columns, and
 * updates it as setState delivers a loading spinner, the entry list, icon bitmaps, selection marks
 * or errors. Entries, icons and marks can arrive in any order. applyIconBitmaps and
 * applySelectionMarks return early until onShown has set listLoaded and buttons exist, and they
 * are retried from the built list or from posts in onShown. Button taps pass through
 * MoreAppsClickListener and a short-delayed MoreAppsClickRunnable, sharing the clickPending flag.
 * The scroll offset is saved in a Bundle and restored once, after attach or after the list is
 * built.
 */
package org.solbetro.flashlight.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.devuni.helper.AccessibilityHelper;
import com.devuni.helper.DeviceUtils;
import com.devuni.helper.DisplayHelper;
import com.devuni.helper.LayoutHelper;
import com.devuni.helper.ScreenHelper;
import com.devuni.moreapps.MAEntry;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

import org.solbetro.flashlight.R;
import org.solbetro.flashlight.ui.OverlayHost;
import org.solbetro.flashlight.views.BaseFlashlightView;

public final class MoreAppsLayout extends RelativeLayout {
    /**
     * Reflective constructor of an accessibility-aware Button subclass, shared by all instances.
     * It stays null if the lookup failed, and createEntryButton then uses a plain Button.
     */
    private static Constructor accessibilityConstructor;
    /**
     * Set before the lookup, so a failed lookup is not retried by later instances.
     */
    private static boolean accessibilityLoaded;
    private final int bottomSpacing;
    private final GradientDrawable buttonBackground;
    /**
     * Pixel multiplier used by scaled(). It is the ScreenHelper density, times 1.3 when
     * getScreenSize() returns 4 or more.
     */
    private final float density;
    /**
     * When false, buttons get no long-click listener.
     */
    private final boolean longPressEnabled;
    /**
     * The screen sides are stored ordered by length, so updateLayout can pick the available width
     * for either orientation whatever the current one is.
     */
    private final int longerSide;
    /**
     * Dot shown on unmarked entries; selectedDot replaces it for packs in markedPacks.
     */
    private final ShapeDrawable normalDot;
    private final int shorterSide;
    private final int topSpacing;
    private OnClickListener clickListener;
    private OnLongClickListener longClickListener;
    /**
     * Reused for each two-line label and emptied before every use.
     */
    private StringBuilder textBuilder;
    private RelativeLayout listContainer;
    /**
     * Maps a pack name to its Bitmap, set by setState case 4; null until then.
     */
    private HashMap iconBitmaps;
    /**
     * Packs whose buttons get selectedDot; only its keys are checked. Null until setState case 7.
     */
    private HashMap markedPacks;
    /**
     * Scaler taken from the host. release sets it to null, after which setState does nothing.
     */
    private DisplayHelper helper;

    OverlayHost host;
    ScrollView scrollView;
    String sourceTag;

    private final int itemSize;
    private final int panelWidth;
    private final int margin;
    private final int gap;
    private final int edgeInset;
    /**
     * Shared by every button and compared by identity in both click listeners, so only this
     * instance counts as a mark.
     */
    final ShapeDrawable selectedDot;

    private int listHeight;
    private int defaultTopMargin;
    /**
     * Scroll offset to restore. 0 means nothing to restore, and ScrollRestoreRunnable resets it to
     * 0 after one use.
     */
    int savedScrollY;

    private boolean attached;
    /**
     * Set by onShown; applying icons and marks waits for it.
     */
    private boolean listLoaded;
    /**
     * True only while listContainer holds entry buttons rather than a spinner or a message.
     */
    private boolean hasEntries;
    private boolean twoColumns;
    /**
     * These two flags tell onShown whether its posted retries are still needed.
     */
    private boolean iconsApplied;
    private boolean markersApplied;
    /**
     * Debounce flag shared with the click listeners. It is set on a tap and cleared when the
     * delayed action runs or the list is shown again.
     */
    boolean clickPending;
    /**
     * Set while the spinner is up, so that only a load that showed the spinner announces its
     * outcome for accessibility.
     */
    private boolean showingProgress;
    /**
     * Set when an unmarked entry is handed to the tracker; read through isLaunching.
     */
    boolean launching;

    /**
     * An Integer state becomes the scroll offset to restore; other values are ignored. The
     * orientation flag sets the first layout through updateLayout, which needs scrollView and
     * listContainer, so it runs last.
     */
    public MoreAppsLayout(OverlayHost h, boolean landscape, String srcTag, Object state, int defaultTopMargin, int bottomSpacing, int topSpacing) {
        super(h.getContext());
        Context hostCtx = h.getContext();
        density = ScreenHelper.getScreenSize() >= 4 ? ScreenHelper.getDensity() * 1.3f : ScreenHelper.getDensity();
        host = h;
        helper = h.getScaler();
        listHeight = -1;
        this.defaultTopMargin = defaultTopMargin;
        this.topSpacing = topSpacing;
        this.bottomSpacing = bottomSpacing;

        int apiLevel = DeviceUtils.getSdkVersion();
        sourceTag = srcTag;

        // look up the accessibility-aware button class once
        if (apiLevel >= 4 && !accessibilityLoaded) {
            accessibilityLoaded = true;
            String accessibilityClassName = new StringBuilder("org.solbetro.flashlight.misc.accessibility.MoreAppsLayoutAccessibility").append(apiLevel >= 14 ? "New" : "").toString();

            // Any failure, including a missing class, leaves accessibilityConstructor null.
            try {
                accessibilityConstructor = Class.forName(accessibilityClassName)
                        .getConstructor(Context.class, ShapeDrawable.class);
            } catch (Exception ignored) {
            }
        }

        longPressEnabled = com.devuni.helper.PackageHelper.checkPackage(hostCtx, hostCtx.getPackageName());

        if (ScreenHelper.getScreenWidth() > ScreenHelper.getScreenHeight()) {
            longerSide = ScreenHelper.getScreenWidth();
            shorterSide = ScreenHelper.getScreenHeight();
        } else {
            longerSide = ScreenHelper.getScreenHeight();
            shorterSide = ScreenHelper.getScreenWidth();
        }

        if (state != null && state instanceof Integer) {
            savedScrollY = (Integer) state;
        }

        // Base dimensions for every layout computation; all pass through scaled() and so follow
        // density.
        panelWidth = scaled(318);
        gap = scaled(8);
        margin = scaled(11);
        itemSize = scaled(48);
        edgeInset = scaled(45);

        // Rounded outline with a transparent fill that also serves as the placeholder icon until a
        // bitmap arrives.
        buttonBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, 0});
        buttonBackground.setStroke(scaled(1), -6381922);
        buttonBackground.setCornerRadius(scaled(7));

        // Under RTL the bounds start gap pixels left of zero, and otherwise gap pixels right of
        // it; applyIconBitmaps gives loaded icons the same bounds.
        if (LayoutHelper.isRtl()) {
            buttonBackground.setBounds(-gap, 0, -gap + itemSize, itemSize);
        } else {
            buttonBackground.setBounds(gap, 0, gap + itemSize, itemSize);
        }

        OvalShape dotShape = new OvalShape();
        normalDot = new ShapeDrawable(dotShape);
        normalDot.getPaint().setColor(-10395295);

        // Shares the OvalShape with normalDot; only the paint colour differs.
        selectedDot = new ShapeDrawable(dotShape);
        selectedDot.getPaint().setColor(-11751600);

        textBuilder = new StringBuilder();

        // On API level 3 both dots shift 7 pixels toward negative x. They take identical bounds,
        // so swapping one dot for the other keeps the same size.
        int dotOffset = apiLevel == 3 ? 7 : 0;
        int dotSize = scaled(10);

        normalDot.setBounds(-dotOffset, 0, dotSize - dotOffset, dotSize);
        selectedDot.setBounds(normalDot.getBounds());

        // One listener pair serves every button; each handler reads the entry back from the
        // button's tag.
        clickListener = new MoreAppsClickListener(this);
        longClickListener = new MoreAppsLongClickListener(this);

        int listPadding = helper.scale(15);

        // Before Lollipop, top and bottom dividers frame the list.
        if (!BaseFlashlightView.isLollipop()) {
            int paddingSmall = helper.scale(3);
            setPadding(0, paddingSmall, 0, paddingSmall);
            View topDivider = BaseFlashlightView.createDividerView(hostCtx, null, 0);
            addView(topDivider);
            View bottomDivider = BaseFlashlightView.createDividerView(hostCtx, null, 0);
            // The divider's own layout params are edited in place to pin it to the bottom.
            LayoutParams divParams = (LayoutParams) bottomDivider.getLayoutParams();
            divParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(bottomDivider);
        }

        // The scroll view fills this layout. listContainer inside it holds the buttons, dividers,
        // spinner or message.
        scrollView = new ScrollView(hostCtx);
        LayoutParams scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollParams);
        scrollView.setVerticalFadingEdgeEnabled(true);
        scrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        addView(scrollView);

        listContainer = new RelativeLayout(hostCtx);
        listContainer.setPadding(0, listPadding, 0, listPadding);
        listContainer.setClipToPadding(false);
        scrollView.addView(listContainer);

        // Runs last because it sizes listContainer and positions the buttons.
        updateLayout(landscape);
    }

    /**
     * Width of two items side by side with one gap between them, e.g. 2*318 + 8 = 644 for the
     * panel at a multiplier of 1.
     */
    private int doubledWithGap(int v) {
        return v * 2 + gap;
    }

    /**
     * Builds one entry button sized for a single column; layoutButtons positions it later. The
     * accessibility constructor, if present, receives selectedDot, the same instance the click
     * listeners compare with.
     */
    private View createEntryButton(Context c, MAEntry entry) {
        int btnWidth = panelWidth - margin * 2;
        int btnHeight = itemSize + gap * 2;
        Button b;
        if (accessibilityConstructor != null) {
            b = null;

            try {
                b = (Button) accessibilityConstructor.newInstance(c, selectedDot);
            } catch (Exception ignored) {
            }
        } else {
            b = new Button(c);
        }

        b.setTextColor(-4342339);
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaled(20));
        b.setFocusable(true);
        b.setHorizontalFadingEdgeEnabled(true);
        b.setTag(entry);
        b.setGravity(Gravity.CENTER_VERTICAL);
        b.setCompoundDrawablePadding(gap * 2);
        // Starts with the outline placeholder and the unmarked dot; applyIconBitmaps and
        // applySelectionMarks replace them later.
        LayoutHelper.setSideDrawables(b, buttonBackground, normalDot);
        LayoutHelper.applyLayoutDirection(b);
        b.setOnClickListener(clickListener);

        if (longPressEnabled) {
            b.setOnLongClickListener(longClickListener);
        }

        String desc = entry.desc;

        // An empty description gives a one-line label. Otherwise the label is the title, a newline
        // and the description, with the description set in a smaller size.
        if (desc.equals("")) {
            b.setSingleLine();
            b.setText(entry.title);
        } else {
            b.setEllipsize(null);
            b.setHorizontallyScrolling(true);
            b.setLines(2);
            textBuilder.delete(0, textBuilder.length());
            textBuilder.append(entry.title);
            textBuilder.append("\n");
            textBuilder.append(desc);
            b.setText(textBuilder, TextView.BufferType.SPANNABLE);
            Spannable sp = (Spannable) b.getText();
            // The span starts after the newline. For example, a 5-character title puts the
            // description at index 6, and the span ends at 6 plus the description length.
            int listStart = entry.title.length() + 1;

            sp.setSpan(new AbsoluteSizeSpan(scaled(14)), listStart, listStart + desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Width is the panel minus both margins and height is the icon plus a gap above and below,
        // i.e. 296 x 64 at a multiplier of 1.
        b.setLayoutParams(new LayoutParams(btnWidth, btnHeight));
        DisplayHelper.setBackground(b, helper.getDrawable(R.drawable.list_bg));
        DisplayHelper.setElevation(b, ScreenHelper.dp(4));
        LayoutHelper.setPadding(b, 0, 0, gap, 0);
        return b;
    }

    /**
     * Full-width centred text used for the empty-list and error messages.
     */
    private TextView createMessageView(Context c) {
        TextView tv = new TextView(c);
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutHelper.setMarginStart(p, gap);
        LayoutHelper.setMarginEnd(p, gap);
        tv.setLayoutParams(p);
        tv.setTextColor(-5592406);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        return tv;
    }

    /**
     * Scales a dp count by this layout's density through ScreenHelper.multiply.
     */
    private int scaled(int dp) {
        return ScreenHelper.multiply(dp, density);
    }

    /**
     * Recomputes this view's margins, the column count and listContainer's width, then repositions
     * the buttons. A true flag takes the longer screen side as the available width.
     */
    private void updateLayout(boolean fullscreen) {
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, listHeight);

        // topSpacing replaces the default top margin only when the flag is set, topSpacing is
        // positive and the platform is before Lollipop.
        p.topMargin = fullscreen && topSpacing > 0 && !BaseFlashlightView.isLollipop() ? topSpacing : defaultTopMargin;

        // Before Lollipop the bottom space is a margin; on Lollipop it is applied as bottom
        // padding on the scroll view below.
        if (!BaseFlashlightView.isLollipop()) {
            p.bottomMargin = fullscreen && topSpacing > 0 ? topSpacing : bottomSpacing;
        }

        // listHeight starts at -1, which as a height means MATCH_PARENT and selects
        // CENTER_HORIZONTAL. A positive height would centre in the parent.
        p.addRule(listHeight > 0 ? RelativeLayout.CENTER_IN_PARENT : RelativeLayout.CENTER_HORIZONTAL);
        setLayoutParams(p);

        // Example at a multiplier of 1: a longer side of 1280 gives 1280 - 45 = 1235 > 644, so two
        // columns fit; a shorter side of 600 gives 555, so one column.
        int availableWidth = (fullscreen ? longerSide : shorterSide) - edgeInset;

        int twoColumnWidth = doubledWithGap(panelWidth);
        twoColumns = twoColumnWidth < availableWidth;

        // Two columns are 2*296 + 8 = 600 wide at a multiplier of 1; one column is 296.
        int listWidth = twoColumns ? doubledWithGap(panelWidth - margin * 2) : panelWidth - margin * 2;

        if (BaseFlashlightView.isLollipop()) {
            scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(), fullscreen ? topSpacing : bottomSpacing);
            // Lollipop adds a gap on each side, matching the columnPadding start margin that
            // layoutButtons applies on Lollipop.
            listWidth += gap * 2;
        }

        // FrameLayout params, because ScrollView is a FrameLayout subclass.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(listWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        listContainer.setLayoutParams(lp);

        // The buttons are repositioned because the column count may have changed.
        layoutButtons();
    }

    /**
     * Needs a non-zero offset and attachment. It is called from onAttachedToWindow and after the
     * list is built, and it posts, so the scroll runs on a later message-loop turn.
     */
    private void scrollToSavedPosition() {
        if (savedScrollY != 0 && scrollView != null && attached) {
            scrollView.post(new ScrollRestoreRunnable(this));
        }
    }

    /**
     * Needs the bitmap map, onShown and built buttons, otherwise it returns and onShown (via a
     * post) or the built list retries. A pack without a bitmap keeps the placeholder. Both side
     * drawables are replaced, so marks are reapplied here as well.
     */
    final void applyIconBitmaps() {
        if (iconBitmaps == null || !listLoaded || !hasEntries) return;

        // Right edge of a loaded icon in LTR, so its bounds match buttonBackground's: from gap to
        // gap + itemSize.
        int drawableWidth = itemSize + gap;
        int childCount = listContainer.getChildCount();

        if (childCount > 0) {
            for (int i = 0; i < childCount; ++i) {
                View v = listContainer.getChildAt(i);

                if (v instanceof Button) {
                    Button b = (Button) v;
                    MAEntry entry = (MAEntry) b.getTag();
                    Bitmap bmp = (Bitmap) iconBitmaps.get(entry.pack);
                    Drawable icon;

                    if (bmp != null) {
                        icon = helper.createDrawable(bmp);

                        if (LayoutHelper.isRtl()) {
                            icon.setBounds(-gap, 0, -gap + itemSize, itemSize);
                        } else {
                            icon.setBounds(gap, 0, drawableWidth, itemSize);
                        }
                    } else {
                        icon = buttonBackground;
                    }

                    // The dot is recomputed here because both side drawables are set together.
                    ShapeDrawable dot = markedPacks != null && markedPacks.containsKey(entry.pack) ? selectedDot : normalDot;
                    LayoutHelper.setSideDrawables(b, icon, dot);
                }
            }
        }

        iconsApplied = true;

        // markersApplied is set only when there was a marks map to apply.
        if (markedPacks != null) {
            markersApplied = true;
        }
    }

    /**
     * Swaps each button's dot to match markedPacks while keeping its current icon. Like
     * applyIconBitmaps, it waits for the map, the entry buttons and onShown.
     */
    final void applySelectionMarks() {
        if (markedPacks == null || !hasEntries || !listLoaded) return;

        int childCount = listContainer.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; ++i) {
                View v = listContainer.getChildAt(i);

                if (v instanceof Button) {
                    Button b = (Button) v;
                    MAEntry entry = (MAEntry) b.getTag();
                    ShapeDrawable dot = markedPacks.containsKey(entry.pack) ? selectedDot : normalDot;
                    Drawable[] drawables = LayoutHelper.getSideDrawables(b);
                    // The identity check skips buttons that already show the right dot.
                    if (drawables[2] != dot) {
                        LayoutHelper.setSideDrawables(b, drawables[0], dot);
                    }
                }
            }
        }

        markersApplied = true;
    }

    /**
     * Positions entry buttons through margins inside listContainer, in child order. A new category
     * starts a new section below a divider, and within a section buttons fill one column or
     * alternate between two. Non-button children are dividers from an earlier pass: they are
     * reused for section breaks, and any left over are removed at the end.
     */
    private void layoutButtons() {
        if (!hasEntries) return;

        int childCount = listContainer.getChildCount();
        if (childCount <= 0) return;

        // On Lollipop every button is inset by a gap on the start side; updateLayout widens the
        // list to match.
        int columnPadding = BaseFlashlightView.isLollipop() ? gap : 0;
        ArrayList dividers = new ArrayList();
        int sectionGap = gap * 4;
        int yPos = 0;
        int activeCategory = -10;
        int column = 0;
        // The first button only records its category, so no divider goes above the first section.
        boolean firstSection = true;
        boolean gridMode = twoColumns;

        // childCount is read once before the loop, so dividers added during it are not visited.
        for (int i = 0; i < childCount; ++i) {
            View child = listContainer.getChildAt(i);

            if (!(child instanceof Button)) {
                dividers.add(child);
            } else {
                MAEntry entry = (MAEntry) child.getTag();
                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                if (entry.category != activeCategory) {
                    if (!firstSection) {
                        // Moves past the last row plus a section gap. With height 64 and gap 8,
                        // the next section starts 64 + 32 = 96 below the previous row's top, and
                        // the divider sits in the middle of the gap, 16 above it.
                        yPos += lp.height + sectionGap;
                        View divider;

                        if (dividers.size() > 0) {
                            // Reuses a divider from the previous pass; taking it out of the list
                            // keeps it from being removed below.
                            divider = (View) dividers.remove(dividers.size() - 1);
                        } else {
                            divider = BaseFlashlightView.createDividerView(getContext(), new int[]{0, -10066330, -10066330, -10066330, 0}, scaled(60));
                            listContainer.addView(divider);
                        }

                        LayoutParams divParams = (LayoutParams) divider.getLayoutParams();
                        divParams.topMargin = yPos - sectionGap / 2;
                        // Resetting column makes the section's first button row 0, so no extra row
                        // advance is added.
                        column = 0;
                    }

                    activeCategory = entry.category;
                    firstSection = false;
                }

                // only the first button of a row advances the vertical position
                boolean newRow;
                int row;
                if (gridMode) {
                    if (column % 2 != 0) {
                        // The second column starts one button width plus a gap further in.
                        LayoutHelper.setMarginStart(lp, lp.width + gap + columnPadding);
                        newRow = false;
                    } else {
                        newRow = true;
                        LayoutHelper.setMarginStart(lp, columnPadding);
                    }

                    // Row index for two buttons per row: columns 0 and 1 give row 0 and column 2
                    // gives row 1, so only even columns start rows.
                    row = (int) Math.ceil((column + 1.0f) / 2.0f) - 1;
                } else {
                    newRow = true;
                    LayoutHelper.setMarginStart(lp, columnPadding);
                    row = column;
                }

                if (row > 0 && newRow) {
                    yPos += gap + lp.height;
                }

                lp.topMargin = yPos;
                ++column;
                child.setLayoutParams(lp);
            }
        }

        // Dividers not claimed by a section break are removed.
        for (View div : (ArrayList<View>) dividers) {
            listContainer.removeView(div);
        }
    }

    /**
     * Marks the list as shown, which both apply methods require, and clears a leftover click flag.
     * The apply calls are posted rather than run directly, and only if no earlier call succeeded.
     */
    public final void onShown() {
        listLoaded = true;
        clickPending = false;

        if (!iconsApplied) {
            post(new IconApplyRunnable(this));
        }

        if (!markersApplied) {
            post(new SelectionApplyRunnable(this));
        }
    }

    /**
     * Dispatches on a state code. 1 shows a spinner, 2 takes the entry list in extra, 4 the icon
     * map in extra, 5 shows a load error with its code in data, 6 shows an icon error toast with
     * its code in data, and 7 takes the marked-pack map in extra. Other codes do nothing, and
     * after release every call is ignored.
     */
    public final void setState(int state, int data, Object extra) {
        if (helper == null) return;

        switch (state) {
            case 1:
                // Replacing the content drops any buttons, so hasEntries goes false and the apply
                // methods stop until a new list arrives.
                listContainer.removeAllViews();
                hasEntries = false;
                showingProgress = true;
                ProgressBar spinner = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
                spinner.setIndeterminate(true);
                AccessibilityHelper.announce(this, R.string.al_l);
                listContainer.addView(spinner);
                break;
            case 2:
                listContainer.removeAllViews();
                hasEntries = false;
                Context ctx = getContext();
                // extra must be an ArrayList of MAEntry.
                ArrayList entries = (ArrayList) extra;
                int resId;

                if (entries.size() > 0) {
                    for (Object entry : entries) {
                        listContainer.addView(createEntryButton(ctx, (MAEntry) entry));
                    }

                    // Set only after all buttons exist, since layoutButtons and the apply methods
                    // check it.
                    hasEntries = true;
                    layoutButtons();
                    // Icons and marks that arrived before the buttons existed are applied now.
                    applyIconBitmaps();
                    applySelectionMarks();
                    scrollToSavedPosition();
                    resId = R.string.al_r;
                } else {
                    TextView msg = createMessageView(getContext());
                    msg.setText(R.string.al_i);
                    listContainer.addView(msg);
                    resId = R.string.al_i;
                }

                // Only a load that showed the spinner announces its outcome.
                if (showingProgress) {
                    AccessibilityHelper.announce(this, resId);
                }

                showingProgress = false;
                break;
            case 4:
                // Stored even if the buttons are not built yet; setState 2 or the onShown post
                // applies it later.
                iconBitmaps = (HashMap) extra;
                applyIconBitmaps();
                break;
            case 5:
                listContainer.removeAllViews();
                hasEntries = false;
                Context c = getContext();
                TextView errMsg = createMessageView(c);
                String errStr = c.getString(R.string.al_e);
                // The message is the error text followed by the code in brackets, e.g. code 3
                // appends " [3]".
                errMsg.setText(new StringBuilder().append(errStr).append(" [").append(data).append("]").toString());
                listContainer.addView(errMsg);
                if (showingProgress) {
                    AccessibilityHelper.announce(this, errStr);
                }

                showingProgress = false;
                break;
            case 6:
                Toast.makeText(getContext(), "Could not load icons. [" + data + "]", Toast.LENGTH_LONG).show();
                break;
            case 7:
                // As with icons, marks are kept for later if the buttons are not ready.
                markedPacks = (HashMap) extra;
                applySelectionMarks();
                break;
        }
    }

    /**
     * Reads the offset saved under "sy"; the scroll happens on the next attach or list build.
     */
    public final void restoreState(Bundle state) {
        if (state != null) {
            savedScrollY = state.getInt("sy", 0);
        }
    }

    public final void relayout(boolean fullscreen) {
        updateLayout(fullscreen);
    }

    /**
     * Detaches listeners from every child and drops the helper, the listeners and the host. After
     * this, setState is a no-op.
     */
    public final void release() {
        int childCount = listContainer.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View v = listContainer.getChildAt(i);
            v.setOnClickListener(null);
            v.setOnLongClickListener(null);
        }

        helper = null;
        clickListener = null;
        longClickListener = null;
        host = null;
    }

    /**
     * Stores the live scroll offset under "sy" for restoreState.
     */
    public final void saveState(Bundle state) {
        state.putInt("sy", scrollView.getScrollY());
    }

    public final boolean isLaunching() {
        return launching;
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // scrollToSavedPosition requires attachment, so an offset restored before attach is
        // applied here.
        attached = true;
        scrollToSavedPosition();
    }

    @Override
    protected final void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

}
