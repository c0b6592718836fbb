/*
 * Drives the Swing mine game from JUnit. A helper thread answers each modal option dialog the game
 * opens and logs the dialog's title and message. Meanwhile the test thread builds the board,
 * clicks its buttons and reads the private board by reflection. newGame answers the size and
 * difficulty prompts before the board exists, and any later dialog needs an answer call made
 * before the click that opens it. After every test, close checks that the expected dialogs came
 * and disposes the windows.
 */
package Zalvono;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The test body runs on its own thread, so a dialog left unanswered, which blocks that thread in a
 * modal loop, fails the test after 20 seconds instead of hanging.
 */
@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class GameZalvonoTest {
	// Each dialog answered ("title message") and each closing event sent to the game's window, in order.
	final List<String> events = new CopyOnWriteArrayList<>();
	/**
	 * Set by answer; each call replaces it, so close joins only the latest helper.
	 */
	Thread answerer;

	@AfterEach
	void close() throws Exception {
		// A helper still alive after 5 seconds means some dialog it waited for never appeared; the
		// assertion comes last so that windows are disposed even on failure.
		answerer.join(5000);
		boolean waiting = answerer.isAlive();
		answerer.interrupt();
		for (Window w : Window.getWindows()) if (w.isShowing()) w.dispose();
		assertFalse(waiting, "a dialog the test expected never came");
	}

	// Answers the next dialogs in turn with the given texts; null presses Cancel. A dialog is answered only
	// once the calling thread waits in its modal loop: hidden sooner, it would never return.
	void answer(String... answers) {
		// Captured here because inside the lambda currentThread would be the helper itself.
		Thread game = Thread.currentThread();
		answerer = new Thread(() -> {
			try {
				for (String a : answers) {
					JDialog dialog = null;
					while (dialog == null) {
						Thread.sleep(20);
						// WaitDispatchSupport in the game thread's stack shows that the thread is
						// blocked inside a modal dialog's event loop.
						if (Arrays.stream(game.getStackTrace()).anyMatch(e -> e.getClassName().endsWith("WaitDispatchSupport")))
							for (Window w : Window.getWindows())
								if (w instanceof JDialog && w.isShowing()) dialog = (JDialog) w;
					}
					JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
					events.add(dialog.getTitle() + " " + pane.getMessage());
					SwingUtilities.invokeAndWait(() -> {
						if (a != null) pane.setInputValue(a);
						// Setting the value closes the option dialog, so its show call returns OK
						// with the typed text or returns Cancel.
						pane.setValue(a == null ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION);
					});
					while (dialog.isShowing()) Thread.sleep(20);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Daemon, so a helper still polling for a dialog cannot keep the JVM alive.
		answerer.setDaemon(true);
		answerer.start();
	}

	// Builds the game as Main does, on a window whose closing leaves the JVM running.
	Field[][] newGame(String size, String difficulty) throws Exception {
		JFrame frame = new JFrame();
		frame.setVisible(true);
		frame.setSize(600, 600);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				events.add("closing");
			}
		});
		// create shows both prompts modally on this thread, so the helper must already be running.
		answer(size, difficulty);
		GameZalvono game = new GameZalvono(frame);
		game.create();
		answerer.join();
		// Drops the two prompt entries so the tests see only later events.
		events.clear();
		var board = GameZalvono.class.getDeclaredField("_board");
		board.setAccessible(true);
		return (Field[][]) board.get(game);
	}

	// The game ends with one message of the given title, then sends its window the closing event.
	void assertEnded(String title) {
		assertEquals(2, events.size());
		assertTrue(events.get(0).startsWith(title), events.get(0));
		assertEquals("closing", events.get(1));
	}

	/**
	 * Counts mines in the 3x3 block around (x, y), clipped at the edges, and uses board.length for
	 * both axes. The cell itself is included, so callers pass only safe cells. For corner (0,0),
	 * only 4 cells are checked.
	 */
	static int adjacentMines(Field[][] board, int x, int y) {
		int mines = 0;
		for (int i = Math.max(0, x - 1); i <= Math.min(board.length - 1, x + 1); ++i)
			for (int k = Math.max(0, y - 1); k <= Math.min(board.length - 1, y + 1); ++k)
				if (board[i][k]._mine) ++mines;
		return mines;
	}

	@Test
	void startAsksUntilSizeAndDifficultyAreValidThenFillsTheWindow() throws Exception {
		// Size answers empty, abc, Cancel, 4 and 21 are each rejected and asked again, then 7 is
		// taken. Difficulty 0 and 101 are rejected, then 30 is taken, so nine prompts are logged.
		answer("", "abc", null, "4", "21", "7", "0", "101", "30");
		Main.main(new String[0]);
		answerer.join(5000);
		JFrame frame = null;
		for (Frame f : Frame.getFrames())
			if (f.isShowing()) frame = (JFrame) f;
		assertEquals(9, events.size());
		for (int i = 0; i < 9; ++i)
			assertTrue(events.get(i).contains(i < 6 ? "rozmiar planszy" : "poziom trudno\u015bci"), events.get(i));
		assertEquals(600, frame.getWidth());
		assertEquals(600, frame.getHeight());
		assertTrue(frame.getTitle().contains("Plansza: 7x7"), frame.getTitle());
		assertTrue(frame.getTitle().contains("poziom trudno\u015bci: 30%"), frame.getTitle());
		// A 7x7 board gives 49 buttons, all still hidden.
		assertEquals(49, frame.getContentPane().getComponentCount());
		for (var button : frame.getContentPane().getComponents())
			assertEquals("?", ((JButton) button).getText());
	}

	@Test
	void newBoardPlacesAtLeastTwoMinesAndCountsNeighboursToTheEdges() throws Exception {
		// Each case is size, difficulty percent and expected mines. A 5x5 board at 1% still gets 2
		// mines, and a 10x10 board at 30% gets 30 of its 100 cells.
		String[][] cases = { { "5", "1", "2" }, { "10", "30", "30" } };
		for (String[] c : cases) {
			Field[][] board = newGame(c[0], c[1]);
			int mines = 0;
			for (int x = 0; x < board.length; ++x)
				for (int y = 0; y < board.length; ++y)
					if (board[x][y]._mine) ++mines;
					else assertEquals(adjacentMines(board, x, y), board[x][y]._value, x + "," + y);
			assertEquals(Integer.parseInt(c[2]), mines);
			// Cleans up before the next case builds a new window.
			close();
		}
	}

	@Test
	void revealShowsTheCountAndOpensBlanksUpToNumberedCells() throws Exception {
		Field[][] board = newGame("20", "10");
		int n = board.length;
		Field numbered = null, blank = null;
		// numbered ends as the last safe cell with a count, and blank as the first safe cell with
		// a zero count.
		for (Field[] row : board)
			for (Field f : row)
				if (!f._mine && f._value > 0) numbered = f;
				else if (!f._mine && blank == null) blank = f;
		numbered._btn.doClick();
		assertEquals(String.valueOf(numbered._value), numbered._btn.getText());
		// Clicking a numbered cell opens only that cell.
		assertEquals(1, Arrays.stream(board).flatMap(Arrays::stream).filter(f -> !f._btn.getText().equals("?")).count());

		blank._btn.doClick();
		assertEquals("", blank._btn.getText());
		for (int x = 0; x < n; ++x)
			for (int y = 0; y < n; ++y) {
				Field f = board[x][y];
				if (f._btn.getText().equals("?")) continue;
				assertFalse(f._mine, x + "," + y);
				assertEquals(f._value == 0 ? "" : String.valueOf(f._value), f._btn.getText());
				// A shown blank has every neighbour shown; any other shown cell is reached from a blank.
				boolean besideBlank = f == blank || f == numbered;
				for (int i = Math.max(0, x - 1); i <= Math.min(n - 1, x + 1); ++i)
					for (int k = Math.max(0, y - 1); k <= Math.min(n - 1, y + 1); ++k) {
						String text = board[i][k]._btn.getText();
						if (f._value == 0) assertNotEquals("?", text, "beside blank " + x + "," + y);
						besideBlank |= text.isEmpty() && board[i][k] != f;
					}
				assertTrue(besideBlank, x + "," + y);
			}
		// Neither click opened a dialog or closed the window.
		assertEquals(List.of(), events);
	}

	@Test
	void clickOnAMineLosesAndClosesTheWindow() throws Exception {
		Field[][] board = newGame("5", "1");
		// Queues the answer to the loss message that the first mine click shows.
		answer("");
		for (Field[] row : board)
			for (Field f : row)
				if (f._mine && events.isEmpty()) {
					f._btn.doClick();
					assertEquals("[x]", f._btn.getText());
					assertEquals(Color.red, f._btn.getBackground());
				}
		assertEnded("Przegrana");
	}

	@Test
	void clearingEverySafeCellWinsAndClosesTheWindow() throws Exception {
		Field[][] board = newGame("5", "1");
		answer("");
		for (Field[] row : board)
			for (Field f : row)
				if (!f._mine && f._btn.getText().equals("?")) {
					assertEquals(List.of(), events);
					f._btn.doClick();
				}
		assertEnded("Gratulacje!");
	}
}
