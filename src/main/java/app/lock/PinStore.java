/*
 * Settings and PIN storage behind PinLockManager. open is called after the store is obtained, and
 * close before it is replaced or disposed. PinActivity passes null to savePin to clear the PIN.
 */
package app.lock;

public interface PinStore {

    void open();

    void setVerifyPinOnStart(boolean verifyPinOnStart);

    boolean isPinSet();

    void setShowForgot(boolean showForgot);

    void reset();

    void setLogoId(int logoId);

    boolean savePin(String pin);

    void setChallengeCancelled(boolean cancelled);

    void close();

    boolean verifyPin(String pin);

    void setLockTimeout(long timeoutMillis);

    boolean isForgotShown(int type);

    int getLogoId();

    void addExcludedActivity(Class<?> activityClass);
}
