/*
 * Keeps the colour list, the current colour and a small cache of rendered tints, and moves between
 * colours with a timed cross-fade. Every colour change goes through applyColor, which takes a tint
 * from the cache and sets up the fade. changeColor and setColor then store the colour and call
 * onColorChanged; the other setters store their option and call their own hook, which subclasses
 * override. attach must run before start, stop or a tap, because those use the spark view it
 * creates without a null check. The surface and draw both read tint and previousTint, and draw
 * also ends a fade once its time is up.
 */
package org.solbetro.flashlight.views.widgets;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.devuni.helper.DisplayHelper;
import com.devuni.helper.PackageUtils;

import java.util.ArrayList;

/**
 * The colour light shared by the colour light view, the daydream and the live wallpaper. It keeps
 * the chosen colours in the preferences file named by colorsDbName and the current colour, mode
 * and options in prefs. With a layout it paints through a ColorSurface and a SparkView added to
 * the layout; without one (the wallpaper) the owner calls draw() for every frame. A tap moves on
 * to the next colour (and pops or adds a spark); with a BrightnessCallback a drag sets the
 * brightness.
 */
public class ScreenController {
    /**
     * The palette offered for selection. Every colour is used until the user picks others.
     */
    public static final int[] COLORS = new int[]{0xFFFFFFFF, 0xFFFF0000, 0xFF00E400, 0xFF00D8FF,
            0xFFFCFF00, 0xFFFFA200, 0xFFFF00FC, 0xFFFFC0CB};

    /**
     * A fade lasts 400 ms, and draw raises the new tint's alpha from 0 to 255 across it; for
     * example, 200 ms in gives 200 * 255 / 400 = 127.
     */
    private static final int FADE_MS = 400;
    /**
     * Only inactive tints are evicted, so the list can grow past three while every cached tint is
     * active.
     */
    private static final int MAX_TINTS = 3;

    private final DisplayHelper displayHelper;
    private final String colorsDbName;
    private final SharedPreferences prefs;
    private Context context;
    private ColorSurface surface;
    private SparkView sparkView;
    /**
     * Raw list of Integer colours in the user's order, shared live with SettingsManager through
     * getColors.
     */
    private final ArrayList colors;
    /**
     * Cached tints, looked up by colour and evicted by the oldest lastAccess that draw records.
     */
    private final ArrayList tints;
    /**
     * The tint of the current colour; it is null only when there is no colour.
     */
    private TintCache tint;
    /**
     * Set only while a fade runs; isHighFrameRate and draw both test it for null.
     */
    private TintCache previousTint;
    /**
     * Wall-clock milliseconds at which the running fade began.
     */
    private long fadeStart;
    /**
     * Null when the list is empty and no colour was stored, and also after setColors empties the
     * list.
     */
    private Integer color;
    private int mode;
    private boolean light;
    private boolean sparks;
    /**
     * Cleared through setActive; handleTouch returns at once while it is false.
     */
    private boolean active;
    /**
     * True between start and stop, and applyColor fades only while it is set.
     */
    private boolean running;
    /**
     * Set by attach, so until then any movement counts as a drag.
     */
    private int touchSlop;
    /**
     * Per-gesture state: ACTION_DOWN sets it and later events of the same gesture read it; up or
     * cancel resets it.
     */
    private boolean dragging;
    private float downX;
    private float downY;
    private boolean touching;

    public ScreenController(Context context, DisplayHelper displayHelper, String colorsDbName, SharedPreferences prefs) {
        this.context = context;
        this.displayHelper = displayHelper;
        this.colorsDbName = colorsDbName;
        this.prefs = prefs;
        colors = new ArrayList();
        tints = new ArrayList();
        active = true;
        // Loads the stored state at once, so the getters work before attach is called.
        initialize();
    }

    /**
     * Reads the colours and options back from storage. Another instance may have changed them,
     * so this can run again at any time.
     */
    protected void initialize() {
        colors.clear();
        // The list lives in its own preferences file, apart from prefs, as comma-separated hex.
        String stored = context.getSharedPreferences(colorsDbName, Context.MODE_PRIVATE).getString("colors", null);
        if (stored == null) {
            for (int c : COLORS) {
                colors.add(c);
            }
        } else if (stored.length() > 0) {
            for (String item : stored.split(",")) {
                // Parsed as a long because a value such as ffff0000 does not fit in a signed int;
                // the cast keeps the low 32 bits, giving 0xFFFF0000 back.
                colors.add((int) Long.parseLong(item, 16));
            }
        }
        // The mode is a light-mode id the light holds besides the screen one; none by default.
        mode = prefs.getInt("mode", 0);
        light = prefs.getBoolean("light", false);
        sparks = prefs.getBoolean("sparks", true);
        // The stored colour stays current even when it is no longer in the list. Without one the
        // first colour of the list is used.
        if (prefs.contains("color")) {
            color = prefs.getInt("color", Color.WHITE);
        } else {
            color = colors.isEmpty() ? null : (Integer) colors.get(0);
        }
        // Light changes the look of every tint, so cached ones are dropped.
        tints.clear();
        previousTint = null;
        // Any fade in progress is dropped, and the current colour shows without one.
        tint = color == null ? null : obtainTint(color);
    }

    /**
     * Null means no layout: the caller draws every frame with draw(Canvas).
     */
    public void attach(Context context, RelativeLayout layout) {
        this.context = context;
        // The usual touch slop of 8 units; the wallpaper's context has no window to ask.
        touchSlop = displayHelper.scale(8);
        boolean lowMemory = false;
        // isLowRamDevice exists only from API 19, so earlier devices count as not low on memory.
        if (Build.VERSION.SDK_INT >= 19) {
            lowMemory = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
        }
        // The wallpaper and the daydream run for long stretches, so they count as places where
        // drawing cost matters.
        sparkView = createSparkView(context, displayHelper, layout == null || isDaydream(), lowMemory);
        // With a layout the surface is added first, so the spark view is stacked above the colour.
        if (layout != null) {
            surface = new ColorSurface(context, this);
            surface.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.addView(surface);
            sparkView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.addView(sparkView);
        } else if (tint != null) {
            // The wallpaper needs a whole frame at once, so the first render is not threaded.
            tint.synchronous = true;
        }
        sparkView.onAttached();
        // Every attach shows or hides the sparks according to the stored option.
        if (sparks) {
            sparkView.fadeIn();
        } else {
            sparkView.fadeOut();
        }
    }

    /**
     * Hook for subclasses to supply their own spark view.
     */
    protected SparkView createSparkView(Context context, DisplayHelper displayHelper, boolean perf, boolean isLowMemory) {
        return new SparkView(context, displayHelper, false);
    }

    /**
     * A subclass that returns true gets the same perf flag as the case with no layout.
     */
    protected boolean isDaydream() {
        return false;
    }

    protected final SharedPreferences getPreferences() {
        return prefs;
    }

    public final DisplayHelper getDisplayHelper() {
        return displayHelper;
    }

    /**
     * Called when the light becomes visible: sparks and colour fades run only from here until
     * stop(). The colours are read again first, as another instance (a settings screen) may have
     * changed them.
     */
    public final void start() {
        // Reads the stored state again, so a fade that was in progress is dropped.
        initialize();
        running = true;
        // sparkView is used without a check here, so attach must have run first.
        sparkView.setFocused(true);
        invalidate();
    }

    public final void stop() {
        // Colour changes made from now on switch at once, because applyColor fades only while
        // running.
        running = false;
        sparkView.setFocused(false);
    }

    /**
     * While inactive (its settings are open) touches are ignored.
     */
    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The controls may hide themselves only while the light is active and not being touched.
     */
    public final boolean isAutoHide() {
        return active && !touching;
    }

    public final int getMode() {
        return mode;
    }

    public final int getColorCount() {
        return colors.size();
    }

    /**
     * Hands out the live list rather than a copy.
     */
    final ArrayList getColors() {
        return colors;
    }

    /**
     * Colour fades want smooth frames; sparks alone do with half as many.
     */
    public final boolean isHighFrameRate() {
        return previousTint != null;
    }

    private void invalidate() {
        // The wallpaper's spark view passes invalidations on to the engines.
        if (surface != null) {
            surface.invalidate();
        } else if (sparkView != null) {
            sparkView.invalidate();
        }
    }

    /**
     * Tints are kept for the last few colours so moving back and forth does not render again.
     */
    private TintCache obtainTint(int value) {
        // Finding a tint does not touch lastAccess; only painting in draw does.
        for (int i = 0; i < tints.size(); i++) {
            TintCache t = (TintCache) tints.get(i);
            if (t.color == value) {
                return t;
            }
        }
        // Example: with three cached tints and A current, the inactive tint with the smallest
        // lastAccess is removed before the new one is added.
        if (tints.size() >= MAX_TINTS) {
            TintCache oldest = null;
            for (int i = 0; i < tints.size(); i++) {
                TintCache t = (TintCache) tints.get(i);
                if (!t.active && (oldest == null || t.lastAccess < oldest.lastAccess)) {
                    oldest = t;
                }
            }
            if (oldest != null) {
                tints.remove(oldest);
            }
        }
        TintCache t = new TintCache(value, light, false, displayHelper);
        // The tint renders on the calling thread only when nothing else draws, that is with no
        // surface and a spark view that leaves drawing to draw().
        t.synchronous = surface == null && sparkView != null && !sparkView.drawsItself();
        tints.add(t);
        return t;
    }

    /**
     * Switches the shown tint without storing it. Both old tints are cleared first, so afterwards
     * only the tints still on screen are marked active.
     */
    private void applyColor(Integer value, boolean animate) {
        TintCache next = value == null ? null : obtainTint(value);
        if (tint != null) {
            tint.active = false;
        }
        if (previousTint != null) {
            previousTint.active = false;
        }
        // A fade needs a running light, both an old and a new tint, and a real change; otherwise
        // the new tint shows at once at full alpha.
        if (animate && running && tint != null && next != null && next != tint) {
            // The new colour fades in over the old one.
            previousTint = tint;
            previousTint.active = true;
            fadeStart = System.currentTimeMillis();
            next.alpha = 0;
        } else {
            previousTint = null;
            if (next != null) {
                next.alpha = 255;
            }
        }
        tint = next;
        if (tint != null) {
            tint.active = true;
        }
        color = value;
        invalidate();
    }

    private void storeColor(Integer value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove("color");
        } else {
            editor.putInt("color", value);
        }
        PackageUtils.save(editor);
    }

    /**
     * Moves to the next or previous colour of the list.
     */
    public final void changeColor(boolean next, boolean animate) {
        int count = colors.size();
        if (count == 0) {
            return;
        }
        // Example: with three colours and the current one at index 2, next gives (2 + 1) % 3 = 0
        // and previous gives (2 + 2) % 3 = 1; a colour that is not in the list starts again at
        // index 0.
        int index = color == null ? -1 : colors.indexOf(color);
        if (index < 0) {
            index = 0;
        } else {
            // Adding count - 1 instead of subtracting 1 keeps the index from going negative.
            index = (index + (next ? 1 : count - 1)) % count;
        }
        Integer value = (Integer) colors.get(index);
        applyColor(value, animate);
        storeColor(value);
        onColorChanged(value);
    }

    /**
     * Replaces the colour list, as picked in the colour selection.
     */
    final void setColors(ArrayList list) {
        colors.clear();
        // The elements are copied into colors, so later changes to list do not reach the
        // controller.
        colors.addAll(list);
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < colors.size(); i++) {
            if (i > 0) {
                value.append(',');
            }
            // toHexString turns a negative int into eight digits, for example ffff0000, which
            // initialize parses back through Long.
            value.append(Integer.toHexString((Integer) colors.get(i)));
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(colorsDbName, Context.MODE_PRIVATE).edit();
        editor.putString("colors", value.toString());
        PackageUtils.save(editor);
        // A current colour that was taken out of the list gives way to the first one left.
        if (color == null || !colors.contains(color)) {
            // Goes through setColor, so the change fades, is stored and reaches onColorChanged; an
            // empty list clears the colour.
            setColor(colors.isEmpty() ? null : (Integer) colors.get(0));
        }
    }

    public final void setColor(Integer value) {
        // Null-safe comparison, so setting the current colour again changes nothing.
        if (value == null ? color != null : !value.equals(color)) {
            applyColor(value, true);
            storeColor(value);
            onColorChanged(value);
        }
    }

    public final void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            // A mode that equals the current one is neither stored nor reported.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("mode", mode);
            PackageUtils.save(editor);
            onModeChanged(mode);
        }
    }

    public final void setLight(boolean light) {
        if (this.light != light) {
            this.light = light;
            store("light", light);
            // Every tint is rendered again with or without the light effect.
            tints.clear();
            previousTint = null;
            // Clearing tint as well means applyColor cannot fade and renders the current colour
            // afresh.
            tint = null;
            applyColor(color, false);
            onLightChanged(light);
        }
    }

    /**
     * Strobe and sound are only stored: no screen of the app offers them.
     */
    public final void setStrobe(boolean strobe) {
        store("strobe", strobe);
        onStrobeChanged(strobe);
    }

    public final void setSparks(boolean sparks) {
        if (this.sparks != sparks) {
            this.sparks = sparks;
            store("sparks", sparks);
            // Before attach there is no spark view; attach applies the stored option later.
            if (sparkView != null) {
                if (sparks) {
                    sparkView.fadeIn();
                } else {
                    sparkView.fadeOut();
                }
            }
            onSparksChanged(sparks);
        }
    }

    public final void setSound(boolean sound) {
        store("sound", sound);
        onSoundChanged(sound);
    }

    private void store(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        PackageUtils.save(editor);
    }

    /**
     * The hooks run after the new value is stored, and they do nothing here.
     */
    protected void onModeChanged(int mode) {
    }

    protected void onColorChanged(Integer color) {
    }

    protected void onLightChanged(boolean light) {
    }

    protected void onStrobeChanged(boolean strobe) {
    }

    protected void onSparksChanged(boolean sparks) {
    }

    protected void onSoundChanged(boolean sound) {
    }

    /**
     * Paints one frame: the colour (fading in over the previous one), then the sparks when nothing
     * else draws them. Returns true when another frame is needed.
     */
    public final boolean draw(Canvas canvas) {
        long now = System.currentTimeMillis();
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        boolean more = false;
        // Black lies underneath, so a tint below full alpha blends toward black while it fades in.
        canvas.drawColor(Color.BLACK);
        if (tint != null) {
            if (previousTint != null) {
                long elapsed = now - fadeStart;
                // Once 400 ms have passed, the old tint is released and the new one is drawn
                // opaque.
                if (elapsed >= FADE_MS) {
                    previousTint.active = false;
                    previousTint = null;
                    tint.alpha = 255;
                } else {
                    previousTint.lastAccess = now;
                    // The old tint is drawn opaque under the new one; a false return from draw
                    // asks for another frame.
                    if (!previousTint.draw(canvas, 255, w, h, false)) {
                        more = true;
                    }
                    tint.alpha = (int) (elapsed * 255 / FADE_MS);
                    // A fade always asks for another frame, whatever the tints report.
                    more = true;
                }
            }
            tint.lastAccess = now;
            if (!tint.draw(canvas, tint.alpha, w, h, false)) {
                more = true;
            }
        }
        // Sparks are painted here only when the spark view does not draw itself.
        if (sparkView != null && !sparkView.drawsItself() && sparkView.drawSparks(canvas)) {
            more = true;
        }
        return more;
    }

    /**
     * A tap moves on to the next colour and pops or adds a spark; with a callback a drag sets the
     * brightness. Returns true when a tap or drag ended here.
     */
    public final boolean handleTouch(MotionEvent event, BrightnessCallback callback) {
        if (!active) {
            return false;
        }
        boolean handled = false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                dragging = false;
                touching = true;
                if (callback != null) {
                    // The controls are told to stay shown while a finger is down.
                    callback.onEnabledChanged(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: if the scaled slop is 12 px, a drift of 12 px is still a tap and 13 px
                // on either axis starts a drag.
                if (!dragging && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                    dragging = true;
                    if (callback != null) {
                        // The level follows x: it is set once when the drag starts, and after that
                        // it is only previewed on each move.
                        callback.onLevelChanged(x);
                        callback.onHoldChanged(true);
                    }
                }
                if (dragging && callback != null) {
                    callback.onLevelPreview(x);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends a drag as an up does, but it never counts as a tap and returns
                // false.
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                if (dragging && callback != null) {
                    callback.onHoldChanged(false);
                    callback.onReset();
                } else if (up && !dragging) {
                    changeColor(true, true);
                    if (sparks) {
                        // tapAt uses the spark view, so attach must have run first.
                        sparkView.tapAt(x, y);
                    }
                }
                handled = up;
                touching = false;
                dragging = false;
                if (callback != null) {
                    // The controls may hide again unless setActive(false) was called during the
                    // gesture.
                    callback.onEnabledChanged(isAutoHide());
                }
                break;
        }
        return handled;
    }
}
