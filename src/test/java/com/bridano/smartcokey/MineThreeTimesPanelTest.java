/*
 * Tests the judging game MineThreeTimesPanel. The helpers identify each hand's picture by its
 * drawable resource id, map it to 0 stone, 1 scissors or 2 cloth, and pick a button that judges
 * the turn right or wrong. The tests make right judgements until all nine pairings have appeared.
 * They then check that a wrong judgement, and the countdown running out, hand the score, the turn
 * text and the answer to GameOverResAty.
 */
package com.bridano.smartcokey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;

import com.bridano.smartcokey.usingside.GameOverResAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MineThreeTimesPanelTest {

    /**
     * Indexed by gesture, so shownTurn builds the "stone VS scissors" text that the game is
     * expected to hand on as "str".
     */
    private static final String[] NAMES = {"stone", "scissors", "cloth"};
    // Indexed by (left - right) mod 3: 0 a draw, 1 the right hand wins, 2 the left hand wins.
    private static final int[] BUTTONS = {R.id.cai_btn_two, R.id.cai_btn_three, R.id.cai_btn_one};

    /** 0 stone, 1 scissors, 2 cloth, read from the picture that the hand shows. */
    static int gesture(MineThreeTimesPanel game, int image, int... drawables) {
        // getCreatedFromResId is Robolectric's record of the resource the drawable came from; the
        // order of the varargs fixes the gesture numbers.
        int shown = shadowOf(((ImageView) game.findViewById(image)).getDrawable()).getCreatedFromResId();
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] == shown) {
                return i;
            }
        }
        throw new AssertionError("not a picture of this hand: " + shown);
    }

    static int left(MineThreeTimesPanel game) {
        return gesture(game, R.id.left_fight_img, R.drawable.zuoshitou, R.drawable.zuojiandao, R.drawable.zuobu);
    }

    static int right(MineThreeTimesPanel game) {
        return gesture(game, R.id.right_fight_img, R.drawable.youshitou, R.drawable.youjiandao, R.drawable.youbu);
    }

    /** The button that judges the shown turn right: stone beats scissors beats cloth beats stone. */
    static int rightButton(MineThreeTimesPanel game) {
        // Left stone 0 and right scissors 1 give (0 - 1 + 3) % 3 = 2, cai_btn_one, a left-hand
        // win. Left stone 0 and right cloth 2 give 1, cai_btn_three, a right-hand win. The +3
        // keeps Java's % from going negative.
        return BUTTONS[(left(game) - right(game) + 3) % 3];
    }

    /** A button that judges the shown turn wrong: the one after the right one. */
    static int wrongButton(MineThreeTimesPanel game) {
        // +4 is the right index plus one, mod 3, so it always picks another button: a draw (index
        // 0) gives index 1, cai_btn_three.
        return BUTTONS[(left(game) - right(game) + 4) % 3];
    }

    static String shownTurn(MineThreeTimesPanel game) {
        return NAMES[left(game)] + " VS " + NAMES[right(game)];
    }

    @Test
    public void rightJudgementsOfEveryPairingBringNewTurns() {
        ActivityController<MineThreeTimesPanel> controller = GameTestSupport.launch(MineThreeTimesPanel.class);
        MineThreeTimesPanel game = controller.get();
        Set<String> seen = new HashSet<String>();
        // Nine is the 3 × 3 ordered pairings; the 1000-turn limit bounds the loop if some pairing
        // never appears.
        for (int turn = 0; turn < 1000 && seen.size() < 9; turn++) {
            String shown = shownTurn(game);
            seen.add(shown);
            game.findViewById(rightButton(game)).performClick();
            assertFalse("a right judgement of " + shown + " ended the game", game.isFinishing());
        }
        assertEquals(9, seen.size());
        assertNotNull(game.findViewById(R.id.left_fight_img).getAnimation());
        assertNotNull(game.findViewById(R.id.right_fight_img).getAnimation());
        controller.pause().stop().destroy();
    }

    @Test
    public void wrongJudgementOpensTheResultScreen() {
        MineThreeTimesPanel game = GameTestSupport.launch(MineThreeTimesPanel.class).get();
        String shown = shownTurn(game);
        // The turn and the button are read before the click, which ends the game.
        Button wrong = game.findViewById(wrongButton(game));

        wrong.performClick();

        assertTrue(game.isFinishing());
        // The pressed button is expected to be disabled after a wrong judgement.
        assertFalse(wrong.isEnabled());
        Intent result = shadowOf(game).getNextStartedActivity();
        assertEquals(GameOverResAty.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("game", 0));
        // Level 0, since no right judgement came first.
        assertEquals(0, result.getIntExtra("level", -1));
        assertEquals(wrong.getText().toString(), result.getStringExtra("caiquan_answer"));
        assertEquals(shown, result.getStringExtra("str"));
    }

    @Test
    public void countdownEndingOpensTheResultScreenWithTheShownTurn() throws InterruptedException {
        MineThreeTimesPanel game = GameTestSupport.launch(MineThreeTimesPanel.class).get();
        // Judged right until the new turn differs from the one judged, so a stale turnDescription
        // would show.
        int level = 0;
        String judged;
        do {
            judged = shownTurn(game);
            game.findViewById(rightButton(game)).performClick();
            // Counts the right judgements, which become the level handed on.
            level++;
        } while (shownTurn(game).equals(judged));
        String shown = shownTurn(game);

        GameTestSupport.runUntilFinishing(game);

        assertTrue("the countdown did not end the game", game.isFinishing());
        Intent result = shadowOf(game).getNextStartedActivity();
        assertEquals(GameOverResAty.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("game", 0));
        assertEquals(level, result.getIntExtra("level", -1));
        // With no button pressed, the extra holds the four-letter string "null" rather than being
        // absent.
        assertEquals("null", result.getStringExtra("caiquan_answer"));
        assertEquals(shown, result.getStringExtra("str"));
    }
}
