/*
 * Plays press feedback on a view: a quick view-animation shrink to 70% about its center, then a
 * Rebound spring that drives the view's scale properties back up to full size. Start, end and
 * settle are reported to a BounceAnimationListener along the way. The two bounce methods differ
 * only in spring friction, so the soft one overshoots less. One shared instance can be kept
 * through getInstance, though the public constructor also allows separate ones. A static helper
 * builds a horizontal shake that turns a TextView red and leaves starting it to the caller.
 */
package com.zomato.ui.android.c;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.zomato.logging.CrashReporter;

public class ButtonBounceAnimator {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static ButtonBounceAnimator instance=null;
    /**
     * Receives every press callback and may be null, in which case callbacks are skipped. Each
     * callback runs inside a try block, so a throwing listener is logged to CrashReporter and the
     * animation still goes on.
     */
    private BounceAnimationListener listener;
    /**
     * State code passed unchanged to every listener callback.
     */
    public final int initialState = 1;
    private boolean animationDone = false;
    /**
     * Only the first call's listener is used; later calls return the existing instance and ignore
     * their argument. Example: getInstance(a) then getInstance(b) both return an animator that
     * notifies a.
     */
    public static ButtonBounceAnimator getInstance(BounceAnimationListener listener){
        if(instance==null){
            instance = new ButtonBounceAnimator(listener);
        }
        return instance;
    }

    public ButtonBounceAnimator(BounceAnimationListener listener){
        this.listener = listener;
    }
    int duration = 300;

    /**
     * Starts the press bounce on view and returns at once; a null view does nothing. The shrink
     * runs for 100 ms, reporting onPressStart when it begins and onPressEnd when it ends. Then a
     * spring with tension 6 and friction 3 raises the scale and reports onPressSettled when the
     * spring value reaches 1. Any exception while building or starting the animation is caught and
     * dropped.
     */
    public void animatePressBounce(final View view){
        if(view!=null){
            try {
                // Cleared for each new press; set to true when the shrink ends while a listener is
                // present.
                animationDone = false;
                // Scales from full size to 70% on both axes, pivoting on the view's own center
                // (0.5, 0.5 relative to itself).
                ScaleAnimation shrinkAnim = new ScaleAnimation(
                        1f, 0.7f, 1f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                shrinkAnim.setDuration(100);

                ScaleAnimation growAnim = new ScaleAnimation(
                        0.7f, 1f, 0.7f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                growAnim.setInterpolator(new BounceInterpolator());
                growAnim.setDuration(300);

                growAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        try {
                            if (listener != null) {
                                listener.onPressSettled(view, initialState);
                            }
                        }
                            catch (Exception e) {
                                CrashReporter.logException(e);
                            }


                    }
                });
                shrinkAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {

                        // Reported as soon as the shrink begins, so the listener sees the press
                        // right away.
                        try {
                            if (listener != null) {
                                listener.onPressStart(view, initialState);
                            }
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        try {
                            if (listener != null) {
                                animationDone = true;
                                listener.onPressEnd(view, initialState);
                            }
                        }
                        catch (Exception e) {
                            CrashReporter.logException(e);
                        }
                        // Ends the view animation, whose scale is only a drawing transform. From
                        // here the spring sets the real scaleX and scaleY properties, starting
                        // near 0.7 where the shrink left off.
                        view.clearAnimation();
                        // A new SpringSystem and spring are created for each press, so overlapping
                        // presses each drive the view with their own spring.
                        SpringSystem springSystem = SpringSystem.create();
                        Spring spring = springSystem.createSpring();
                        // Setting the end value to 1 starts the spring moving from its current
                        // value toward 1, and the initial velocity of 1 pushes it along from the
                        // start.
                        spring.setVelocity(1);
                        spring.setEndValue(1);
                        // Origami tension 6 with the low friction of 3 lets the spring overshoot 1
                        // before settling, which gives the bounce; the soft variant uses friction
                        // 5.
                        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(6,3));
                        spring.addListener(new SimpleSpringListener() {
                            @Override
                            public void onSpringAtRest(Spring spring) {
                                super.onSpringAtRest(spring);
                            }

                            @Override
                            public void onSpringUpdate(Spring spring) {
                                float currentValue = (float) spring.getCurrentValue();
                                float decreasePercent = 0.7f;
                                float incrementPercent = 0.2f;
                                // Scales from 0.7 back up to 1.0 as the spring value goes from 0 to 1
                                float calculatedValue = decreasePercent + incrementPercent*currentValue + 0.1f*currentValue*currentValue;
                                view.setScaleX(calculatedValue);
                                view.setScaleY(calculatedValue);
                                try {
                                    if (listener != null) {
                                        // Settle is reported only on an update whose float value
                                        // is exactly 1; updates that pass near 1 without equaling
                                        // it do not trigger it.
                                        if (currentValue == 1f) {
                                            listener.onPressSettled(view, initialState);
                                        }
                                    }
                                }
                                catch (Exception e) {
                                    CrashReporter.logException(e);
                                }
                            }
                        });
                    }
                });
                // Only the shrink is started here; everything after it is chained from the
                // shrink's end listener.
                view.startAnimation(shrinkAnim);
            }catch (Exception e){

            }
        }
    }


    /**
     * Same sequence as animatePressBounce. The only difference is a spring friction of 5 instead
     * of 3, which damps the overshoot for a gentler bounce.
     */
    public void animatePressBounceSoft(final View view){
        if(view!=null){
            try {
                animationDone = false;
                ScaleAnimation shrinkAnim = new ScaleAnimation(
                        1f, 0.7f, 1f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                shrinkAnim.setDuration(100);

                ScaleAnimation growAnim = new ScaleAnimation(
                        0.7f, 1f, 0.7f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                growAnim.setInterpolator(new BounceInterpolator());
                growAnim.setDuration(300);

                growAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        try {
                            if (listener != null) {
                                listener.onPressSettled(view, initialState);
                            }
                        }
                        catch (Exception e) {
                            CrashReporter.logException(e);
                        }

                    }
                });
                shrinkAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                        try {
                            if (listener != null) {
                                listener.onPressStart(view, initialState);
                            }
                        }
                        catch (Exception e) {
                            CrashReporter.logException(e);
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        try {
                            if (listener != null)
                            {
                                animationDone = true;
                                listener.onPressEnd(view, initialState);
                            }
                        }
                        catch (Exception e) {
                            CrashReporter.logException(e);
                        }
                        // Same hand-off from the view animation to the spring-driven scale
                        // properties as in animatePressBounce.
                        view.clearAnimation();
                        SpringSystem springSystem = SpringSystem.create();
                        Spring spring = springSystem.createSpring();
                        spring.setVelocity(1);
                        spring.setEndValue(1);
                        // Friction 5 against the same tension 6 damps the overshoot more than the
                        // friction 3 used in animatePressBounce.
                        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(6,5));
                        spring.addListener(new SimpleSpringListener() {
                            @Override
                            public void onSpringAtRest(Spring spring) {
                                super.onSpringAtRest(spring);
                            }

                            @Override
                            public void onSpringUpdate(Spring spring) {
                                float currentValue = (float) spring.getCurrentValue();
                                float decreasePercent = 0.7f;
                                float incrementPercent = 0.2f;
                                // Scales from 0.7 back up to 1.0 as the spring value goes from 0 to 1
                                float calculatedValue = decreasePercent + incrementPercent*currentValue + 0.1f*currentValue*currentValue;
                                view.setScaleX(calculatedValue);
                                view.setScaleY(calculatedValue);
                                try {
                                    if (listener != null) {
                                        if (currentValue == 1f) {
                                            listener.onPressSettled(view, initialState);
                                        }
                                    }
                                }
                                catch (Exception e) {
                                    CrashReporter.logException(e);
                                }
                            }
                        });
                    }
                });
                view.startAnimation(shrinkAnim);
            }catch (Exception e){

            }
        }
    }

    /**
     * Turns textView red at once and returns a 400 ms shake on translationX that the caller must
     * start. Given a single value, the animator moves from the current translationX toward -16.
     * CycleInterpolator(2) turns progress t into sin(4πt), so from a start of 0 the view swings 16
     * px left and right twice and ends back at 0. When restoreColor is true, the original color
     * comes back as the shake ends; otherwise the text stays red.
     */
    public static ObjectAnimator shakeTextError(final TextView textView, final boolean restoreColor){
        // Read before the color changes so it can be restored afterwards.
        final int originalColor = textView.getCurrentTextColor();
        textView.setTextColor(Color.RED);
        ObjectAnimator oa = ObjectAnimator.ofFloat(textView, "translationX", new float[] { -16});
        oa.setDuration(400);
        oa.setInterpolator(new CycleInterpolator(2));
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(restoreColor) {
                    textView.setTextColor(originalColor);
                }
            }
        });
        return oa;
    }
}
