/*
 * Plays the game window through its own Swing parts, putting text in the field and firing its
 * action the way Enter does. Each test calls start, which builds a Game, finds the text field and
 * the game panel in the content pane and enters a player name. Falling words are read as the
 * JLabel children of that panel, and lives and score as labels found by their text prefix.
 * Reflection reaches the game's private word vector and the fields on each Word, so random speeds
 * and items can be fixed. waitFor polls until the game thread has moved on, and @After disposes
 * the window.
 */
package final_project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** Plays the game's own window as a person would: the text field, Enter, Esc and the labels. */
public class GameTest {
	/**
	 * Set by start; JUnit 4 makes a new test instance per method, so these never carry over
	 * between tests.
	 */
	private Game game;
	private JTextField field;
	private JPanel gamePanel;

	@Test
	public void theWindowOpensWithTenLivesNoScoreAndTheTextField() throws Exception {
		start(null);
		assertEquals("Typing Practice Game", game.getTitle());
		assertTrue(game.isShowing() && field.isShowing() && field.isEditable());
		assertEquals("Life: 10", label("Life"));
		assertEquals("Score: 0", label("Score"));
	}

	@Test
	public void wordsFallFromTheListInItemColoursAndOneAtTheBottomCostsALife() throws Exception {
		start("tester");
		// Read from the working directory; each falling label's text must be one of these lines.
		List<String> list = Files.readAllLines(Paths.get("words.txt"));
		Set<JLabel> seen = new HashSet<>();
		waitFor("a word at the bottom", () -> {
			for (JLabel l : words()) {
				Game.Word w = word(l);
				// seen.add lets each label be checked once; a null Word is retried on a later
				// poll.
				if (w != null && seen.add(l)) {
					assertTrue(l.getText(), list.contains(l.getText()));
					int item = w.getItem();
					Color c = l.getForeground();
					// Written as equivalences, so item 1 must be red, item 2 blue, and any other
					// item neither colour.
					assertTrue(item + " " + c, (item == 1) == (c == Color.RED) && (item == 2) == (c == Color.BLUE));
				}
			}
			return "Life: 9".equals(label("Life"));
		}, 120);
		List<JLabel> gone = new ArrayList<>();
		// A label removed from the panel has no parent; exactly one should be gone, and it must
		// have reached below y 450.
		for (JLabel l : seen) if (l.getParent() == null) gone.add(l);
		assertEquals(1, gone.size());
		assertTrue(gone.get(0).getY() > 450);
	}

	@Test
	public void typingAFallingWordScoresAndAnyOtherEntryCostsALife() throws Exception {
		start("tester");
		waitFor("a word", () -> !words().isEmpty(), 6);
		JLabel typed = words().get(0);
		enter(typed.getText());
		// Each typed word is worth 10 points.
		waitFor("Score: 10", () -> "Score: 10".equals(label("Score")), 2);
		assertNull(typed.getParent());
		assertEquals("Life: 10", label("Life"));
		waitFor("two words", () -> words().size() >= 2, 14);
		JLabel first = words().get(0), second = words().get(1);
		// Both words go in one event-thread turn, so the score goes from 10 to 30.
		enter(first.getText(), second.getText());
		waitFor("Score: 30", () -> "Score: 30".equals(label("Score")), 2);
		assertTrue(first.getParent() == null && second.getParent() == null);
		// invokeAndWait has run the action by now, so the life loss is checked without waiting.
		enter("no such word");
		assertEquals("Life: 9", label("Life"));
		enter("");
		assertEquals("Life: 8", label("Life"));
	}

	@Test
	public void aRedWordSlowsTheFallAndABlueWordPausesIt() throws Exception {
		start("tester");
		waitFor("two words", () -> words().size() >= 2, 9);
		JLabel watched = words().get(0);
		set(watched, "speed", 1);
		int normal = fall(watched, 3000);
		typeItem(words().get(1), 1, "Score: 10");
		int slowed = fall(watched, 3000);
		// The slowed fall must be under three quarters of the normal one; for example, with 40 px
		// normal, slowed must be 29 px or less.
		assertTrue(normal + " then " + slowed, slowed * 4 < normal * 3);
		waitFor("two words", () -> words().size() >= 2, 6);
		typeItem(words().get(1), 2, "Score: 20");
		// A blue word stops the fall completely for at least two seconds.
		assertEquals(0, fall(watched, 2000));
		int y = watched.getY();
		waitFor("the fall to go on", () -> watched.getY() > y, 8);
	}

	@Test
	public void escOnTheGamePanelPausesAndResumesTheWords() throws Exception {
		start("tester");
		waitFor("a word", () -> !words().isEmpty(), 6);
		JLabel watched = words().get(0);
		// Robot sends real mouse and key events, so this test needs a screen.
		Robot robot = new Robot();
		Point p = field.getLocationOnScreen();
		robot.mouseMove(p.x + 10, p.y + 10);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		waitFor("focus on the text field", field::isFocusOwner, 3);
		// Tab moves focus from the field to the panel, where Esc is sent.
		press(robot, KeyEvent.VK_TAB);
		waitFor("focus on the game panel", gamePanel::isFocusOwner, 3);
		press(robot, KeyEvent.VK_ESCAPE);
		// Gives the pause time to take effect before the baseline is taken.
		Thread.sleep(400);
		int y = watched.getY(), count = words().size();
		Thread.sleep(3500);
		assertEquals(y, watched.getY());
		assertEquals(count, words().size());
		// While paused, a wrong entry leaves the lives unchanged.
		enter("no such word");
		assertEquals("Life: 10", label("Life"));
		press(robot, KeyEvent.VK_ESCAPE);
		waitFor("the words to fall again", () -> watched.getY() > y, 3);
	}

	@Test
	public void atLifeZeroTheGameEndsAndTheNameAndScoreAreAppended() throws Exception {
		Path scores = Paths.get("score.txt");
		// Any existing score file is saved and restored in finally, so the test leaves it as it
		// found it.
		String before = Files.exists(scores) ? Files.readString(scores) : null;
		try {
			start("Alice");
			// Ten misses starting from ten lives bring the count to zero.
			for (int i = 0; i < 10; i++) enter("no such word");
			assertEquals("Life: 0", label("Life"));
			waitFor("GAME OVER", () -> words().size() == 1 && "GAME OVER".equals(words().get(0).getText()), 3);
			// The name and then the score are appended, each followed by a newline.
			String expected = (before == null ? "" : before) + "Alice\n0\n";
			waitFor("score.txt", () -> Files.exists(scores) && expected.equals(Files.readString(scores)), 3);
		} finally {
			if (before == null) Files.deleteIfExists(scores);
			else Files.writeString(scores, before);
		}
	}

	@After
	public void end() throws Exception {
		SwingUtilities.invokeAndWait(game::dispose);
	}

	private void start(String name) throws Exception {
		game = new Game();
		// If several fields or panels exist, the last of each is kept.
		for (Component c : game.getContentPane().getComponents()) {
			if (c instanceof JTextField) field = (JTextField) c;
			else if (c instanceof JPanel) gamePanel = (JPanel) c;
		}
		// With null, no name is entered; the first test checks the window in that state.
		if (name != null) enter(name);
	}

	/** Enters each text in one turn of the event thread, as fast typing between two game ticks would. */
	private void enter(String... texts) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (String text : texts) {
				field.setText(text);
				field.postActionEvent();
			}
		});
	}

	private String label(String prefix) {
		for (Component c : game.getContentPane().getComponents())
			if (c instanceof JLabel && ((JLabel) c).getText().startsWith(prefix)) return ((JLabel) c).getText();
		return null;
	}

	private List<JLabel> words() {
		List<JLabel> labels = new ArrayList<>();
		// The cast relies on every child of the game panel being a JLabel.
		for (Component c : gamePanel.getComponents()) labels.add((JLabel) c);
		return labels;
	}

	/** The game's own Word behind a falling label, or null before the game has stored it. */
	private Game.Word word(JLabel label) throws Exception {
		Field wd = Game.class.getDeclaredField("wd");
		wd.setAccessible(true);
		// The vector is copied first, so changes the game makes to it do not disturb this loop;
		// the first Word whose text equals the label is returned.
		for (Object w : new ArrayList<>((Vector<?>) wd.get(game)))
			if (label.getText().equals(((Game.Word) w).getWord())) return (Game.Word) w;
		return null;
	}

	/** Sets a value that the game draws by chance on the Word behind a label. */
	private void set(JLabel label, String name, int value) throws Exception {
		Field f = Game.Word.class.getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(word(label), value);
	}

	private void typeItem(JLabel label, int item, String score) throws Exception {
		set(label, "item", item);
		enter(label.getText());
		waitFor(score, () -> score.equals(label("Score")), 2);
	}

	private int fall(JLabel label, long millis) throws Exception {
		int y = label.getY();
		Thread.sleep(millis);
		// A positive result is how many pixels the label moved down.
		return label.getY() - y;
	}

	private static void press(Robot robot, int key) {
		robot.keyPress(key);
		robot.keyRelease(key);
	}

	private interface Check {
		boolean holds() throws Exception;
	}

	private static void waitFor(String what, Check check, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		// A check that already holds returns at once; otherwise it polls every 50 ms and fails
		// once the deadline has passed.
		while (!check.holds()) {
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}
}
