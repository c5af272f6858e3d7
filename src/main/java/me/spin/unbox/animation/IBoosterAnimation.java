package me.spin.unbox.animation;

/**
 * Both implementations discard their entities during the tick that returns true.
 */
public interface IBoosterAnimation {
    /** Called once when the animation begins. */
    void start();
    /** True when animation has concluded. */
    boolean tick();
}
