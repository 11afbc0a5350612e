// Stand-in for the UC game SDK (sign-in and billing): the exception its calls declare.
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends Exception {
    public UCCallbackListenerNullException() {
        super("listener is null");
    }
}
