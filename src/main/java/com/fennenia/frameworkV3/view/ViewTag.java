package com.fennenia.frameworkV3.view;

/**
 * Stores offsets and anchor data on the View instance.
 */
public class ViewTag 
{
	/**
	 * The offsets are the anchor point in scaled pixels. Position is the offset minus size times
	 * anchor; for example, offset 100, width 40, anchor 0.25 gives x 90 and pivot 10.
	 */
	public boolean anchored = false;
	public float anchorX = 0.5f;
	public float anchorY = 0.5f;
	
	// stored to recompute anchor positioning on resize
	public int offsetX = 0;
	public int offsetY = 0;

	/**
	 * Computes and returns the pivot x.
	 * @param width The object's width.
	 * @return The pivot x.
	 */
	public
	int GetPrivotX(int width)
	{
		return (int)(width * anchorX);
	}

	/**
	 * Computes and returns the x position.
	 * @param width The object's width.
	 * @return The x position.
	 */
	public
	int GetXPosition(int width)
	{
		return (int)(offsetX - (width * anchorX));
	}

	/**
	 * Computes and returns the y position.
	 * @param height The object's height.
	 * @return The y position.
	 */
	public
	int GetYPosition(int height)
	{
		return (int)(offsetY - (height * anchorY));
	}

	/**
	 * Computes and returns the pivot y.
	 * @param height The object's height.
	 * @return The pivot y.
	 */
	int GetPrivotY(int height)
	{
		return (int)(height * anchorY);
	}
}
