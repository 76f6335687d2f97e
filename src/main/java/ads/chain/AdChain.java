package ads.chain;

import app.shared.ads.view.StepListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its steps one at a time, in the order they were added. A step's finish callback moves the
 * chain to the next step.
 */
public abstract class AdChain implements AdStep {

  private List<AdStep> steps = new ArrayList<>(4);
  private int index = 0;
  protected StepListener stepListener = new StepListener() {
    @Override
    public void onStepFinished() {
      advance();
    }
  };

  /**
   * Clears {@link AdChain#steps}, resets {@link AdChain#index} to 0
   */
  private void reset() {
    index = 0;
    steps.clear();
  }

  /**
   * Returns null once every step has been passed, or when no steps are present.
   */
  private AdStep currentStep() {
    return index < steps.size() ? steps.get(index) : null;
  }

  /**
   * Destroys the current ad step and increments {@link AdChain#index}. If {@link AdChain#index}
   * is below {@link AdChain#steps} size loads the current ad step
   */
  private void advance() {
    // Past the last step, neither branch runs, so further finish callbacks have no effect.
    if (index < steps.size()) {
      currentStep().destroy();
      ++index;
    }
    if (index < steps.size()) {
      currentStep().load();
    }
  }

  @Override
  public void load() {
    AdStep step = currentStep();
    if (step != null) {
      step.load();
    }
  }

  protected void addStep(AdStep step) {
    steps.add(step);
  }

  @Override
  public void destroy() {
    for (AdStep step : steps) {
      step.destroy();
    }
    // After reset, load() does nothing until steps are added again.
    reset();
  }
}
