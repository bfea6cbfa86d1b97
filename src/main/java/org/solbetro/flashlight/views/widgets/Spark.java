/*
 * Works out each frame of one spark from wall-clock time. draw fixes the start time on its first
 * call, then derives the position from age and velocity and the alpha from age and life, and
 * swells and fades the spark further once it is popped. pause and resume shift startTime and
 * popTime by the paused span, and getAge reads pausedAt while paused, so age stands still.
 * isFinished and contains use the position left by the last draw, so they depend on draw having
 * run.
 */
package org.solbetro.flashlight.views.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One spark of a SparkView: a bitmap centred on its position that moves by its velocity (units
 * per tenth of a second, times speed) and fades in and out over its life. A popped spark swells
 * and fades out within POP_MS. Times are wall-clock milliseconds; the clock starts at the first
 * draw after the delay.
 */
final class Spark {
    /**
     * Example: 150 ms after a pop, popped is 0.5, so the spark is drawn 1.3 times its size at half
     * its alpha.
     */
    private static final int POP_MS = 300;

    private final Bitmap bitmap;
    private final float speed;
    private final boolean streak;
    private final int life;
    private float startX;
    private float startY;
    private float velocityX;
    private float velocityY;
    private float x;
    private float y;
    private int delay;
    private long startTime;
    private long pausedAt;
    private long popTime;

    Spark(Bitmap bitmap, float speed, boolean streak) {
        this.bitmap = bitmap;
        this.speed = speed;
        this.streak = streak;
        // Faster glows burn out sooner. Streaks live until they leave the top edge or 6 s pass.
        life = streak ? 6000 : 2000 + (int) (4000 * (1.0F - speed));
    }

    final void setPosition(float x, float y) {
        // The start point anchors the motion, while x and y follow the centre computed by the last
        // draw.
        startX = this.x = x;
        startY = this.y = y;
    }

    final void setVelocity(float vx, float vy) {
        velocityX = vx;
        velocityY = vy;
    }

    final void setDelay(int ms) {
        delay = ms;
    }

    final boolean isStreak() {
        return streak;
    }

    /**
     * A hit anywhere within the visible disc, which is a little smaller than the bitmap.
     */
    final boolean contains(float px, float py) {
        float radius = bitmap.getWidth() * 0.4F;
        float dx = px - x;
        float dy = py - y;
        // A popped spark no longer counts as a hit, so it cannot be popped twice.
        return popTime == 0 && dx * dx + dy * dy <= radius * radius;
    }

    final void pop() {
        if (popTime == 0) {
            popTime = now();
        }
    }

    final void pause() {
        // A value of 0 means not paused, and a second pause keeps the first time.
        if (pausedAt == 0) {
            pausedAt = now();
        }
    }

    /**
     * The time spent paused is skipped, so the spark goes on where it stopped.
     */
    final void resume() {
        if (pausedAt != 0) {
            long skipped = now() - pausedAt;
            // A spark not yet drawn has no start time to shift; draw sets it later.
            if (startTime != 0) {
                startTime += skipped;
            }
            if (popTime != 0) {
                popTime += skipped;
            }
            pausedAt = 0;
        }
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    final boolean isPending() {
        // Before the first draw, any delay makes the spark pending; after that, it stays pending
        // until its start time comes.
        return startTime == 0 ? delay > 0 : now() < startTime;
    }

    private long getAge(long time) {
        return (pausedAt != 0 ? pausedAt : time) - startTime;
    }

    final void draw(Canvas canvas, long time, Paint paint) {
        if (startTime == 0) {
            // The delay counts from the first draw; for example, a delay of 500 first drawn at t
            // puts age 0 at t + 500.
            startTime = time + delay;
        }
        long age = getAge(time);
        // While still in its delay, nothing is drawn.
        if (age < 0) {
            return;
        }
        // Example: at age 500 ms and speed 0.5 the factor is 2.5, so a velocity of 10 moves the
        // spark 25 units.
        float factor = age / 100.0F * speed;
        x = startX + velocityX * factor;
        y = startY + velocityY * factor;
        // Fades in over the first quarter of its life and out over the last third.
        float alpha;
        // Example: with a life of 4000 the spark fades in until 1000 ms, stays full until 2667 and
        // fades to 0 at 4000.
        if (age < life / 4) {
            alpha = age / (life / 4.0F);
        } else if (age > life - life / 3) {
            alpha = (life - age) / (life / 3.0F);
        } else {
            alpha = 1.0F;
        }
        float scale = 1.0F;
        if (popTime != 0) {
            float popped = ((pausedAt != 0 ? pausedAt : time) - popTime) / (float) POP_MS;
            scale += popped * 0.6F;
            // After POP_MS the factor reaches zero, so the spark is no longer drawn.
            alpha *= 1.0F - popped;
        }
        if (alpha <= 0.0F) {
            return;
        }
        paint.setAlpha((int) (Math.min(alpha, 1.0F) * 255));
        canvas.save();
        // Scaling about the centre makes a popped spark swell in place.
        canvas.scale(scale, scale, x, y);
        canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2.0F, y - bitmap.getHeight() / 2.0F, paint);
        canvas.restore();
    }

    /**
     * Done once its life or pop is over, or once it has left the view. A streak below the bottom
     * edge still counts as coming in.
     */
    final boolean isFinished(int w, int h) {
        // A spark that has not been drawn yet is never finished, whatever its delay.
        if (startTime == 0) {
            return false;
        }
        long time = now();
        if (popTime != 0 && (pausedAt != 0 ? pausedAt : time) - popTime >= POP_MS) {
            return true;
        }
        if (getAge(time) >= life) {
            return true;
        }
        float halfW = bitmap.getWidth() / 2.0F;
        float halfH = bitmap.getHeight() / 2.0F;
        // Any spark moving up (velocityY below 0) is kept while below the bottom edge.
        return x + halfW < 0 || x - halfW > w || y + halfH < 0 || (y - halfH > h && velocityY >= 0);
    }
}
