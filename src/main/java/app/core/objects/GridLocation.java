package app.core.objects;

/**
 * A cell on a page grid: x is the column, y the row. (-1, -1) means no cell.
 */
public class GridLocation {

	public int x;
	public int y;

	public GridLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * @return true when both locations point at the same cell
	 */
	public boolean isSame(GridLocation other) {
		return other != null && other.x == x && other.y == y;
	}

	public GridLocation copy() {
		return new GridLocation(x, y);
	}

	public void copyFrom(GridLocation other) {
		this.x = other.x;
		this.y = other.y;
	}

	/**
	 * Moves this location by the other one, cell by cell.
	 */
	public void add(GridLocation other) {
		this.x += other.x;
		this.y += other.y;
	}

	/**
	 * @return true when the location points at no cell (a negative column or row)
	 */
	public boolean isNotSet() {
		return x < 0 || y < 0;
	}

	/**
	 * Keeps the column such that a button spanning {@code span} columns stays between min and max.
	 * For example with min 0, max 4 and span 2 the column ends up between 0 and 3.
	 */
	public void cropX(int min, int max, int span) {
		x = crop(x, min, max, span);
	}

	/**
	 * Keeps the row such that a button spanning {@code span} rows stays between min and max.
	 */
	public void cropY(int min, int max, int span) {
		y = crop(y, min, max, span);
	}

	private static int crop(int value, int min, int max, int span) {
		int highest = max - Math.max(span, 1) + 1;
		if (value > highest) {
			value = highest;
		}
		if (value < min) {
			value = min;
		}
		return value;
	}

	/**
	 * Moves to the next cell, row by row: to the right, and at the end of a row to the first
	 * column of the next row.
	 *
	 * @return false, without moving, when this is the last cell of the grid
	 */
	public boolean moveOneCell(int columns, int rows) {
		int nextX = x + 1;
		int nextY = y;
		if (nextX >= columns) {
			nextX = 0;
			nextY++;
		}
		if (nextY >= rows) {
			return false;
		}
		x = nextX;
		y = nextY;
		return true;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
