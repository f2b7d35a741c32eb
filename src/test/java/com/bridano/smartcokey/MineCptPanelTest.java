/*
 * Tests the arithmetic game MineCptPanel by reading the question text, solving it and pressing the
 * button whose text is the value. solve handles both forms the game shows: a sum ending "= ?", and
 * a sum with one operand written "?" and the result shown. The tests check the operand count and
 * whether an operand is hidden in each round, and the extras handed to GameOverResAty after a
 * wrong answer or when the countdown runs out.
 */
package com.bridano.smartcokey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridano.smartcokey.usingside.GameOverResAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MineCptPanelTest {

    /**
     * One term is an optional sign and a single digit or "?"; a first term has no sign and counts
     * as plus. Multi-digit operands would be split into digits, so this only reads single-digit
     * operands.
     */
    private static final Pattern TERM = Pattern.compile("([+-]?)([0-9?])");

    static String question(MineCptPanel game) {
        return ((TextView) game.findViewById(R.id.show_cpt)).getText().toString();
    }

    /** The value of "= ?", or of the hidden operand "?" when the result is shown. */
    static int solve(String question) {
        // For "3+?-2=5" the sides are "3+?-2" and "5"; for "3+4= ?" sides[1] is " ?" and is never
        // parsed.
        String[] sides = question.split("=");
        Matcher term = TERM.matcher(sides[0]);
        int sum = 0;
        int hiddenSign = 0;
        while (term.find()) {
            int sign = term.group(1).equals("-") ? -1 : 1;
            if (term.group(2).equals("?")) {
                hiddenSign = sign;
            }
            else {
                sum += sign * Integer.parseInt(term.group(2));
            }
        }
        // For "3+?-2=5", sum is 3 - 2 = 1 and hiddenSign is 1, giving (5 - 1) * 1 = 4. For "7-?=3"
        // the result is (3 - 7) * -1 = 4. With no "?" on the left, the sum itself is the answer.
        return hiddenSign == 0 ? sum : (Integer.parseInt(sides[1]) - sum) * hiddenSign;
    }

    static void press(MineCptPanel game, int answer) {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the value, ignoring case, so
        // the question TextView can match too; the Button check skips it, and the first matching
        // button is clicked.
        game.getWindow().getDecorView().findViewsWithText(found, String.valueOf(answer), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + answer);
    }

    @Test
    public void rightAnswersMoveThroughTheRoundsInTheirForms() {
        // Games are played to round 30 until every hidden position of the two-, three- and
        // four-operand forms has been answered, each time with a value no shown operand has.
        Set<String> hiddenAnswered = new HashSet<String>();
        // Up to 40 games, stopping once all 9 keys are found. 9 is 2 + 3 + 4, one key per operand
        // position when every operand and sign is one character.
        for (int played = 0; played < 40 && hiddenAnswered.size() < 9; played++) {
            ActivityController<MineCptPanel> controller = GameTestSupport.launch(MineCptPanel.class);
            MineCptPanel game = controller.get();
            for (int round = 1; round <= 30; round++) {
                String question = question(game);
                String left = question.split("=")[0];
                // Counts digits and "?", which equals the operand count only for single-digit
                // operands: "3+?-2" gives 3.
                int operands = left.replaceAll("[^0-9?]", "").length();
                boolean hidden = left.contains("?");
                // Rounds 1 to 7 have two operands, 8 to 16 three, and 17 on four.
                assertEquals(question + " in round " + round, round <= 7 ? 2 : round <= 16 ? 3 : 4, operands);
                if (round <= 25) {
                    boolean hiddenRound = (round >= 4 && round <= 7) || (round >= 12 && round <= 16) || round >= 21;
                    assertEquals(question + " in round " + round, hiddenRound, hidden);
                }
                assertTrue(question, hidden || question.endsWith("= ?"));
                int answer = solve(question);
                if (hidden && !left.contains(String.valueOf(answer))) {
                    // For "3+?-2" the key is "3 operands, ? at 2".
                    hiddenAnswered.add(operands + " operands, ? at " + left.indexOf('?'));
                }

                press(game, answer);

                assertFalse("a right answer to " + question + " ended the game", game.isFinishing());
                // Each right answer is expected to leave an animation set on the question view.
                assertNotNull(game.findViewById(R.id.show_cpt).getAnimation());
            }
            // Destroyed so that each game of the loop starts from a new instance.
            controller.pause().stop().destroy();
        }
        assertEquals(hiddenAnswered.toString(), 9, hiddenAnswered.size());
    }

    @Test
    public void wrongAnswerOpensTheResultScreen() {
        MineCptPanel game = GameTestSupport.launch(MineCptPanel.class).get();
        // One right answer first, so the level handed on is 1.
        press(game, solve(question(game)));
        String question = question(game);
        int wrong = solve(question) % 3 + 1;

        press(game, wrong);

        assertTrue(game.isFinishing());
        Intent result = shadowOf(game).getNextStartedActivity();
        assertEquals(GameOverResAty.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("game", 0));
        assertEquals(1, result.getIntExtra("level", -1));
        assertEquals(wrong, result.getIntExtra("answer", 0));
        assertEquals(question, result.getStringExtra("str"));
    }

    @Test
    public void countdownEndingOpensTheResultScreen() throws InterruptedException {
        MineCptPanel game = GameTestSupport.launch(MineCptPanel.class).get();
        press(game, solve(question(game)));
        String question = question(game);

        // Waits in real time, so this test takes about three seconds.
        GameTestSupport.runUntilFinishing(game);

        assertTrue("the countdown did not end the game", game.isFinishing());
        for (int bar : new int[] {R.id.sesion1, R.id.sesion2, R.id.sesion3}) {
            // All three progress bars must be empty once the time has run out.
            assertEquals(0, ((ProgressBar) game.findViewById(bar)).getProgress());
        }
        Intent result = shadowOf(game).getNextStartedActivity();
        assertEquals(GameOverResAty.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("game", 0));
        assertEquals(1, result.getIntExtra("level", -1));
        // 4 is the answer code GameOverResAty shows for a timeout.
        assertEquals(4, result.getIntExtra("answer", 0));
        assertEquals(question, result.getStringExtra("str"));
    }
}
