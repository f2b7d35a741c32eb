/*
 * Runs a rock-paper-scissors judging game. Each turn shows a random left and right gesture, and
 * the player presses the button for left wins, draw or right wins before the countdown runs out.
 * init_map fills two lookups keyed by "left_right" gesture codes, one holding the outcome and one
 * holding text for the result screen. newTurn draws the gestures and resets countdown, and
 * judgeResult compares the looked-up outcome with the player's pick. A correct pick adds to
 * correctCount and starts a new turn and a new TimerThread; a wrong pick, or countdown reaching 0,
 * calls endGame, which passes the count and texts to GameOverResAty, while ads load on resume as
 * on the quiz screen.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bridano.smartcokey.usingside.GameOverResAty;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.ads.interstitial.InterstitialAD;
import com.qq.e.o.ads.v2.ads.interstitial.InterstitialADListener;
import com.qq.e.o.ads.v2.error.AdError;

import java.util.HashMap;
import java.util.Map;

/**
 * 猜拳游戏界面：随机生成左右手的手势，玩家在倒计时结束前判断胜负
 */
public class MineThreeTimesPanel extends BasePermissionActivity {

    //左手随机数，用于随机生成左手手势
    private int leftGesture;

    //右手随机数，用于随机生成右手手势
    private int rightGesture;

    //棋局阶段
    private int stage;

    //玩家的判断：1 左方胜，0 平局，-1 右方胜
    private int win;

    //玩家连续答对的次数
    private int correctCount;

    //倒计时
    private int countdown;

    /**
     * Outcome per gesture pair, keyed "left_right": 1 means left wins, 0 a draw and -1 right wins.
     * It stays null until onCreate creates it and init_map fills it.
     */
    private Map<String, Integer> result_map = null;

    /**
     * Readable text per gesture pair, with the same keys as result_map; the chosen text goes to
     * the result screen as "str".
     */
    private Map<String, String> turnDescriptions = null;

    //本轮双方手势的描述，游戏结束时提示
    String turnDescription;

    //玩家所选按钮的文字
    String caiquan_answer;

    /**
     * The three answer buttons are read for their label text when pressed and disabled in endGame.
     */
    private Button leftButton;

    private Button centerButton;

    private Button rightButton;

    //计时器控件，用于动态显示最上面的时间
    private ProgressBar timeBar;

    //左手手势
    private ImageView leftGetstureImage;

    //右手手势
    private ImageView rightGetstureImage;

    //广告容器
    private FrameLayout bannerContainer;

    //开启子线程来完成倒计时
    private TimerThread timer;

    private InterstitialAD interstitialAd;

    //广告数据对象

    private BannerAD banner;
    public MineThreeTimesPanel() {
        leftGesture = 0;
        rightGesture = 0;
        stage = 1;
        win = 0;
        correctCount = 0;
        // newTurn sets countdown to 100 before any countdown runs, so this 2 is never ticked down.
        countdown = 2;
        result_map = null;
        turnDescriptions = null;
    }

    /**
     * Uses the same tick scheme as the quiz screen. Each what-110 message, handled on the thread
     * that built the activity, lowers countdown by one and moves timeBar, and reaching 0 ends the
     * game, so a turn lasts about 100 × 28 ms, roughly 2.8 seconds.
     */
    private Handler tickHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 110) {
                countdown--;
                timeBar.setProgress(countdown);
                if( countdown == 0 ){
                    endGame();

                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.threetimes_aty);

        bannerContainer = this.findViewById(R.id.home_banner);
        timeBar = this.findViewById(R.id.bar_fortime);
        leftGetstureImage = findViewById(R.id.left_fight_img);
        rightGetstureImage = findViewById(R.id.right_fight_img);
        leftButton = findViewById(R.id.cai_btn_one);
        centerButton = findViewById(R.id.cai_btn_two);
        rightButton = findViewById(R.id.cai_btn_three);
        timer = new TimerThread();
        // Both maps must exist before init_map fills them and before newTurn reads
        // turnDescriptions.
        result_map = new HashMap<String, Integer>();
        turnDescriptions = new HashMap<String, String>();
        init_map();
        // newTurn needs the image views and maps set up above.
        newTurn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads load only from onGranted. Exceptions there are logged and swallowed, so the game
        // keeps running.
        checkPermissions(new PermissionCallback() {
            @Override
            public void onGranted() {
                try {
                    loadInterstitialAd();
                    loadBannerAd(MineThreeTimesPanel.this, bannerContainer, new BannerADListener() {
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
     * 生成胜负结果映射表
     * key为左右两手势的编号组合，如 0_1 为石头VS剪刀；value为1时左方胜利，-1时右方胜利，0时打平
     */
    private void init_map() {
        // Gesture codes follow the texts in turnDescriptions: 0 stone, 1 scissors, 2 cloth. Stone
        // beats scissors, scissors beats cloth and cloth beats stone. All 9 keys are filled, because
        // leftGesture and rightGesture are always 0..2 and judgeResult unboxes the lookup directly.
        result_map.put("0_0", 0);
        result_map.put("0_1", 1);
        result_map.put("0_2", -1);
        result_map.put("1_0", -1);
        result_map.put("1_1", 0);
        result_map.put("1_2", 1);
        result_map.put("2_0", 1);
        result_map.put("2_1", -1);
        result_map.put("2_2", 0);
        turnDescriptions.put("0_0", "stone VS stone");
        turnDescriptions.put("0_1", "stone VS scissors");
        turnDescriptions.put("0_2", "stone VS cloth");
        turnDescriptions.put("1_0", "scissors VS stone");
        turnDescriptions.put("1_1", "scissors VS scissors");
        turnDescriptions.put("1_2", "scissors VS cloth");
        turnDescriptions.put("2_0", "cloth VS stone");
        turnDescriptions.put("2_1", "cloth VS scissors");
        turnDescriptions.put("2_2", "cloth VS cloth");

    }


    /**
     * Clears the current thread's running flag. Ticking again needs a new thread from startTimer.
     */
    public void stopTimer() {
        timer.requestStop();
    }

    /**
     * Always creates a fresh TimerThread, because a Thread object can be started only once.
     */
    public void startTimer() {
        timer = new TimerThread();
        timer.start();
    }

    /**
     * 开始新的一轮
     */
    public void newTurn() {
        //初始化计时器
        countdown = 100;
        // 随机生成左右手的猜拳手势
        leftGesture = (int) (Math.random() * 3);
        // (int)(Math.random() * 3) gives 0, 1 or 2, the codes used in the map keys and the image
        // switches.
        rightGesture = (int) (Math.random() * 3);
        // Described here as well, so that a countdown ending shows the gestures of this turn.
        turnDescription = turnDescriptions.get(leftGesture + "_" + rightGesture);
        // This is the literal text "null", not a null reference. If the countdown ends the turn,
        // endGame sends this text as caiquan_answer.
        caiquan_answer = "null";
        // 展示左手的猜拳手势
        switch (leftGesture) {
            case 0:
                leftGetstureImage.setImageResource(R.drawable.zuoshitou);
                break;
            case 1:
                leftGetstureImage.setImageResource(R.drawable.zuojiandao);
                break;
            case 2:
                leftGetstureImage.setImageResource(R.drawable.zuobu);
                break;
        }
        // 展示右手的猜拳手势
        switch (rightGesture) {
            case 0:
                rightGetstureImage.setImageResource(R.drawable.youshitou);
                break;
            case 1:
                rightGetstureImage.setImageResource(R.drawable.youjiandao);
                break;
            case 2:
                rightGetstureImage.setImageResource(R.drawable.youbu);
                break;
        }
    }

    /**
     * 玩家判断左方胜时触发的事件
     */
    public void onLeft(View v) {
        //停止左右手游戏倒计时
        stopTimer();
        // The label of the pressed button is kept for the result screen.
        caiquan_answer = (String) leftButton.getText();
        win = 1;
        judgeResult();
    }

    /**
     * 玩家判断平局时触发的事件
     */
    public void onMind(View v) {
        stopTimer();
        caiquan_answer = (String) centerButton.getText();
        win = 0;
        judgeResult();
    }

    /**
     * 玩家判断右方胜时触发的事件
     */
    public void onRight(View v) {
        stopTimer();
        caiquan_answer = (String) rightButton.getText();
        win = -1;
        judgeResult();
    }

    /**
     * 判断玩家是否答对，答对则进行动画并开始下一轮游戏，否则结束游戏
     */
    public void judgeResult() {
        // Example: left 1 (scissors) and right 2 (cloth) give the key "1_2" and the outcome 1, so
        // only onLeft, which sets win to 1, counts as correct.
        String key = leftGesture + "_" + rightGesture;
        int result = result_map.get(key);
        // Set again from the same key, so the text matches the gestures just judged; on a correct
        // pick, newTurn replaces it for the next turn.
        turnDescription = turnDescriptions.get(key);
        // 对比玩家的判断
        switch (result) {
            case 0:
                // All three cases do the same thing: a match counts as correct. newTurn resets
                // countdown to 100 before startTimer, so the new thread never ticks down from a
                // stale count.
                if (result == win) {
                    // correctCount only grows here, so it counts the correct turns of this game.
                    correctCount++;
                    newTurn();
                    startTimer();
                    // The animations start after newTurn has set the new images, so they play on
                    // the new gestures.
                    leftGetstureImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
                    rightGetstureImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
                } else {
                    // 玩家答错时，进入游戏结束界面
                    endGame();
                }
                break;
            case 1:
                if (result == win) {
                    correctCount++;
                    newTurn();
                    startTimer();
                    leftGetstureImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
                    rightGetstureImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
                } else {
                    // 玩家答错时，进入游戏结束界面
                    endGame();
                }
                break;
            case -1:
                if (result == win) {
                    correctCount++;
                    newTurn();
                    startTimer();
                    leftGetstureImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
                    rightGetstureImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
                } else {
                    // 玩家答错时，进入游戏结束界面
                    endGame();
                }
                break;
        }
    }

    /**
     * 游戏结束
     */
    public void endGame() {
        //禁用按钮
        leftButton.setEnabled(false);
        // Disabling all three buttons keeps a late tap from judging again after the game has
        // ended.
        centerButton.setEnabled(false);
        rightButton.setEnabled(false);
        //停止计时器
        timer.requestStop();
        //跳转到游戏结束界面
        Intent intent = new Intent(this, GameOverResAty.class);
        //为了兼容计算题游戏，用level记录答对的次数
        intent.putExtra("level", correctCount);
        // 传递 生成胜负提示词
        intent.putExtra("caiquan_answer", caiquan_answer);
        // The gesture text of the turn that ended, set by newTurn or judgeResult.
        intent.putExtra("str", turnDescription);
        // game 2 marks a result from this gesture game; MineCptPanel sends 1.
        intent.putExtra("game", 2);
        startActivity(intent);

        // Closes this screen once the result screen has been started, so it leaves the back stack.
        finish();
    }

    //倒计时线程

    class TimerThread extends Thread {
        private boolean running = true;

        public void requestStop() {
            running = false;
        }

        @Override
        public void run() {
            super.run();
            // Posts a tick about every 28 ms until requestStop; an interrupt only skips that tick.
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

     * 加载插屏广告

     */
    private void loadInterstitialAd() {
        // Uses the same throttle as the quiz screen, with the same preferences file and key, so a
        // load on either screen delays the other by 8 seconds. Example: with the last load stored
        // at T, a call at T + 9000 ms gives a gap of 9000, at least 8000, so the time is rewritten
        // and a new ad is loaded.
        SharedPreferences sp = getSharedPreferences("show", MODE_PRIVATE);

        long timeCurrent = sp.getLong("time_current", 0L);

        long timeGap = System.currentTimeMillis() - timeCurrent;

        long timeNeeded = 1000 * 8L;

        if (timeGap < timeNeeded) {

            return;
        }
        SharedPreferences.Editor editor = sp.edit();

        editor.putLong("time_current", System.currentTimeMillis());

        editor.commit();

        // The earlier interstitial is closed and destroyed before the field is replaced.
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
            public void onSuccess(int i) {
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

    /**
     * Destroys the banner from the previous resume before creating a new one in containerView, so
     * the field holds only the latest banner.
     */
    private void loadBannerAd(Activity activity, ViewGroup containerView, BannerADListener banneradlistener) {
        if (banner != null) {
            banner.destroy();
        }
        banner = new BannerAD(activity, 60, containerView, banneradlistener);
        banner.loadAD();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks from reaching tickHandler after the screen is destroyed, then releases each
        // ad that was created.
        timer.requestStop();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (banner != null) {
            banner.destroy();
        }
    }
}
