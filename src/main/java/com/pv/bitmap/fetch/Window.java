package com.pv.bitmap.fetch;

/**
 * This class represents a sequential set of elements of a list. A window has
 * information about the properties of the chunk it represents, but not really
 * the data.
 */
public final class Window
{
    /**
     * The start position in the list where the window is conceptually
     * located.
     */
    private int start = -1;
   
    /**
     * The size of the window.
     */
    private int length = 0;
    
    /**
     * The actual start value for the window, as resolved by a WindowFetcher.
     */
    private int offset = 0;
    
    /**
     * Basic constructor. Initializes to an invalid Window.
     */
    public Window()
    {
        // A start of -1 with a length of 0 makes isValid() return false.
        this.start = -1;
        this.length = 0;
        this.offset = 0;
    }
    
    /**
     * Builds a window with specific start and count values. The values
     * aren't validated.
     * @param start The start offset.
     * @param length The length of the Window.
     */
    public Window(int start, int length)
    {
        set(start, length);
        // The offset starts at 0 whatever the start is, and setOffset changes it later.
        this.offset = 0;
    }
   
    /**
     * Determines whether the Window is valid. A valid window has a positive
     * start and length.
     * @return True if the Window is valid, false otherwise.
     */
    public final boolean isValid()
    {
        // The start must be above zero, so a window at position 0 counts as invalid, as does the
        // default of -1.
        return (start > 0) && (length > 0);
    }
    
    /**
     * Sets the new start and length values for the window.
     * @param start New start.
     * @param length New length.
     */
    public final void set(int start, int length)
    {
        this.start = start;
        this.length = length;
    }
    
    /**
     * Gets the start value.
     * @return The start.
     */
    public final int getStart()
    {
        return start;
    }
    
    /**
     * Gets the end value.
     * @return The end.
     */
    public final int getEnd()
    {
        // The end is inclusive. Start 5 with length 3 gives 7; a length of 0 gives start minus
        // one.
        return (start + length - 1);
    }
    
    /**
     * Gets the number of elements.
     * @return The length
     */
    public final int getLength()
    {
        return length;
    }
    
    /**
     * Gets the window offset (see the class description).
     * @return The Window offset.
     */
    public final int getOffset()
    {
        return offset;
    }
    
    /**
     * Sets the window offset (see the class description).
     * @param offset The new offset.
     */
    public final void setOffset(int offset)
    {
        this.offset = offset;
    }
    
    /**
     * Determines whether a specific position lies inside the Window.
     * @param index The position of an element that will be checked.
     * @return True if the Window contains the provided element index, false otherwise.
     */
    public final boolean contains(int index)
    {
        // Checks the half-open range from start up to start + length. Start 5 with length 3
        // contains 5 through 7.
        return ((start <= index) && (start + length > index));
    }
    
    /**
     * Determines whether a specific position lies inside the Window, or close to
     * it. Close to it is defined as inside the same Window that would be created
     * if the current Window was extended by the provided margin value both sides.
     * @param index The position of an element that will be checked.
     * @param marginLength The margin added to both sides of the Window.
     * @return True if the Window contains the provided element index or if the
     * distance between the index and the window is within the provided
     * margin value.
     */
    public final boolean containsWithMargin(int index, int marginLength)
    {
        // The margin widens both sides. Start 5, length 3 and margin 2 accept 3 through 9.
        return ((start - marginLength) <= index)
                && ((start + length + marginLength) > index);
    }
}
