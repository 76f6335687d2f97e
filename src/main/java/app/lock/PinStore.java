package app.lock;

public interface PinStore {

    void open();

    void setPinHidden(boolean pinHidden);

    boolean isLocked();

    void setLocked(boolean locked);

    void reset();

    void setAttemptLimit(int attemptNumber);

    /**
     * PinActivity passes null here when the pin is disabled, and the confirmed pin after creation.
     */
    boolean savePin(String pin);

    void setExitPending(boolean exitPending);

    void close();

    boolean verifyPin(String pin);

    void setLockTimeout(long time);

    boolean isButtonShown(int type);

    int getIconResource();

    void setTargetActivity(Class<?> activity);
}
