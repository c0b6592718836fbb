package Zalvono;

import javax.swing.JButton;

/**
 * One board cell; _value counts adjacent mines and is set only by GameZalvono.setMines.
 */
public class Field
{
	public int _value = 0;
	public boolean _visible = false;
	public boolean _mine = false;
	public JButton _btn;

	public Field(JButton btn)
	{
		_btn = btn;
	}
}
