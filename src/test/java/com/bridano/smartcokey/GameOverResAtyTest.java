/*
 * Plays each game to a wrong answer, starts GameOverResAty with the intent the game started, and
 * checks the three texts it shows. The expected strings assume over_level and over_answer read
 * "Score: " and "Your answer: " followed by the value.
 */
package com.bridano.smartcokey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.bridano.smartcokey.usingside.GameOverResAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameOverResAtyTest {

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static GameOverResAty resultOf(Activity game) {
        // setup runs create, start and resume, so onCreate has filled the views.
        // getNextStartedActivity takes the intent off the queue, so each game's intent is read
        // once.
        return Robolectric.buildActivity(GameOverResAty.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    @Test
    public void showsWhatEachGameHandsOn() {
        MineCptPanel sums = GameTestSupport.launch(MineCptPanel.class).get();
        String question = MineCptPanelTest.question(sums);
        // Always differs from the right answer and stays small, for example 5 % 3 + 1 = 3 and 3 %
        // 3 + 1 = 1.
        int wrong = MineCptPanelTest.solve(question) % 3 + 1;
        MineCptPanelTest.press(sums, wrong);

        GameOverResAty screen = resultOf(sums);
        // Score 0 because the first question was answered wrong.
        assertEquals("Score: 0", text(screen, R.id.over_level));
        assertEquals(question, text(screen, R.id.over_str));
        assertEquals("Your answer: " + wrong, text(screen, R.id.over_answer));

        MineThreeTimesPanel hands = GameTestSupport.launch(MineThreeTimesPanel.class).get();
        // One right judgement first, so the score is 1.
        hands.findViewById(MineThreeTimesPanelTest.rightButton(hands)).performClick();
        String shown = MineThreeTimesPanelTest.shownTurn(hands);
        Button pressed = hands.findViewById(MineThreeTimesPanelTest.wrongButton(hands));
        pressed.performClick();

        screen = resultOf(hands);
        assertEquals("Score: 1", text(screen, R.id.over_level));
        assertEquals(shown, text(screen, R.id.over_str));
        assertEquals("Your answer: " + pressed.getText(), text(screen, R.id.over_answer));
    }
}
