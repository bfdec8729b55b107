/*
 * Callback that receives a progress bar's current value and its maximum.
 */
package calculator.garrilor.applock;

public interface OnProgressBarListener {
    void onProgressChange(int current, int max);
}
