/*
 * Draws animated sparks: streaks rising from below the bottom edge and glows scattered inside the
 * view, both using bitmaps prerendered in the constructor. Spawning runs on a TimerHandler, where
 * message 1 adds a random batch and requeues itself every 4 seconds. drawSparks draws each frame
 * and drops finished sparks. Animation runs only while faded in, focused and attached (shown2) all
 * hold; setFocused, onAttached, onDetached and onFadeStateChanged each call startAnimating or
 * stopAnimating. primaryCount and secondaryCount track live streaks and glows to cap spawning, and
 * taps pop a glow or add one.
 */
package org.solbetro.flashlight.views.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Message;
import android.view.View;

import com.devuni.helper.DisplayHelper;
import com.devuni.helper.MessageListener;
import com.devuni.helper.ScreenHelper;
import com.devuni.helper.TimerHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class SparkView extends FadeView implements MessageListener {
    private final Bitmap glowBitmap;
    private final Bitmap streakBitmap;
    private final DisplayHelper displayHelper;
    private final Paint paint;
    private final int maxSparks;
    private final Random random;
    private boolean shown2;
    /**
     * tapAt and the redraw loop in onDraw act only while this is true.
     */
    boolean running;
    /**
     * Whether spawn message 1 should be queued; the delayed tasks posted by startAnimating check
     * it, so a stop in between cancels them.
     */
    boolean scheduled;
    TimerHandler handler;
    private int width;
    private int height;
    /**
     * Live sparks; drawSparks removes finished ones by index while walking from the end.
     */
    final ArrayList sparks;
    private boolean focused;
    /**
     * Streak count, checked against 35 before a batch; secondaryCount counts glows. Both lag the
     * list, since SparkRemoveTask does the decrements later.
     */
    int primaryCount;
    int secondaryCount;
    /**
     * Set by the last drawSparks if any spark isPending; read through hasPending.
     */
    private boolean anyPending;

    public SparkView(Context context, DisplayHelper displayHelper, boolean initiallyShown) {
        super(context, initiallyShown);
        this.displayHelper = displayHelper;
        handler = new TimerHandler(this);
        maxSparks = ScreenHelper.isTablet() ? 16 : 9;
        random = new Random();
        sparks = new ArrayList();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setDither(true);
        int size = displayHelper.scale(120);
        glowBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(glowBitmap);
        // If scale gives 120 and 15, the filled circle has radius 45 around centre 60, and the
        // stroked ring sits 5 units inside it.
        int radius = (size / 2) - displayHelper.scale(15);
        int center = size / 2;
        paint2.setColor(0x0CFFFFFF);
        paint2.setMaskFilter(new BlurMaskFilter(displayHelper.scale(5), BlurMaskFilter.Blur.NORMAL));
        canvas.drawCircle(center, center, radius, paint2);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(displayHelper.scale(2));
        paint2.setColor(0x09FFFFFF);
        paint2.setMaskFilter(null);
        canvas.drawCircle(center, center, radius - displayHelper.scale(5), paint2);

        streakBitmap = Bitmap.createBitmap(displayHelper.scale(5), displayHelper.scale(100), Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(streakBitmap);
        LinearGradient gradient = new LinearGradient(0.0F, 0.0F, 0.0F, canvas2.getHeight(),
                new int[]{0x02FFFFFF, 0x1CFFFFFF, 0x02FFFFFF}, null, Shader.TileMode.CLAMP);
        // Paint alpha multiplies the shader, so it is raised back from the ring's faint colour to
        // full before the gradient is set.
        paint2.setAlpha(255);
        paint2.setShader(gradient);
        paint2.setMaskFilter(new BlurMaskFilter(displayHelper.scale(1), BlurMaskFilter.Blur.NORMAL));
        paint2.setStyle(Paint.Style.FILL);
        // A narrow rect centred in the strip: with scale values 5 and 3, centerX is 5/2 - 3/2 = 1
        // and the rect spans x 1 to 4.
        int halfWidth = displayHelper.scale(3);
        int centerX = (canvas2.getWidth() / 2) - (halfWidth / 2);
        canvas2.drawRect(centerX, 0.0F, centerX + halfWidth, canvas2.getHeight(), paint2);
    }

    /**
     * Non-streak spark at the given point, with each velocity component random within plus or
     * minus 4 scaled units.
     */
    private Spark createSpark(float speed, float x, float y) {
        Spark spark = new Spark(glowBitmap, speed, false);
        spark.setPosition(x, y);
        int offset = displayHelper.scale(4);
        spark.setVelocity(randomInt(-offset, offset), randomInt(-offset, offset));
        return spark;
    }

    /**
     * Proceeds only when faded in, focused and attached all hold and animation is not already
     * running.
     */
    private void startAnimating() {
        if (!running && isFadedIn() && focused && shown2) {
            running = true;
            if (!scheduled) {
                scheduled = true;
                // height stays 0 until drawSparks has seen a canvas; once a size is known, the
                // first spawn is queued at once.
                if (height != 0) {
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 1L);
                } else if (isReady()) {
                    // Through the handler: the wallpaper's view is never attached, and a view's
                    // own post waits for an attach.
                    handler.post(new SparkRestartTask(this));
                } else {
                    // With no size and no readiness, SparkDelayTask queues the spawn 100 ms later,
                    // and onMessage itself spawns nothing until a size exists.
                    handler.postDelayed(new SparkDelayTask(this), 100L);
                }
            }
            handler.postDelayed(new SparkResumeTask(this), 300L);
            // Restarts the onDraw loop, which stops invalidating whenever drawSparks returned
            // false.
            invalidate();
        }
    }

    /**
     * Cancels the queued spawn and pauses each spark; the list is kept, so a later start resumes
     * with the same sparks.
     */
    private void stopAnimating() {
        if (running) {
            running = false;
            if (scheduled) {
                scheduled = false;
                handler.removeMessages(1);
            }
            Iterator it = sparks.iterator();
            while (it.hasNext()) {
                Spark spark = (Spark) it.next();
                spark.pause();
            }
        }
    }

    /**
     * Both bounds are inclusive, so randomInt(-4, 4) picks one of 9 values; the span uses the
     * absolute difference, so randomInt(0, -6) gives 0 to 6.
     */
    public final int randomInt(int min, int max) {
        return random.nextInt(Math.abs(max - min) + 1) + min;
    }

    private void addSpark(Spark spark) {
        if (spark.isStreak()) {
            primaryCount++;
        } else {
            secondaryCount++;
        }
        sparks.add(spark);
        invalidate();
    }

    public final void tapAt(float x, float y) {
        if (running) {
            // Walks from the end and pops the first glow containing the point; streaks are
            // ignored, and a pop adds no new spark.
            for (int i = sparks.size() - 1; i >= 0; i--) {
                Spark spark = (Spark) sparks.get(i);
                if (!spark.isStreak() && spark.contains(x, y)) {
                    spark.pop();
                    return;
                }
            }
            // Otherwise a new glow of speed 0.6 to 1.0 appears at the tap, unless 22 glows already
            // exist.
            if (secondaryCount < 22) {
                addSpark(createSpark(randomInt(60, 100) / 100.0F, x, y));
            }
        }
    }

    @Override
    public final void onMessage(Message msg, int id) {
        switch (msg.what) {
            case 1:
                int w = width;
                int h = height;
                // Without a size nothing spawns, but the message still repeats every 4 seconds.
                if (h != 0) {
                    // Streaks rising from below the bottom edge
                    int count = randomInt(0, 8);
                    // The cap is checked once per batch, so with 34 streaks a batch of 8 brings
                    // the count to 42.
                    if (count > 0 && primaryCount < 35) {
                        for (int j = 0; j < count; j++) {
                            float speed = randomInt(5, 100) / 100.0F;
                            Spark spark = new Spark(streakBitmap, speed, true);
                            int cx = w / 2;
                            int range = displayHelper.scale(40);
                            float sx = randomInt(cx - range, cx + range);
                            // Starts one streak-bitmap height below the bottom edge, so the streak
                            // enters from off screen.
                            float sy = h + displayHelper.scale(100);
                            spark.setPosition(sx, sy);
                            int minVel = displayHelper.scale(-5);
                            int maxVel = displayHelper.scale(5);
                            float deltaX = sx - (cx - range);
                            float ratio = deltaX / (range * 2);
                            // vx maps the start x across the band linearly from -5 to +5 units: at
                            // the centre ratio is 0.5 and vx is 0, so streaks fan outward, while
                            // the negative vy moves them up.
                            float vx = minVel + ratio * (maxVel - minVel);
                            float vy = -randomInt(displayHelper.scale(2), displayHelper.scale(40));
                            spark.setVelocity(vx, vy);
                            addSpark(spark);
                        }
                    }
                    // Glows placed anywhere inside the view
                    boolean noSecondary = secondaryCount == 0;
                    // An empty field gets 4 to 7 glows with delays of up to 5 seconds; otherwise 0
                    // to 2 with at most 200 ms, and the maxSparks cap can be overshot by one
                    // batch.
                    int maxCount = noSecondary ? randomInt(4, 7) : randomInt(0, 2);
                    if (maxCount > 0 && secondaryCount < maxSparks) {
                        // The margin keeps each glow bitmap plus 10 units inside the view; if the
                        // view is smaller than twice the margin, randomInt still returns a
                        // nonnegative offset.
                        int margin = (glowBitmap.getWidth() / 2) + displayHelper.scale(10);
                        for (int j = 0; j < maxCount; j++) {
                            float speed = randomInt(10, 100) / 100.0F;
                            float sx = randomInt(0, w - margin * 2) + margin;
                            float sy = randomInt(0, h - margin * 2) + margin;
                            Spark spark = createSpark(speed, sx, sy);
                            spark.setDelay(randomInt(0, noSecondary ? 5000 : 200));
                            addSpark(spark);
                        }
                    }
                }
                // Always requeues itself; only removeMessages in stopAnimating ends the cycle.
                handler.sendEmptyMessageDelayed(1, 4000L);
                break;
        }
    }

    @Override
    protected final void onFadeStateChanged(boolean visible) {
        // A fade-in starts animation at once; a fade-out stops it only after its animation ends
        // and FadeHideTask runs.
        if (visible) {
            startAnimating();
        } else {
            stopAnimating();
        }
    }

    public final boolean drawSparks(Canvas canvas) {
        // The size is recorded before the visibility check, so startAnimating and onMessage learn
        // it even from a hidden view.
        this.width = canvas.getWidth();
        this.height = canvas.getHeight();
        anyPending = false;
        if (getVisibility() != View.VISIBLE) {
            return false;
        }
        int count = sparks.size();
        if (count > 0) {
            long now = System.currentTimeMillis();
            canvas.save();
            canvas.scale(0.99F, 0.99F);
            // Walking backward keeps removal at index i from skipping the next spark.
            for (int i = count - 1; i >= 0; i--) {
                Spark spark = (Spark) sparks.get(i);
                spark.draw(canvas, now, paint);
                if (!anyPending && spark.isPending()) {
                    anyPending = true;
                }
                if (spark.isFinished(canvas.getWidth(), canvas.getHeight())) {
                    sparks.remove(i);
                    count--;
                    // The list shrinks now; the kind counters drop only when the handler runs
                    // SparkRemoveTask.
                    handler.post(new SparkRemoveTask(this, spark));
                }
            }
            canvas.restore();
            // True asks the caller to draw again, because sparks remain and animation is running.
            return count > 0 && running;
        }
        return false;
    }

    public final void setFocused(boolean focused) {
        if (focused) {
            this.focused = true;
            startAnimating();
        } else {
            this.focused = false;
            stopAnimating();
        }
    }

    protected boolean isReady() {
        return true;
    }

    /**
     * False when something else draws this view through drawSparks, as the wallpaper engine does
     * for a view that is never attached.
     */
    protected boolean drawsItself() {
        return true;
    }

    public final boolean hasPending() {
        return anyPending;
    }

    public final void onAttached() {
        shown2 = true;
        startAnimating();
    }

    public final void onDetached() {
        shown2 = false;
        stopAnimating();
    }

    /**
     * Each frame invalidates again while drawSparks returns true.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawSparks(canvas)) {
            invalidate();
        }
    }
}
