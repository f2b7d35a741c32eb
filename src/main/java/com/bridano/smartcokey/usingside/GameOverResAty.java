/*
 * Shows the result screen for both games from the extras of the intent that started it: the score
 * from "level", the question or hand pairing from "str", and the player's answer. The answer is
 * read as an int or as a string depending on "game".
 */
package com.bridano.smartcokey.usingside;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bridano.smartcokey.R;

/**
 * 游戏结束界面：显示得分、题目或双方手势，以及玩家的答案
 */
public class GameOverResAty extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gameover_aty);
        Intent intent = getIntent();
        // game 1 (MineCptPanel) hands the pressed button as the int "answer", 4 when time ran
        // out; game 2 (MineThreeTimesPanel) hands the button's text as "caiquan_answer".
        String answer;
        // A missing "game" extra counts as game 1.
        if (intent.getIntExtra("game", 1) == 1) {
            // Without an "answer" extra this shows 4, the same as a timeout.
            answer = String.valueOf(intent.getIntExtra("answer", 4));
        }
        else {
            answer = intent.getStringExtra("caiquan_answer");
        }
        ((TextView) findViewById(R.id.over_level)).setText(getString(R.string.over_level, intent.getIntExtra("level", 0)));
        ((TextView) findViewById(R.id.over_str)).setText(intent.getStringExtra("str"));
        ((TextView) findViewById(R.id.over_answer)).setText(getString(R.string.over_answer, answer));
    }
}
