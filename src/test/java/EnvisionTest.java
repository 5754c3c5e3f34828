/*
 * Drives the Envision MIDlet through MicroEmulator's headless runner. Each test launches a fresh
 * instance and waits until it has a current screen. It then sends keypad codes through the display
 * and reads the MIDlet's fields to check the result. Keys and paints run on the emulator's event
 * thread, so every check that follows a key goes through await. The helpers build on each other:
 * key sends a code, guess adds the wait for the "guessed" state, and playToResults chains them
 * over all ten tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/** Plays Envision in MicroEmulator's headless phone, keys sent as the keypad sends them. */
public class EnvisionTest {
    Envision envision;
    DisplayAccess display;

    @Before
    public void start() throws Exception {
        // Remembering the MIDlet from the previous test lets the wait tell the new instance apart
        // from the old one.
        Object before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--appclassloader", "system", "Envision"});
        // All three parts of the condition are needed: a new MIDlet, a display access, and a
        // screen already shown.
        await(() -> MIDletBridge.getCurrentMIDlet() != before
                && MIDletBridge.getMIDletAccess().getDisplayAccess() != null
                && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() != null);
        envision = (Envision) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Keys and paints run on the emulator's event thread: waits for their outcome, with a bound. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The limit is five seconds, polled every 10 ms. A condition that never holds fails the
        // test instead of hanging it.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    void key(int code) {
        display.keyPressed(code);
    }

    void awaitTest(int test) throws Exception {
        await(() -> envision.tests == test && display.getCurrent() == envision.gamescreen);
    }

    void guess(int shape) throws Exception {
        key(Canvas.KEY_NUM0 + shape);
        await(() -> envision.stat == "guessed");
    }

    int hidden() {
        // Tests are counted from 1, so the shape for test t is stored at rands[t-1].
        return envision.rands[envision.tests - 1];
    }

    int wrong() {
        // Maps every shape from 1 to 4 onto a different one, for example 4 to 1 and 2 to 3, so the
        // guess is always wrong.
        return hidden() % 4 + 1;
    }

    /** Plays a whole game to its results, the first `right` tests guessed right. */
    void playToResults(int right) throws Exception {
        key(Canvas.KEY_NUM5);
        for (int t = 1; t <= 10; t++) {
            awaitTest(t);
            // With right = 7, tests 1 to 7 are guessed right and tests 8 to 10 wrong. That is the
            // 70% later checked in the share URL.
            guess(t <= right ? hidden() : wrong());
            key(Canvas.KEY_NUM5);
        }
        await(() -> envision.stat == "finish");
    }

    @Test
    public void startShowsTheMainMenuWithEveryImageLoaded() {
        assertSame(envision.maincanvas, display.getCurrent());
        assertNotNull(envision.facebook);
        for (int i = 0; i <= 4; i++) {
            assertNotNull(envision.pics[i]);
            assertNotNull(envision.smallpics[i]);
        }
    }

    @Test
    public void keyOneFixesTenTestsOfHiddenShapes() throws Exception {
        // Even with totaltests lowered to 3, the game is still expected to draw ten hidden shapes.
        envision.totaltests = 3;
        key(Canvas.KEY_NUM1);
        awaitTest(1);
        assertEquals(10, envision.rands.length);
        for (int shape : envision.rands) {
            assertTrue(shape >= 1 && shape <= 4);
        }
    }

    @Test
    public void keyFiveStartsAGameAtTheFirstTest() throws Exception {
        key(Canvas.KEY_NUM5);
        awaitTest(1);
        assertEquals(10, envision.rands.length);
    }

    @Test
    public void aRightGuessScoresOnceAndOnlyADigitBeforeItCounts() throws Exception {
        key(Canvas.KEY_NUM5);
        awaitTest(1);
        key(Canvas.KEY_NUM5);
        int shape = hidden();
        guess(shape);
        assertEquals(1, envision.tests);
        assertEquals(1, envision.point);
        display.repaint();
        display.serviceRepaints();
        // A second digit pressed after the guess has been painted must not change the score or the
        // recorded guess.
        key(Canvas.KEY_NUM0 + wrong());
        key(Canvas.KEY_NUM5);
        awaitTest(2);
        assertEquals(1, envision.point);
        assertEquals(shape, envision.guessed);
        guess(wrong());
        assertEquals(1, envision.point);
    }

    @Test
    public void keyFiveAfterAGuessShowsTheNextTest() throws Exception {
        key(Canvas.KEY_NUM5);
        awaitTest(1);
        guess(wrong());
        key(Canvas.KEY_NUM5);
        awaitTest(2);
        // Moving to the next test resets the current guess to 0.
        assertEquals(0, envision.guess);
        display.repaint();
        display.serviceRepaints();
        assertEquals(2, envision.tests);
    }

    @Test
    public void theResultsCarryTheAccuracyInTheShareUrl() throws Exception {
        playToResults(7);
        assertTrue(envision.surl, envision.surl.contains("score=70&"));
    }

    @Test
    public void aKeyOnTheResultsReturnsToTheMenuAndTheNextGameStartsFromZero() throws Exception {
        playToResults(10);
        key(Canvas.KEY_NUM2);
        await(() -> display.getCurrent() == envision.maincanvas);
        assertEquals(0, envision.point);
        key(Canvas.KEY_NUM5);
        awaitTest(1);
        guess(hidden());
        assertEquals(1, envision.point);
    }

    @Test
    public void keyEightSharesTheScoreAndClosesTheGame() throws Exception {
        List<String> messages = new CopyOnWriteArrayList<String>();
        List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();
        // Collects the text of every emulator message. Sharing is expected to report the share URL
        // through one of them.
        Message.addListener((level, title, text, throwable) -> messages.add(text));
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Catches exceptions thrown on any thread while the game closes. The previous handler is
        // restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            playToResults(3);
            key(Canvas.KEY_NUM8);
            await(() -> MIDletBridge.getMIDletContext(envision) == null && !messages.isEmpty());
            // Gives threads still running after destruction time to throw before the check below.
            Thread.sleep(200);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // 3 right out of 10 gives score=30, followed by the game name at the end of the URL.
        assertTrue(messages.get(0), messages.get(0).endsWith("score=30&game=demo"));
        assertEquals(new ArrayList<Throwable>(), uncaught);
    }

    @Test
    public void theExitCommandDestroysTheMidlet() throws Exception {
        // Fires the Exit command as if it had been chosen on the menu screen.
        display.commandAction(envision.cmdExit, envision.maincanvas);
        await(() -> MIDletBridge.getMIDletContext(envision) == null);
    }
}
