/*
 * The callback an ad step uses to report that it is done.
 */
package app.shared.ads.view;

/**
 * Told by an ad step when it is finished, so that its chain moves on to the next step.
 */
public interface StepListener {

  void onStepFinished();
}
