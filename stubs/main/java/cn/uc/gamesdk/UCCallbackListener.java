// Stand-in for the UC game SDK (sign-in and billing): the listener of its answers.
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {
    void callback(int code, T data);
}
