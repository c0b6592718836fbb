/*
 * Opens a 600x600 frame that exits the program when closed, then asks for settings and starts the
 * game.
 */
package Zalvono;

import javax.swing.JFrame;

public class Main {
	public static void main(String[] args) {
		JFrame game_window = new JFrame();
		game_window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		game_window.setVisible(true);
		game_window.setSize(600, 600);
				
		GameZalvono game = new GameZalvono(game_window);
		game.create();
	}
}
