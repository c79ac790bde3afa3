/*
 * A growable int array used as a stack, with push and pop at the end, a linear search, reads by
 * position and removal of elements from the front.
 */
package unnamed;

public final class IntStack
{
	private int[] elements;
	private int size;

	public IntStack(int capacity)
	{
		// A non-positive capacity still gets one slot, so push always has an array to copy from.
		if (capacity > 0)
		{
			this.elements = new int[capacity];
			return;
		}
		this.elements = new int[1];
	}

	public IntStack()
	{
		this(16);
	}

	public final int getSize()
	{
		return this.size;
	}

	public final boolean isEmpty()
	{
		if (this.size == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public final boolean contains(int value)
	{
		int index = 0;
		int found;

		while (true)
		{
			if (index >= this.size)
			{
				found = -1;
				break;
			}

			if (this.elements[index] == value)
			{
				found = index;
				break;
			}

			++index;
		}

		if (found >= 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public final int getElement(int index)
	{
		// Only the array length limits the index, so slots at or past size return stale values.
		return this.elements[index];
	}

	public final int pop()
	{
		if (this.size > 0)
		{
			int value = this.elements[--this.size];
			return value;
		}
		else
		{
			throw new IllegalStateException("vector contain no element");
		}
	}

	public final void push(int value)
	{
		int required = this.size + 1;

		if (required > this.elements.length)
		{
			int[] old = this.elements;
			// Grows by exactly one slot, so each push past the current capacity copies the whole
			// array.
			this.elements = new int[required];
			System.arraycopy(old, 0, this.elements, 0, this.size);
		}

		this.elements[this.size++] = value;
	}

	public final void discardFirst(int count)
	{
		if (count >= this.size)
		{
			this.size = 0;
			return;
		}
		else
		{
			this.size = this.size - count;
			// Shifts the survivors to the front: [1,2,3,4] with count 1 leaves [2,3,4].
			System.arraycopy(this.elements, count, this.elements, 0, this.size);
			return;
		}
	}

	public final void clear()
	{
		this.size = 0;
	}

	public final int[] getElements()
	{
		// Hands out the live backing array, which can be longer than size; entries from size on
		// are leftovers.
		return this.elements;
	}

	public final String toString()
	{
		int last = this.size - 1;
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");

		for (int i = 0; i <= last; ++i)
		{
			buffer.append(this.elements[i]);

			if (i < last)
			{
				buffer.append(", ");
			}
		}

		buffer.append("]");
		return buffer.toString();
	}
}
