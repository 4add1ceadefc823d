/*
 * Runs the login screen. A tap starts a button animation, and at its halfway point a background
 * thread calls LoginManager.login and maps the returned code to a UI runnable posted through the
 * main-thread handler. Each error runnable turns the button red, shows a message, waits three
 * seconds on a helper thread and then resets the button; the reset animation re-enables tapping.
 * On success, the final animation saves the credentials, sets the pro status and closes the
 * activity with the result code. The loginEnabled flag lets only one attempt run at a time.
 */
package com.zalbera.login;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;

public class LoginActivity extends AppCompatActivity {

    private ProgressButton loginButton;
    private ProgressBar progressBar;
    private EditText usernameInput, passwordInput;

    /**
     * Holds the last code from LoginManager.login: 0 for success, -1 to -5 for failures. setResult
     * widens it to int, so -5 reaches the caller as -5.
     */
    private byte resultCode; //验证结果代码

    /**
     * The handler is created with the activity on the main thread, so runnables posted from worker
     * threads update views there.
     */
    private Handler handler = new Handler();
    /**
     * LOGIN clears this flag, and only enableLoginTask sets it again after the reset animation, so
     * taps made during an attempt are ignored.
     */
    private boolean loginEnabled = true;                        //控制事件的启用以及结束的标志

    /**
     * Each activity instance has its own manager and so its own HTTP client.
     */
    private LoginManager loginManager = new LoginManager();


    //每个按钮事件结束后所要执行的操作..比如有个页面跳转UI改变之类
    //这里就是登录
    private Callback loginTask = new Callback() {
        @Override
        public void onComplete() {
            // The network request cannot run on the main thread, so login runs on a new thread and
            // every view change is posted back through handler.
            new Thread(){
                @Override
                public void run(){
                    switch (loginManager.login(LoginActivity.this,
                            usernameInput.getText().toString(),
                            passwordInput.getText().toString())) {
                        // Each case posts the matching UI runnable and records the code. On
                        // success, finishLoginTask later passes that code to setResult.
                        case 0://  登录成功
                            handler.post(showLoginSuccess);
                            resultCode = 0;
                            break;
                        case -1:// 账户为空
                            handler.post(showUsernameRequired);
                            resultCode = -1;
                            break;
                        case -2:// 密码为空
                            handler.post(showPasswordRequired);
                            resultCode = -2;
                            break;
                        case -3:// 网络错误
                            handler.post(showNetworkError);
                            resultCode = -3;
                            break;
                        case -4:// 账户不存在
                            handler.post(showAccountNotFound);
                            resultCode = -4;
                            break;
                        case -5:// 密码错误
                            handler.post(showWrongPassword);
                            resultCode = -5;
                            break;
                    }
                }
            }.start();
        }
    };
    //代表按钮事件结束后下一次触发按下按钮事件的条件...这里是放回true表示可以点击事件继续
    private Callback enableLoginTask = new Callback() {
        @Override
        public void onComplete() {
            // This runs when the reset animation reaches 0, which reopens the button for another
            // tap.
            loginEnabled = true;
        }
    };
    //登陆成功以后的处理
    private Callback finishLoginTask = new Callback() {
        @Override
        public void onComplete() {
            // The typed credentials are saved under fixed keys so LoginManager's background check
            // can verify them again on a later start. setPro below writes the same isPro file
            // again.
            FileStore.writeFile(LoginActivity.this, "username", usernameInput.getText().toString());
            FileStore.writeFile(LoginActivity.this, "password", passwordInput.getText().toString());
            FileStore.writeFile(LoginActivity.this, "isPro", "true");
            ProStatus.setPro(LoginActivity.this, true);
            // Hands the recorded code back to the launching activity before closing.
            setResult(resultCode);
            LoginActivity.this.finish();
        }
    };


    /**********************************一些UI操作反馈的小线程*******************************************/
    // 账户为空状态
    Runnable showUsernameRequired = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);//进度圈消失
            // Progress -1 is the button's rejected state. The message is posted first, and after
            // three seconds resetButton restores the idle label and animates back to 0. The four
            // error runnables that follow use the same pattern.
            loginButton.setProgress(-1);//红色,拒绝
            new Thread() {
                @Override
                public void run() {
                    handler.post(msgEnterUsername);//请输入账户
                    try {
                        // The sleep happens on a helper thread rather than the main thread, so the
                        // UI stays responsive while the message is shown.
                        Thread.sleep(3000);// 3秒
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(resetButton);//重置按钮为初始状态
                }
            }.start();
        }
    };
    // 密码为空状态
    Runnable showPasswordRequired = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setProgress(-1);
            new Thread() {
                @Override
                public void run() {
                    handler.post(msgEnterPassword);//请输入密码
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(resetButton);
                }
            }.start();
        }
    };
    // 账户不存在状态
    Runnable showAccountNotFound = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setProgress(-1);
            new Thread() {
                @Override
                public void run() {
                    handler.post(msgAccountNotFound);//账户不存在
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(resetButton);
                }
            }.start();
        }
    };
    // 密码错误状态
    Runnable showWrongPassword = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setProgress(-1);
            new Thread() {
                @Override
                public void run() {
                    handler.post(msgWrongPassword);//密码错误
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(resetButton);
                }
            }.start();
        }
    };
    // 网络错误状态
    Runnable showNetworkError = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setProgress(-1);
            new Thread() {
                @Override
                public void run() {
                    handler.post(msgNetworkError);//网络错误
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(resetButton);
                }
            }.start();
        }
    };
    //开始登陆
    Runnable startLogin = new Runnable() {
        @Override
        public void run() {
            Log.v("run===","UI交互测试");
            // Clearing the text leaves only the progress state and the spinner visible while the
            // request runs.
            loginButton.setText(null);
            progressBar.setVisibility(View.VISIBLE);
            loginButton.animateProgress(50, loginTask); // 低配手机上会出现后台线程已开启但动画卡顿
        }                                 //所以动画播放到一半的时候就要执行登陆函数
    };
    //成功
    Runnable showLoginSuccess = new Runnable() {
        @Override
        public void run() {
            Log.v("run===","UI交互测试");
            loginButton.setText("成功");
            progressBar.setVisibility(View.INVISIBLE);
            //100的时候动画就完全播放完了,之后执行登陆成功的处理
            loginButton.animateProgress(100, finishLoginTask);
        }
    };
    //请输入账号
    Runnable msgEnterUsername = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setText("请输入账号");
        }
    };
    //请输入密码
    Runnable msgEnterPassword = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setText("请输入密码");
        }
    };
    //账号不存在
    Runnable msgAccountNotFound = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setText("账号不存在");
        }
    };
    //密码错误
    Runnable msgWrongPassword = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setText("密码错误");
        }
    };
    //网络错误
    Runnable msgNetworkError = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setText("网络错误");
        }
    };
    //重置登录按钮
    Runnable resetButton = new Runnable() {
        @Override
        public void run() {
            loginButton.setText("登陆");
            progressBar.setVisibility(View.INVISIBLE);
            // Because enableLoginTask runs only when this animation ends, a new tap is accepted
            // after the reset finishes, not as soon as the error appears.
            loginButton.animateProgress(0, enableLoginTask);
        }
    };

    //点击登陆按钮触发的事件
    public void LOGIN(View view) {
        // The flag is checked and cleared in the click handler on the main thread, so several
        // quick taps still start only one attempt.
        if (loginEnabled) {   //开始一个登陆事件,禁用登陆事件后期不被触发
            handler.post(startLogin);
            loginEnabled = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉 标题栏
        setContentView(R.layout.login);
        // The translucent status bar needs API 19 and the light status bar flag needs API 23,
        // which is why there are two version checks.
        if (Build.VERSION.SDK_INT >= 19) {//透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= 23) {
                                                                         //状态栏字色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // The views are looked up once here, and every runnable above uses them, so none of those
        // runnables may run before onCreate.
        loginButton = (ProgressButton) findViewById(R.id.login);  //登陆按钮
        progressBar = (ProgressBar) findViewById(R.id.pb);   //进度条
        usernameInput = (EditText) findViewById(R.id.username);
        passwordInput = (EditText) findViewById(R.id.password);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes on whatever code the last attempt recorded, which is 0 if no attempt was made.
        setResult(resultCode);
        finish();
    }

}
