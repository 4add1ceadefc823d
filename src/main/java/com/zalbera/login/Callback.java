/*
 * A one-method continuation that runs when an animation or step finishes.
 */
package com.zalbera.login;

//定义了一个接口,用于回调的
public interface Callback {
        void onComplete();
}
