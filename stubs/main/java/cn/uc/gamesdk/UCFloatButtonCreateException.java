// Stand-in for the UC game SDK (sign-in and billing): the exception its calls declare.
package cn.uc.gamesdk;

public class UCFloatButtonCreateException extends Exception {
    public UCFloatButtonCreateException() {
        super("float button not created");
    }
}
