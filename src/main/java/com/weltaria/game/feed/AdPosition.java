/*
 * A mutable holder for a placement's id and its rectangle, given as x, y, width and height.
 */
package com.weltaria.game.feed;

public class AdPosition {

    public String positionId;
    public int x;
    public int y;
    public int width;
    public int height;

    public AdPosition(String positionId, int x, int y, int width, int height) {
        this.positionId = positionId;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
