/*
 * Runs the arithmetic quiz screen. Each question is an addition and subtraction chain over
 * operands from 1 to 3 whose result is 1, 2 or 3, with either the result or one operand shown as
 * "?", and the player answers by pressing one of three buttons. nextQuestion picks a builder from
 * the round counter; the builder refills the shared operand, operator, answer and expression
 * fields, and the click handlers compare the pressed value with answer. A TimerThread posts a tick
 * every 28 ms to tickHandler, which lowers countdown on the main thread and ends the game at zero,
 * as a wrong press also does. gameOver hands the question text, the pressed value and the number
 * of cleared questions to GameOverResAty, and on each resume ads are loaded, with interstitials
 * limited to one per 8 seconds through a stored timestamp.
 */
package com.bridano.smartcokey;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridano.smartcokey.usingside.GameOverResAty;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.ads.interstitial.InterstitialAD;
import com.qq.e.o.ads.v2.ads.interstitial.InterstitialADListener;
import com.qq.e.o.ads.v2.error.AdError;

/**
 * 游戏主要界面
 */

public class MineCptPanel extends BasePermissionActivity {

    // 前两个运算数
    private int leftNum, rightNum;

    // 后两个运算数
    private int thirdNum, fourthNum;

    // 运算
    private int op1, op2, op3;

    // 正确答案
    private int answer;
    //用户答案
    private int userAnswer;
    //问号所在的位置
    private int choice;
    //展示的文本
    private TextView questionView;

    //关卡对应的倒计时
    private ProgressBar progressBarOne;
    /**
     * The second and third bars get the same countdown value as progressBarOne on every tick, and
     * gameOver treats all three bars alike.
     */
    private ProgressBar progressBarTwo;
    private ProgressBar progressBarThree;

    //广告容器
    private FrameLayout bannerContainer;
    //广告对象
    private BannerAD banner;
    //显示的算数表达式
    String expression;
    //是第几关
    private int round;
    //倒计时
    private int countdown;
    //开启子线程来完成倒计时功能
    private TimerThread timer;
    //插屏广告
    private InterstitialAD interstitialAd;

    private RelativeLayout adverLayout;

    /**
     * Runs before onCreate. round starts at 1, so the first nextQuestion call builds a level-1
     * question.
     */
    public MineCptPanel() {

        // 从第一关开始
        round = 1;

        // 关卡倒计时长度
        countdown = 100;

        expression = "";
    }

    /**
     * Built while the activity is constructed, so its messages are handled on that thread, the
     * main thread, and the progress bars are changed there rather than on TimerThread. Each
     * message with what 110 takes one step off countdown. At one tick per 28 ms, the 100 steps set
     * by resetState last about 2.8 seconds.
     */
    private Handler tickHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 110) {
                countdown = countdown - 1;

                // 更新倒计时进度条
                progressBarOne.setProgress(countdown);
                progressBarTwo.setProgress(countdown);
                progressBarThree.setProgress(countdown);

                // 如果倒计时为0,那么直接进入到结束页面
                if (countdown == 0) {
                    // countdown is tested for exactly 0, so gameOver runs on the tick that reaches
                    // zero, and that call asks the timer to stop.
                    gameOver();
                }
            }

            // Returning false lets Handler also run its own handleMessage, which is not overridden
            // here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cptpanel_aty);
        bannerContainer = this.findViewById(R.id.home_banner);
        adverLayout=findViewById(R.id.cpt_adver);
        questionView = this.findViewById(R.id.show_cpt);
        progressBarOne = this.findViewById(R.id.sesion1);
        progressBarTwo = this.findViewById(R.id.sesion2);
        progressBarThree = this.findViewById(R.id.sesion3);
        // stopTimer and gameOver call into timer, so an instance must exist before any button
        // press or tick.
        timer = new TimerThread();
        resetState();
        // Builds the first question and moves round from 1 to 2.
        nextQuestion();
    }

    /**
     * Runs after a correct answer. A new TimerThread is needed because a Thread can be started
     * only once, and stopTimer has already asked the old one to stop. Starting it before
     * nextQuestion causes no early ticks: ticks are handled on the main thread after this click
     * handler returns, and by then the builder's resetState has put countdown back to 100.
     */
    public void restartGame() {
        timer = new TimerThread();
        timer.start();
        nextQuestion();
    }

    /**
     * Only clears the flag. A tick already on its way from the current sleep may still be posted
     * before the thread sees the flag and leaves its loop.
     */
    public void stopTimer() {
        timer.requestStop();
    }

    /**
     * Posts one what-110 message to tickHandler about every 28 ms while running is true, and
     * leaves all view work to the handler.
     */
    class TimerThread extends Thread {
        /**
         * Once cleared, the flag is never set again, so running the timer again needs a new
         * instance.
         */
        private boolean running = true;

        public void requestStop() {
            running = false;
        }

        @Override
        public void run() {
            super.run();

            // An interrupt during sleep only skips that tick; the loop goes on while running is
            // true.
            while (running) {
                try {
                    sleep(28);
                    Message msg = tickHandler.obtainMessage();
                    msg.what = 110;
                    tickHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 答案为1时触发的事件
     */
    public void onclick1(View v) {
        // 停止计时
        stopTimer();

        // The values 1, 2 and 3 belong to the three buttons, and every builder keeps answer in
        // 1..3, so exactly one button matches.
        userAnswer = 1;

        // On a wrong press userAnswer already holds the pressed value, so the result screen can
        // show what was chosen.
        if (userAnswer != answer) {
            gameOver();
            return;
        }

        // 答对了，那么就需要执行显示答对的动画
        questionView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));

        // 进入下一题
        restartGame();
    }

    /**
     * Same steps as onclick1, for the value 2.
     */
    public void onclick2(View v) {

        // 停止计时
        stopTimer();

        userAnswer = 2;

        if (userAnswer != answer) {
            gameOver();
            return;
        }

        // 答对了，那么就需要执行显示答对的动画
        questionView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));

        // 进入下一题
        restartGame();
    }

    /**
     * Same steps as onclick1, for the value 3.
     */
    public void onclick3(View v) {

        // 停止计时
        stopTimer();

        userAnswer = 3;

        if (userAnswer != answer) {
            gameOver();
            return;
        }

        // 答对了，那么就需要执行显示答对的动画
        questionView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));

        // 进入下一题
        restartGame();
    }

    /**
     * round picks the builder. Rounds 1 to 3 use level 1, 4 to 7 level 2, 8 to 11 level 3, 12 to
     * 16 level 4, 17 to 20 level 5, 21 to 25 level 6, and every round from 26 on gets a random
     * choice of level 5 or 6.
     */
    public void nextQuestion() {

        if (round <= 3) {
            buildLevel1Question();
        }
        else if (round <= 7) {
            buildLevel2Question();
        }
        else if (round <= 11) {
            buildLevel3Question();
        }
        else if (round <= 16) {
            buildLevel4Question();
        }
        else if (round <= 20) {
            buildLevel5Question();
        }
        else if (round <= 25) {
            buildLevel6Question();
        }
        else {
            buildRandomQuestion();
        }

        // round is raised only after building, so while question n is shown round holds n + 1.
        // gameOver relies on this.
        round++;
    }

    /**
     * Clears the question fields before each build. answer -1 lies outside 1..3, which forces each
     * builder's retry loop to draw at least once. userAnswer 4 is a value no button sets, so a
     * game ended by the countdown passes 4 to the result screen. countdown returns to 100 for each
     * new question.
     */
    public void resetState() {
        // 初状态
        leftNum = 0;
        rightNum = 0;
        thirdNum = 0;
        fourthNum = 0;
        op1 = 0;
        op2 = 0;
        op3 = 0;
        answer = -1;
        userAnswer = 4;
        choice = 0;
        countdown = 100;
    }

    /**
     * Draws a + b or a - b with a and b in 1..3, and retries until the result is 1, 2 or 3.
     * Example: 2 + 3 = 5 and 1 - 3 = -2 are rejected, while 3 - 1 = 2 is kept and shown as "3-1=
     * ?" with answer 2.
     */
    public void buildLevel1Question() {
        // 初状态
        resetState();

        while (true) {
            // answer keeps the last draw's result, so the loop ends on the first draw whose result
            // is in 1..3.
            if (answer > 3 || answer <= 0) {

                // 运算数
                leftNum = (int) (Math.random() * 3) + 1;
                rightNum = (int) (Math.random() * 3) + 1;

                // 运算符
                op1 = (int) (Math.random() * 2);

                // op1 0 means addition and 1 subtraction; the same coding picks the operator sign
                // in the text.
                if (op1 == 0) {
                    answer = leftNum + rightNum;
                }
                else {
                    answer = leftNum - rightNum;
                }

            }
            else {
                break;
            }
        }

        // 显示结果
        expression = leftNum + ((op1 == 0) ? "+" : "-") + rightNum + "= ?" ;
        questionView.setText(expression);
    }

    /**
     * Draws the same kind of two-operand sum as level 1, then hides one operand instead of the
     * result.
     */
    public void buildLevel2Question() {
        // 初状态
        resetState();

        while (true) {
            if (answer > 3 || answer <= 0) {
                // 运算数
                leftNum = (int) (Math.random() * 3) + 1;
                rightNum = (int) (Math.random() * 3) + 1;

                // 运算符
                op1 = (int) (Math.random() * 2);

                if (op1 == 0) {
                    answer = leftNum + rightNum;
                }
                else {
                    answer = leftNum - rightNum;
                }
            }
            else {
                break;
            }
        }

        // choice 0 hides the first operand, and choice 1 hides the second.
        choice = (int) (Math.random() * 2);
        if (choice == 0) {
            expression = "?" + ((op1 == 0) ? "+" : "-") + rightNum + "=" + answer;
            // answer is replaced only after expression has used the result, so the text shows the
            // sum while answer becomes the hidden operand, which is always in 1..3. Example: 3 - 1
            // = 2 with choice 1 gives "3-?=2" and answer 1.
            answer = leftNum;
        }

        if (choice == 1) {
            expression = leftNum + ((op1 == 0) ? "+" : "-") + "?=" + answer;
            answer = rightNum;
        }

        questionView.setText(expression);
    }

    /**
     * Three operands joined by two operators, evaluated left to right and retried until the result
     * is in 1..3. Example: 3 - 2 + 1 = 2 is kept, while 3 + 3 - 1 = 5 is drawn again.
     */
    public void buildLevel3Question() {
        // 初状态
        resetState();

        while (true) {
            if (answer > 3 || answer <= 0) {
                leftNum = (int) (Math.random() * 3) + 1;
                rightNum = (int) (Math.random() * 3) + 1;
                thirdNum = (int) (Math.random() * 3) + 1;

                // 运算符
                op1 = (int) (Math.random() * 2);
                op2 = (int) (Math.random() * 2);

                // op1 and op2 select one of four sign patterns, each written out as a
                // left-to-right sum.
                if (op1 == 0) {
                    if (op2 == 0) {
                        answer = leftNum + rightNum + thirdNum;
                    }
                    else {
                        answer = leftNum + rightNum - thirdNum;
                    }
                }
                else {
                    if (op2 == 0) {
                        answer = leftNum - rightNum + thirdNum;
                    }
                    else {
                        answer = leftNum - rightNum - thirdNum;
                    }
                }
            }
            else {
                break;
            }
        }

        expression = leftNum + ((op1 == 0) ? "+" : "-") + rightNum + ((op2 == 0) ? "+" : "-") + thirdNum + "= ?";
        questionView.setText(expression);
    }

    /**
     * Builds the level-3 kind of sum, then hides one of its three operands.
     */
    public void buildLevel4Question() {
        // 初状态
        resetState();

        while (true) {
            if (answer > 3 || answer <= 0) {
                leftNum = (int) (Math.random() * 3) + 1;
                rightNum = (int) (Math.random() * 3) + 1;
                thirdNum = (int) (Math.random() * 3) + 1;

                // 运算符
                op1 = (int) (Math.random() * 2);
                op2 = (int) (Math.random() * 2);

                if (op1 == 0) {
                    if (op2 == 0) {
                        answer = leftNum + rightNum + thirdNum;
                    }
                    else {
                        answer = leftNum + rightNum - thirdNum;
                    }
                }
                else {
                    if (op2 == 0) {
                        answer = leftNum - rightNum + thirdNum;
                    }
                    else {
                        answer = leftNum - rightNum - thirdNum;
                    }
                }
            }
            else {
                break;
            }
        }

        // choice 0, 1 or 2 hides the first, second or third operand, and answer is reassigned
        // after the text is built, as in level 2. Example: 1 + 3 - 2 = 2 with choice 2 shows
        // "1+3-?=2" and sets answer to 2.
        choice = (int) (Math.random() * 3);
        if (choice == 0) {
            expression = "?" + ((op1 == 0) ? "+" : "-") + rightNum + ((op2 == 0) ? "+" : "-") + thirdNum + "=" + answer;
            answer = leftNum;
        }

        if (choice == 1) {
            expression = leftNum + ((op1 == 0) ? "+" : "-") + "?" + ((op2 == 0) ? "+" : "-") + thirdNum + "=" + answer;
            answer = rightNum;
        }

        if (choice == 2) {
            expression = leftNum + ((op1 == 0) ? "+" : "-") + rightNum + ((op2 == 0) ? "+" : "-") + "?=" + answer;
            answer = thirdNum;
        }

        questionView.setText(expression);

    }

    /**
     * Four operands joined by three operators, with all 8 sign patterns written out, retried until
     * the result is in 1..3. Example: 3 - 1 - 2 + 1 = 1 is kept.
     */
    public void buildLevel5Question() {
        // 初状态
        resetState();

        while (true) {
            if (answer > 3 || answer <= 0) {
                leftNum = (int) (Math.random() * 3) + 1;
                rightNum = (int) (Math.random() * 3) + 1;
                thirdNum = (int) (Math.random() * 3) + 1;
                fourthNum = (int) (Math.random() * 3) + 1;

                // 运算符
                op1 = (int) (Math.random() * 2);
                op2 = (int) (Math.random() * 2);
                op3 = (int) (Math.random() * 2);

                if (op1 == 0) {
                    if (op2 == 0) {
                        if (op3 == 0) {
                            answer = leftNum + rightNum + thirdNum + fourthNum;
                        }
                        else {
                            answer = leftNum + rightNum + thirdNum - fourthNum;
                        }
                    }
                    else {
                        if (op3 == 0) {
                            answer = leftNum + rightNum - thirdNum + fourthNum;
                        }
                        else {
                            answer = leftNum + rightNum - thirdNum - fourthNum;
                        }
                    }
                }
                else {
                    if (op2 == 0) {
                        if (op3 == 0) {
                            answer = leftNum - rightNum + thirdNum + fourthNum;
                        }
                        else {
                            answer = leftNum - rightNum + thirdNum - fourthNum;
                        }
                    }
                    else {
                        if (op3 == 0) {
                            answer = leftNum - rightNum - thirdNum + fourthNum;
                        }
                        else {
                            answer = leftNum - rightNum - thirdNum - fourthNum;
                        }
                    }
                }
            }
            else {
                break;
            }
        }

        expression = leftNum + ((op1 == 0) ? "+" : "-") + rightNum + ((op2 == 0) ? "+" : "-") + thirdNum
                + ((op3 == 0) ? "+" : "-") + fourthNum+ "= ?";
        questionView.setText(expression);
    }

    /**
     * Builds the level-5 kind of sum, then hides one of its four operands, reassigning answer in
     * the same way as level 2.
     */
    public void buildLevel6Question() {
        // 初状态
        resetState();

        while (true) {
            if (answer > 3 || answer <= 0) {
                leftNum = (int) (Math.random() * 3) + 1;
                rightNum = (int) (Math.random() * 3) + 1;
                thirdNum = (int) (Math.random() * 3) + 1;
                fourthNum = (int) (Math.random() * 3) + 1;

                // 运算符
                op1 = (int) (Math.random() * 2);
                op2 = (int) (Math.random() * 2);
                op3 = (int) (Math.random() * 2);

                if (op1 == 0) {
                    if (op2 == 0) {
                        if (op3 == 0) {
                            answer = leftNum + rightNum + thirdNum + fourthNum;
                        }
                        else {
                            answer = leftNum + rightNum + thirdNum - fourthNum;
                        }
                    }
                    else {
                        if (op3 == 0) {
                            answer = leftNum + rightNum - thirdNum + fourthNum;
                        }
                        else {
                            answer = leftNum + rightNum - thirdNum - fourthNum;
                        }
                    }
                }
                else {
                    if (op2 == 0) {
                        if (op3 == 0) {
                            answer = leftNum - rightNum + thirdNum + fourthNum;
                        }
                        else {
                            answer = leftNum - rightNum + thirdNum - fourthNum;
                        }
                    }
                    else {
                        if (op3 == 0) {
                            answer = leftNum - rightNum - thirdNum + fourthNum;
                        }
                        else {
                            answer = leftNum - rightNum - thirdNum - fourthNum;
                        }
                    }
                }
            }
            else {
                break;
            }
        }

        // choice 0 to 3 picks the hidden operand. Example: 2 + 1 - 3 + 2 = 2 with choice 3 shows
        // "2+1-3+?=2" and sets answer to 2.
        choice = (int) (Math.random() * 4);
        if (choice == 0) {
            expression = "?" + ((op1 == 0) ? "+" : "-") + rightNum + ((op2 == 0) ? "+" : "-") + thirdNum
                    + ((op3 == 0) ? "+" : "-") + fourthNum + "=" + answer;
            answer = leftNum;
        }

        if (choice == 1) {
            expression = leftNum + ((op1 == 0) ? "+" : "-") + "?" + ((op2 == 0) ? "+" : "-") + thirdNum
                    + ((op3 == 0) ? "+" : "-") + fourthNum + "=" + answer;
            answer = rightNum;
        }

        if (choice == 2) {
            expression = leftNum + ((op1 == 0) ? "+" : "-") + rightNum + ((op2 == 0) ? "+" : "-") + "?"
                    + ((op3 == 0) ? "+" : "-") + fourthNum + "=" + answer;
            answer = thirdNum;
        }

        if (choice == 3) {
            expression = leftNum + ((op1 == 0) ? "+" : "-") + rightNum + ((op2 == 0) ? "+" : "-") + thirdNum
                    + ((op3 == 0) ? "+" : "-") + "?=" + answer;
            answer = fourthNum;
        }

        questionView.setText(expression);
    }

    /**
     * Used from round 26 on. It picks level 5 or level 6 with equal chance, and each builder
     * resets the state itself.
     */
    public void buildRandomQuestion() {
        int index = (int) (Math.random() * 2);
        if (index == 0) {
            buildLevel5Question();
        }
        else {
            buildLevel6Question();
        }
    }

    /**
     * Reached from a wrong press or when countdown reaches 0. It asks the timer to stop, opens
     * GameOverResAty, and finishes this screen so that it leaves the back stack.
     */
    public void gameOver() {
        progressBarOne.setClickable(false);
        progressBarTwo.setClickable(false);
        progressBarThree.setClickable(false);
        timer.requestStop();
        Intent intent = new Intent(this, GameOverResAty.class);
        // round - 2 is the number of questions answered correctly. While question 4 is shown,
        // round is 5 and 3 questions were passed; a wrong press on the first question sends 0.
        intent.putExtra("level", round - 2);
        // game 1 marks a result from this quiz; MineThreeTimesPanel sends 2.
        intent.putExtra("game", 1);
        // Holds the pressed value, or 4 from resetState when time ran out.
        intent.putExtra("answer", userAnswer);
        // The question text as shown, including the "?".
        intent.putExtra("str", expression);
        startActivity(intent);
        finish();
    }

    /**
     * Stops the timer so that no further ticks reach tickHandler once the screen is gone, and
     * releases each ad that was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.requestStop();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (banner != null) {
            banner.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads are loaded only from the onGranted callback handed to checkPermissions.
        checkPermissions(new PermissionCallback() {
            @Override
            public void onGranted() {
                // Any exception from ad setup is logged and swallowed, so a failed ad load does
                // not take down the quiz screen.
                try {
                    loadInterstitialAd();
                    // A new BannerAD is created on every resume; loadBannerAd destroys the previous one.
                    loadBannerAd(MineCptPanel.this, bannerContainer, new BannerADListener() {
                        @Override
                        public void onSuccess(int errorCode) {
                            Log.e("======", "onSuccess: ");
                        }

                        @Override
                        public void onFailed(int errorCode, AdError error) {
                            Log.e("======", "onFailed: " + error.getErrorMsg());
                        }

                        @Override
                        public void onADPresent() {
                            Log.e("======", "onADPresent: ");
                        }

                        @Override
                        public void onADClose() {
                            Log.e("======", "close: ");
                        }

                        @Override
                        public void onADClicked() {

                        }

                    });

                    Log.e("======", "load: ");
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Log.e("======", "error: "+e.getMessage());
                }
            }
        });

    }


    /**
     * 加载插屏广告
     */
    private void loadInterstitialAd() {
        // Loads at most one interstitial per 8 seconds. The last load time sits in the "show"
        // preferences under "time_current", the same file and key MineThreeTimesPanel uses, so the
        // gap counts across both screens. With no stored time the default 0 gives a very large gap
        // and the load goes ahead. Example: a resume 5000 ms after the last load gives a gap below
        // 8000, and the method returns.
        SharedPreferences sp = getSharedPreferences("show", MODE_PRIVATE);
        long timeCurrent = sp.getLong("time_current", 0L);
        long timeGap = System.currentTimeMillis() - timeCurrent;
        long timeNeeded = 1000 * 8L;
        if (timeGap < timeNeeded) {
            return;
        }
        // The new time is stored before the ad is built, so a load that fails still starts a new
        // 8-second wait. commit writes it synchronously.
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("time_current", System.currentTimeMillis());
        editor.commit();
        // Any earlier interstitial is closed and destroyed before the field is replaced, so only
        // one is held at a time.
        if (interstitialAd != null) {
            interstitialAd.closeAD();
            interstitialAd.destroy();
            interstitialAd = null;
        }


        interstitialAd = new InterstitialAD(this, new InterstitialADListener() {
            @Override
            public void onADReceive() {
                Log.e("======", "onADReceive: ");
            }

            @Override
            public void onADExposure() {
                Log.e("======", "onADExposure: ");
            }

            @Override
            public void onADClicked() {
                Log.e("======", "onADClicked: ");
            }

            @Override
            public void onADClosed() {
                Log.e("======", "onADClosed: ");
            }

            @Override
            public void onSuccess(int errorCode) {
                Log.e("======", "onSuccess: ");
            }

            @Override
            public void onFailed(int errorCode, AdError error) {
                Log.e("======", "onFailed: " + error.getErrorMsg());
            }
        });
        interstitialAd.loadAD();

        Log.e("======", "loadinster: ");


    }


    private void loadBannerAd(Activity activity, ViewGroup containerView, BannerADListener banneradlistener) {
        if (banner != null) {
            banner.destroy();
        }
        banner = new BannerAD(activity, 60, containerView, banneradlistener);
        banner.loadAD();

    }

}
