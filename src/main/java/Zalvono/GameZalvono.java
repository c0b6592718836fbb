/*
 * Runs a square mine-sweeping game inside a Swing frame. The constructor asks for a board size and
 * a mine percentage. create then sets the mine count, builds one button per cell, places the mines
 * and paints the board. Each click reveals cells through discover, and drawBoard then repaints the
 * board and checks for a win or a loss. _hidden starts at the cell count and drops only when a
 * safe cell is revealed, so it reaches _bombs once every safe cell is open.
 */
package Zalvono;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class GameZalvono {
	public int _size = 0;
	public int _difficulty = 0;

	private JFrame _window;
	private Field[][] _board;
	private int _bombs;
	private int _hidden;

	public GameZalvono(JFrame window) {
		_window = window;
		showSettings();
	}

	/**
	 * A win needs _hidden to equal _bombs with no mine revealed. Either outcome shows a dialog and
	 * then sends WINDOW_CLOSING, which triggers the frame's default close operation.
	 */
	private void checkWin(boolean game_over)
	{
		boolean close = false;

		if(_hidden == _bombs && game_over == false)
		{
			JOptionPane.showMessageDialog(null, "Wszystkie bomby zosta\u0142y zneutralizowane", "Gratulacje!", JOptionPane.INFORMATION_MESSAGE);
			close = true;
		}

		if(game_over == true)
		{
			JOptionPane.showMessageDialog(null, "Zdetonowa\u0142e\u015b(a\u015b) bomb\u0119 :(", "Przegrana", JOptionPane.INFORMATION_MESSAGE);
			close = true;
		}

		if(close == true)
		{
			_window.dispatchEvent(new WindowEvent(_window, WindowEvent.WINDOW_CLOSING));
		}
	}

	public void create()
	{
		_hidden = _size * _size;
		// Bomb count is difficulty percent of all cells, at least two and at most all cells but
		// one, so the game is never won before a move; size 5 at 10% gives 25*10/100 = 2.
		_bombs = (_hidden * _difficulty) / 100;
		_bombs = _bombs > 1 ? _bombs : 2;
		_bombs = _bombs < _hidden ? _bombs : _hidden - 1;

		_window.setLayout(new GridLayout(_size, _size));
		_window.setTitle("Zalvono by Jan Nowak " + "[Plansza: " + _size + "x" + _size + ", poziom trudno\u015bci: " + _difficulty + "%]");

		if(_size > 10) _window.setExtendedState(JFrame.MAXIMIZED_BOTH);

		generateBoard();
		drawBoard();
	}

	/**
	 * Repaints every cell after each click. checkWin(false) runs last so that revealing the final
	 * safe cell ends the game.
	 */
	private void drawBoard()
	{
		for (int i = 0; i < _size; ++i)
		{
			for (int k = 0; k < _size; ++k)
			{
				Field field = _board[i][k];
				
				if(field._visible)
				{
					if(field._mine == false)
					{
						if(field._value == 0)
							field._btn.setText("");
						else
							field._btn.setText(String.valueOf(field._value));

						field._btn.setBackground(Color.white);
					}
					else
					{
						field._btn.setText("[x]");
						field._btn.setBackground(Color.red);

						checkWin(true);
					}
				}
				else
				{
					field._btn.setText("?");
				}
			}
		}

		checkWin(false);
	}

	/**
	 * Coordinates off the board and cells already shown return at once, which also stops the
	 * recursion. A revealed mine is left for drawBoard to report.
	 */
	private void discover(int x, int y)
	{
		if(x < 0 || x > _size - 1) return;
		if(y < 0 || y > _size - 1) return;

		Field field = _board[x][y];
		if(field._visible == true) return;

		field._visible = true;
		if(field._mine == false)
			--_hidden;

		// A safe cell with no adjacent mines opens its neighbours recursively. The spread keeps
		// going through empty cells and stops at numbered cells, which open but go no further.
		if(field._value == 0 && field._mine == false)
		{
			discover(x - 1, y - 1);
			discover(x - 1, y + 0);
			discover(x - 1, y + 1);

			discover(x + 1, y - 1);
			discover(x + 1, y + 0);
			discover(x + 1, y + 1);

			discover(x + 0, y - 1);
			discover(x + 0, y + 0);
			discover(x + 0, y + 1);
		}
	}

	private void generateBoard() {
		_board = new Field[_size][_size];

		for (int i = 0; i < _size; ++i) {
			for (int k = 0; k < _size; ++k) {
				// The loop indices are copied into final locals so the anonymous listener can
				// capture this cell's coordinates.
				final int pos_x = i;
				final int pos_y = k;
						
				JButton btn = new JButton("");

				btn.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						discover(pos_x, pos_y);
						drawBoard();
					}
				});

				_window.add(btn);
				_board[i][k] = new Field(btn);
			}
		}

		setMines();
	}

	private void setMines()
	{
		// Draws random cells, skipping ones already mined, until _bombs mines are placed. Each new
		// mine adds one to every non-mine cell in its 3x3 block, clipped at the board edges.
		int count = _bombs;
		Random rand = new Random();

		while(count > 0)
		{
			int rand_x = rand.nextInt(_size);
			int rand_y = rand.nextInt(_size);

			if(_board[rand_x][rand_y]._mine == false)
			{
				_board[rand_x][rand_y]._mine = true;
				--count;

				for(int i = -1; i < 2; ++i)
				{
					for(int k = -1; k < 2; ++k)
					{
						if(rand_x + i < 0 || rand_y + k < 0) continue;
						if(rand_x + i >= _size || rand_y + k >= _size) continue;
						if(_board[rand_x + i][rand_y + k]._mine == false)
							_board[rand_x + i][rand_y + k]._value++;
					}
				}
			}
		}
	}

	private void showSettings() {
		String size_txt;
		// A cancelled or non-numeric entry makes parseInt throw, and _size keeps its old value;
		// the starting 0 keeps the loop asking.
		do {
			size_txt = JOptionPane.showInputDialog("Wprowadz rozmiar planszy: [od 5 do 20]");
			try {
				_size = Integer.parseInt(size_txt);
			} catch (NumberFormatException nfe) {
			}
		} while (_size < 5 || _size > 20);

		String difficulty_txt;
		do {
			difficulty_txt = JOptionPane.showInputDialog("Wprowadz poziom trudno\u015bci: [od 1 do 100]");

			try {
				_difficulty = Integer.parseInt(difficulty_txt);
			} catch (NumberFormatException nfe) {
			}
		} while (_difficulty < 1 || _difficulty > 100);
	}
}
